package com.example.ui.player

/** Default per-item lambda for the list: always yields null. */
private object LiveTvItemsDefaultKey : (Any?) -> Any? {
    /**
     * Returning null supplies no per-item key or type for any item.
     */
    override fun invoke(item: Any?): Any? = null
}
