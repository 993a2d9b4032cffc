package com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolCreator

import kotlinx.serialization.json.JsonArrayBuilder
import kotlinx.serialization.json.add

// Adds the index of the device to delete to the JSON array being built.
internal class DeleteDeviceJsonBuilder(private val deviceIndex: Int) : (JsonArrayBuilder) -> Unit {
    /**
     * Called once per build of the array, appending exactly one element, so the resulting array
     * holds just this device index as a JSON number.
     */
    override fun invoke(putJsonArray: JsonArrayBuilder) {
        // Calling this twice on the same array appends the index twice. Nothing here removes
        // duplicates.
        putJsonArray.add(deviceIndex)
    }
}
