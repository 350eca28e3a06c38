/*
 * Click callback that writes its stored string into the shared MutableState, replacing the
 * previous region.
 */
package com.example.ui.search

import androidx.compose.runtime.MutableState

class RegionClick(private val reg: String, private val regionDelegate: MutableState<String>) : () -> Unit {
    override fun invoke() {
        regionDelegate.value = reg
    }
}
