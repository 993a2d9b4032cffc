/*
 * Keeps one device's cache of controllable and detectable appliance info, each kept in a map keyed
 * by the item's createKey(), and logs every add, modify or delete into an UpdatedApplianceInfo
 * change report. parse starts a fresh report, applies the appliance lists from a ParserResult, and
 * returns that report inside an UpdatedInfo. The delete methods log into whichever report is
 * current, so their entries join the report from the latest parse until the next parse replaces
 * it.
 */
package com.dorbefen.kmmprotocolmodule.dababase.model

import com.dorbefen.kmmprotocolmodule.sdk.parser.parserResult.ControllableApplianceInfo
import com.dorbefen.kmmprotocolmodule.sdk.parser.parserResult.DetectableApplianceInfo
import com.dorbefen.kmmprotocolmodule.sdk.parser.parserResult.ParserResult
import com.dorbefen.kmmprotocolmodule.tcpProtocol.definition.deviceType.DeviceTypeSet
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.FactoryID
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ProductionID
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.ProtocolVersion
import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.paraContent.FirmwareVersion

/**
 * sn is fixed at construction; the other identity fields start from the defaults set in init and
 * can be changed later.
 */
class WiFiDeviceModel(val sn:String) {
    var mac:String ;
    var fwVersion: FirmwareVersion;
    internal var protocolVersion:ProtocolVersion;
    internal var factoryID:FactoryID;
    internal var productionID: ProductionID;
    internal var hardwareID:Int;


    /**
     * Change report for the current round; it collects entries only between one parse call and the
     * next.
     */
    private var updatedApplianceInfo : UpdatedApplianceInfo;

    /**
     * A later item whose createKey() equals a stored item's key overwrites it, so each key holds
     * at most one entry.
     */
    private val controllableApplianceInfoMap:MutableMap<String, ControllableApplianceInfo>;
    private val detectableApplianceInfoMap: MutableMap<String, DetectableApplianceInfo>;

    init {
        this.mac = "";
        this.fwVersion = FirmwareVersion();
        protocolVersion = ProtocolVersion.V0;
        factoryID = FactoryID.WILINK;
        productionID = ProductionID.None;
        hardwareID = 0x00;
        updatedApplianceInfo = UpdatedApplianceInfo();
        controllableApplianceInfoMap = mutableMapOf<String, ControllableApplianceInfo>();
        detectableApplianceInfoMap = mutableMapOf<String, DetectableApplianceInfo>();
    }

    /**
     * Applies controllable items first, then detectable ones; a null info block or null list is
     * skipped, so an empty ParserResult yields an empty report. This path only adds or modifies
     * entries and never deletes.
     */
    internal fun parse(parserResult: ParserResult): UpdatedInfo
    {
        val updatedInfo = UpdatedInfo();
        // Resetting here stops entries from an earlier round leaking into this round's report.
        updatedApplianceInfo = UpdatedApplianceInfo();

        parserResult.controllableDeviceInfo?.let { controllableDeviceInfo ->
            controllableDeviceInfo.updatedControllableApplianceInfoList?.forEach { updatedControllableApplianceInfo ->
                insertOrUpdateControllableApplianceInfo(updatedControllableApplianceInfo);
            }
        }


        parserResult.detectableDeviceInfo?.let { detectableDeviceInfo ->
            detectableDeviceInfo.updatedDetectableApplianceInfoList?.forEach { updatedDetectableApplianceInfo ->
                insertDetectableApplianceInfo(updatedDetectableApplianceInfo);
            }
        }

        // Hands back the same report object that later delete calls keep writing to until the next
        // parse.
        updatedInfo.updatedApplianceInfo = updatedApplianceInfo;

        return updatedInfo;
    }


