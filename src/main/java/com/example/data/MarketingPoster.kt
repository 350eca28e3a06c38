/*
 * Holds one marketing poster's data; by default it is active, with sortOrder 0, actionType NONE
 * and the other strings empty.
 */
package com.example.data

data class MarketingPoster(
    val id: String = "",
    val title: String = "",
    val imageUrl: String = "",
    val actionType: String = "NONE",
    val actionTarget: String = "",
    val sortOrder: Int = 0,
    val isActive: Boolean = true
)
