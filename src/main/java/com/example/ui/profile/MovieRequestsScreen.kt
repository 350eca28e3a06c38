/*
 * Lets the user send a title request and shows the requests already stored. The form fields and
 * the chosen language live in remembered Compose state. The request list is read once from
 * DeviceUserManager into a state holder. A submit writes the new entry, reads the list again so it
 * appears, and then empties the three text fields; the language choice is kept. Each request row
 * receives the list, the context, the play callback and the same state holder.
 * MovieRequestsViewModel passes removals to RepositoryMovieRequests by id.
 */
package com.example.ui.profile

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.ViewModel
import com.example.data.DeviceUserManager
import com.example.data.MovieRequestEntry
import com.example.data.RepositoryMovieRequests
import com.example.model.MediaItem
import com.example.ui.theme.appFontFamily
import com.example.ui.theme.brandPrimary
import com.example.ui.theme.pureBlack

/** Removes stored movie requests through their repository. */
class MovieRequestsViewModel(private val repository: RepositoryMovieRequests) : ViewModel() {
    fun removeRequest(id: String) {
        repository.removeRequest(id)
    }
}

/**
 * The language choices in display order; the first one is the starting selection, and the chosen
 * label string is what gets submitted.
 */
private val requestLanguages = listOf("Hindi / English", "Hindi", "English", "Tamil", "Telugu")

/**
 * A form that asks the catalog team for a title, and the requests sent so far. A request whose title
 * is already in the catalog reads "Now Available" and plays on a tap.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun MovieRequestsScreen(onBack: () -> Unit, onPlayMedia: (MediaItem) -> Unit) {
    val context = LocalContext.current
    val singletons = ComposableSingletons.ProfileScreenKt
    // The list is read from storage only when this state is first created. After that it changes
    // only when something assigns requests.value, as the submit button does; the holder is also
    // handed to the request rows.
    val requests = remember { mutableStateOf(DeviceUserManager.getMovieRequests(context)) }
    var title by remember { mutableStateOf("") }
    var year by remember { mutableStateOf("") }
    var notes by remember { mutableStateOf("") }
    // This is kept as a state object rather than a delegated var because LanguageItem is given the
    // holder itself, not a plain value.
    val selectedLanguage = remember { mutableStateOf(requestLanguages.first()) }
    // Builds a MovieRequestPlayClick for the tapped entry and invokes it at once.
    val onPlayRequest: (MovieRequestEntry) -> Unit = { MovieRequestPlayClick(it, onPlayMedia)() }

    Scaffold(
        containerColor = pureBlack,
        topBar = {
            TopAppBar(
                title = singletons.requestScreenTitle,
                navigationIcon = { IconButton(onClick = onBack, content = singletons.backIcon) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = pureBlack)
            )
        }
    ) { innerPadding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(innerPadding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            item(key = "form") {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // The clear icon shows only while the title has text. Tapping it empties the
                    // title, which also disables the submit button.
                    OutlinedTextField(
                        value = title,
                        onValueChange = { title = it },
                        placeholder = singletons.titleHint,
                        trailingIcon = if (title.isNotEmpty()) {
                            { IconButton(onClick = { title = "" }, content = singletons.clearTitleIcon) }
                        } else null,
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth()
                    )
                    // The number keyboard is only an input hint; the year stays free text and is
                    // submitted exactly as typed, and it may be empty.
                    OutlinedTextField(
                        value = year,
                        onValueChange = { year = it },
                        placeholder = singletons.yearHint,
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        modifier = Modifier.fillMaxWidth()
                    )
                    OutlinedTextField(
                        value = notes,
                        onValueChange = { notes = it },
                        placeholder = singletons.notesHint,
                        modifier = Modifier.fillMaxWidth()
                    )
                    val languageItem = LanguageItem(requestLanguages, selectedLanguage)
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        items(requestLanguages.size) { index -> languageItem.invoke(this, index) }
                    }
                    // The order matters because title, year and notes are read at click time.
                    // Clearing them before submitMovieRequest would send empty strings. Re-reading
                    // the list after the write makes the new entry appear. Submit is enabled only
                    // for a non-blank title, so a title of spaces alone cannot be sent.
                    Button(
                        onClick = {
                            submitMovieRequest(context, title, year, selectedLanguage.value, notes)
                            requests.value = DeviceUserManager.getMovieRequests(context)
                            title = ""
                            year = ""
                            notes = ""
                        },
                        enabled = title.isNotBlank(),
                        colors = ButtonDefaults.buttonColors(containerColor = brandPrimary, contentColor = pureBlack),
                        modifier = Modifier.fillMaxWidth(),
                        content = singletons.submitRequestLabel
                    )
                }
            }
            item(key = "header") {
                Text("My Requests", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold, fontFamily = appFontFamily)
            }
            // Reading requests.value here is what makes the list recompose when the holder is
            // reassigned.
            val items = requests.value
            if (items.isEmpty()) {
                // The fixed keys "form", "header" and "empty" share one key space with the request
                // ids. Lazy list keys must be unique, so no request id may equal one of them.
                item(key = "empty", content = singletons.noRequestsMessage)
            } else {
                // Entries are keyed by their id, so a row keeps its place and state as the list
                // changes. Two entries with the same id would break the unique-key rule.
                val requestItem = MovieRequestsItem(items, context, onPlayRequest, requests)
                items(
                    items.size,
                    key = ItemKeyFunction({ (it as MovieRequestEntry).id }, items),
                    contentType = MovieRequestsItemsContentType(MovieRequestsItemsKeyDefault, items)
                ) { index -> requestItem.invoke(this, index) }
            }
        }
    }
}

/**
 * The toast uses the title on the entry returned by addMovieRequest, not the raw input string.
 */
private fun submitMovieRequest(context: Context, title: String, year: String, language: String, notes: String) {
    val entry = DeviceUserManager.addMovieRequest(context, title, year, language, notes)
    Toast.makeText(context, "Request for ${entry.title} submitted", Toast.LENGTH_SHORT).show()
}
