/*
 * Holds one banner's title and image, with an action defaulting to OPEN_PRO.
 */
package com.example.ui.home

data class AdBannerItem(
    val id: String,
    val title: String,
    val imageUrl: String,
    val actionType: String = "OPEN_PRO",
    val deepLinkUrl: String = ""
)
