/*
 * Renders one movie request as a row with its title, a year and language line, a status chip, and
 * a delete button on the right. The chip is driven by the entry's status text. When the status
 * counts as available, the chip is brand-tinted and tapping it hands the entry to onPlayMedia.
 * Otherwise it is an orange pending chip that ignores taps. Delete removes the entry through a
 * preferences-backed repository and then writes a new list into the shared requests state, so the
 * list that holds this row recomposes without it.
 */
package com.example.ui.profile

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.MovieRequestEntry
import com.example.ui.theme.BrandPrimary
import com.example.ui.theme.MutedGray

/**
 * Holds one entry, the play callback and the shared list state; context is used only to open the
 * preferences store when deleting.
 */
internal class MovieRequestItemContent(
    private val context: Context,
    private val entry: MovieRequestEntry,
    private val onPlayMedia: (MovieRequestEntry) -> Unit,
    private val requests: MutableState<List<MovieRequestEntry>>
) {
    /**
     * The invoke operator lets a caller draw the row as item() inside a composable scope; the row
     * keeps no state of its own.
     */
    @Composable
    operator fun invoke() {
    Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(14.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weight 1f gives the text column all the width the 32.dp delete button leaves, so a
            // long title cannot push the button off the row.
            Column(
                modifier = Modifier.weight(1f)
            ) {
                Text(
                    text = entry.title,
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium
                )
                Spacer(modifier = Modifier.height(2.dp))
                // Year 1999 and language Hindi give "(1999) • Hindi"; a blank or whitespace-only
                // year gives just "Hindi".
                Text(
                    text = "${if (entry.releaseYear.isNotBlank()) "(${entry.releaseYear}) • " else ""}${entry.language}",
                    color = MutedGray,
                    fontSize = 11.5.sp
                )
                Spacer(modifier = Modifier.height(6.dp))

                // Status chip row
                val isAvailable = entry.status.contains("Available", ignoreCase = true)
                // The status test is a case-insensitive substring match, so "available" and "Now
                // Available" both count; any other status shows as pending in orange.
                val chipTint = if (isAvailable) BrandPrimary else Color(0xFFFFA726)
                Row(
                    modifier = Modifier
                        .clip(RoundedCornerShape(6.dp))
                        .background(
                            if (isAvailable) BrandPrimary.copy(alpha = 0.2f) else Color(0x33FFA726)
                        )
                        .border(0.8.dp, chipTint, RoundedCornerShape(6.dp))
                        .clickable(enabled = isAvailable) {
                            // The click is disabled for pending entries, so onPlayMedia fires only
                            // for entries whose status matched above.
                            onPlayMedia(entry)
                        }
                        .padding(horizontal = 8.dp, vertical = 3.dp),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        if (isAvailable) Icons.Filled.PlayArrow else Icons.Filled.Schedule,
                        null,
                        modifier = Modifier.size(13.dp),
                        tint = chipTint
                    )
                    // This label comes from isAvailable alone; entry.status itself is never shown.
                    Text(
                        text = if (isAvailable) "Now Available! Tap to Play" else "Pending Review (2-4 hrs)",
                        color = chipTint,
                        fontSize = 10.5.sp,
                        fontWeight = FontWeight.Normal
                    )
                }
            }
            // The repository and view model are built fresh on each click. The stored removal and
            // the on-screen list are updated separately, and only the assignment below changes
            // what the list shows.
            IconButton(
                onClick = {
                    // Persist the removal, then drop the entry from the shown list
                    val repository = com.example.data.RepositoryMovieRequests(context.getSharedPreferences("rustbox_device_user_prefs", Context.MODE_PRIVATE))
                    val requestViewModel = MovieRequestsViewModel(repository)
                    requestViewModel.removeRequest(entry.id)
                    requests.value = requests.value.toMutableList().apply {
                        // This drops every entry with a matching id, duplicates included, and an
                        // absent id leaves the contents unchanged. The copy is assigned as a new
                        // value to requests, and that write is what readers of the state observe.
                        removeAll { it.id == entry.id }
                    }
                },
                modifier = Modifier.size(32.dp)
            ) {
                // Only this icon has a description, since it is the sole label of the button; the
                // chip icons pass null because their text already says what they mean.
                Icon(
                    Icons.Filled.DeleteOutline,
                    contentDescription = "Remove from requests",
                    tint = MutedGray,
                    modifier = Modifier.size(16.dp)
                )
            }
        }
    }
}
