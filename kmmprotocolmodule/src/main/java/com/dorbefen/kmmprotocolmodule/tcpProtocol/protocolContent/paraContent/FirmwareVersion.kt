/*
 * Holds a three-part firmware version that is parsed from dotted text, printed back as dotted
 * text, and compared numerically part by part.
 */
package com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.paraContent

import kotlinx.serialization.Serializable

@Serializable
class FirmwareVersion {
    var major: Int = 0
    var minor: Int = 0
    var build: Int = 0

    fun initialFromString(fwVersionString: String) {
        // Only input with exactly three dot-separated parts is applied; a part that isn't an
        // integer keeps its previous value, so "2.x.7" sets major 2 and build 7.
        fwVersionString.split(".").apply {
            if (size == 3) {
                this[0].toIntOrNull()?.let { major = it }
                this[1].toIntOrNull()?.let { minor = it }
                this[2].toIntOrNull()?.let { build = it }
            }
        }
    }

    fun getString() = "$major.$minor.$build"

    /**
     * Returns true only when strictly newer, so 1.2.3 against 1.2.3 gives false.
     */
    fun isNewerThan(fwVersionToCompare: FirmwareVersion): Boolean {
        return if (major == fwVersionToCompare.major) {
            if (minor == fwVersionToCompare.minor) {
                build > fwVersionToCompare.build
            } else {
                minor > fwVersionToCompare.minor
            }
        } else {
            major > fwVersionToCompare.major
        }
    }
}
