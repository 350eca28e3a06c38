/*
 * Holds a maintenance switch and its message; the defaults leave maintenance off with an empty
 * message.
 */
package com.example.data

data class MaintenanceConfig(
    val enabled: Boolean = false,
    val message: String = ""
)
