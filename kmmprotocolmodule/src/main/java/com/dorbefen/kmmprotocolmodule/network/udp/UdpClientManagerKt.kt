package com.dorbefen.kmmprotocolmodule.network.udp
