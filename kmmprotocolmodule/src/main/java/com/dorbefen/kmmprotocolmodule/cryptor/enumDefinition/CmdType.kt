/*
 * Numbers the message directions plus a login case, and classifies a protocol command into one of
 * them.
 */
package com.dorbefen.kmmprotocolmodule.cryptor.enumDefinition

import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.Cmd

enum class CmdType(val raw: Int) {
    ControllerToServer(1),
    ControllerToApp(2),
    AppToController(3),
    AppToServer(4),
    ServerToController(5),
    ServerToApp(6),
    Login(7),
    ;

    companion object {
        /**
         * Only Cmd.Login maps to Login; every other command, whatever its real direction, yields
         * AppToController.
         */
        fun getCmdType(cmd: Cmd): CmdType {
            return if (cmd == Cmd.Login) {
                Login
            } else {
                AppToController
            }
        }
    }
}
