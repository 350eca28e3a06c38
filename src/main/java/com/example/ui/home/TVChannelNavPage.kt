/*
 * Shows the live TV channels of one picked country, narrowed on screen by a picked category, with
 * a country picker drawn over the list. Picking a country restarts an effect that fetches that
 * country's channels, records failures in a flag and, after an unfiltered success, keeps a copy
 * from which the picker builds its full country list. Categories and rows are derived again on
 * each recomposition from the loaded channels. Tapping a row writes the active-channel state, and
 * a snapshotFlow collector turns that write into onChannelClick with the matching loaded channel.
 * ChannelListItem draws one such row.
 */
package com.example.ui.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.CropSquare
import androidx.compose.material.icons.filled.FullscreenExit
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.ui.theme.brandPrimary
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import coil.compose.AsyncImage
import kotlinx.coroutines.CancellationException
import com.example.data.api.LiveChannel
import com.example.data.api.RustBoxApiClient
import com.example.ui.theme.brandWhite
import com.example.ui.theme.cardGray
import com.example.ui.theme.charcoal
import com.example.ui.theme.mutedGray

// Lambda caching: stable lambdas hoisted to file-level vals
internal val closeIconLambda: @Composable () -> Unit = {
    Icon(Icons.Default.Close, "Close", tint = Color(0xFF94A3B8))
}

/**
 * Label of the country search field inside the picker sheet.
 */
internal val searchCountriesLabelLambda: @Composable () -> Unit =     { Text("Search countries", color = Color(0xFF94A3B8), fontSize = 14.sp) }

internal val backIconWhiteLambda: @Composable () -> Unit =         { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", tint = Color.White) }

internal val cropSquareIconLambda: @Composable () -> Unit =         { Icon(Icons.Default.CropSquare, "Fullscreen", modifier = Modifier.size(24.dp), tint = Color.White) }

internal val backIconLambda: @Composable () -> Unit =         { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", tint = Color.White) }

internal val exitFullscreenIconLambda: @Composable () -> Unit =        { Icon(androidx.compose.material.icons.Icons.Default.FullscreenExit, "Exit Fullscreen", modifier = Modifier.size(28.dp), tint = Color.White) }

/**
 * Body for a RowScope button: play icon, 6 dp gap, then the retry label.
 */
internal val retryButtonLambda: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.PlayArrow, "Retry", modifier = Modifier.size(16.dp), tint = brandPrimary)
    Spacer(modifier = Modifier.width(6.dp))
    Text("Retry Stream", fontSize = 12.sp, fontWeight = FontWeight.Normal)
}

/** Every country: the country picker's first entry, which filters nothing. */
private val allCountries = CountryItem("All countries", "ALL", "")

/**
 * The live TV channels: the category chips, the country picker and the list of channels of the
 * picked category and country. Picking a channel opens it through [onChannelClick].
 */
