/*
 * Draws the two bottom sheets of the search screen: the results filter and the request for a
 * missing title. Both go through one private wrapper that dims the screen, pins a rounded surface
 * to the bottom and dismisses on a backdrop tap. Each sheet keeps its choices in its own
 * remembered state, seeded once from its arguments, and hands them out only through its callback.
 * Neither sheet hides itself, so the caller must drop it from composition in onApply, onSubmit and
 * onDismiss. Labels, hints, the handle and the close icon come from SearchModalsSingletons.
 */
package com.example.ui.search

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.brandPrimary
import com.example.ui.theme.charcoal
import com.example.ui.theme.mutedGray

/**
 * Both sheets space their chips 8 dp apart with this one arrangement, so the filter rows and the
 * request type row look alike.
 */
private val SheetChipSpacing = Arrangement.spacedBy(8.dp)

/**
 * A sheet over the lower part of the screen on a dimmed backdrop; tapping the backdrop calls
 * [onDismiss].
 */
@Composable
private fun SearchBottomSheet(onDismiss: () -> Unit, content: @Composable () -> Unit) {
    // The backdrop fills the whole screen behind the sheet. Indication is null, so a tap that
    // dismisses draws no ripple across the dimmed area. The interaction source is remembered so it
    // survives recomposition.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.6f))
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = onDismiss)
    ) {
        // Pinned to the bottom center at full width, the surface is only as tall as its content,
        // so the backdrop stays visible and tappable above it.
        Surface(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                // Taps on the sheet itself must not reach the backdrop.
                .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {},
            shape = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp),
            color = charcoal
        ) {
            content()
        }
    }
}

/**
 * Its 16 dp start padding matches the 16 dp content padding of FilterChipRow, so each title sits
 * over the first chip of its row.
 */
@Composable
private fun FilterRowTitle(text: String) {
    Text(
        text,
        color = Color.White,
        fontSize = 13.sp,
        fontWeight = FontWeight.SemiBold,
        modifier = Modifier.padding(start = 16.dp, top = 14.dp, bottom = 8.dp)
    )
}

/**
 * Takes a LazyListScope builder, so each caller adds its own items. The horizontal content padding
 * scrolls with the row instead of clipping the first and last chip.
 */
@Composable
private fun FilterChipRow(content: LazyListScope.() -> Unit) {
    LazyRow(
        contentPadding = PaddingValues(horizontal = 16.dp),
        horizontalArrangement = SheetChipSpacing,
        content = content
    )
}

/**
 * Category, region, genre, year and sort choices for the results. The choices start from
 * [initial]; "Reset All" returns them to the defaults, and only "Apply Filter" hands them on.
 */
@Composable
internal fun SearchFilterSheet(
    initial: SearchFilterState,
    onApply: (SearchFilterState) -> Unit,
    onDismiss: () -> Unit
) {
    // Each choice lives in its own state seeded from initial. remember has no key, so if initial
    // changes while the sheet stays composed, the choices keep their current values. A new initial
    // is picked up only after the sheet leaves composition and comes back.
    val categoryDelegate = remember { mutableStateOf(initial.category) }
    val regionDelegate = remember { mutableStateOf(initial.region) }
    val genreDelegate = remember { mutableStateOf(initial.genre) }
    val yearDelegate = remember { mutableStateOf(initial.year) }
    val sortByDelegate = remember { mutableStateOf(initial.sortBy) }
    // Entries are copied into arrays once; the category and sort rows index into them by position.
    val categories = remember { SearchCategory.entries.toTypedArray() }
    val sortOptions = remember { SortOption.entries.toTypedArray() }

    // A backdrop tap dismisses without applying, the same as Cancel.
    SearchBottomSheet(onDismiss) {
        // The column scrolls, so all five chip rows and the buttons stay reachable on short
        // screens. navigationBarsPadding keeps the buttons clear of the system navigation bar.
        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .navigationBarsPadding()
                .padding(bottom = 16.dp)
        ) {
            Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                SearchModalsSingletons.dragHandle()
            }
            Row(
                modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    "Filters",
                    color = Color.White,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1f)
                )
                // Reset only rewrites the five local states to the values of a fresh
                // SearchFilterState. Nothing reaches the caller until Apply, so Reset followed by
                // Cancel leaves the applied filters as they were.
                TextButton(
                    onClick = {
                        val defaults = SearchFilterState()
                        categoryDelegate.value = defaults.category
                        regionDelegate.value = defaults.region
                        genreDelegate.value = defaults.genre
                        yearDelegate.value = defaults.year
                        sortByDelegate.value = defaults.sortBy
                    },
                    content = SearchModalsSingletons.resetAllLabel
                )
            }

            // Category and sort use enum arrays and build one item per index. Region, genre and
            // year pass whole SearchData lists to their item functions, which add the items
            // themselves.
            FilterRowTitle("Category")
            FilterChipRow {
                items(categories.size) { index -> CategoryItem(categories, categoryDelegate)(this, index) }
            }
            FilterRowTitle("Region")
            FilterChipRow { RegionFilterItem(SearchData.filterRegions, regionDelegate) }
            FilterRowTitle("Genre")
            FilterChipRow { GenreFilterItem(SearchData.filterGenres, genreDelegate) }
            FilterRowTitle("Year")
            FilterChipRow { YearFilterItem(SearchData.filterYears, yearDelegate) }
            FilterRowTitle("Sort by")
            FilterChipRow {
                items(sortOptions.size) { index -> SortOptionItem(sortOptions, sortByDelegate)(this, index) }
            }

            Spacer(Modifier.height(20.dp))
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Cancel calls onDismiss without onApply, so the local choices are dropped.
                OutlinedButton(
                    onClick = onDismiss,
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = Color.White),
                    content = SearchModalsSingletons.cancelLabel
                )
                // Apply builds a new SearchFilterState from the five current values and passes it
                // on. It does not close the sheet; the caller's onApply must do that.
                Button(
                    onClick = {
                        onApply(
                            SearchFilterState(
                                category = categoryDelegate.value,
                                region = regionDelegate.value,
                                genre = genreDelegate.value,
                                year = yearDelegate.value,
                                sortBy = sortByDelegate.value
                            )
                        )
                    },
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.buttonColors(containerColor = brandPrimary),
                    content = SearchModalsSingletons.applyFilterLabel
                )
            }
        }
    }
}

