/*
 * Stand-in for Coil's coil.compose (an image loader and renderer, not on Maven Central for the JVM
 * at this version). Nothing is fetched or decoded: the image's place is a plain placeholder of the
 * size that the caller's modifier gives it.
 */
package coil.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics

/** The colour of an image's place. */
private val PlaceholderColor = Color(0xFF2A3A44)

@Composable
fun AsyncImage(
    model: Any?,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Fit,
) {
    val described = if (contentDescription != null) modifier.semantics { this.contentDescription = contentDescription } else modifier
    Box(described.background(PlaceholderColor))
}

/** The scope of SubcomposeAsyncImage's slots. */
class SubcomposeAsyncImageScope internal constructor(private val boxScope: BoxScope) : BoxScope by boxScope

class AsyncImagePainter private constructor() {
    sealed class State {
        class Error internal constructor() : State()
    }
}
