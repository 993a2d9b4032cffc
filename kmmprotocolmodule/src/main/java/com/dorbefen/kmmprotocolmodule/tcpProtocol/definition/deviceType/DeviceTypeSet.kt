/*
 * Defines the device types as a serializable enum in which each constant carries a raw string,
 * plus a lookup that turns such a string back into its constant. The lookup table is built once
 * from every constant, keyed by raw, so each call to fromRaw is a single map read. Strings that
 * match no raw give null rather than Unknown. kotlinx.serialization encodes these constants by
 * their Kotlin names because none has @SerialName, so raw is reached only through fromRaw or
 * direct reads.
 */
package com.dorbefen.kmmprotocolmodule.tcpProtocol.definition.deviceType

import kotlinx.serialization.Serializable

/**
 * 设备类型枚举。每个枚举常量都保留其原始的 `raw` 字符串。
 */
@Serializable
enum class DeviceTypeSet(val raw: String) {
    /**
     * Unknown has its own raw value, so fromRaw("unknown") returns Unknown, while an unmatched
     * string returns null.
     */
    Unknown("unknown"),
    MomSon("mom_son"),
    SonAlarm("sonAlarm"),
    Son86_1S("son86_1S"),
    SonSW_1D("sonSW_1D"),
    SonSW_1S("sonSW_1S"),
    SonSW_2D("sonSW_2D"),
    SonSW_2S("sonSW_2S"),
    SonSW_3D("sonSW_3D"),
    SonSW_3S("sonSW_3S"),
    Son86_1S_315_2262_SC("son86_1S_315_2262_SC"),
    SonSW_1S_433_2262("sonSW_1S_433_2262"),
    SonLight_1S_433_1527_SC("sonLight_1S_433_1527_SC"),
    SonPlug_1S_433_1527("sonPlug_1S_433_1527"),
    SonLED_1S("sonLED_1S"),
    SonDimmer_1D("sonDimmer_1D"),
    SonDimmer_2D("sonDimmer_2D"),
    SonDimmer_3D("sonDimmer_3D"),
    SonDimmerSW_1D("sonDimmerSW_1D"),
    SonDimmerSW_2D("sonDimmerSW_2D"),
    SonDimmerSW_3D("sonDimmerSW_3D"),
    SonTouchSW_1D("sonTouchSW_1D"),
    SonTouchSW_2D("sonTouchSW_2D"),
    SonTouchSW_3D("sonTouchSW_3D"),
    SonBoxSW_1D("sonBoxSW_1D"),
    SonBoxSW_2D("sonBoxSW_2D"),
    SonBoxSW_3D("sonBoxSW_3D"),
    SonDimmerPWM_1D("sonDimmerPWM_1D"),
    SonDimmerPWM_2D("sonDimmerPWM_2D"),
    SonDimmerPWM_3D("sonDimmerPWM_3D"),
    SonPlug_1D("sonPlug_1D"),
    SonPlug_2D("sonPlug_2D"),
    SonPlug_3D("sonPlug_3D"),
    SonPlug_1Dx2("sonPlug_1Dx2"),
    SonPlug_2Dx2("sonPlug_2Dx2"),
    SonPlug_3Dx2("sonPlug_3Dx2"),
    SonCurtain_1D("sonCurtain_1D"),
    SonCurtain_2D("sonCurtain_2D"),
    SonTempLED("sonTempLED"),
    SonRGBLED("sonRGBLED"),
    SonRGBWLED("sonRGBWLED"),
    SonOutlet_1D("sonOutlet_1D"),
    SonIR("sonIR"),
    SonLock("sonLock"),
    SonCamera("sonCamera"),
    SonCurtainLoc("sonCurtainLoc"),
    SonDimmer_4D_E_LMS("sonDimmer_4D_E_LMS"),
    SonOutlet_1D_E("sonOutlet_1D_E"),
    SonDimmer_2D_1("sonDimmer_2D_1"),
    SonDimmer_3D_1("sonDimmer_3D_1"),
    SonDimmer_3D_2("sonDimmer_3D_2"),
    SonDimmerSW_2D_1("sonDimmerSW_2D_1"),
    SonDimmerSW_3D_1("sonDimmerSW_3D_1"),
    SonDimmerSW_3D_2("sonDimmerSW_3D_2"),
    SonTouchSW_2D_1("sonTouchSW_2D_1"),
    SonTouchSW_3D_1("sonTouchSW_3D_1"),
    SonTouchSW_3D_2("sonTouchSW_3D_2"),
    SonBoxSW_2D_1("sonBoxSW_2D_1"),
    SonBoxSW_3D_1("sonBoxSW_3D_1"),
    SonBoxSW_3D_2("sonBoxSW_3D_2"),
    RemoteController("remoteController"),
    SecurityController("securityController"),
    EntranceGuard("entranceGuard"),
    InfraredWarning("infraredWarning"),
    FuelGasWarning("fuelGasWarning"),
    ScenePanel_2D("scenePanel_2D"),
    ScenePanel_6D("scenePanel_6D"),
    ScenePanel_3D("scenePanel_3D"),
    /**
     * Matching is case-sensitive, so only "scenepanel_1D" with a lowercase p finds this constant,
     * and "scenePanel_1D" returns null.
     */
    Scenepanel_1D("scenepanel_1D"),
    EnvMonitor_W("envMonitor_W"),
    EnvMonitorPlus_W("envMonitorPlus_W");

    companion object {
        // 按 raw 预先建立的查找表
        private val mapping = values().associateBy { it.raw }

        /**
         * 根据 raw 字符串解析为枚举实体，未知时返回 null。
         */
        fun fromRaw(raw: String): DeviceTypeSet? = mapping[raw]
    }
}
