@file:JvmName("MutableStackKt")

package com.dorbefen.kmmprotocolmodule.utilityToolKit.genericClasses

/**
 * The last argument becomes the top of the stack.
 */
fun <E> mutableStackOf(vararg elements: E): MutableStack<E> = MutableStack(*elements)
