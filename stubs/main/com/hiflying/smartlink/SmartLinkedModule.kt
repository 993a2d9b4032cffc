// Stand-in for the vendor's SmartLink Wi-Fi setup SDK (com.hiflying.smartlink), which no package
// registry serves: only the members SmartLinkManager calls. Listed in the README.
package com.hiflying.smartlink

/**
 * A device that joined the Wi-Fi: the MAC it answered with and the address it answered from.
 */
class SmartLinkedModule(val mac: String, val ip: String)