/**
 * Asks for a title that the catalog lacks: its name (starting from [initialTitle]), its type and
 * a season or year. "Submit Request" hands on the payload; a blank title is not handed on.
 */
@Composable
internal fun RequestMediaSheet(
    initialTitle: String,
    onSubmit: (RequestMediaPayload) -> Unit,
    onDismiss: () -> Unit
) {
    // Seeded once from initialTitle; later changes to initialTitle while the sheet is shown do not
    // reach the field.
    val titleState = remember { mutableStateOf(initialTitle) }
    val yearState = remember { mutableStateOf("") }
    // The first declared MovieSeriesChip entry is dropped and the rest become display-name
    // strings, so the chosen type travels as text. The selection starts on the first remaining
    // name.
    val types = remember { MovieSeriesChip.entries.drop(1).map { it.displayName } }
    val selectedTypeDelegate = remember { mutableStateOf(types.first()) }
    // Built once with the list and the selected-type state, so every type chip reads and writes
    // the same selection.
    val typeContent = remember { RequestMediaItemContent(types, selectedTypeDelegate) }

    SearchBottomSheet(onDismiss) {
        Column(
            modifier = Modifier
                .navigationBarsPadding()
                .padding(start = 16.dp, end = 8.dp, top = 8.dp, bottom = 20.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "Request a Title",
                    color = Color.White,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1f)
                )
                // Closing discards the typed title, type and year, since they live only in this
                // sheet's remembered state.
                IconButton(onClick = onDismiss, content = SearchModalsSingletons.closeIcon)
            }
            Text(
                "Can't find it? Tell us and we'll add it.",
                color = mutedGray,
                fontSize = 12.sp
            )
            Column(modifier = Modifier.padding(end = 8.dp)) {
                SheetFieldLabel("Title")
                RequestTextField(titleState, SearchModalsSingletons.titleHint)
                SheetFieldLabel("Type")
                LazyRow(horizontalArrangement = SheetChipSpacing) {
                    items(
                        count = types.size,
                        contentType = RequestMediaItemContentType(RequestMediaItemDefaultKey(), types)
                    ) { index -> typeContent(this, index) }
                }
                SheetFieldLabel("Season / Year")
                RequestTextField(yearState, SearchModalsSingletons.seasonOrYearHint)
                Spacer(Modifier.height(20.dp))
                // The title is trimmed before the check, so a title made only of spaces counts as
                // blank: the tap then does nothing, the sheet stays open and no payload is sent.
                // The season or year is trimmed too and may be empty.
                Button(
                    onClick = {
                        val title = titleState.value.trim()
                        if (title.isNotEmpty()) {
                            onSubmit(RequestMediaPayload(title, selectedTypeDelegate.value, yearState.value.trim()))
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = brandPrimary),
                    content = SearchModalsSingletons.submitRequestLabel
                )
            }
        }
    }
}

/**
 * Has no start padding, unlike FilterRowTitle, because the enclosing column already carries 16 dp
 * at the start.
 */
@Composable
private fun SheetFieldLabel(text: String) {
    Text(
        text,
        color = Color.White,
        fontSize = 13.sp,
        fontWeight = FontWeight.SemiBold,
        modifier = Modifier.padding(top = 14.dp, bottom = 6.dp)
    )
}

/**
 * The field writes straight into the caller's state on each change, so the sheet reads the latest
 * text at submit without a separate callback. singleLine keeps Enter from adding a newline.
 */
@Composable
private fun RequestTextField(state: MutableState<String>, placeholder: @Composable () -> Unit) {
    OutlinedTextField(
        value = state.value,
        onValueChange = { state.value = it },
        modifier = Modifier.fillMaxWidth(),
        singleLine = true,
        placeholder = placeholder,
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = Color.White,
            unfocusedTextColor = Color.White,
            focusedBorderColor = brandPrimary,
            unfocusedBorderColor = Color(0xFF2E3440),
            cursorColor = brandPrimary
        )
    )
}
