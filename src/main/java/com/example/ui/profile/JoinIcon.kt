/*
 * Draws a 24dp icon for a channel's joined state: a mint-green check when joined and a white plus
 * otherwise.
 */
package com.example.ui.profile

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.example.ui.theme.mintGreen

/**
 * The channel is read each time the icon is invoked, so the look follows whatever isJoined holds
 * at that moment.
 */
class JoinIcon(private val channel: ChannelItem) {
    @Composable
    operator fun invoke() {
        Icon(
            imageVector = if (channel.isJoined) Icons.Default.Check else Icons.Default.Add,
            contentDescription = "Join",
            modifier = Modifier.size(24.dp),
            tint = if (channel.isJoined) mintGreen else Color.White
        )
    }
}
