package com.dorbefen.kmmprotocolmodule.network.smartlink

/**
 * Identifies the client platform; only these two values exist.
 */
enum class EOSType {

    IOS,
    Android,
    ;
}
