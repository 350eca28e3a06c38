/*
 * Shows a reading hub over the fixed in-memory list of six books: a header, a row of genre chips
 * and the book list filtered by the chosen chip. The chosen chip and the open book are remembered
 * state local to NovelHubScreen. When a book is chosen, the whole hub is replaced by NovelBookPage
 * until its back button or the system back clears the selection. NovelBookRowItem draws one
 * compact row for a book and NovelBookPage its full page, from the same NovelBook fields.
 */
package com.example.ui.novel

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.ui.components.RustBoxIconButton
import com.example.ui.components.RustBoxIcons
import com.example.ui.theme.BrandWhite
import com.example.ui.theme.MutedGray
import com.example.ui.theme.PremiumGold
import com.example.ui.theme.RustBoxBackground

/** The hub's books. */
internal val novelBooks = listOf(
    NovelBook("novel_1", "The Last Cartographer", "Mira Vance", "https://image.tmdb.org/t/p/w342/novel_last_cartographer.jpg", 4.8, 212, "Fantasy", "Completed", "A mapmaker discovers that every map she draws reshapes the world it describes.", isHot = true),
    NovelBook("novel_2", "Midnight at Harbor Lane", "J. R. Okafor", "https://image.tmdb.org/t/p/w342/novel_harbor_lane.jpg", 4.6, 148, "Romance", "Ongoing", "Two rival bakers share a kitchen after a storm floods the harbour street."),
    NovelBook("novel_3", "Signal From Kepler", "Aiden Roy", "https://image.tmdb.org/t/p/w342/novel_signal_kepler.jpg", 4.7, 96, "Sci-Fi", "Completed", "A radio astronomer decodes a message that predicts tomorrow's news.", isHot = true),
    NovelBook("novel_4", "The Quiet Witness", "Hana Sato", "https://image.tmdb.org/t/p/w342/novel_quiet_witness.jpg", 4.5, 77, "Mystery", "Completed", "The only witness to a heist is a parrot that repeats one word."),
    NovelBook("novel_5", "Crown of Embers", "Leo Marlowe", "https://image.tmdb.org/t/p/w342/novel_crown_embers.jpg", 4.9, 340, "Fantasy", "Ongoing", "An exiled princess bargains with the dragon that burned her kingdom."),
    NovelBook("novel_6", "Code Red Campus", "Priya Nair", "https://image.tmdb.org/t/p/w342/novel_code_red.jpg", 4.3, 64, "Thriller", "Ongoing", "A university lockdown hides something worse than the drill it claims to be."),
)

/**
 * Lists the books, filtered by the genre chip; tapping a book opens its page, and back closes it.
 */
@Composable
fun NovelHubScreen(onBack: () -> Unit) {
    // Genres are derived once: "All" first, then each genre in order of first appearance, giving
    // All, Fantasy, Romance, Sci-Fi, Mystery, Thriller. distinct keeps Fantasy once although two
    // books have it.
    val genres: List<Any?> = remember { listOf("All") + novelBooks.map { it.genre }.distinct() }
    val selectedGenre = remember { mutableStateOf("All") }
    val selectedBookForReading = remember { mutableStateOf<NovelBook?>(null) }
    // Recomputed on every recomposition. "All" keeps all six books, while "Fantasy" keeps only
    // novel_1 and novel_5, in list order.
    val books: List<Any?> = novelBooks.filter { selectedGenre.value == "All" || it.genre == selectedGenre.value }

    // While a book is selected, the hub returns right after drawing its page, so the list below is
    // not composed. The BackHandler exists only in that state, so back clears the selection
    // instead of leaving the hub; otherwise back goes to whatever handles it outside this screen.
    selectedBookForReading.value?.let { book ->
        BackHandler { selectedBookForReading.value = null }
        NovelBookPage(book, onClose = { selectedBookForReading.value = null })
        return
    }

    LazyColumn(
        Modifier.fillMaxSize().background(RustBoxBackground).statusBarsPadding(),
        contentPadding = PaddingValues(bottom = 24.dp),
    ) {
        item {
            Row(Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                RustBoxIconButton(RustBoxIcons.chevronLeft, "Back", onBack, tint = BrandWhite)
                Text("Novels", color = BrandWhite, fontSize = 19.sp, fontWeight = FontWeight.Medium)
            }
        }
        item {
            LazyRow(
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Each chip's key is the genre string itself, read through the cast lambda, and
                // the chip content receives the mutable selectedGenre state.
                items(genres.size, GenreItemKey({ it as String }, genres), GenreItemContentType(GenreDefaultItemKey, genres)) {
                    GenreItemContent(genres, selectedGenre).invoke(this, it)
                }
            }
        }
        // Book rows are keyed by NovelBook.id, so a row keeps its identity when the genre filter
        // removes rows above it. The content receives selectedBookForReading, the state that swaps
        // in the book page.
        items(books.size, BookItemKey({ (it as NovelBook).id }, books), BookItemContentType(BookDefaultItemKey, books)) {
            BookItemContent(books, selectedBookForReading).invoke(this, it)
        }
    }
}

/** One book of the list: cover, title, author, genre and chapters. */
@Composable
fun NovelBookRowItem(book: NovelBook, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AsyncImage(
            model = book.coverUrl,
            contentDescription = book.title,
            modifier = Modifier.size(64.dp, 90.dp).clip(RoundedCornerShape(8.dp)),
            contentScale = ContentScale.Crop,
        )
        Spacer(Modifier.width(12.dp))
        // The weighted column takes the width left after the 64dp cover and 12dp spacer, so the
        // one-line ellipsized title cannot push the row wider.
        Column(Modifier.weight(1f)) {
            Text(book.title, color = BrandWhite, fontSize = 15.sp, fontWeight = FontWeight.Medium, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(book.author, color = MutedGray, fontSize = 12.sp)
            Text("${book.genre} • ${book.chaptersCount} chapters • ${book.status}", color = MutedGray, fontSize = 12.sp)
            // The suffix is added after the rating only for hot books, so novel_1 reads "★ 4.8
            // HOT" and novel_2 reads "★ 4.6".
            Text("★ ${book.rating}" + if (book.isHot) "  HOT" else "", color = PremiumGold, fontSize = 12.sp)
        }
    }
}

@Composable
private fun NovelBookPage(book: NovelBook, onClose: () -> Unit) {
    // The page scrolls vertically, so a long synopsis stays reachable below the 200dp cover. The
    // top bar scrolls with it because it sits inside the same column.
    Column(
        Modifier.fillMaxSize().background(RustBoxBackground).statusBarsPadding().verticalScroll(rememberScrollState())
    ) {
        Row(Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            RustBoxIconButton(RustBoxIcons.chevronLeft, "Back", onClose, tint = BrandWhite)
            // Limited to one line with the default clipping and no ellipsis, so a long title is
            // cut off at the row's edge.
            Text(book.title, color = BrandWhite, fontSize = 17.sp, fontWeight = FontWeight.Medium, maxLines = 1)
        }
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            AsyncImage(
                model = book.coverUrl,
                contentDescription = book.title,
                modifier = Modifier.size(140.dp, 200.dp).clip(RoundedCornerShape(10.dp)),
                contentScale = ContentScale.Crop,
            )
            Text("by ${book.author}", color = MutedGray, fontSize = 13.sp)
            Text("★ ${book.rating} • ${book.chaptersCount} chapters • ${book.status}", color = PremiumGold, fontSize = 13.sp)
            Text(book.synopsis, color = BrandWhite, fontSize = 14.sp)
        }
    }
}
