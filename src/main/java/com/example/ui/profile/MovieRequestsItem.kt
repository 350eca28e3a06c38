/*
 * Renders the movie request at the given index as a full-width rounded card with a thin border.
 * The card's inner layout is built by MovieRequestItemContent, which receives the context, the
 * request, the play callback and the shared requests state.
 */
package com.example.ui.profile

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.data.MovieRequestEntry
import com.example.ui.theme.cardGray
import com.example.ui.theme.elevatedSurface
import kotlin.jvm.internal.Lambda

/** Lazy list item that renders one movie request as a bordered card. */
class MovieRequestsItem(
    private val items: List<MovieRequestEntry>,
    private val context: Context,
    private val onPlayMedia: (MovieRequestEntry) -> Unit,
    private val requests: MutableState<List<MovieRequestEntry>>,
) : Lambda<Unit>(4) {
    @Composable
    fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Index must be within items, or the lookup throws.
        val request: MovieRequestEntry = items[index]
        // Both elevations are zero, so only the cardGray fill and the half-dp border set the card
        // apart from its background.
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            color = cardGray,
            tonalElevation = 0.dp,
            shadowElevation = 0.dp,
            border = BorderStroke(0.5.dp, elevatedSurface),
            content = {
                MovieRequestItemContent(
                    context,
                    request,
                    onPlayMedia,
                    requests,
                )()
            },
        )
    }
}
