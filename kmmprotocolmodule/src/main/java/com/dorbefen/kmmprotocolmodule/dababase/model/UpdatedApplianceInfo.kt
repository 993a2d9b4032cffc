/*
 * Collects per-appliance change records from one update in two maps, one for controllable and one
 * for detectable appliances, keyed by each appliance's createKey(). Each insert wraps the
 * appliance with an EUpdateType and stores it under its key, so a later insert for the same key
 * replaces the earlier record instead of adding a second one. clear() empties both maps so the
 * instance can be reused for the next update.
 */
package com.dorbefen.kmmprotocolmodule.dababase.model

import com.dorbefen.kmmprotocolmodule.sdk.parser.parserResult.ControllableApplianceInfo
import com.dorbefen.kmmprotocolmodule.sdk.parser.parserResult.DetectableApplianceInfo

class UpdatedApplianceInfo {
    enum class EUpdateType {
        Unchanged,
        Add,
        Modify,
        Delete
    }

    data class UpdatedControllableApplianceInfo(
        val controllableApplianceInfo: ControllableApplianceInfo,
        val updateType: EUpdateType
    )

    data class UpdatedDetectableApplianceInfo(
        val detectableApplianceInfo: DetectableApplianceInfo,
        val updateType: EUpdateType
    )

    private val updatedControllableApplianceInfoMap: MutableMap<String, UpdatedControllableApplianceInfo> =
        mutableMapOf()
    private val updatedDetectableApplianceInfoMap: MutableMap<String, UpdatedDetectableApplianceInfo> =
        mutableMapOf()

    internal fun clear() {
        updatedControllableApplianceInfoMap.clear()
        updatedDetectableApplianceInfoMap.clear()
    }

    internal fun insertUpdatedControllableApplianceInfo(
        controllableApplianceInfo: ControllableApplianceInfo,
        updateType: EUpdateType
    ) {
        // The key comes from the appliance itself, so two infos with equal keys overwrite each
        // other here even if their other fields differ.
        val key = controllableApplianceInfo.createKey()
        val updatedControllableApplianceInfo = UpdatedControllableApplianceInfo(
            controllableApplianceInfo = controllableApplianceInfo,
            updateType = updateType
        )
        updatedControllableApplianceInfoMap[key] = updatedControllableApplianceInfo
    }

    internal fun insertUpdatedDetectableApplianceInfo(
        detectableApplianceInfo: DetectableApplianceInfo,
        updateType: EUpdateType
    ) {
        // Detectable records live in their own map, so a detectable key never collides with a
        // controllable key of the same text.
        val key = detectableApplianceInfo.createKey()
        val updatedDetectableApplianceInfo = UpdatedDetectableApplianceInfo(
            detectableApplianceInfo = detectableApplianceInfo,
            updateType = updateType
        )
        updatedDetectableApplianceInfoMap[key] = updatedDetectableApplianceInfo
    }
}
