package com.example.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.ui.components.RustBoxIconSizes
import com.example.ui.components.RustBoxIcons
import com.example.ui.theme.brandWhite

// Lambda caching: stable lambdas hoisted to file-level vals
internal val playIconLambda: @Composable () -> Unit = {
    Icon(imageVector = RustBoxIcons.play, contentDescription = "Play", modifier = Modifier.size(RustBoxIconSizes.sectionAction), tint = Color.Black)
}

/**
 * The LazyItemScope receiver lets this be passed directly as a lazy list item's content. The 16 dp
 * spacer sits inside that item, so it makes the gap above the header row.
 */
internal val featuredHeaderLambda: @Composable LazyItemScope.() -> Unit = {
    Spacer(modifier = Modifier.height(16.dp))
    Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
        Text("Featured Streams & Previews", color = brandWhite, fontSize = 15.sp, fontWeight = FontWeight.Medium)
    }
}

/**
 * The RowScope receiver fits a Material3 Button content slot, so the icon, the 4 dp gap and the
 * label are laid out left to right. The icon has no content description because the "Play" text
 * beside it already names it.
 */
internal val playButtonLambda: @Composable RowScope.() -> Unit = {
    Icon(imageVector = RustBoxIcons.play, contentDescription = null, modifier = Modifier.size(RustBoxIconSizes.badge), tint = Color.Black)
    Spacer(modifier = Modifier.width(4.dp))
    Text("Play", color = Color.Black, fontSize = 12.sp, fontWeight = FontWeight.Normal)
}
