package com.example.ui.player

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.model.Episode
import com.example.ui.theme.brandPrimary

/**
 * Full-screen overlay that shows either an error state with a Retry button or a loading spinner. A
 * non-null errorMessage always takes precedence over the spinner.
 */
@Composable
fun ResponsiveBufferingIndicator(
    elapsedMs: Long,
    activeRendition: String,
    hasStarted: Boolean,
    errorMessage: String? = null,
    onRetry: () -> Unit
) {
    // The translucent black scrim (alpha 0x99, about 60%) fills the parent so the overlay covers
    // the video underneath.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0x99000000)),
        contentAlignment = Alignment.Center
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(8.dp),
            modifier = Modifier.padding(horizontal = 24.dp)
        ) {
            if (errorMessage != null) {
                Icon(
                    imageVector = Icons.Filled.ErrorOutline,
                    contentDescription = "Stream Error",
                    tint = Color(0xFFFF6B6B),
                    modifier = Modifier.size(34.dp)
                )
                Text(
                    text = "Content Not Available",
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = androidx.compose.ui.text.font.FontWeight.Medium
                )
                // Replace technical error details with a user-friendly message
                val cleanedError = when {
                    // The groups are checked in order and the first match wins. A message
                    // containing both "host" and "404" therefore gets the connection text, not the
                    // not-available text. Matching is by case-insensitive substring anywhere in
                    // the message. A message matching neither group is shown unchanged.
                    errorMessage.contains("http", ignoreCase = true) ||
                    errorMessage.contains("render.com", ignoreCase = true) ||
                    errorMessage.contains("api", ignoreCase = true) ||
                    errorMessage.contains("Exception", ignoreCase = true) ||
                    errorMessage.contains("timeout", ignoreCase = true) ||
                    errorMessage.contains("socket", ignoreCase = true) ||
                    errorMessage.contains("host", ignoreCase = true) -> "This content is temporarily unavailable for streaming. Please check connection and retry."
                    // This group is reached only when none of the connection-related words above
                    // matched.
                    errorMessage.contains("offline", ignoreCase = true) ||
                    errorMessage.contains("vip", ignoreCase = true) ||
                    errorMessage.contains("404", ignoreCase = true) -> "This title is currently not available. Tap Retry to reconnect."
                    else -> errorMessage
                }
                Text(
                    text = cleanedError,
                    color = Color(0xFFD0D5DD),
                    fontSize = 11.5.sp,
                    fontFamily = com.example.ui.theme.manrope,
                    textAlign = TextAlign.Center
                )
                Spacer(modifier = Modifier.height(4.dp))
                Button(
                    onClick = onRetry,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = brandPrimary
                    ),
                    shape = RoundedCornerShape(16.dp),
                    contentPadding = PaddingValues(horizontal = 16.dp, vertical = 6.dp)
                ) {
                    Text(
                        text = "Retry",
                        fontSize = 12.sp,
                        fontFamily = com.example.ui.theme.manrope,
                        fontWeight = androidx.compose.ui.text.font.FontWeight.Bold
                    )
                }
            } else {
                CircularProgressIndicator(
                    modifier = Modifier.size(38.dp),
                    color = brandPrimary,
                    strokeWidth = 3.dp
                )
                // The elapsed timer appears only before playback first starts. Later rebuffering
                // shows the spinner alone.
                if (!hasStarted) {
                    // The value is capped so the label stops at 12.0s. For example, 15300 ms shows
                    // "12.0s" and 2340 ms shows "2.3s".
                    val effectiveMs = elapsedMs.coerceAtMost(12000L)
                    val seconds = effectiveMs / 1000f
                    // String.format uses the default locale, so some locales show a comma as the
                    // decimal separator.
                    val timerText = String.format("%.1f", seconds)

                    Text(
                        text = "Starting playback · ${timerText}s",
                        color = Color.White,
                        fontSize = 13.sp,
                        fontWeight = androidx.compose.ui.text.font.FontWeight.Medium
                    )
                }
            }
        }
    }
}

/**
 * Compact pill that offers the next episode. The caller's modifier handles placement, and the
 * height is fixed at 44dp.
 */
@Composable
fun NextEpisodeCountdownCard(
    episode: Episode,
    onPlayNext: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The whole surface is the click target, so a tap anywhere on the pill calls onPlayNext.
    Surface(
        onClick = onPlayNext,
        modifier = modifier.height(44.dp),
        shape = RoundedCornerShape(24.dp),
        color = Color(0xB3151821),
        border = BorderStroke(1.dp, Color(0x33FFFFFF))
    ) {
        Row(
            modifier = Modifier
                .fillMaxHeight()
                .padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Icon(
                imageVector = Icons.Filled.SkipNext,
                contentDescription = "Bingeing Up Next",
                tint = brandPrimary,
                modifier = Modifier.size(18.dp)
            )
            Text(
                text = "Bingeing Up Next",
                color = Color.White,
                fontSize = 11.sp,
                fontFamily = com.example.ui.theme.manrope,
                fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold
            )
            Icon(
                imageVector = Icons.Filled.Close,
                contentDescription = "Dismiss Countdown",
                tint = Color(0xFFA0A0A0),
                modifier = Modifier
                    .size(18.dp)
                    .padding(2.dp)
            )
        }
    }
}
