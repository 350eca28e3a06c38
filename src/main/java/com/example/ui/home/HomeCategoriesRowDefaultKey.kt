package com.example.ui.home

/** Default content type for the categories row: every item maps to null. */
private object HomeCategoriesRowDefaultKey : (Any?) -> Any? {
    /**
     * Returning null gives every item the same value, so no item is told apart by it.
     */
    override fun invoke(item: Any?): Any? = null
}
