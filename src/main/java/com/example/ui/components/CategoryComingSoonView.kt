/*
 * Shows a full-screen placeholder for a category with no content yet: a crate graphic, a "COMING
 * SOON" badge, a title built from the category name, a description, and a search bar that hands
 * taps to the caller. Everything sits in one centred column on a charcoal background. Only
 * `onClick` is wired to any interaction.
 */
package com.example.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.HourglassTop
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.ui.download.RustBox3dBoxGraphic
import com.example.ui.theme.AppFontFamily
import com.example.ui.theme.BrandPrimary
import com.example.ui.theme.Charcoal
import com.example.ui.theme.OutfitFontFamily

/**
 * Branded "Coming Soon" placeholder for category tabs whose content
 * isn't available yet, built around the [RustBox3dBoxGraphic] crate.
 */
@Composable
fun CategoryComingSoonView(
    categoryTitle: String,
    description: String = "We are currently curating verified high-definition streams and live channels for this section. Full coverage is coming soon to RustBox.",
    onClick: () -> Unit = {},
    onClose: (() -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    // The caller's modifier comes first, so its settings apply before this fill, background and
    // padding. The children are centred vertically, and the vertical padding is zero.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(Charcoal)
            .padding(horizontal = 24.dp, vertical = 0.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        // 3D crate graphic.
        RustBox3dBoxGraphic(modifier = Modifier.size(170.dp, 110.dp))
        // Spacings between blocks are 24, 14, 8 and 28 dp from top to bottom.
        Spacer(Modifier.height(24.dp))

        // "COMING SOON" pill.
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(14.dp))
                .background(BrandPrimary.copy(alpha = 0.15f))
                .border(1.dp, BrandPrimary.copy(alpha = 0.4f), RoundedCornerShape(14.dp))
                .padding(horizontal = 14.dp, vertical = 5.dp),
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The icon is decorative, so it has a null content description. Screen readers
                // read only the "COMING SOON" text next to it.
                Icon(
                    Icons.Filled.HourglassTop,
                    contentDescription = null,
                    tint = BrandPrimary,
                    modifier = Modifier.size(13.dp),
                )
                Text(
                    text = "COMING SOON",
                    color = BrandPrimary,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Medium,
                    fontFamily = AppFontFamily,
                    letterSpacing = 1.sp,
                )
            }
        }

        Spacer(Modifier.height(14.dp))

        // The title uses the caller's category name, so "Sports" shows as "Sports is Updating".
        Text(
            text = "$categoryTitle is Updating",
            color = Color.White,
            fontSize = 20.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = OutfitFontFamily,
            textAlign = TextAlign.Center,
        )

        Spacer(Modifier.height(8.dp))

        // Shows the caller's `description`, or the default sentence if none is passed.
        Text(
            text = description,
            color = Color(0xFF8E95A5),
            fontSize = 13.5.sp,
            fontFamily = AppFontFamily,
            textAlign = TextAlign.Center,
            lineHeight = 19.sp,
        )

        Spacer(Modifier.height(28.dp))

        // Width is 85% of the column's content width, measured after its 24 dp side padding. The
        // 22 dp corner radius is half the 44 dp height, which gives fully round ends. The clip
        // comes before `clickable`, so the press ripple stays inside the pill. Padding comes after
        // `clickable`, so the whole 44 dp area responds to taps. A tap calls `onClick`, which
        // defaults to doing nothing.
        Row(
            modifier = Modifier
                .fillMaxWidth(0.85f)
                .height(44.dp)
                .clip(RoundedCornerShape(22.dp))
                .background(Color(0xFF1E2332))
                .border(0.8.dp, Color(0xFF2E3547), RoundedCornerShape(22.dp))
                .clickable { onClick() }
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Unlike the badge icon, this one has a "Search" content description, so accessibility
            // services announce it.
            Icon(
                Icons.Filled.Search,
                contentDescription = "Search",
                modifier = Modifier.size(18.dp),
                tint = BrandPrimary,
            )
            Spacer(Modifier.width(8.dp))
            Text(
                text = "Search Movies & TV Shows",
                color = Color(0xFFD6DBE2),
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium,
                fontFamily = AppFontFamily,
            )
        }
    }
}
