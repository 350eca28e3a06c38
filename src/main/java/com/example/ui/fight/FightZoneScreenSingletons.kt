/*
 * Supplies one shared search icon composable, tinted with the theme's brandWhite, for the fight
 * zone screen.
 */
package com.example.ui.fight

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.example.ui.theme.brandWhite

internal object FightZoneScreenSingletons {
  /**
   * Stored as a value, so every caller passes the same lambda instance.
   */
  internal val searchIcon: @Composable() (() -> Unit) = {
      Icon(imageVector = Icons.Filled.Search, contentDescription = "Search", tint = brandWhite)
  }

}
