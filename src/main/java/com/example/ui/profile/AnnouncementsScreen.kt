/*
 * Fetches this device's announcements once when the screen enters composition and holds them in a
 * nullable list state. A null list shows a spinner, an empty list shows a placeholder, and any
 * other list fills a lazy column whose rows come from AnnouncementItemContent.
 * WhatsAppAnnouncementBubble draws one announcement and formats its timestamp through
 * formatAnnouncementTime; it loads nothing itself.
 */
package com.example.ui.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.data.DeviceUserManager
import com.example.data.api.RustBoxApiClient
import com.example.data.api.fetchAnnouncements
import com.example.ui.components.RustBoxIcons
import com.example.ui.theme.appFontFamily
import com.example.ui.theme.brandPrimary
import com.example.ui.theme.mutedGray
import com.example.ui.theme.pureBlack
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The announcements the server has for this device, as a feed of message bubbles. */
@Composable
internal fun AnnouncementsScreen(title: String, onBack: () -> Unit) {
    val context = LocalContext.current
    // Null means nothing has arrived yet, which is not the same as an empty list, and the when
    // below handles the two cases differently. The state is held with remember, so it lasts only
    // while this screen stays in composition.
    var items by remember { mutableStateOf<List<RustBoxApiClient.AnnouncementItem>?>(null) }
    // Keyed on Unit, so the fetch runs once each time the screen enters composition.
    // Recompositions do not repeat it, but leaving and reopening the screen fetches again.
    LaunchedEffect(Unit) {
        items = RustBoxApiClient.fetchAnnouncements(DeviceUserManager.getDeviceId(context))
    }

    Scaffold(containerColor = pureBlack, topBar = { MeTopBar(title, onBack, ComposableSingletons.ProfileScreenKt.backIcon) }) { innerPadding ->
        val shown = items
        when {
            shown == null -> Box(Modifier.fillMaxSize().padding(innerPadding), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = brandPrimary)
            }
            shown.isEmpty() -> Box(Modifier.fillMaxSize().padding(innerPadding), contentAlignment = Alignment.Center) {
                Text("No announcements yet", color = mutedGray, fontSize = 14.sp, fontFamily = appFontFamily)
            }
            else -> {
                val itemContent = AnnouncementItemContent(shown, context)
                LazyColumn(
                    modifier = Modifier.fillMaxSize().padding(innerPadding),
                    contentPadding = PaddingValues(12.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // No key is given, so rows are identified by their position in shown. The item
                    // scope receiver is passed explicitly to itemContent along with the index.
                    items(shown.size, contentType = AnnouncementItemContentTypeWrapper(AnnouncementItemKeyDefault, shown)) { index ->
                        itemContent(this, index)
                    }
                }
            }
        }
    }
}

/**
 * One announcement as a chat bubble: its image, title and text, an action button when it has one,
 * the time it was posted and a share button.
 */
@Composable
fun WhatsAppAnnouncementBubble(
    item: RustBoxApiClient.AnnouncementItem,
    onLinkClick: (String) -> Unit,
    onShareClick: () -> Unit,
) {
    // Clip comes before background, so the fill takes the rounded shape. Padding comes after it,
    // so the 10 dp sits inside the coloured bubble. The sharp 2 dp top-start corner sets that
    // corner apart from the three 12 dp ones.
    Column(
        Modifier.widthIn(max = 340.dp).clip(RoundedCornerShape(topStart = 2.dp, topEnd = 12.dp, bottomStart = 12.dp, bottomEnd = 12.dp))
            .background(Color(0xFF1F2C34)).padding(10.dp)
    ) {
        // isNotBlank skips the image and its spacer when the URL is empty or only whitespace, so
        // no empty 150 dp box is drawn.
        if (item.imageUrl.isNotBlank()) {
            AsyncImage(
                model = item.imageUrl,
                contentDescription = item.title,
                modifier = Modifier.fillMaxWidth().height(150.dp).clip(RoundedCornerShape(8.dp)),
                contentScale = ContentScale.Crop
            )
            Spacer(Modifier.height(8.dp))
        }
        Text(item.title, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold, fontFamily = appFontFamily)
        Spacer(Modifier.height(4.dp))
        Text(item.content, color = Color(0xFFE9EDEF), fontSize = 13.sp, fontFamily = appFontFamily)
        // The action line appears only when actionText has visible characters. actionTarget is
        // passed to onLinkClick as it stands.
        if (item.actionText.isNotBlank()) {
            Spacer(Modifier.height(8.dp))
            Text(
                item.actionText,
                color = brandPrimary,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.clickable { onLinkClick(item.actionTarget) }.padding(vertical = 4.dp)
            )
        }
        // Arrangement.End pushes the time and the share button to the right edge. When createdAt
        // is 0 the time text is empty, so only the button shows.
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.End) {
            Text(formatAnnouncementTime(item.createdAt), color = mutedGray, fontSize = 11.sp)
            IconButton(onClick = onShareClick, modifier = Modifier.size(32.dp)) {
                Icon(RustBoxIcons.share, contentDescription = "Share", tint = mutedGray, modifier = Modifier.size(16.dp))
            }
        }
    }
}

/** Seconds or milliseconds since the epoch, as "MMM d, h:mm a"; nothing for 0. */
private fun formatAnnouncementTime(createdAt: Long): String {
    if (createdAt <= 0) return ""
    // Values under 10,000,000,000 are read as seconds. For example, 1_700_000_000 becomes
    // 1_700_000_000_000 ms, while a millisecond value of that size is already over the limit and
    // passes through unchanged.
    val millis = if (createdAt < 10_000_000_000L) createdAt * 1000L else createdAt
    // Locale.US keeps the month names and AM/PM markers in English whatever the device language.
    // The time zone is the device default.
    return SimpleDateFormat("MMM d, h:mm a", Locale.US).format(Date(millis))
}
