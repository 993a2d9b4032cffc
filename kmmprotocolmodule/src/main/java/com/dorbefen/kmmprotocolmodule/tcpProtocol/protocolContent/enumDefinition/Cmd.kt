/*
 * Names the packet types that are read from and written to a packet's "cmd" key, and fromRaw turns
 * that text back into an entry. L1DataCryptor.encode uses fromRaw to pick the envelope's
 * direction. It falls back to AppToController when the key is missing or its value is unknown.
 */
package com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition

import kotlinx.serialization.Serializable

/**
 * The packet types carried under the "cmd" key; raw is the lowerCamel form of the entry's name.
 */
@Serializable
enum class Cmd(val raw: String) {
    AddAction("addAction"),
    AddActionAck("addActionAck"),
    AddTimer("addTimer"),
    AddTimer2("addTimer2"),
    AddTimer2Ack("addTimer2Ack"),
    DelInputDevice("delInputDevice"),
    DelTimer("delTimer"),
    DelTimer2("delTimer2"),
    DelTimer2Ack("delTimer2Ack"),
    DoTrigger("doTrigger"),
    FwUpgrade("fwUpgrade"),
    Get("get"),
    GetAck("getAck"),
    GetActionAck("getActionAck"),
    GetStatus("getStatus"),
    GetTimerAck("getTimerAck"),
    GetTriggerAck("getTriggerAck"),
    Login("login"),
    ModifyTimer("modifyTimer"),
    ModifyTimer2("modifyTimer2"),
    ModifyTimer2Ack("modifyTimer2Ack"),
    RfCancel("rfCancel"),
    RfDel("rfDel"),
    RfScan("rfScan"),
    RfSend("rfSend"),
    /**
     * ControlCmd and ConfigureCmd both send this type; only the device-type object they carry
     * tells them apart.
     */
    Set("set"),
    SetNoDisableTrigger("setNoDisableTrigger"),
    SetTriggerAction("setTriggerAction"),
    SetTriggerActionAck("setTriggerActionAck"),
    SetTriggerDefaultAction("setTriggerDefaultAction"),
    SetTriggerDefaultActionAck("setTriggerDefaultActionAck"),
    SetTriggerDelay("setTriggerDelay"),
    SetTriggerDelayAck("setTriggerDelayAck"),
    SetTriggerStatus("setTriggerStatus"),
    TriggerStatusAck("triggerStatusAck");

    companion object {
        /**
         * Every raw value is distinct, so no entry hides another one in the map.
         */
        private val mapping = entries.associateBy(Cmd::raw)

        /**
         * Returns null for a packet type this module does not know.
         */
        fun fromRaw(raw: String): Cmd? = mapping[raw]
    }
}
