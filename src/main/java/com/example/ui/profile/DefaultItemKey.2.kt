package com.example.ui.profile

object DefaultItemKey : (Any?) -> Any? {
    /**
     * Every item, null or not, maps to a null key.
     */
    override fun invoke(item: Any?): Any? = null
}
