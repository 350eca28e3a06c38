/*
 * Holds ready-made composable pieces of the movie detail screen: close icons, drag handles, button
 * labels and a list header. Each is kept in one val, so every caller passes the same lambda
 * instance on every recomposition. Most are wrapped by composableLambdaInstance under a fixed
 * integer key. The two receiver lambdas are plain composable function literals with no key. The
 * pieces read only constants and theme values, share no mutable state and need no call order.
 */
package com.example.ui.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.ui.theme.appFontFamily
import com.example.ui.theme.brandPrimary
import com.example.ui.theme.brandWhite
import com.example.ui.theme.mutedGray
import com.example.ui.theme.pureBlack

// Composable lambdas shared by MovieDetailScreen, each keyed by its source group.
object MovieDetailSingletons {
    /**
     * The first argument is this lambda's group key in the composition, so it must stay unique
     * within this object. The false flag leaves the lambda untracked, which fits because the body
     * reads no state. Each val holds one instance that every use shares. The lambdas with a
     * receiver are plain composable lambdas: a built one fails the function-arity cast.
     */
    internal val episodesCloseIcon: @Composable (() -> Unit) = composableLambdaInstance(
        -969259553,
        false,
        @Composable { Icon(Icons.Filled.Close, contentDescription = "Close", modifier = Modifier.size(20.dp), tint = Color(0xFF8E9BAE)) }
    ) as @Composable (() -> Unit)

    /**
     * Same close icon as episodesCloseIcon, tinted with the theme's mutedGray instead of a fixed
     * color. It needs its own key so its group stays distinct.
     */
    internal val ratingCloseIcon: @Composable (() -> Unit) = composableLambdaInstance(
        -1370274178,
        false,
        @Composable { Icon(Icons.Filled.Close, contentDescription = "Close", modifier = Modifier.size(20.dp), tint = mutedGray) }
    ) as @Composable (() -> Unit)

    /**
     * Padding comes before width and height, so the 10 dp above and 6 dp below sit outside the 36
     * by 4 dp bar, for 20 dp of total height. The clip comes before background so the fill follows
     * the rounded shape. A 2 dp radius on a 4 dp bar gives fully round ends.
     */
    internal val episodesDragHandle: @Composable (() -> Unit) = composableLambdaInstance(
        -1521810890,
        false,
        @Composable { Box(modifier = Modifier.padding(top = 10.dp, bottom = 6.dp).width(36.dp).height(4.dp).clip(RoundedCornerShape(2.dp)).background(Color(0xFF8E9BAE).copy(alpha = 0.5f))) }
    ) as @Composable (() -> Unit)

    /**
     * Fills whatever space the caller's slot gives and centers the icon, 4 dp spacer and label as
     * one block. The null contentDescription marks the icon as decorative, so accessibility
     * announces only the text.
     */
    internal val viewAllContent: @Composable (() -> Unit) = composableLambdaInstance(
        -1719985014,
        false,
        @Composable { Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) { Icon(Icons.Filled.GridView, null, modifier = Modifier.size(24.dp), tint = brandPrimary); Spacer(modifier = Modifier.height(4.dp)); Text("View All", color = brandWhite, fontSize = 11.sp, fontWeight = FontWeight.Medium) } }
    ) as @Composable (() -> Unit)

    /**
     * Smaller than the other close icons, at 18 dp, and labelled "Dismiss" for accessibility.
     */
    internal val bannerDismissIcon: @Composable (() -> Unit) = composableLambdaInstance(
        1444566783,
        false,
        @Composable { Icon(Icons.Filled.Close, contentDescription = "Dismiss", modifier = Modifier.size(18.dp), tint = mutedGray) }
    ) as @Composable (() -> Unit)

    /**
     * The RowScope receiver lets this fill a Row-based content slot, though the body never uses
     * the scope. No color is set, so the text takes the surrounding content color.
     */
    internal val retryLabel: @Composable (RowScope.() -> Unit) =
        @Composable fun RowScope.() { Text("Retry", fontSize = 12.sp) }

    /**
     * The LazyItemScope receiver matches a lazy list item's content. Padding is 14 dp at each
     * side, with more above (16 dp) than below (8 dp).
     */
    internal val forYouHeader: @Composable (LazyItemScope.() -> Unit) =
        @Composable fun LazyItemScope.() { Text("For you", color = androidx.compose.ui.graphics.Color.White, fontSize = 17.sp, fontWeight = FontWeight.Bold, fontFamily = appFontFamily, modifier = Modifier.padding(start = 14.dp, top = 16.dp, end = 14.dp, bottom = 8.dp)) }

    /**
     * The Box centers the text only when the parent gives it more room than the text needs.
     */
    internal val watchNowLabel: @Composable (() -> Unit) = composableLambdaInstance(
        1590308691,
        false,
        @Composable { Box(contentAlignment = Alignment.Center) { Text("Watch Now", color = pureBlack, fontSize = 13.sp, fontWeight = FontWeight.Normal) } }
    ) as @Composable (() -> Unit)

    internal val viewDownloadsLabel: @Composable (() -> Unit) = composableLambdaInstance(
        -1923719766,
        false,
        @Composable { Box(contentAlignment = Alignment.Center) { Text("View downloads", color = brandWhite, fontSize = 13.sp, fontWeight = FontWeight.Medium) } }
    ) as @Composable (() -> Unit)

    /**
     * Same bar as episodesDragHandle, but filled with mutedGray at half alpha.
     */
    internal val ratingDragHandle: @Composable (() -> Unit) = composableLambdaInstance(
        -790881195,
        false,
        @Composable { Box(modifier = Modifier.padding(top = 10.dp, bottom = 6.dp).width(36.dp).height(4.dp).clip(RoundedCornerShape(2.dp)).background(mutedGray.copy(alpha = 0.5f))) }
    ) as @Composable (() -> Unit)
}
