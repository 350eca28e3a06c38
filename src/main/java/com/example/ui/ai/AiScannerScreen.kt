/*
 * Builds the AI scanner page as one vertically scrolling column with four parts: a question field
 * with its answer, a button that opens the system picker for a photo, a horizontal row of sample
 * scenes, and a preview of the chosen picture with its analysis. All state lives in remembered
 * MutableState holders created here. They are passed by reference, together with the screen's
 * coroutine scope, to queryBrain, analyzeSelectedPhoto and the sample-row content, and the page
 * recomposes as those holders change.
 */
package com.example.ui.ai

import android.graphics.Bitmap
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.ui.components.RustBoxIconButton
import com.example.ui.components.RustBoxIcons
import com.example.ui.theme.brandPrimary
import com.example.ui.theme.brandWhite
import com.example.ui.theme.mutedGray
import com.example.ui.theme.pureBlack
import com.example.ui.theme.rustBoxBackground
import kotlinx.coroutines.launch

/** Scenes to try the scanner on without a photo of one's own. */
internal val sampleScenes = listOf(
    SampleScene("Desert showdown", "Sci-fi epic", "https://image.tmdb.org/t/p/w780/scene_desert_showdown.jpg"),
    SampleScene("Rooftop chase", "Action thriller", "https://image.tmdb.org/t/p/w780/scene_rooftop_chase.jpg"),
    SampleScene("Haunted hallway", "Horror", "https://image.tmdb.org/t/p/w780/scene_haunted_hallway.jpg"),
)

/**
 * Asks the AI about films and shows, and names the film a picture comes from: a picked photo or one
 * of the sample scenes.
 */
@Composable
fun AiScannerScreen(onBack: () -> Unit) {
    // The context is passed on to analyzeSelectedPhoto together with the uri the picker returns.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Each holder is remembered, so it survives recomposition but starts over when the screen
    // leaves composition. The question holders and the picture holders are separate, so a question
    // and a picture analysis can be in progress at the same time.
    val queryText = remember { mutableStateOf("") }
    val brainAnswer = remember { mutableStateOf<String?>(null) }
    val isThinking = remember { mutableStateOf(false) }
    val selectedImageUrl = remember { mutableStateOf<String?>(null) }
    val selectedBitmap = remember { mutableStateOf<Bitmap?>(null) }
    val isAnalyzingImage = remember { mutableStateOf(false) }
    val imageAnalysisResult = remember { mutableStateOf<String?>(null) }
    // GetContent returns null when the picker is closed without a choice, and that case does
    // nothing. Otherwise the analysis runs in the scope from rememberCoroutineScope, which is
    // cancelled when the screen leaves composition.
    val photoPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            scope.launch {
                analyzeSelectedPhoto(context, uri, selectedBitmap, selectedImageUrl, isAnalyzingImage, imageAnalysisResult)
            }
        }
    }
    // All three buttons share one set of colours.
    val buttonColors = ButtonDefaults.buttonColors(containerColor = brandPrimary, contentColor = pureBlack)

    // Only this outer column scrolls vertically; the nested LazyRow scrolls horizontally, so the
    // two scroll directions do not clash.
    Column(
        Modifier.fillMaxSize().background(rustBoxBackground).statusBarsPadding().verticalScroll(rememberScrollState())
    ) {
        Row(Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            RustBoxIconButton(RustBoxIcons.chevronLeft, "Back", onBack, tint = brandWhite)
            Text("AI Scanner", color = brandWhite, fontSize = 19.sp, fontWeight = FontWeight.Medium)
        }

        Column(Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            OutlinedTextField(
                value = queryText.value,
                onValueChange = { queryText.value = it },
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text("Ask about any movie or show", color = mutedGray) },
            )
            // isThinking is set before the coroutine starts, so the button disables on this same
            // click and a second request cannot start while one is pending. The button also stays
            // disabled while the text is blank, for example only spaces.
            Button(
                onClick = {
                    isThinking.value = true
                    scope.launch { queryBrain(queryText, brainAnswer, isThinking) }
                },
                enabled = queryText.value.isNotBlank() && !isThinking.value,
                colors = buttonColors,
            ) { Text("Ask") }
            if (isThinking.value) Text("Thinking…", color = mutedGray, fontSize = 13.sp)
            brainAnswer.value?.let { Text(it, color = brandWhite, fontSize = 14.sp) }

            Spacer(Modifier.height(8.dp))
            Text("Scan a scene", color = brandWhite, fontSize = 16.sp, fontWeight = FontWeight.Medium)
            Button(onClick = { photoPicker.launch("image/*") }, colors = buttonColors) { Text("Pick a photo") }
        }

        LazyRow(
            contentPadding = PaddingValues(16.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Keys come from each scene's title, and lazy-list keys must be unique, so no two
            // sample scenes may share a title.
            items(
                sampleScenes.size,
                ItemKeyAt({ it.title }, sampleScenes),
                ItemContentTypeAt(DefaultItemKey, sampleScenes),
            ) {
                // The item content is built from the same scope and picture holders as the preview
                // below, then invoked with this item scope and the index.
                AiScannerItemContent(
                    sampleScenes, scope, selectedImageUrl, selectedBitmap, isAnalyzingImage, imageAnalysisResult
                )(this, it)
            }
        }

        Column(Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // The picked photo and the scene preview share one modifier, so both are cropped to
            // the same 180dp rounded frame.
            val imageModifier = Modifier.fillMaxWidth().height(180.dp).clip(RoundedCornerShape(12.dp))
            // A bitmap takes precedence over a URL. AnalyzeSceneClick clears the bitmap when a
            // scene is chosen, so the scene's picture then shows. Nothing is drawn until one of
            // the two is set.
            selectedBitmap.value?.let {
                Image(it.asImageBitmap(), contentDescription = "Picked photo", modifier = imageModifier, contentScale = ContentScale.Crop)
            } ?: selectedImageUrl.value?.let {
                AsyncImage(model = it, contentDescription = "Selected scene", modifier = imageModifier, contentScale = ContentScale.Crop)
            }
            // The progress line and the result are read from separate holders, so an earlier
            // result can show while a new analysis runs.
            if (isAnalyzingImage.value) Text("Analyzing…", color = mutedGray, fontSize = 13.sp)
            imageAnalysisResult.value?.let { Text(it, color = brandWhite, fontSize = 14.sp) }
        }
    }
}

/** A sample scene's card: its picture over its title and kind. */
@Composable
internal fun SceneCardContent(scene: SampleScene) {
    // The scene image is cropped to a 90dp strip, and the title and subtitle are each cut to one
    // line, so all cards in the row keep the same height.
    Column {
        AsyncImage(
            model = scene.imageUrl,
            contentDescription = scene.title,
            modifier = Modifier.fillMaxWidth().height(90.dp),
            contentScale = ContentScale.Crop,
        )
        Column(Modifier.padding(8.dp)) {
            Text(scene.title, color = brandWhite, fontSize = 13.sp, fontWeight = FontWeight.Medium, maxLines = 1)
            Text(scene.subtitle, color = mutedGray, fontSize = 11.sp, maxLines = 1)
        }
    }
}
