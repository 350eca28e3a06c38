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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import coil.compose.AsyncImage
import com.example.data.DeviceUserManager
import com.example.data.RustBoxRepository
import com.example.data.WatchHistoryEntry
import com.example.model.MediaItem
import com.example.ui.components.RustBoxIcons
import com.example.ui.theme.appFontFamily
import com.example.ui.theme.brandPrimary
import com.example.ui.theme.cardGray
import com.example.ui.theme.mutedGray
import com.example.ui.theme.pureBlack

/**
 * Everything watched, grouped by day, newest first. A row plays its title from where it was left;
 * its close button removes it, and the bin in the bar clears the whole history.
 */
@Composable
internal fun WatchHistoryScreen(onBack: () -> Unit, onPlayMedia: (MediaItem) -> Unit) {
    val context = LocalContext.current
    val allMedia = RustBoxRepository.mediaList.collectAsState()
    val history = remember { mutableStateOf(DeviceUserManager.getWatchHistory(context)) }

    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) history.value = DeviceUserManager.getWatchHistory(context)
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        WatchHistoryLifecycleDisposable(lifecycleOwner, observer)
    }

    Scaffold(
        containerColor = pureBlack,
        topBar = {
            MeTopBar("Watch History", onBack, ComposableSingletons.ProfileScreenKt.backIcon) {
                if (history.value.isNotEmpty()) {
                    IconButton(onClick = {
                        DeviceUserManager.clearWatchHistory(context)
                        history.value = DeviceUserManager.getWatchHistory(context)
                    }) {
                        Icon(RustBoxIcons.trash, contentDescription = "Clear history", tint = Color.White)
                    }
                }
            }
        }
    ) { innerPadding ->
        if (history.value.isEmpty()) {
            Box(Modifier.fillMaxSize().padding(innerPadding), contentAlignment = Alignment.Center) {
                Text("No watch history yet", color = mutedGray, fontSize = 14.sp, fontFamily = appFontFamily)
            }
            return@Scaffold
        }
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(innerPadding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            for ((label, entries) in DeviceUserManager.groupWatchHistoryByDate(history.value)) {
                item(contentType = "label") {
                    Text(label, color = mutedGray, fontSize = 13.sp, fontWeight = FontWeight.Bold, fontFamily = appFontFamily)
                }
                items(
                    entries.size,
                    contentType = WatchHistoryItemsContentType(WatchHistoryNullKey, entries)
                ) { index ->
                    val entry = entries[index]
                    WatchHistoryRow(
                        entry,
                        onPlay = WatchHistoryPlayAction(entry, onPlayMedia, allMedia),
                        onRemove = WatchHistoryRemoveAction(context, entry, history)
                    )
                }
            }
        }
    }
}

@Composable
private fun WatchHistoryRow(entry: WatchHistoryEntry, onPlay: () -> Unit, onRemove: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(cardGray).clickable(onClick = onPlay).padding(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(Modifier.size(112.dp, 64.dp).clip(RoundedCornerShape(6.dp)).background(Color(0xFF1E2430))) {
            AsyncImage(
                model = entry.posterUrl,
                contentDescription = entry.title,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
            LinearProgressIndicator(
                progress = { entry.progressPercent / 100f },
                modifier = Modifier.fillMaxWidth().height(3.dp).align(Alignment.BottomCenter),
                color = brandPrimary,
                trackColor = Color(0x66000000)
            )
        }
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Text(entry.title, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold, fontFamily = appFontFamily, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Spacer(Modifier.height(3.dp))
            Text(entry.formattedResumeText, color = mutedGray, fontSize = 12.sp, fontFamily = appFontFamily, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(entry.formattedTimeOfDay, color = mutedGray, fontSize = 11.sp, fontFamily = appFontFamily)
        }
        IconButton(onClick = onRemove) {
            Icon(RustBoxIcons.close, contentDescription = "Remove", tint = mutedGray, modifier = Modifier.size(18.dp))
        }
    }
}
