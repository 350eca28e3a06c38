/*
 * Holds one home-screen ad banner; action type defaults to OPEN_PRO when omitted.
 */
package com.example.ui.home

data class HomeAdBannerItem(
    val id: String,
    val title: String,
    val imageUrl: String,
    val actionType: String = "OPEN_PRO",
    val actionTarget: String = ""
)
