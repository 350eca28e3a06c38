/*
 * Holds four composable content lambdas as fields of one object, so each lambda is created once
 * and the same instance can be handed to lists or buttons on every use. Three run in a lazy-list
 * item scope: an end-of-list footer, a promo banner and a next-page spinner. The fourth runs in a
 * row scope as a retry button's label. Only the banner reads shared state: it collects the app
 * config flow and recomposes when that config changes.
 */
package com.example.ui.home

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.data.AppConfigManager
import com.example.ui.components.RustBoxPromoBanner
import com.example.ui.theme.brandPrimary
import com.example.ui.theme.pureBlack

object UniversalCategoryNavPageSingletons {

    // Footer shown once the list has been fully loaded
    internal val allCaughtUpFooter: @Composable LazyItemScope.() -> Unit = {
        Box(
            modifier = Modifier.fillMaxWidth().padding(
                horizontal = 0.dp,
                vertical = 20.dp
            ),
            contentAlignment = Alignment.Center
        ) {
            // Centered by the surrounding Box, whose 20dp padding above and below adds 40dp of
            // height beyond the 12sp text.
            Text(
                text = "You're all caught up",
                color = Color(0xFF64748B),
                fontSize = 12.sp,
                fontWeight = FontWeight.Normal
            )
        }
    }

    // Promo banner driven by the remote app config
    internal val animePromoBanner: @Composable LazyItemScope.() -> Unit = {
        val appConfig by AppConfigManager.currentConfig.collectAsState()
        appConfig.banners.animeBanner?.let { animeBanner ->
            if (animeBanner.isEnabled) {
                // Shown only when the config has an anime banner and it is enabled; otherwise the
                // item emits nothing. Blank or whitespace-only title and button text, such as "
                // ", fall back to the defaults, while subtitle and image URL pass through
                // unchanged.
                RustBoxPromoBanner(
                    title = animeBanner.title.ifBlank { "Exclusive Anime Simulcasts" },
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp),
                    subtitle = animeBanner.subtitle,
                    imageUrl = animeBanner.imageUrl,
                    ctaText = animeBanner.buttonText.ifBlank { "Explore" },
                    onClick = {}
                )
            }
        }
    }

    // Loading indicator for the next page
    internal val nextPageLoadingIndicator: @Composable LazyItemScope.() -> Unit = {
        Box(
            modifier = Modifier.fillMaxWidth().padding(
                horizontal = 0.dp,
                vertical = 16.dp
            ),
            contentAlignment = Alignment.Center
        ) {
            // A 24dp spinner plus 16dp padding on each side makes the loading row about 56dp tall,
            // centered across the full width.
            CircularProgressIndicator(
                modifier = Modifier.size(24.dp),
                color = brandPrimary,
                strokeWidth = 2.dp
            )
        }
    }

    // Content of the retry button
    internal val retryLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Retry",
            color = pureBlack
        )
    }
}
