package com.dorbefen.kmmprotocolmodule.utilityToolKit.genericClasses

class MutableLinkList<E> {
    private val elements: MutableList<E>

    constructor(vararg items: E) {
        elements = items.toMutableList()
    }

    fun addFirst(element: E) = elements.add(element)

    fun addLast(element: E) = elements.add(elements.size - 1, element)

    /**
     * Removes and returns the element, or null when the list is empty.
     */
    fun getFirst() = elements.removeFirstOrNull()

    /**
     * Removes and returns the element, or null when the list is empty.
     */
    fun getLast() = elements.removeLastOrNull()

    fun isEmpty() = elements.isEmpty()

    fun isNotEmpty() = elements.isNotEmpty()

    fun size() = elements.size

    override fun toString(): String {
        return "MutableLinkList(${elements.joinToString()})"
    }
}
