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

    /**
     * Keyed by createKey(): inserting the same appliance again overwrites the earlier entry, so
     * only its most recent update type is kept.
     */
    private val updatedControllableApplianceInfoMap: MutableMap<String, UpdatedControllableApplianceInfo> = mutableMapOf()
    private val updatedDetectableApplianceInfoMap: MutableMap<String, UpdatedDetectableApplianceInfo> = mutableMapOf()

    /**
     * Empties both maps at once, so controllable and detectable entries are always reset together.
     */
    internal fun clear() {
        updatedControllableApplianceInfoMap.clear()
        updatedDetectableApplianceInfoMap.clear()
    }

    internal fun insertUpdatedControllableApplianceInfo(controllableApplianceInfo: ControllableApplianceInfo, updateType: EUpdateType) {
        val key = controllableApplianceInfo.createKey()

        updatedControllableApplianceInfoMap[key] = UpdatedControllableApplianceInfo(
            controllableApplianceInfo = controllableApplianceInfo,
            updateType = updateType
        )
    }

    /**
     * Same overwrite rule as controllable entries, but in a separate map, so equal keys of the two
     * kinds never collide.
     */
    internal fun insertUpdatedDetectableApplianceInfo(detectableApplianceInfo: DetectableApplianceInfo, updateType: EUpdateType) {
        val key = detectableApplianceInfo.createKey()

        updatedDetectableApplianceInfoMap[key] = UpdatedDetectableApplianceInfo(
            detectableApplianceInfo = detectableApplianceInfo,
            updateType = updateType
        )
    }
}
