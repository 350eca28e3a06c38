package com.example.ui.ai

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.runtime.MutableState
import com.example.data.GeminiService
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Shows the sample scene's picture in place of any picked photo and analyses it: the picture is
 * fetched from its address and handed to the AI service as a picked photo is.
 */
internal class AnalyzeSceneClick(
    private val scene: SampleScene,
    private val coroutineScope: CoroutineScope,
    private val selectedImageUrl: MutableState<String?>,
    private val selectedBitmap: MutableState<Bitmap?>,
    private val isAnalyzingImage: MutableState<Boolean>,
    private val imageAnalysisResult: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        selectedImageUrl.value = scene.imageUrl
        selectedBitmap.value = null
        isAnalyzingImage.value = true
        imageAnalysisResult.value = null
        coroutineScope.launch {
            imageAnalysisResult.value = try {
                val bitmap = withContext(Dispatchers.IO) {
                    URL(scene.imageUrl).openStream().use { BitmapFactory.decodeStream(it) }
                } ?: throw IllegalStateException("the picture could not be read")
                GeminiService.analyzeMovieImage(bitmap).fold(
                    { it },
                    { "Analysis Notice: " + it.message }
                )
            } catch (e: Exception) {
                "Could not process image: " + e.message
            }
            isAnalyzingImage.value = false
        }
    }
}
