/*
 * Renders one language chip in a lazy list: the language at the given index is compared with the
 * shared selectedLanguage state to pick background and text colors, and tapping the chip hands
 * that language and the state to MovieRequestLanguageClick. Because the chip reads
 * selectedLanguage.value while composing, any change to the selection recomposes every visible
 * chip, so only the matching ones stay highlighted.
 */
package com.example.ui.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.brandPrimary
import com.example.ui.theme.pureBlack
import kotlin.jvm.internal.Lambda

/** Lazy list item showing a selectable language chip; the selected one is highlighted. */
class LanguageItem(
    private val items: List<String>,
    private val selectedLanguage: MutableState<String>,
) : Lambda<Unit>(4) {
    @Composable
    fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val lang: String = items[index]
        // Plain string equality, so if items holds the same language twice, both chips are
        // highlighted together.
        val isSelected: Boolean =
            selectedLanguage.value == lang
        // Clip comes before background so the fill takes the rounded shape, and the clickable
        // ripple added below stays inside the corners.
        val modifier: Modifier =
            Modifier
                .clip(RoundedCornerShape(14.dp))
                .background(
                    if (isSelected) {
                        brandPrimary
                    } else {
                        Color(4280165168L)
                    },
                )
        val key: String = lang
        // Keyed on the language, so the same click lambda is reused across recompositions and
        // rebuilt only when this index shows a different language.
        val onClick: () -> Unit =
            remember(
                key,
                {
                    {
                        // Each tap builds a MovieRequestLanguageClick for this chip's language and
                        // the shared state, then invokes it at once.
                        MovieRequestLanguageClick(
                            lang,
                            selectedLanguage,
                        )()
                    }
                },
            )
        val modifier2: Modifier =
            modifier.clickable(
                onClick = onClick,
            )
        // Padding is applied after clickable, so the padded area is still colored and still reacts
        // to taps.
        val then: Modifier =
            modifier2.padding(
                horizontal = 10.dp,
                vertical = 5.dp,
            )
        Box(
            modifier =
                then,
        ) {
            Text(
                text = lang,
                color =
                    if (isSelected
                    ) {
                        pureBlack
                    } else {
                        Color.White
                    },
                fontSize = 11.sp,
                fontWeight = FontWeight.Normal,
            )
        }
    }
}
