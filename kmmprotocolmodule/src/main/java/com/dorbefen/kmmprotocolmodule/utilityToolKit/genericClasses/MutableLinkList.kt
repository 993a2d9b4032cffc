package com.dorbefen.kmmprotocolmodule.utilityToolKit.genericClasses

class MutableLinkList<E>(
    vararg items: E
) {
    private val elements: MutableList<E> = items.toMutableList()

    /**
     * Appends at the end of the list, same as push on a stack; always returns true.
     */
    fun addFirst(element: E): Boolean {
        return elements.add(element);
    }

    fun addLast(element: E) {
        elements.add(elements.size -1 , element);
    }

    /**
     * Removes the element it returns; null when the list is empty.
     */
    fun getFirst(): E? {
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