    /**
     * Example: the first call with key k stores the item and logs Add; a second call with the same
     * k replaces it and logs Modify.
     */
    internal fun insertOrUpdateControllableApplianceInfo(controllableApplianceInfoNew: ControllableApplianceInfo) {
        val key = controllableApplianceInfoNew.createKey();
        // Both branches overwrite this value, so Unchanged is never passed to the report.
        var updateType = UpdatedApplianceInfo.EUpdateType.Unchanged;

        // If the key is already present, the stored object is replaced by the new one, which the
        // change report carries marked Modify.
        var controllableApplianceInfoCurrent = controllableApplianceInfoMap.get(key)
        if (controllableApplianceInfoCurrent != null) {
            controllableApplianceInfoMap.put(key,controllableApplianceInfoNew);
            updateType = UpdatedApplianceInfo.EUpdateType.Modify;
        } else {
            controllableApplianceInfoMap.put(key,controllableApplianceInfoNew);
            updateType = UpdatedApplianceInfo.EUpdateType.Add;
        }

        updatedApplianceInfo.insertUpdatedControllableApplianceInfo(controllableApplianceInfoNew, updateType);
    }


    /**
     * An unknown key leaves the map and the report unchanged; for a known key the report gets the
     * passed-in object, not the stored one.
     */
    internal fun deleteControllableApplianceInfo(controllableApplianceInfoToDel: ControllableApplianceInfo) {
        val key = controllableApplianceInfoToDel.createKey();

        var controllableApplianceInfoCurrent = controllableApplianceInfoMap.get(key)
        if (controllableApplianceInfoCurrent != null) {
            updatedApplianceInfo.insertUpdatedControllableApplianceInfo(controllableApplianceInfoToDel, UpdatedApplianceInfo.EUpdateType.Delete);
            controllableApplianceInfoMap.remove(key);
        }
    }


    /**
     * Deletes every stored controllable item whose devType is not in the list and logs each one as
     * Delete; an empty list deletes them all.
     */
    internal fun deleteControllableApplianceInfoViaDeviceTypeSet(installedDeviceTypeSetList: List<DeviceTypeSet>)
    {
        // Iterate over a snapshot of the keys because entries are removed inside the loop
        for(key in controllableApplianceInfoMap.keys.toList())
        {
            var controllableApplianceInfoCurrent = controllableApplianceInfoMap.get(key)
            if(controllableApplianceInfoCurrent != null)
            {
                if(!installedDeviceTypeSetList.contains(controllableApplianceInfoCurrent.devType))
                {
                    // The stored object is logged here, while deleteControllableApplianceInfo logs
                    // the caller's object.
                    updatedApplianceInfo.insertUpdatedControllableApplianceInfo(controllableApplianceInfoCurrent, UpdatedApplianceInfo.EUpdateType.Delete);
                    controllableApplianceInfoMap.remove(key);
                }
            }
        }
    }

    /**
     * Same flow as insertOrUpdateControllableApplianceInfo, but on the detectable map and report.
     */
    internal fun insertDetectableApplianceInfo(detectableApplianceInfoNew:DetectableApplianceInfo)
    {
        val key = detectableApplianceInfoNew.createKey();
        var updateType = UpdatedApplianceInfo.EUpdateType.Unchanged;

        var detectableApplianceInfoCurrent = detectableApplianceInfoMap.get(key)
        // Same rule as the controllable map: an existing key has its stored object replaced and is
        // reported as Modify.
        if (detectableApplianceInfoCurrent != null) {
            detectableApplianceInfoMap.put(key, detectableApplianceInfoNew);
            updateType = UpdatedApplianceInfo.EUpdateType.Modify;
        } else {
            detectableApplianceInfoMap.put(key, detectableApplianceInfoNew);
            updateType = UpdatedApplianceInfo.EUpdateType.Add;
        }

        updatedApplianceInfo.insertUpdatedDetectableApplianceInfo(detectableApplianceInfoNew, updateType);
    }


    /**
     * Same flow as deleteControllableApplianceInfo: it acts only when the key is present and logs
     * the caller's object as Delete.
     */
    internal fun deleteDetectableApplianceInfo(detectableApplianceInfoToDel: DetectableApplianceInfo) {
        val key = detectableApplianceInfoToDel.createKey();


        var detectableApplianceInfoCurrent = detectableApplianceInfoMap.get(key)
        if (detectableApplianceInfoCurrent != null) {
            updatedApplianceInfo.insertUpdatedDetectableApplianceInfo(detectableApplianceInfoToDel, UpdatedApplianceInfo.EUpdateType.Delete);
            detectableApplianceInfoMap.remove(key);
        }
    }

}
