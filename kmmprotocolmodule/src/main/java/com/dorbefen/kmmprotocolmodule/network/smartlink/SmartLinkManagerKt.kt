package com.dorbefen.kmmprotocolmodule.network.smartlink
