/*
 * Holds a country's name, code and time zone, and flag defaults to an empty string.
 */
package com.example.ui.home

data class CountryItem(
    val name: String,
    val code: String,
    val timeZone: String,
    val flag: String = ""
)
