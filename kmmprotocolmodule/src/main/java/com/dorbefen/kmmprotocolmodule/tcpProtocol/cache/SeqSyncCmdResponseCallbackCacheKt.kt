package com.dorbefen.kmmprotocolmodule.tcpProtocol.cache

/**
 * 用于接收下行报文序列号同步信息的回调
 *
 * 在使用此类时, 需要在发送控制指令时使用[insertCallback]函数将回调函数传入,此类将在收到与下行报文序列号同步信息后自动执行回调函数.
 */
