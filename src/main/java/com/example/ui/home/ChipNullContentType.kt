package com.example.ui.home

/** Content type for group chips: every chip has the same (null) type. */
class ChipNullContentType : Function1<String, Any?> {
    /**
     * Returning null for every chip gives all chips one shared content type.
     */
    override fun invoke(item: String): Any? = null
}
