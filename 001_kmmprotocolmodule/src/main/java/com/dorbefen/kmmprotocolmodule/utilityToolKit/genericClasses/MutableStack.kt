package com.dorbefen.kmmprotocolmodule.utilityToolKit.genericClasses

class MutableStack<E> {
    private val elements: MutableList<E>

    constructor(vararg items: E) {
        elements = items.toMutableList()
    }

    fun push(element: E) = elements.add(element)

    /**
     * The last list element is the top. This throws NoSuchElementException when the stack is
     * empty.
     */
    fun peek() = elements.last()

    /**
     * Throws IndexOutOfBoundsException when the stack is empty.
     */
    fun pop() = elements.removeAt(elements.size - 1)

    fun isEmpty() = elements.isEmpty()

    fun isNotEmpty() = elements.isNotEmpty()

    fun size() = elements.size

    override fun toString(): String {
        return "MutableStack(${elements.joinToString()})"
    }
}
