/*
 * Last-in, first-out stack over a MutableList copied from the varargs, with the last argument on
 * top; push appends while peek and pop work on the tail.
 */
@file:JvmName("MutableStackKt")

package com.dorbefen.kmmprotocolmodule.utilityToolKit.genericClasses

/** A stack backed by a mutable list */
class MutableStack<E>(
    vararg items: E
) {
    private val elements: MutableList<E> = items.toMutableList()

    fun push(element: E): Boolean {
        return elements.add(element);
    }

    fun peek(): E {
        // Throws NoSuchElementException when empty; check isNotEmpty first.
        return elements.last();
    }

    fun pop(): E {
        // Removing the last index takes the top without shifting; on an empty stack the index is
        // -1 and this throws.
        return elements.removeAt(elements.size - 1);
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
        return "MutableStack(${elements.joinToString()})"
    }
}

fun <E> mutableStackOf(vararg elements: E): MutableStack<E> = MutableStack(*elements)
