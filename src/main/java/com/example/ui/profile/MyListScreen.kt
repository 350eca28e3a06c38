/*
 * Lists the titles saved to My List. The saved entries are read once from DeviceUserManager into
 * remembered state, and the full media catalog is collected from RustBoxRepository's flow. When
 * there are no entries, a centered message replaces the list. Otherwise each row is keyed by media
 * id and receives its index, the entry list, the click callback, the catalog state, the context
 * and the saved-entries holder.
 */
package com.example.ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.DeviceUserManager
import com.example.data.RustBoxRepository
import com.example.model.MediaItem
import com.example.ui.theme.appFontFamily
import com.example.ui.theme.mutedGray
import com.example.ui.theme.pureBlack

/** The titles saved to My List; a row opens its title, its heart takes it off the list. */
@Composable
internal fun MyListScreen(onBack: () -> Unit, onMediaClick: (MediaItem) -> Unit) {
    val context = LocalContext.current
    // The catalog is passed to each row as State rather than as a value, so every catalog emission
    // recomposes readers of it.
    val allMedia = RustBoxRepository.mediaList.collectAsState()
    // The entries are read only once, when this screen's state is created. Changes stored
    // elsewhere show only when something assigns savedEntries.value.
    val savedEntries = remember { mutableStateOf(DeviceUserManager.getWatchlistEntries(context)) }

    Scaffold(containerColor = pureBlack, topBar = { MeTopBar("My List", onBack, ComposableSingletons.ProfileScreenKt.backIcon) }) { innerPadding ->
        val items = savedEntries.value
        if (items.isEmpty()) {
            Box(Modifier.fillMaxSize().padding(innerPadding), contentAlignment = Alignment.Center) {
                Text("Your list is empty", color = mutedGray, fontSize = 14.sp, fontFamily = appFontFamily)
            }
            // Returning from the Scaffold content here means the LazyColumn is never composed for
            // an empty list.
            return@Scaffold
        }
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(innerPadding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Rows are keyed by mediaId, so a title that appears twice among the entries would
            // give a duplicate key, which LazyColumn does not allow.
            items(items.size, key = ItemKeyFunction({ (it as com.example.data.WatchlistEntry).mediaId }, items)) { index ->
                MyListItem(index, items, onMediaClick, allMedia, context, savedEntries)
            }
        }
    }
}
