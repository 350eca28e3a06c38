/*
 * Holds two title lines and a poster URL for one studio entry.
 */
package com.example.ui.home

data class StudioItem(val title1: String, val title2: String, val posterUrl: String)
