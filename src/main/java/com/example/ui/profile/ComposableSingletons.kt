/*
 * Holds fixed Compose UI pieces (icons, hint texts, a button label and an empty-list message) as
 * lambda values inside a nested object, so each is created once and can be handed to component
 * slots without being rebuilt. None of them reads parameters or state; they draw only constants
 * and the shared MutedGray colour. Two have receiver types, so they can only run where that scope
 * exists: inside a Row-style content slot, or inside a lazy list item.
 */
package com.example.ui.profile

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.MutedGray

/**
 * Shared, stateless composable lambdas used by the profile screen.
 */
object ComposableSingletons {

    // ── ProfileScreenKt (ProfileScreen.kt) ────────────────────────────────
    object ProfileScreenKt {

        /**
         * Small 16 dp white close icon; screen readers announce "Close".
         */
        internal val clearTitleIcon: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Default.Close,
                contentDescription = "Close",
                modifier = Modifier.size(16.dp),
                tint = Color.White
            )
        }

        /**
         * Fixed white title text at 17 sp, medium weight.
         */
        internal val requestScreenTitle: @Composable () -> Unit = {
            Text(
                text = "Request Movie or Series",
                color = Color.White,
                fontSize = 17.sp,
                fontWeight = FontWeight.Medium
            )
        }

        /**
         * No size modifier is given, so Icon uses its own default size; "Back" is the
         * accessibility label.
         */
        internal val backIcon: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Default.ArrowBack,
                contentDescription = "Back",
                tint = Color.White
            )
        }

        /**
         * No style is set here, so the text takes whatever style the calling slot provides through
         * LocalTextStyle.
         */
        internal val titleHint: @Composable () -> Unit = {
            Text(
                text = "Title (e.g. Inception, Pushpa 2)"
            )
        }

        internal val yearHint: @Composable () -> Unit = {
            Text(
                text = "Release Year (optional, e.g. 2024)"
            )
        }

        internal val notesHint: @Composable () -> Unit = {
            Text(
                text = "Notes or IMDb Link (optional)"
            )
        }

        /**
         * The icon's description is null because the text beside it already names the action; the
         * 6 dp spacer keeps the icon and the text apart within the row.
         */
        internal val submitRequestLabel: @Composable RowScope.() -> Unit = {
            Icon(
                imageVector = Icons.Default.Send,
                contentDescription = null,
                modifier = Modifier.size(16.dp)
            )
            Spacer(Modifier.width(6.dp))
            Text(
                text = "Submit Request",
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium
            )
        }

        /**
         * The Box fills the item width and centres the message, with 32 dp of space above and
         * below.
         */
        internal val noRequestsMessage: @Composable LazyItemScope.() -> Unit = {
            Box(
                modifier = Modifier.fillMaxWidth().padding(vertical = 32.dp),
                contentAlignment = Alignment.Center
            ) {
                // The "\n" splits the message into two lines, and TextAlign.Center centres each
                // line.
                Text(
                    text = "No requests submitted yet.\nEnter a title above and our catalog team will add it!",
                    color = MutedGray,
                    fontSize = 12.5.sp,
                    textAlign = TextAlign.Center
                )
            }
        }

        /**
         * An 18 dp icon tinted MutedGray rather than white; screen readers announce "Delete".
         */
        internal val deleteIcon: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Default.DeleteOutline,
                contentDescription = "Delete",
                modifier = Modifier.size(18.dp),
                tint = MutedGray
            )
        }
    }

}
