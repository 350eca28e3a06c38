/*
 * Holds the wallet screen's fixed composable pieces as top-level lambda values, so each lambda is
 * created once and can be passed as slot content. Each lambda draws constant text or icons and
 * takes no parameters or state. The receiver types fix where each piece fits: retryLabel needs a
 * RowScope, emptyActivityContent a ColumnScope, and emptyActivityCard a LazyItemScope, so it only
 * works as a lazy list item. emptyActivityCard passes emptyActivityContent as its Card content, so
 * the placeholder appears framed inside the card.
 */
package com.example.ui.wallet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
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
import com.example.ui.theme.appFontFamily

// Screen title
internal val walletTitle: @Composable () -> Unit = 
    @Composable {
        Text(
            text = "Rewards & Membership",
            color = Color.White,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = appFontFamily
        )
    }

// Back navigation icon
internal val backIcon: @Composable () -> Unit = 
    @Composable {
        // The auto-mirrored arrow flips in right-to-left layouts, so it always points back along
        // the reading direction.
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back",
            tint = Color.White
        )
    }

// Refresh action icon
internal val refreshIcon: @Composable () -> Unit = 
    @Composable {
        // Unlike the other white icons here, this one uses an explicit opaque ARGB colour (alpha
        // FF).
        Icon(
            imageVector = Icons.Filled.Refresh,
            contentDescription = "Refresh",
            tint = Color(0xFF00DFFC)
        )
    }

// Retry button label
internal val retryLabel: @Composable RowScope.() -> Unit = 
    @Composable {
        Text(
            text = "Retry",
            color = Color.Black,
            fontWeight = FontWeight.Bold,
            fontFamily = appFontFamily
        )
    }

// Placeholder shown when no activity is recorded
internal val emptyActivityContent: @Composable ColumnScope.() -> Unit = 
    @Composable {
        // Fills the card's width with 24dp padding on every side. CenterHorizontally centres the
        // icon and both texts, and Arrangement.Top stacks them from the top.
        Column(
            modifier = Modifier.fillMaxWidth().padding(24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The null contentDescription makes accessibility services treat the icon as
            // decorative, leaving the heading text to carry the meaning.
            Icon(
                imageVector = Icons.Filled.ReceiptLong,
                contentDescription = null,
                modifier = Modifier.size(36.dp),
                tint = Color(0xFF64748B)
            )
            // The spacers set the vertical gaps: 10dp between the icon and the heading, then 4dp
            // between the heading and the body.
            Spacer(Modifier.height(10.dp))
            Text(
                text = "No Activity Recorded",
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = appFontFamily
            )
            Spacer(Modifier.height(4.dp))
            // This message is long enough to wrap, so TextAlign.Center keeps every wrapped line
            // centred, not just the text block.
            Text(
                text = "Watch content or invite friends to unlock premium rewards and downloads.",
                color = Color(0xFF94A3B8),
                fontSize = 12.sp,
                fontFamily = appFontFamily,
                textAlign = TextAlign.Center
            )
        }
    }

// Card wrapping the empty activity placeholder
internal val emptyActivityCard: @Composable LazyItemScope.() -> Unit = 
    @Composable {
        // The container colour fills behind emptyActivityContent, and the shape rounds all four
        // corners by 12dp.
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(
                containerColor = Color(0xFF131D31)
            ),
            content = emptyActivityContent
        )
    }
