/*
 * Describes a section tab whose query chip is its title unless one is given.
 */
package com.example.ui.home

data class SectionTab(val id: String, val title: String, val queryChip: String = title)
