/*
 * Home-screen helpers that route a hero slide tap to a media item and draw the TV and web promo
 * banner from live app config. The banner reads the current config on each recomposition, hides
 * itself only when explicitly disabled, and turns its tap into either a link-opening intent or a
 * share sheet.
 */
package com.example.ui.home

import android.content.Context
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.data.AppConfigManager
import com.example.data.HomeData
import com.example.data.MediaItem
import com.example.ui.components.RustBoxPromoBanner

// Hero slide click: opens the matching media item, or the fallback one.
private fun onHeroSlideClick(
    onMediaSelected: (MediaItem) -> Unit,
    slide: HeroSlideData,
    allMovies: List<MediaItem>,
    allSeriesState: State<List<MediaItem>>,
    homeDataState: State<HomeData>
) {
    // The selected item is whatever findOrFallback returns for the slide's mediaId, searched
    // across movies, the current series state and the home data state.
    onMediaSelected(findOrFallback(allMovies, allSeriesState, homeDataState, slide.mediaId))
}

// ── TV & Web promo ────────────────────────────────────────────────────────
@Composable
private fun LazyItemScope.TvBannerItem(context: Context) {
    // collectAsState makes the banner recompose whenever the config flow emits a new value.
    val appConfig by AppConfigManager.currentConfig.collectAsState()
    val tvBanner = appConfig.banners.tvBanner
    // A null banner config still renders with default texts, since null compared to false is not
    // equal; only an explicit disabled flag hides it.
    if (tvBanner?.isEnabled == false) return

    // Opens the banner's URL for URL actions, otherwise shows the share sheet.
    val handleClick = remember(tvBanner, context) {
        {
            val target = tvBanner?.actionTarget ?: ""
            // Only these two action types open a link; any other type, including null, falls
            // through to sharing.
            if (tvBanner?.actionType == "EXTERNAL_URL" || tvBanner?.actionType == "OPEN_URL") {
                try {
                    // A blank or missing target is replaced with a fixed default address.
                    val fallbackUrl = target.ifBlank { "https://exampleflix.example" }
                    val intent = android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(fallbackUrl))
                    context.startActivity(intent)
                } catch (e: Exception) {
                    // If no activity can handle the intent, startActivity throws and a short toast
                    // is shown instead.
                    android.widget.Toast.makeText(context, "Visit https://exampleflix.example", android.widget.Toast.LENGTH_SHORT).show()
                }
            } else {
                try {
                    val sendIntent = android.content.Intent()
                    sendIntent.action = android.content.Intent.ACTION_SEND
                    sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Stream unlimited movies and TV shows with me on ExampleFlix! Download the app: https://exampleflix.example")
                    sendIntent.type = "text/plain"
                    context.startActivity(android.content.Intent.createChooser(sendIntent, "Invite friends to ExampleFlix"))
                } catch (e: Exception) {
                    android.widget.Toast.makeText(context, "Visit https://exampleflix.example", android.widget.Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
    // Only the title treats blank as missing; blank subtitle or button text is shown as is.
    RustBoxPromoBanner(
        title = tvBanner?.title?.takeIf { it.isNotBlank() } ?: "Watch on TV & Web",
        subtitle = tvBanner?.subtitle ?: "Bigger screen, one premium account",
        cta = tvBanner?.buttonText ?: "Download TV",
        imageUrl = tvBanner?.imageUrl ?: "",
        modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
        onClick = handleClick
    )
}
