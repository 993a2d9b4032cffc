/*
 * Holds the appliance change records from one update, and stays null until they are set.
 */
package com.dorbefen.kmmprotocolmodule.dababase.model

class UpdatedInfo {
    // 更新信息
    var updatedApplianceInfo: UpdatedApplianceInfo? = null
}
