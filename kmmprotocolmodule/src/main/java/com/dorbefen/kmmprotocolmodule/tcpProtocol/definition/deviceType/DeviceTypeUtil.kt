/*
 * Translates device type identifiers, taken from the raw value of each DeviceTypeSet entry, into
 * integer type codes and back. One companion-held map is built once when the class is initialised
 * and serves both directions. The forward lookup reads the map directly, while the reverse lookup
 * scans every entry for a matching value. Both return null rather than throwing when nothing
 * matches, so callers must handle the absent case.
 */
package com.dorbefen.kmmprotocolmodule.tcpProtocol.definition.deviceType

class DeviceTypeUtil {
    companion object{
        /**
         * The map is keyed by raw string, so if two DeviceTypeSet entries ever shared a raw value,
         * the later assignment below would overwrite the earlier one and that code would become
         * unreachable in both directions. Every code assigned here is distinct, which keeps the
         * reverse lookup unambiguous.
         */
        private val deviceTypeMap = HashMap<String, Int>().apply {
            this[DeviceTypeSet.MomSon.raw] = 1
            this[DeviceTypeSet.SonAlarm.raw] = 2
            this[DeviceTypeSet.Son86_1S.raw] = 3
            this[DeviceTypeSet.SonSW_1D.raw] = 4
            this[DeviceTypeSet.SonSW_1S.raw] = 5
            this[DeviceTypeSet.SonSW_2D.raw] = 6
            this[DeviceTypeSet.SonSW_2S.raw] = 7
            this[DeviceTypeSet.SonSW_3D.raw] = 8
            this[DeviceTypeSet.SonSW_3S.raw] = 9
            this[DeviceTypeSet.Son86_1S_315_2262_SC.raw] = 10
            this[DeviceTypeSet.SonSW_1S_433_2262.raw] = 11
            this[DeviceTypeSet.SonLight_1S_433_1527_SC.raw] = 12
            this[DeviceTypeSet.SonPlug_1S_433_1527.raw] = 13
            this[DeviceTypeSet.SonLED_1S.raw] = 14
            this[DeviceTypeSet.SonDimmer_1D.raw] = 15
            this[DeviceTypeSet.SonDimmer_2D.raw] = 16
            this[DeviceTypeSet.SonDimmer_3D.raw] = 17
            this[DeviceTypeSet.SonDimmerSW_1D.raw] = 18
            this[DeviceTypeSet.SonDimmerSW_2D.raw] = 19
            this[DeviceTypeSet.SonDimmerSW_3D.raw] = 20
            this[DeviceTypeSet.SonTouchSW_1D.raw] = 21
            this[DeviceTypeSet.SonTouchSW_2D.raw] = 22
            this[DeviceTypeSet.SonTouchSW_3D.raw] = 23
            this[DeviceTypeSet.SonBoxSW_1D.raw] = 24
            this[DeviceTypeSet.SonBoxSW_2D.raw] = 25
            this[DeviceTypeSet.SonBoxSW_3D.raw] = 26
            this[DeviceTypeSet.SonDimmerPWM_1D.raw] = 27
            this[DeviceTypeSet.SonDimmerPWM_2D.raw] = 28
            this[DeviceTypeSet.SonDimmerPWM_3D.raw] = 29
            this[DeviceTypeSet.SonPlug_1D.raw] = 30
            this[DeviceTypeSet.SonPlug_2D.raw] = 31
            this[DeviceTypeSet.SonPlug_3D.raw] = 32
            this[DeviceTypeSet.SonPlug_1Dx2.raw] = 33
            this[DeviceTypeSet.SonPlug_2Dx2.raw] = 34
            this[DeviceTypeSet.SonPlug_3Dx2.raw] = 35
            this[DeviceTypeSet.SonCurtain_1D.raw] = 36
            this[DeviceTypeSet.SonCurtain_2D.raw] = 37
            // Codes are not contiguous: 38, 40, 41 and others are skipped, so a reverse lookup of
            // any unassigned number yields null.
            this[DeviceTypeSet.SonTempLED.raw] = 39
            this[DeviceTypeSet.SonRGBLED.raw] = 42
            this[DeviceTypeSet.SonRGBWLED.raw] = 43
            this[DeviceTypeSet.SonOutlet_1D.raw] = 45
            this[DeviceTypeSet.SonIR.raw] = 48
            this[DeviceTypeSet.SonLock.raw] = 51
            this[DeviceTypeSet.SonCamera.raw] = 52
            this[DeviceTypeSet.SonCurtainLoc.raw] = 53
            this[DeviceTypeSet.SonDimmer_4D_E_LMS.raw] = 55
            this[DeviceTypeSet.SonOutlet_1D_E.raw] = 56
            this[DeviceTypeSet.SonDimmer_2D_1.raw] = 61
            this[DeviceTypeSet.SonDimmer_3D_1.raw] = 62
            this[DeviceTypeSet.SonDimmer_3D_2.raw] = 63
            this[DeviceTypeSet.SonDimmerSW_2D_1.raw] = 64
            this[DeviceTypeSet.SonDimmerSW_3D_1.raw] = 65
            this[DeviceTypeSet.SonDimmerSW_3D_2.raw] = 66
            this[DeviceTypeSet.SonTouchSW_2D_1.raw] = 67
            this[DeviceTypeSet.SonTouchSW_3D_1.raw] = 68
            this[DeviceTypeSet.SonTouchSW_3D_2.raw] = 69
            this[DeviceTypeSet.SonBoxSW_2D_1.raw] = 70
            this[DeviceTypeSet.SonBoxSW_3D_1.raw] = 71
            this[DeviceTypeSet.SonBoxSW_3D_2.raw] = 72
            // The numbering jumps from 72 to a separate 201–209 range and then to 311–312, so
            // callers cannot assume codes fall within a fixed span.
            this[DeviceTypeSet.RemoteController.raw] = 201
            this[DeviceTypeSet.SecurityController.raw] = 202
            this[DeviceTypeSet.EntranceGuard.raw] = 203
            this[DeviceTypeSet.InfraredWarning.raw] = 204
            this[DeviceTypeSet.FuelGasWarning.raw] = 205
            this[DeviceTypeSet.ScenePanel_2D.raw] = 206
            this[DeviceTypeSet.ScenePanel_6D.raw] = 207
            this[DeviceTypeSet.ScenePanel_3D.raw] = 208
            this[DeviceTypeSet.Scenepanel_1D.raw] = 209
            this[DeviceTypeSet.EnvMonitor_W.raw] = 311
            this[DeviceTypeSet.EnvMonitorPlus_W.raw] = 312
        }
        @JvmStatic
        fun findDeviceTypeNumber(deviceTypeString: String): Int? {
            return deviceTypeMap[deviceTypeString] // 如果没有找到，将返回null
        }
        @JvmStatic
        fun findDeviceTypeString(deviceTypeNumber: Int): String? {
            // Makes a linear pass over all entries, so cost grows with the map's size;
            // filterValues builds a new map of every match rather than stopping at the first one.
            val foundKeys = deviceTypeMap.filterValues { it == deviceTypeNumber }
            // Because each code is assigned only once, foundKeys holds at most one key, so first()
            // does not depend on HashMap iteration order; for example, 207 gives the ScenePanel_6D
            // raw value.
            return if (foundKeys.isEmpty()) null else foundKeys.keys.first() // 如果没有找到，将返回null
        }
    }

}
