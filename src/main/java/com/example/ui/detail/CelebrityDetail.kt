/*
 * Shows a person's profile page in Compose. It starts from the name and avatar it was given,
 * fetches a fuller profile in a coroutine keyed on the name, and redraws when that fetch returns
 * or fails. The fetched data feeds one LazyColumn holding the header, the filmography grid and the
 * related-people row; where the data is missing, the given name and avatar are used instead. A top
 * bar drawn over the list changes its look with the scroll position. Its share and save-picture
 * buttons pass the photo URL to two private helpers, one for the system chooser and one for the
 * download manager.
 */
package com.example.ui.detail

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.data.api.CelebrityProfileData
import com.example.data.api.FilmographyItem
import com.example.data.api.TmdbApiClient
import com.example.model.MediaItem
import com.example.ui.theme.brandWhite
import com.example.ui.theme.cardGray
import com.example.ui.theme.charcoal
import com.example.ui.theme.mutedGray

/**
 * A person's page: their photo, name and roles, their filmography newest first, and related people.
 * The top bar's share and save-picture buttons act on the person's photo.
 */
@Composable
fun CelebrityDetailScreen(
    actorName: String,
    actorAvatar: String,
    onBackClick: () -> Unit,
    onMediaClick: (MediaItem) -> Unit,
    onCelebrityClick: (String, String) -> Unit
) {
    val context = LocalContext.current
    // Both states are keyed on actorName, so a new name resets them to no profile and loading, and
    // the previous person's data is not shown.
    val profile = remember(actorName) { mutableStateOf<CelebrityProfileData?>(null) }
    val isLoading = remember(actorName) { mutableStateOf(true) }
    val listState = rememberLazyListState()

    // This effect restarts when actorName changes, which cancels any fetch still running. Any
    // exception leaves profile null, so the page falls back to the given name and avatar and shows
    // an empty filmography. isLoading drops to false in both cases, so the spinner does not stay
    // after a failure.
    LaunchedEffect(actorName) {
        profile.value = try {
            TmdbApiClient.getCelebrityFullProfile(actorName, actorAvatar)
        } catch (_: Exception) {
            null
        }
        isLoading.value = false
    }

    val data = profile.value
    val name = data?.name ?: actorName
    // A blank or missing fetched photo falls back to actorAvatar; a fetched "" gives actorAvatar.
    // Both can be blank: then the header draws no image, sharing sends only the name, and saving
    // shows a toast.
    val photoUrl = data?.photoUrl?.ifBlank { null } ?: actorAvatar
    // The list is sorted again on every recomposition, and this one sorted list drives both the
    // title count and the grid rows.
    val filmography = data?.filmography.orEmpty().sortedWith(FilmographyReleaseYearDescComparator<FilmographyItem>())
    val related = data?.relatedCelebrities.orEmpty()

    Box(modifier = Modifier.fillMaxSize().background(charcoal)) {
        LazyColumn(state = listState, modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 24.dp)) {
            item(key = "header") {
                Box(modifier = Modifier.fillMaxWidth().height(320.dp).background(cardGray)) {
                    if (photoUrl.isNotBlank()) {
                        AsyncImage(model = photoUrl, contentDescription = name, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                    }
                    // This box is drawn after the image, so it lies on top. It is translucent dark
                    // at the top behind the buttons and fades to the page colour where the name
                    // sits.
                    Box(modifier = Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color(0x66000000), Color.Transparent, charcoal))))
                    Column(modifier = Modifier.align(Alignment.BottomStart).padding(horizontal = 16.dp, vertical = 12.dp)) {
                        Text(name, color = brandWhite, fontSize = 24.sp, fontWeight = FontWeight.Bold)
                        // Roles appear only after a profile with roles has loaded.
                        data?.roles?.let { Text(it, color = mutedGray, fontSize = 13.sp) }
                    }
                }
            }
            item(key = "filmography_title") {
                Text(
                    "Filmography (${filmography.size})",
                    modifier = Modifier.padding(start = 14.dp, top = 16.dp, end = 14.dp, bottom = 8.dp),
                    color = brandWhite,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            // The empty message shows only after loading ends, so a failed fetch also reads as "No
            // titles found".
            if (isLoading.value) {
                item(key = "loading") {
                    Box(modifier = Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(modifier = Modifier.size(28.dp), color = Color(0xFF00DFFC))
                    }
                }
            } else if (filmography.isEmpty()) {
                item(key = "no_titles") {
                    Text("No titles found", modifier = Modifier.padding(horizontal = 14.dp), color = mutedGray, fontSize = 13.sp)
                }
            }
            // Each row holds three posters. For example, 7 titles give rows of 3, 3 and 1, and the
            // last row gets two spacers so its one poster keeps a third of the width instead of
            // stretching. Row keys are based on the row index.
            val rows = filmography.chunked(3)
            items(rows.size, key = { "film_row_$it" }) { index ->
                Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 5.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    rows[index].forEach { film -> FilmographyPoster(film, Modifier.weight(1f)) { onMediaClick(film.toMediaItem()) } }
                    repeat(3 - rows[index].size) { Spacer(Modifier.weight(1f)) }
                }
            }
            if (related.isNotEmpty()) {
                item(key = "related") {
                    Column {
                        Text("Related", modifier = Modifier.padding(start = 14.dp, top = 16.dp, end = 14.dp, bottom = 8.dp), color = brandWhite, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                        LazyRow(contentPadding = PaddingValues(horizontal = 14.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                            items(related.size) { index ->
                                val person = related[index]
                                // A tap passes the person's name and then the profile URL, the
                                // same pair this screen takes as actorName and actorAvatar.
                                Column(
                                    modifier = Modifier.width(72.dp).clickable { onCelebrityClick(person.name, person.profileUrl) },
                                    horizontalAlignment = Alignment.CenterHorizontally
                                ) {
                                    Box(modifier = Modifier.size(60.dp).clip(CircleShape).background(cardGray)) {
                                        AsyncImage(model = person.profileUrl, contentDescription = person.name, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                                    }
                                    Text(person.name, color = brandWhite, fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                                    Text(person.role, color = mutedGray, fontSize = 9.5.sp, maxLines = 1)
                                }
                            }
                        }
                    }
                }
            }
        }

        // Over the photo the buttons float; once the photo scrolls away they sit on a solid bar with the name.
        val collapsed = listState.firstVisibleItemIndex > 0
        // The bar is drawn after the LazyColumn inside the Box, so it lies over the list. The
        // background comes before statusBarsPadding, so when the bar is collapsed the solid colour
        // also fills the status-bar area.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(if (collapsed) charcoal else Color.Transparent)
                .statusBarsPadding()
                .padding(horizontal = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Each state uses its own shared lambda from CelebrityDetailSingletons. The bar's back
            // icon has no fixed size, while the floating one is 20.dp.
            IconButton(
                onClick = onBackClick,
                content = if (collapsed) CelebrityDetailSingletons.barBackIcon else CelebrityDetailSingletons.floatingBackIcon
            )
            // The empty text still takes the weight, so the share and save buttons stay at the
            // right end in both states.
            Text(if (collapsed) name else "", modifier = Modifier.weight(1f), color = brandWhite, fontSize = 16.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
            IconButton(
                onClick = { shareCelebrity(context, name, photoUrl) },
                content = if (collapsed) CelebrityDetailSingletons.barShareIcon else CelebrityDetailSingletons.floatingShareIcon
            )
            IconButton(
                onClick = { savePicture(context, name, photoUrl) },
                content = if (collapsed) CelebrityDetailSingletons.barSavePictureIcon else CelebrityDetailSingletons.floatingSavePictureIcon
            )
        }
    }
}

/**
 * Draws one grid cell: a 2:3 poster box, then the title on one line, then the year. The box's grey
 * background shows while the image loads or if it fails. The caller's modifier, which carries the
 * row weight, goes on the outer column, so the whole cell is clickable.
 */
@Composable
private fun FilmographyPoster(film: FilmographyItem, modifier: Modifier, onClick: () -> Unit) {
    Column(modifier = modifier.clickable(onClick = onClick)) {
        Box(modifier = Modifier.fillMaxWidth().aspectRatio(2f / 3f).clip(RoundedCornerShape(6.dp)).background(cardGray)) {
            AsyncImage(model = film.posterUrl, contentDescription = film.title, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        }
        Text(film.title, color = brandWhite, fontSize = 11.5.sp, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(top = 4.dp))
        Text("${film.releaseYear}", color = mutedGray, fontSize = 10.sp)
    }
}

/**
 * Sends plain text through the system chooser. The text is the name alone when photoUrl is blank,
 * and otherwise the name and the URL on two lines. FLAG_ACTIVITY_NEW_TASK lets the chooser start
 * even when context is not an Activity.
 */
private fun shareCelebrity(context: Context, name: String, photoUrl: String) {
    val send = Intent(Intent.ACTION_SEND)
        .setType("text/plain")
        .putExtra(Intent.EXTRA_TEXT, if (photoUrl.isBlank()) name else "$name\n$photoUrl")
    context.startActivity(Intent.createChooser(send, "Share").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

/** Hands the photo to the system's download manager, which saves it under Pictures. */
private fun savePicture(context: Context, name: String, photoUrl: String) {
    // With no URL there is nothing to download, so this only shows a message and stops.
    if (photoUrl.isBlank()) {
        Toast.makeText(context, "No picture to save", Toast.LENGTH_SHORT).show()
        return
    }
    // To build the file name, each run of characters other than ASCII letters and digits becomes
    // one underscore: "A. B" becomes "A_B.jpg", and a name with no such characters becomes
    // "_.jpg". The extension is always .jpg, whatever format the image has.
    val request = DownloadManager.Request(Uri.parse(photoUrl))
        .setTitle(name)
        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        .setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, name.replace(Regex("[^A-Za-z0-9]+"), "_") + ".jpg")
    (context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
    // This toast shows as soon as the request is queued. Completion is reported later by the
    // download manager's own notification.
    Toast.makeText(context, "Saving picture", Toast.LENGTH_SHORT).show()
}
