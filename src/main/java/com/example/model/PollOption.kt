/*
 * One poll choice with its vote count and whether it is selected.
 */
package com.example.model

data class PollOption(
    val id: String,
    val title: String,
    val votes: Int,
    val isSelected: Boolean = false
)
