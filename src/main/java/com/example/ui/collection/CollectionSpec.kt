package com.example.ui.collection

/**
 * One collection the collection screen can render.
 *
 * @property id lookup key of the collection.
 * @property title title of the collection.
 * @property genre slug used to query the collection's items.
 * @property description short description of the collection.
 * @property explicitBackdrop optional explicit backdrop; null when none is set.
 */
data class CollectionSpec(
    val id: String,
    val title: String,
    val genre: String,
    val description: String = "",
    val explicitBackdrop: String? = null,
)
