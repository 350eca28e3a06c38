/*
 * Renders one fixed-width, clickable scene card for a lazy-list index and gives the card a click
 * handler built from caller-owned state. The class holds the scene list, a coroutine scope and
 * four MutableState holders; invoke runs once per item, and the handler receives those same
 * holders, so a click can change state the enclosing screen reads.
 */
package com.example.ui.ai

import android.graphics.Bitmap

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.ui.theme.rustBoxSurfaceVariant

import kotlinx.coroutines.CoroutineScope

internal class AiScannerItemContent(
    private val items: List<SampleScene>,
    private val coroutineScope: CoroutineScope,
    private val selectedImageUrl: MutableState<String?>,
    private val selectedBitmap: MutableState<Bitmap?>,
    private val isAnalyzingImage: MutableState<Boolean>,
    private val imageAnalysisResult: MutableState<String?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within items, or get throws.
        val scene = items.get(index)
        val shape = RoundedCornerShape(10.dp)
        val modifier = Modifier.width(150.dp)
        // remember keyed on scene and coroutineScope keeps one handler across recompositions and
        // rebuilds it only when a key changes; the state holders are not keys, so swapping them
        // alone keeps the old handler.
        val onClick =
                remember(
                        scene,
                        coroutineScope
                ) {
                    AnalyzeSceneClick(
                            scene,
                            coroutineScope,
                            selectedImageUrl,
                            selectedBitmap,
                            isAnalyzingImage,
                            imageAnalysisResult
                    )
                }
        Surface(
                modifier =
                        modifier.clickable(
                                onClick =
                                        onClick
                        ),
                shape = shape,
                color = rustBoxSurfaceVariant,
                tonalElevation = 0.dp,
                shadowElevation = 0.dp,
        ) { SceneCardContent(scene) }
    }
}
