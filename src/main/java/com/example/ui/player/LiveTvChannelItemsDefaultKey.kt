package com.example.ui.player

/** Default per-item lambda for the channel list: always yields null. */
private object LiveTvChannelItemsDefaultKey : (Any?) -> Any? {
    /**
     * Returning null supplies no per-item key or type for any item.
     */
    override fun invoke(item: Any?): Any? = null
}
