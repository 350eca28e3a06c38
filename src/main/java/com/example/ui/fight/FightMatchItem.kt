package com.example.ui.fight

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.example.model.CastMember
import com.example.model.MediaItem
import com.example.model.MediaType

class FightMatchItem(
    private val items: List<FightMatch>,
    private val onMediaClick: (MediaItem) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val fm = items[index]
        // On click the match is turned into a MediaItem. The poster fills both image and backdrop,
        // and fighters fill both description and cast. Type, year, rating and quality are the same
        // for every match.
        FightMatchCard(
            match = fm,
            onClick = {
                val mediaItem = MediaItem(
                    id = fm.id,
                    title = fm.title,
                    overview = fm.fighters,
                    posterUrl = fm.posterUrl,
                    bannerUrl = fm.posterUrl,
                    type = MediaType.MOVIE,
                    releaseYear = 2026,
                    rating = 9.0,
                    quality = "2K",
                    duration = fm.duration,
                    genres = listOf(fm.promotion, "Action", "Fight"),
                    cast = listOf(CastMember(fm.fighters, "", ""))
                )
                onMediaClick(mediaItem)
            }
        )
    }
}
