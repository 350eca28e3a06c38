package com.example.ui.player

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.ui.theme.manrope

/**
 * Holds composable lambdas that capture no state, each created once and shared, so every
 * recomposition passes the same reference and unchanged content can be skipped.
 */
internal object `ComposableSingletons$PlayerBottomSheetsKt` {
  /**
   * The ten drag-handle lambdas are identical. A change to the handle's look belongs in
   * SheetDragHandle, or the sheets will drift apart.
   */
  internal val `lambda$280137223`: @Composable () -> Unit = @Composable() {  ->
    SheetDragHandle()
  }

  internal val `lambda$684125378`: @Composable () -> Unit = @Composable() {  ->
    SheetDragHandle()
  }

  internal val `lambda$-1300283418`: @Composable () -> Unit = @Composable() {  ->
    SheetDragHandle()
  }

  internal val `lambda$1442943886`: @Composable () -> Unit = @Composable() {  ->
    SheetDragHandle()
  }

  internal val `lambda$1177087655`: @Composable () -> Unit = @Composable() {  ->
    SheetDragHandle()
  }

  internal val `lambda$1438206650`: @Composable () -> Unit = @Composable() {  ->
    SheetDragHandle()
  }

  internal val `lambda$-1878947903`: @Composable () -> Unit = @Composable() {  ->
    SheetDragHandle()
  }

  internal val `lambda$-525158860`: @Composable () -> Unit = @Composable() {  ->
    SheetDragHandle()
  }

  internal val `lambda$698636324`: @Composable () -> Unit = @Composable() {  ->
    SheetDragHandle()
  }

  internal val `lambda$-702558032`: @Composable () -> Unit = @Composable() {  ->
    SheetDragHandle()
  }

  /**
   * The LazyItemScope receiver lets this run only as a lazy-list item, adding a 16 dp gap.
   */
  internal val `lambda$1495388689`: @Composable LazyItemScope.() -> Unit = @Composable() {
    Spacer(modifier = Modifier.height(16.dp))
  }

  internal val `lambda$-702171690`: @Composable RowScope.() -> Unit = @Composable() {
    Text(text = "Save Style", color = Color(0xFF04080E), fontSize = 14.sp,
        fontWeight = FontWeight.SemiBold, fontFamily = manrope)
  }

  internal val `lambda$240651507`: @Composable () -> Unit = @Composable() {  ->
    Icon(imageVector = PlayerIcons.close, contentDescription = "Close",
        modifier = Modifier.size(16.dp), tint = SheetTextMuted)
  }

  internal val `lambda$114420821`: @Composable RowScope.() -> Unit = @Composable() {
    Text(text = "Cancel", color = SheetTextMuted, fontFamily = manrope)
  }

  internal val `lambda$1034793376`: @Composable RowScope.() -> Unit = @Composable() {
    // The label is fixed text and always reads 0.0s, whatever value is being reset.
    Text(text = "Reset (0.0s)", color = SheetTextMuted, fontSize = 12.sp, fontFamily = manrope)
  }

  internal val `lambda$1687960488`: @Composable RowScope.() -> Unit = @Composable() {
    Text(text = "Apply", color = Color(0xFF04080E), fontWeight = FontWeight.SemiBold,
        fontFamily = manrope)
  }

  /**
   * A null description makes screen readers skip this icon, unlike the other close icons, which
   * announce "Close".
   */
  internal val `lambda$-1459960323`: @Composable () -> Unit = @Composable() {  ->
    Icon(imageVector = PlayerIcons.close, contentDescription = null,
        modifier = Modifier.size(17.dp), tint = SheetTextMuted)
  }

  internal val `lambda$-1528237155`: @Composable () -> Unit = @Composable() {  ->
    Icon(imageVector = PlayerIcons.close, contentDescription = "Close",
        modifier = Modifier.size(16.dp), tint = SheetTextMuted)
  }
}
