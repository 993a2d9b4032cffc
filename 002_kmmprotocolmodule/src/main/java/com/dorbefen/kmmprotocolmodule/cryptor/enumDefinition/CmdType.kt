package com.dorbefen.kmmprotocolmodule.cryptor.enumDefinition

import com.dorbefen.kmmprotocolmodule.tcpProtocol.protocolContent.enumDefinition.Cmd

enum class CmdType(val raw:Int) {

    ControllerToServer(0b00000001),
    ControllerToApp(0b00000010),
    AppToController(0b00000011),
    AppToServer(0b00000100),
    ServerToController(0b00000101),
    ServerToApp(0b00000110),
    Login(0b00000111),
    ;

    companion object {

        /**
         * Only Cmd.Login maps to Login; every other command is treated as AppToController, never
         * as any server-side direction.
         */
        fun getCmdType(cmd: Cmd):CmdType{
            return if (cmd == Cmd.Login){
                Login
            }else{
                AppToController
            }
        }
    }
}
