@file:JvmName("MutableLinkListKt")

package com.dorbefen.kmmprotocolmodule.utilityToolKit.genericClasses

/**
 * Items keep their vararg order in the list.
 */
fun <E> mutableLinkListOf(vararg elements: E): MutableLinkList<E> = MutableLinkList(*elements)
