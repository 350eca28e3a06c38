/*
 * Decodes an image picked by content URI, shows it as the selected bitmap and sends it for
 * analysis, writing the outcome into caller-owned Compose state. The steps are decode, reset the
 * states, await the service's Result, then store either the text or a notice and clear the
 * analyzing flag.
 */
package com.example.ui.ai

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri

import androidx.compose.runtime.MutableState

import com.example.data.GeminiService

internal suspend fun analyzeSelectedPhoto(
    context: Context,
    uri: Uri,
    selectedBitmap: MutableState<Bitmap?>,
    selectedImageUrl: MutableState<String?>,
    isAnalyzingImage: MutableState<Boolean>,
    imageAnalysisResult: MutableState<String?>,
) {
    try {
        val stream = context.getContentResolver().openInputStream(uri)
        val bitmap = BitmapFactory.decodeStream(stream)
        stream?.close()
        // An undecodable image returns here with every state untouched, so the analyzing flag is
        // never raised.
        if (bitmap == null) {
            return
        }
        selectedBitmap.value = bitmap
        selectedImageUrl.value =
                null
        isAnalyzingImage.value =
                true
        imageAnalysisResult.value =
                null
        val resp =
                GeminiService.analyzeMovieImage(
                        bitmap
                )
        if (resp.isSuccess) {
            imageAnalysisResult.value =
                    resp.getOrNull()
        }
        val ex = resp.exceptionOrNull()
        if (ex != null) {
            imageAnalysisResult.value =
                    "Analysis Notice: " +
                            ex.message +
                            "\n\nPlease verify that your Gemini API Key is entered in the AI Studio Secrets panel."
        }
        isAnalyzingImage.value =
                false
    } catch (e: Exception) {
        // Exceptions from opening, decoding or the call land here, so the flag is also cleared on
        // this path.
        imageAnalysisResult.value =
                "Could not process image: " + e.message
        isAnalyzingImage.value =
                false
    }
}
