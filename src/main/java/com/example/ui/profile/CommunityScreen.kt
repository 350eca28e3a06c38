/*
 * Shows a fixed list of five channels under a one-line hint, inside a lazy column below the shared
 * Me top bar. CommunityChannelItemContent draws each channel row. Both the channel list and the
 * row builder are remembered, so recompositions reuse them.
 */
package com.example.ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.appFontFamily
import com.example.ui.theme.mutedGray
import com.example.ui.theme.pureBlack

/** The community channels; the button on each joins or leaves it. */
@Composable
fun CommunityScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // remember keeps one list instance for as long as the screen stays in composition. Because of
    // this, the remember on itemContent below sees the same key and skips rebuilding.
    val channels = remember {
        listOf(
            ChannelItem("RustBox Official", "24.8K members", "#updates #new-releases", ""),
            ChannelItem("Movie Requests", "9.1K members", "#requests #catalog", ""),
            ChannelItem("Bollywood Buzz", "15.3K members", "#hindi #bollywood #trailers", ""),
            ChannelItem("Anime Club", "7.6K members", "#anime #subbed #dubbed", ""),
            ChannelItem("Series Talk", "5.2K members", "#series #episodes #spoilers", "")
        )
    }
    val itemContent = remember(channels, context) { CommunityChannelItemContent(channels, context) }
    Scaffold(containerColor = pureBlack, topBar = { MeTopBar("Community", onBack, ComposableSingletons.ProfileScreenKt.backIcon) }) { innerPadding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(innerPadding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            item {
                Text("Join channels to follow releases and talk about titles.", color = mutedGray, fontSize = 13.sp, fontFamily = appFontFamily)
            }
            // Rows are keyed by channel name, so every name must be unique; a lazy list rejects
            // duplicate keys at runtime. The header item above is not part of channels and comes
            // before index 0.
            items(channels.size, key = ItemKeyFunction({ (it as ChannelItem).name }, channels)) { index ->
                itemContent(this, index)
            }
        }
    }
}