@Composable
fun TVChannelNavPage(onChannelClick: (LiveChannel) -> Unit, modifier: Modifier = Modifier) {
    // Channels from the latest fetch for the picked country; empty before the first fetch ends and
    // after a failed one.
    val channels = remember { mutableStateOf<List<LiveChannel>>(emptyList()) }
    // Copy of the last successful fetch with no country filter; the picker builds its countries
    // from it, so picking one country doesn't shrink the picker to that country.
    val allChannels = remember { mutableStateOf<List<LiveChannel>>(emptyList()) }
    // Set when the latest fetch threw, to tell a failed load apart from an empty one.
    val loadFailed = remember { mutableStateOf(false) }
    // "All" matches the first chip and turns the category filter off.
    val selectedCategory = remember { mutableStateOf("All") }
    val selectedCountry = remember { mutableStateOf(allCountries) }
    val showCountryBottomSheet = remember { mutableStateOf(false) }
    val countrySearchQuery = remember { mutableStateOf("") }

    // Runs once on entry and again for each new country; a new pick cancels a fetch still in
    // flight.
    LaunchedEffect(selectedCountry.value) {
        // The all-countries entry sends an empty code rather than its own code.
        val country = selectedCountry.value.takeIf { it != allCountries }?.code ?: ""
        loadFailed.value = false
        // CancellationException is rethrown so a cancelled fetch ends the coroutine instead of
        // showing as a failed load; any other exception marks the load failed and leaves an empty
        // list.
        channels.value = try {
            RustBoxApiClient.fetchLiveChannels("", country)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            loadFailed.value = true
            emptyList()
        }
        // Only an unfiltered load that succeeded replaces allChannels; a failed or per-country
        // load leaves the previous copy.
        if (country.isEmpty() && !loadFailed.value) allChannels.value = channels.value
    }
    // Chips follow the first-seen order of categories in the loaded channels, without blanks,
    // after the fixed "All".
    val categories = listOf("All") + channels.value.map { it.category }.filter { it.isNotBlank() }.distinct()
    // The category pick survives a country change, so a category missing from the new country's
    // channels leaves the list empty.
    val shown = channels.value.filter { selectedCategory.value == "All" || it.category == selectedCategory.value }
    val items = shown.map { LiveChannelItem(it.id, it.name, it.country, it.countryCode, it.category, logoUrl = it.logoUrl, streamVideoUrl = it.streamUrl) }
    // Falls back to the current channels while allChannels is still empty, as after a failed
    // unfiltered load. One entry per country code, named after the first channel with that code;
    // channels with a blank country name are left out.
    val countries = remember(allChannels.value, channels.value) {
        listOf(allCountries) + allChannels.value.ifEmpty { channels.value }.filter { it.country.isNotBlank() }
            .distinctBy { it.countryCode }.map { CountryItem(it.country, it.countryCode, "") }
    }

    // A picked channel opens; none is picked at first.
    val activeChannel = remember(items.firstOrNull()?.id) { mutableStateOf(LiveChannelItem("", "", "", "", "", logoUrl = "", streamVideoUrl = "")) }
    // Keyed on the state object, which is replaced whenever the first shown channel's id changes,
    // so the collector restarts on the fresh blank value. snapshotFlow emits the current value
    // when collection starts and afterwards only values unequal to the last one; each is matched
    // by id against all loaded channels, not just the shown ones, and a blank id matches only a
    // channel whose id is empty.
    LaunchedEffect(activeChannel) {
        snapshotFlow { activeChannel.value }.collect { picked ->
            channels.value.firstOrNull { it.id == picked.id }?.let(onChannelClick)
        }
    }

    // A Box, so the country sheet, when open, is drawn over the list instead of pushing it down.
    Box(modifier.fillMaxSize().background(charcoal)) {
        LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 24.dp)) {
            item {
                Row(
                    Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    Text("Live TV", color = brandWhite, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    // The picked country's name doubles as the control that opens the sheet.
                    Text(
                        selectedCountry.value.name, color = brandPrimary, fontSize = 13.sp,
                        modifier = Modifier.clip(RoundedCornerShape(12.dp)).clickable { showCountryBottomSheet.value = true }
                            .padding(horizontal = 10.dp, vertical = 4.dp)
                    )
                }
            }
            item {
                LazyRow(contentPadding = PaddingValues(horizontal = 14.dp, vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    items(categories.size) { index ->
                        with(TVChannelNavPageItemContent(categories, selectedCategory)) { invoke(index) }
                    }
                }
            }
            // Also reached when the category filter leaves nothing; the message says the load
            // failed only when the flag is set.
            if (items.isEmpty()) {
                item { Text(if (loadFailed.value) "Couldn't load channels" else "No channels", color = mutedGray, fontSize = 13.sp, modifier = Modifier.padding(14.dp)) }
            } else {
                // Rows are keyed by channel id, so ids must be unique among the shown channels;
                // LazyColumn throws on a repeated key.
                items(items.size, key = { items[it].id }) { index ->
                    ChannelListItemContent(items, activeChannel.value, activeChannel).invoke(this, index)
                }
            }
        }
        // The sheet is a bottom-aligned Column in the same Box, not a modal, so the list behind it
        // still takes touches outside it.
        if (showCountryBottomSheet.value) {
            Column(
                Modifier.align(Alignment.BottomCenter).fillMaxWidth().clip(RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp))
                    .background(cardGray).padding(top = 12.dp)
            ) {
                Row(Modifier.fillMaxWidth().padding(horizontal = 14.dp), verticalAlignment = Alignment.CenterVertically) {
                    OutlinedTextField(
                        value = countrySearchQuery.value,
                        onValueChange = { countrySearchQuery.value = it },
                        label = searchCountriesLabelLambda,
                        singleLine = true,
                        modifier = Modifier.weight(1f)
                    )
                    // Closing hides the sheet but keeps the search text for the next opening.
                    Box(Modifier.clickable { showCountryBottomSheet.value = false }.padding(8.dp)) { closeIconLambda() }
                }
                // Case-insensitive substring match on the name; an empty query matches every
                // country, including the all-countries entry.
                val matching = countries.filter { it.name.contains(countrySearchQuery.value, ignoreCase = true) }
                // A fixed 280 dp height bounds the inner list inside the sheet's Column.
                LazyColumn(Modifier.fillMaxWidth().height(280.dp)) {
                    items(matching.size) { index ->
                        CountryNavItem(matching, selectedCountry, showCountryBottomSheet, countrySearchQuery).invoke(this, index)
                    }
                }
            }
        }
    }
}

/** A row of the channel list: the logo, the name with its country and language, and a live mark. */
@Composable
internal fun ChannelListItem(channel: LiveChannelItem, isSelected: Boolean, onClick: () -> Unit) {
    // A picked row gets an 8% brand tint behind it and a brand-colored name.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick)
            .background(if (isSelected) brandPrimary.copy(alpha = 0.08f) else Color.Transparent)
            .padding(horizontal = 14.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(Modifier.size(44.dp).clip(RoundedCornerShape(8.dp)).background(cardGray)) {
            // Fit keeps the whole logo visible inside the 44 dp tile instead of cropping it.
            AsyncImage(channel.logoUrl, null, Modifier.fillMaxSize(), contentScale = ContentScale.Fit)
        }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(channel.name, color = if (isSelected) brandPrimary else brandWhite, fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // Joins only the non-blank parts: country and language give "country • language", one
            // alone shows without the dot, and both blank leave the line empty.
            Text(listOf(channel.country, channel.langCode).filter { it.isNotBlank() }.joinToString(" • "), color = mutedGray, fontSize = 11.sp, maxLines = 1)
        }
        // The LIVE mark is drawn on every row, whatever the channel.
        Text("LIVE", color = Color(0xFFFF3B4F), fontSize = 10.sp, fontWeight = FontWeight.Bold)
    }
}
