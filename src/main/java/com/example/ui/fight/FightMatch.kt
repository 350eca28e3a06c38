/*
 * A single fight listing as a data class, with generated equality and copy; isLive and streamUrl
 * have defaults.
 */
package com.example.ui.fight

data class FightMatch(
    val id: String,
    val title: String,
    val promotion: String,
    val fighters: String,
    val statusText: String,
    val isLive: Boolean = false,
    val duration: String,
    val posterUrl: String,
    val streamUrl: String = ""
)
