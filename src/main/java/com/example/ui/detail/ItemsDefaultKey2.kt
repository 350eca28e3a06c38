package com.example.ui.detail

// Default per-item lambda for lazy list items: always yields null.
object ItemsDefaultKey2 : (Any?) -> Any? {
    /**
     * The argument is ignored, so every item gets the same null.
     */
    override fun invoke(item: Any?): Any? = null
}
