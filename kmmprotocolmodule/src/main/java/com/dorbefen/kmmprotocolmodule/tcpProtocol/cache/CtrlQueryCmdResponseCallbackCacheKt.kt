package com.dorbefen.kmmprotocolmodule.tcpProtocol.cache

/**
 * 用于接收控制查询命令回包的回调函数
 *
 * 在使用此类时, 需要在发送控制指令时使用[insertCallback]函数将回调函数传入,此类将在收到控制查询命令回包后自动执行回调函数,执行后自动移除回调函数.
 */
