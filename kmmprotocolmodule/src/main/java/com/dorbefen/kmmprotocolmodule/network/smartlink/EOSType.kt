/*
 * Names the two operating systems as plain enum constants.
 */
package com.dorbefen.kmmprotocolmodule.network.smartlink

/**
 * Description: 操作系统
 */
enum class EOSType {
    IOS,
    Android
}
