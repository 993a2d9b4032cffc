/*
 * Classifies a DeviceTypeSet value into capability and layout groups through stateless Boolean
 * predicates. Each predicate compares its argument with == against fixed members. Several
 * predicates are built from others. Dimmer and socket-count checks reuse the 2D/3D family helpers.
 * Controllability and response checks both exclude whatever isInputDetectDevice accepts.
 * isNoResponseDevice is the plain negation of isWithResponseDevice. No state is shared, so the
 * checks can be called in any order. The groups overlap, so one type can satisfy several
 * predicates, or none of the socket-count ones.
 */
package com.dorbefen.kmmprotocolmodule.tcpProtocol.definition.deviceType

/**
 * Holds no state; every check lives in the companion, so no instance is needed to call one.
 */
class DeviceTypeClassify {
    companion object {
        @JvmStatic
        fun isGatewayDevice(deviceTypeSet: DeviceTypeSet): Boolean {
            return (deviceTypeSet == DeviceTypeSet.MomSon)
        }

        /**
         * isWifiOnlyDevice and isEnvMonitorDevice accept the same two members, EnvMonitor_W and
         * EnvMonitorPlus_W, so they agree, but editing one does not change the other.
         */
        @JvmStatic
        fun isWifiOnlyDevice(deviceTypeSet: DeviceTypeSet): Boolean {
            return (deviceTypeSet == DeviceTypeSet.EnvMonitor_W || deviceTypeSet == DeviceTypeSet.EnvMonitorPlus_W)
        }

        @JvmStatic
        fun isEnvMonitorDevice(deviceTypeSet: DeviceTypeSet): Boolean {
            return (deviceTypeSet == DeviceTypeSet.EnvMonitor_W || deviceTypeSet == DeviceTypeSet.EnvMonitorPlus_W)
        }

        /**
         * Everything counts as controllable except input-detect types (all scene panels included),
         * SonAlarm and SonCamera, so any other DeviceTypeSet member passes by default. Example:
         * Scenepanel_1D makes isInputDetectDevice true and this returns false, while SonPlug_1D
         * passes all three tests and returns true.
         */
        @JvmStatic
        fun isControllableDevice(deviceTypeSet: DeviceTypeSet): Boolean {
            return (!isInputDetectDevice(deviceTypeSet) && deviceTypeSet != DeviceTypeSet.SonAlarm && deviceTypeSet != DeviceTypeSet.SonCamera)
        }

        /**
         * Combines direct matches for SonDimmer_4D_E_LMS, the 1D members and the three PWM
         * variants with the 2D/3D family helpers for plain and SW dimmers. The direct 1D
         * comparisons give the same result as isDimmer1D and isDimmerSW1D. Touch and box switch
         * families are not included.
         */
        @JvmStatic
        fun isDimmerDevice(deviceTypeSet: DeviceTypeSet): Boolean {
            return (deviceTypeSet == DeviceTypeSet.SonDimmer_4D_E_LMS
                    || deviceTypeSet == DeviceTypeSet.SonDimmer_1D || isDimmer2D(deviceTypeSet)
                    || isDimmer3D(deviceTypeSet) || deviceTypeSet == DeviceTypeSet.SonDimmerSW_1D
                    || isDimmerSW2D(deviceTypeSet) || isDimmerSW3D(deviceTypeSet)
                    || deviceTypeSet == DeviceTypeSet.SonDimmerPWM_1D
                    || deviceTypeSet == DeviceTypeSet.SonDimmerPWM_2D || deviceTypeSet == DeviceTypeSet.SonDimmerPWM_3D)
        }

        @JvmStatic
        fun isDimmer1D(deviceTypeSet: DeviceTypeSet): Boolean {
            return (deviceTypeSet == DeviceTypeSet.SonDimmer_1D)
        }

        /**
         * A 2D family is a base value plus a _1 variant, and a 3D family is a base plus _1 and _2.
         * These helpers feed both isDimmerDevice and the socket-count checks.
         */
        @JvmStatic
        fun isDimmer2D(deviceTypeSet: DeviceTypeSet): Boolean {
            return (deviceTypeSet == DeviceTypeSet.SonDimmer_2D || deviceTypeSet == DeviceTypeSet.SonDimmer_2D_1)
        }

        @JvmStatic
        fun isDimmer3D(deviceTypeSet: DeviceTypeSet): Boolean {
            return (deviceTypeSet == DeviceTypeSet.SonDimmer_3D || deviceTypeSet == DeviceTypeSet.SonDimmer_3D_1
                    || deviceTypeSet == DeviceTypeSet.SonDimmer_3D_2)
        }

        @JvmStatic
        fun isDimmerSW1D(deviceTypeSet: DeviceTypeSet): Boolean {
            return (deviceTypeSet == DeviceTypeSet.SonDimmerSW_1D)
        }

        @JvmStatic
        fun isDimmerSW2D(deviceTypeSet: DeviceTypeSet): Boolean {
            return (deviceTypeSet == DeviceTypeSet.SonDimmerSW_2D || deviceTypeSet == DeviceTypeSet.SonDimmerSW_2D_1)
        }

        @JvmStatic
        fun isDimmerSW3D(deviceTypeSet: DeviceTypeSet): Boolean {
            return (deviceTypeSet == DeviceTypeSet.SonDimmerSW_3D || deviceTypeSet == DeviceTypeSet.SonDimmerSW_3D_1
                    || deviceTypeSet == DeviceTypeSet.SonDimmerSW_3D_2)
        }

        /**
         * Within this class the touch and box switch helpers are used only by the socket-count
         * checks.
         */
        @JvmStatic
        fun isTouchSW1D(deviceTypeSet: DeviceTypeSet): Boolean {
            return (deviceTypeSet == DeviceTypeSet.SonTouchSW_1D)
        }

        @JvmStatic
        fun isTouchSW2D(deviceTypeSet: DeviceTypeSet): Boolean {
            return (deviceTypeSet == DeviceTypeSet.SonTouchSW_2D || deviceTypeSet == DeviceTypeSet.SonTouchSW_2D_1)
        }

        @JvmStatic
        fun isTouchSW3D(deviceTypeSet: DeviceTypeSet): Boolean {
            return (deviceTypeSet == DeviceTypeSet.SonTouchSW_3D || deviceTypeSet == DeviceTypeSet.SonTouchSW_3D_1
                    || deviceTypeSet == DeviceTypeSet.SonTouchSW_3D_2)
        }

        @JvmStatic
        fun isBoxSW1D(deviceTypeSet: DeviceTypeSet): Boolean {
            return (deviceTypeSet == DeviceTypeSet.SonBoxSW_1D)
        }

        @JvmStatic
        fun isBoxSW2D(deviceTypeSet: DeviceTypeSet): Boolean {
            return (deviceTypeSet == DeviceTypeSet.SonBoxSW_2D || deviceTypeSet == DeviceTypeSet.SonBoxSW_2D_1)
        }

        @JvmStatic
        fun isBoxSW3D(deviceTypeSet: DeviceTypeSet): Boolean {
            return (deviceTypeSet == DeviceTypeSet.SonBoxSW_3D || deviceTypeSet == DeviceTypeSet.SonBoxSW_3D_1
                    || deviceTypeSet == DeviceTypeSet.SonBoxSW_3D_2)
        }

        /**
         * Independent of the numbered socket checks: MomSon and SonPlug_3Dx2 also satisfy
         * is3SocketDevice, and SonPlug_1Dx2 also satisfies is1SocketDevice, so a caller combining
         * them must choose which check wins.
         */
        @JvmStatic
        fun isTwoSocketDevice(deviceTypeSet: DeviceTypeSet): Boolean {
            return (deviceTypeSet == DeviceTypeSet.MomSon || deviceTypeSet == DeviceTypeSet.SonPlug_1Dx2
                    || deviceTypeSet == DeviceTypeSet.SonPlug_2Dx2 || deviceTypeSet == DeviceTypeSet.SonPlug_3Dx2)
        }

        /**
         * True unless the type is SonAlarm, SonCamera, one of the listed 1S/2S/3S switch, light,
         * plug and LED members, or any input-detect type. Example: SonSW_2S is excluded, so this
         * is false and isNoResponseDevice true, while SonSW_2D is absent from the list and returns
         * true.
         */
        @JvmStatic
        fun isWithResponseDevice(deviceTypeSet: DeviceTypeSet): Boolean {
            return (deviceTypeSet != DeviceTypeSet.SonAlarm
                    && deviceTypeSet != DeviceTypeSet.Son86_1S && deviceTypeSet != DeviceTypeSet.SonSW_1S
                    && deviceTypeSet != DeviceTypeSet.SonSW_2S && deviceTypeSet != DeviceTypeSet.SonSW_3S
                    && deviceTypeSet != DeviceTypeSet.Son86_1S_315_2262_SC
                    && deviceTypeSet != DeviceTypeSet.SonSW_1S_433_2262
                    && deviceTypeSet != DeviceTypeSet.SonLight_1S_433_1527_SC
                    && deviceTypeSet != DeviceTypeSet.SonPlug_1S_433_1527
                    && deviceTypeSet != DeviceTypeSet.SonLED_1S && deviceTypeSet != DeviceTypeSet.SonCamera
                    && !isInputDetectDevice(deviceTypeSet))
        }

        /**
         * Exact complement, so each type satisfies exactly one of the two response checks.
         */
        @JvmStatic
        fun isNoResponseDevice(deviceTypeSet: DeviceTypeSet): Boolean {
            return !isWithResponseDevice(deviceTypeSet)
        }

        /**
         * The two curtain checks take disjoint members, so no type satisfies both.
         */
        @JvmStatic
        fun isCurtainWithoutLocationDevice(deviceTypeSet: DeviceTypeSet): Boolean {
            return (deviceTypeSet == DeviceTypeSet.SonCurtain_1D || deviceTypeSet == DeviceTypeSet.SonCurtain_2D)
        }

        @JvmStatic
        fun isCurtainWithLocationDevice(deviceTypeSet: DeviceTypeSet): Boolean {
            return (deviceTypeSet == DeviceTypeSet.SonCurtainLoc)
        }

        @JvmStatic
        fun isTemperatureLampDevice(deviceTypeSet: DeviceTypeSet): Boolean {
            return (deviceTypeSet == DeviceTypeSet.SonTempLED)
        }

        @JvmStatic
        fun isRGBLampDevice(deviceTypeSet: DeviceTypeSet): Boolean {
            return (deviceTypeSet == DeviceTypeSet.SonRGBLED)
        }

        @JvmStatic
        fun isRGBWLampDevice(deviceTypeSet: DeviceTypeSet): Boolean {
            return (deviceTypeSet == DeviceTypeSet.SonRGBWLED)
        }

        /**
         * Both isControllableDevice and isWithResponseDevice negate this check, so adding a member
         * here removes it from both of those groups.
         */
        @JvmStatic
        fun isInputDetectDevice(deviceTypeSet: DeviceTypeSet): Boolean {
            return (deviceTypeSet == DeviceTypeSet.RemoteController || deviceTypeSet == DeviceTypeSet.SecurityController
                    || deviceTypeSet == DeviceTypeSet.EntranceGuard || deviceTypeSet == DeviceTypeSet.InfraredWarning
                    || deviceTypeSet == DeviceTypeSet.FuelGasWarning || isScenePanelDevice(deviceTypeSet))
        }

        /**
         * Scenepanel_1D is referenced with a lowercase p and must be matched as written; the other
         * panels are ScenePanel_2D, _3D and _6D.
         */
        @JvmStatic
        fun isScenePanelDevice(deviceTypeSet: DeviceTypeSet): Boolean {
            return (deviceTypeSet == DeviceTypeSet.Scenepanel_1D || deviceTypeSet == DeviceTypeSet.ScenePanel_2D
                    || deviceTypeSet == DeviceTypeSet.ScenePanel_3D || deviceTypeSet == DeviceTypeSet.ScenePanel_6D)
        }

        @JvmStatic
        fun isIRDevice(deviceTypeSet: DeviceTypeSet): Boolean {
            return (deviceTypeSet == DeviceTypeSet.SonIR)
        }

        @JvmStatic
        fun isDimmerPowerStatisticsDevice(deviceTypeSet: DeviceTypeSet): Boolean {
            return (deviceTypeSet == DeviceTypeSet.SonDimmer_4D_E_LMS)
        }

        @JvmStatic
        fun isSocketPowerStatisticsDevice(deviceTypeSet: DeviceTypeSet): Boolean {
            return (deviceTypeSet == DeviceTypeSet.SonOutlet_1D_E)
        }

        /**
         * The union of two single-type checks, so it is true only for SonDimmer_4D_E_LMS and
         * SonOutlet_1D_E.
         */
        @JvmStatic
        fun isPowerStatisticsDevice(deviceTypeSet: DeviceTypeSet): Boolean {
            return (isDimmerPowerStatisticsDevice(deviceTypeSet) || isSocketPowerStatisticsDevice(deviceTypeSet))
        }


        /**
         * SecurityController is also listed in is1SocketDevice, so it returns true for both
         * counts.
         */
        @JvmStatic
        fun is4SocketDevice(deviceTypeSet: DeviceTypeSet): Boolean {
            return (deviceTypeSet == DeviceTypeSet.SonDimmer_4D_E_LMS
                    || deviceTypeSet == DeviceTypeSet.SecurityController)
        }

        /**
         * MomSon counts as three here, while isTwoSocketDevice also accepts it.
         */
        @JvmStatic
        fun is3SocketDevice(deviceTypeSet: DeviceTypeSet): Boolean {
            return (deviceTypeSet == DeviceTypeSet.MomSon
                    || deviceTypeSet == DeviceTypeSet.SonSW_3S || deviceTypeSet == DeviceTypeSet.SonSW_3D
                    || deviceTypeSet == DeviceTypeSet.SonDimmerPWM_3D || deviceTypeSet == DeviceTypeSet.SonPlug_3D
                    || deviceTypeSet == DeviceTypeSet.SonPlug_3Dx2 || isDimmer3D(deviceTypeSet)
                    || isDimmerSW3D(deviceTypeSet)
                    || isTouchSW3D(deviceTypeSet) || isBoxSW3D(deviceTypeSet))
        }

        /**
         * Example: SonDimmerSW_2D_1 fails every direct comparison, but isDimmerSW2D returns true,
         * so this returns true.
         */
        @JvmStatic
        fun is2SocketDevice(deviceTypeSet: DeviceTypeSet): Boolean {
            return (deviceTypeSet == DeviceTypeSet.SonSW_2D || deviceTypeSet == DeviceTypeSet.SonSW_2S
                    || deviceTypeSet == DeviceTypeSet.SonDimmerPWM_2D || deviceTypeSet == DeviceTypeSet.SonPlug_2D
                    || deviceTypeSet == DeviceTypeSet.SonPlug_2Dx2 || deviceTypeSet == DeviceTypeSet.SonCurtain_2D
                    || deviceTypeSet == DeviceTypeSet.ScenePanel_2D
                    || isDimmer2D(deviceTypeSet) || isDimmerSW2D(deviceTypeSet)
                    || isTouchSW2D(deviceTypeSet) || isBoxSW2D(deviceTypeSet))
        }

        /**
         * The widest list, covering the five non-panel input-detect types, the EnvMonitor pair and
         * the alarm, camera, IR, lock, curtain and lamp members. ScenePanel_3D and ScenePanel_6D
         * match none of the four count checks, so mapping a type to a count needs a fallback.
         */
        @JvmStatic
        fun is1SocketDevice(deviceTypeSet: DeviceTypeSet): Boolean {
            return (deviceTypeSet == DeviceTypeSet.SonAlarm
                    || deviceTypeSet == DeviceTypeSet.Son86_1S || deviceTypeSet == DeviceTypeSet.SonSW_1D
                    || deviceTypeSet == DeviceTypeSet.SonSW_1S || deviceTypeSet == DeviceTypeSet.Son86_1S_315_2262_SC
                    || deviceTypeSet == DeviceTypeSet.SonSW_1S_433_2262 || deviceTypeSet == DeviceTypeSet.SonLight_1S_433_1527_SC
                    || deviceTypeSet == DeviceTypeSet.SonPlug_1S_433_1527 || deviceTypeSet == DeviceTypeSet.SonLED_1S
                    || isDimmer1D(deviceTypeSet) || isDimmerSW1D(deviceTypeSet)
                    || isTouchSW1D(deviceTypeSet) || isBoxSW1D(deviceTypeSet)
                    || deviceTypeSet == DeviceTypeSet.SonDimmerPWM_1D
                    || deviceTypeSet == DeviceTypeSet.SonPlug_1D || deviceTypeSet == DeviceTypeSet.SonPlug_1Dx2
                    || deviceTypeSet == DeviceTypeSet.SonOutlet_1D
                    || deviceTypeSet == DeviceTypeSet.SonIR || deviceTypeSet == DeviceTypeSet.SonLock
                    || deviceTypeSet == DeviceTypeSet.SonCurtain_1D|| deviceTypeSet == DeviceTypeSet.SonCurtainLoc
                    || deviceTypeSet == DeviceTypeSet.SonTempLED || deviceTypeSet == DeviceTypeSet.SonRGBLED
                    || deviceTypeSet == DeviceTypeSet.SonRGBWLED || deviceTypeSet == DeviceTypeSet.SonCamera
                    || deviceTypeSet == DeviceTypeSet.RemoteController || deviceTypeSet == DeviceTypeSet.SecurityController
                    || deviceTypeSet == DeviceTypeSet.EntranceGuard || deviceTypeSet == DeviceTypeSet.InfraredWarning
                    || deviceTypeSet == DeviceTypeSet.FuelGasWarning || deviceTypeSet == DeviceTypeSet.EnvMonitorPlus_W
                    || deviceTypeSet == DeviceTypeSet.EnvMonitor_W || deviceTypeSet == DeviceTypeSet.SonOutlet_1D_E
                    || deviceTypeSet == DeviceTypeSet.Scenepanel_1D
                    )
        }
    }
}
