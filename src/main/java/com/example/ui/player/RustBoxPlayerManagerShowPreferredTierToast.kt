/*
 * Shows a short toast naming the quality tier that playback starts at.
 */
package com.example.ui.player

import android.content.Context
import android.widget.Toast

internal suspend fun RustBoxPlayerManager.showPreferredTierToast(context: Context, tierName: String) {
    Toast.makeText(context, "Starting at $tierName for smooth playback", Toast.LENGTH_SHORT).show()
}
