/*
 * Keeps three composable lambdas as fields of one object, so each is built once and the same
 * instance is handed over on every recomposition: two styled text labels with a RowScope receiver,
 * and one small copy icon with none.
 */
package com.example.ui.blocked

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.appFontFamily

object ComposableSingletons {

    /**
     * The RowScope receiver lets this be passed wherever a row-scoped content slot is expected.
     */
    internal val copyTextLambda: @Composable RowScope.() -> Unit = {
        Text(
            text = "Copy",
            color = Color(0xFFFF9F1C),
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = appFontFamily
        )
    }

    internal val closeAppLambda: @Composable RowScope.() -> Unit = {
        Text(
            text = "Close App",
            color = Color(0xFF94A3B8),
            fontSize = 13.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = appFontFamily
        )
    }

    /**
     * Unlike the two labels, this has no receiver, so it fits plain composable slots; its content
     * description names the action for accessibility services.
     */
    internal val copyIconLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.ContentCopy,
            contentDescription = "Copy Ref ID",
            modifier = Modifier.size(16.dp),
            tint = Color(0xFF00DFFC)
        )
    }
}
