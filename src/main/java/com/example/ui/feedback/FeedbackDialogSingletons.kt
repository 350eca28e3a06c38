/*
 * Holds three fixed composable lambdas for a feedback dialog: a white close icon, a grey hint text
 * and a cancel label. Each is created once as an object property and reused wherever it is passed.
 */
package com.example.ui.feedback

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object FeedbackDialogSingletons {
  /**
   * Icon sized to 20 dp and tinted white; the content description gives screen readers a spoken
   * label.
   */
  internal val closeIcon: @Composable() (() -> Unit) = { Icon(imageVector = Icons.Default.Close, contentDescription = "Close", modifier = Modifier.size(20.dp), tint = Color.White) }
  internal val feedbackHint: @Composable() (() -> Unit) = { androidx.compose.material3.Text(text = "Tell us what happened (e.g. video froze at 2:15, audio out of sync, etc.)...", color = Color(0xFF6B7280), fontSize = 12.sp) }
  /**
   * The RowScope receiver lets this lambda fill a row-scoped slot, such as a Material3 button's
   * content.
   */
  internal val cancelLabel: @Composable() (RowScope.() -> Unit) = { androidx.compose.material3.Text(text = "Cancel", fontSize = 13.sp) }
}
