package com.example.ui.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.ui.theme.PureBlack

/**
 * Row content for a button. The icon has no content description because the "Watch Now" text
 * already labels it. Its tint is fixed to PureBlack rather than inherited.
 */
private val watchNowButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
        imageVector = Icons.Default.PlayArrow,
        contentDescription = null,
        modifier = Modifier.size(18.dp),
        tint = PureBlack
    )
    Spacer(Modifier.width(4.dp))
    Text("Watch Now", fontSize = 13.sp, fontWeight = FontWeight.Medium)
}
