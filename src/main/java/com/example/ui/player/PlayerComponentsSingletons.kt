/*
 * Groups prebuilt composable lambdas for the player UI: two text labels shaped for AnimatedContent
 * slots and four small tinted icons. Each lambda is created once when the object loads and handed
 * out as the same instance, so callers can pass it as slot content without building a new lambda.
 */
package com.example.ui.player

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.manrope

internal object PlayerComponentsSingletons {
    /**
     * Draws a single-line white label, and text wider than the space is cut with an ellipsis. The
     * AnimatedContentScope receiver is unused in the body and only makes the type match an
     * AnimatedContent content lambda over a String.
     */
    @JvmField
    val feedbackLabel: @Composable (AnimatedContentScope.(String) -> Unit) = { lbl ->
        Text(
            text = lbl,
            color = Color.White.copy(alpha = 0.9f),
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = manrope,
            textAlign = TextAlign.Center,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis)
    }
    /**
     * Unlike feedbackLabel, no maxLines is set, so a long hint wraps onto more lines.
     */
    @JvmField
    val hintLabel: @Composable (AnimatedContentScope.(String) -> Unit) = { hint ->
        Text(
            text = hint,
            color = TextMuted.copy(alpha = 0.85f),
            fontSize = 10.5.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = manrope,
            textAlign = TextAlign.Center)
    }
    @JvmField
    val exitFullscreenIcon: @Composable () -> Unit = {
        Icon(
            imageVector = PlayerIcons.ArrowLeft,
            contentDescription = null,
            tint = Color.White,
            modifier = Modifier.size(18.dp))
    }
    /**
     * A null content description, used by every icon in this object, means accessibility services
     * skip the icon itself.
     */
    @JvmField
    val panelCloseIcon: @Composable () -> Unit = {
        Icon(
            imageVector = PlayerIcons.Close,
            contentDescription = null,
            tint = TextMuted,
            modifier = Modifier.size(16.dp))
    }
    /**
     * Draws the same 16 dp muted close icon as panelCloseIcon.
     */
    @JvmField
    val spareCloseIcon: @Composable () -> Unit = {
        Icon(
            imageVector = PlayerIcons.Close,
            contentDescription = null,
            tint = TextMuted,
            modifier = Modifier.size(16.dp))
    }
    /**
     * Uses the same arrow as exitFullscreenIcon, but at 19 dp instead of 18 dp.
     */
    @JvmField
    val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = PlayerIcons.ArrowLeft,
            contentDescription = null,
            tint = Color.White,
            modifier = Modifier.size(19.dp))
    }
}
