/*
 * Double-ended queue over a MutableList copied from the constructor's varargs, so the caller's
 * array stays separate; items can join and leave at either end.
 */
@file:JvmName("MutableLinkListKt")

package com.dorbefen.kmmprotocolmodule.utilityToolKit.genericClasses

class MutableLinkList<E>(
    vararg items: E
) {
    private val elements: MutableList<E> = items.toMutableList()

    /**
     * Inserts at the head of the list; always returns true.
     */
    fun addFirst(element: E): Boolean {
        elements.add(0, element)
        return true
    }

    fun addLast(element: E) {
        elements.add(element)
    }

    fun getFirst(): E? {
        // Removes the head as well as returning it; an empty list gives null instead of throwing.
        return elements.removeFirstOrNull()
    }

    fun getLast(): E? {
        return elements.removeLastOrNull();
    }

    fun isEmpty(): Boolean {
        return elements.isEmpty()
    }

    fun isNotEmpty(): Boolean {
        return elements.isNotEmpty();
    }

    fun size(): Int {
        return elements.size;
    }

    override fun toString(): String {
        return "MutableLinkList(${elements.joinToString()})"
    }
}

/**
 * Spreading the varargs keeps their order, so the first argument becomes the head.
 */
fun <E> mutableLinkListOf(vararg elements: E): MutableLinkList<E> = MutableLinkList(*elements)
