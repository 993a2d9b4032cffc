// Stand-in for the vendor's SmartLink Wi-Fi setup SDK (com.hiflying.smartlink), which no package
// registry serves: only the members SmartLinkManager calls. Listed in the README.
package com.hiflying.smartlink

/**
 * Told of each device that linked, of the end of the wait for more devices, and of a timeout.
 */
interface OnSmartLinkListener {
    fun onLinked(module: SmartLinkedModule?)

    fun onCompleted()

    fun onTimeOut()
}
