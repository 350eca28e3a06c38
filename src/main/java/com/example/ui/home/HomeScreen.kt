package com.example.ui.home

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.ui.theme.BrandPrimary

/**
 * Header item for the "For You" section of a lazy list, with 12dp of space below it.
 */
private val forYouHeaderItem: @Composable LazyItemScope.() -> Unit = {
    Column(
        Modifier
            .fillMaxWidth()
            .padding(bottom = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        HomeSectionHeader("For You", null)
    }
}

/**
 * Loading item that centres a small spinner across the full width, with 20dp above and below it.
 */
private val progressIndicatorItem: @Composable LazyItemScope.() -> Unit = {
    Box(Modifier.fillMaxWidth().padding(vertical = 20.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(modifier = Modifier.size(24.dp), color = BrandPrimary, strokeWidth = 2.dp)
    }
}

/**
 * Content for AnimatedContent, keyed on the query string. Text stays on one line and is cut with
 * an ellipsis, so a long query cannot make the bar taller.
 */
private val searchQueryAnimatedContent: @Composable AnimatedContentScope.(String) -> Unit = { queryText ->
    Text(
        text = queryText,
        color = Color.White.copy(0.9f),
        fontSize = 14.sp,
        fontFamily = FontFamily.SansSerif,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis
    )
}
