/*
 * Draws one cast cell of a lazy row, taken by index from the list: a circular avatar, then the
 * name and, when present, the character. Tapping anywhere on the cell passes the member's name and
 * avatar URL to onActorClick. Coil loads the avatar when a URL is set, and a person icon is shown
 * otherwise.
 */
package com.example.ui.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.model.CastMember
import com.example.ui.theme.brandWhite
import com.example.ui.theme.cardGray
import com.example.ui.theme.mutedGray

@Composable
internal fun LazyItemScope.DetailCastRowItemContent(
    items: List<CastMember>,
    index: Int,
    onActorClick: (String, String) -> Unit
) {
    // The index must lie within items, because the list lookup throws on an out-of-range index.
    val member = items[index]
    // The fixed 68 dp width gives every cell the same width, and the click area covers the avatar
    // and both text lines.
    Column(
        modifier = Modifier
            .width(68.dp)
            .clickable { onActorClick(member.name, member.avatarUrl) },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The clip comes before the background, so both the gray fill and the cropped image stay
        // circular within 54 dp.
        Box(
            modifier = Modifier
                .size(54.dp)
                .clip(CircleShape)
                .background(cardGray),
            contentAlignment = Alignment.Center
        ) {
            // A URL that is empty or holds only whitespace shows the icon instead of loading an
            // image.
            if (member.avatarUrl.isNotBlank()) {
                coil.compose.AsyncImage(
                    model = member.avatarUrl,
                    contentDescription = member.name,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = androidx.compose.ui.layout.ContentScale.Crop
                )
            } else {
                Icon(
                    imageVector = Icons.Default.Person,
                    contentDescription = null,
                    modifier = Modifier.size(26.dp),
                    tint = mutedGray
                )
            }
        }
        Spacer(modifier = Modifier.height(6.dp))
        // A name wider than 68 dp is cut to one line and ends with an ellipsis.
        Text(
            text = member.name,
            color = brandWhite,
            fontSize = 10.5.sp,
            fontWeight = FontWeight.Medium,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        // A blank character line is left out, so that cell is one line shorter than the others.
        if (member.character.isNotBlank()) {
            Text(
                text = member.character,
                color = mutedGray,
                fontSize = 9.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}
