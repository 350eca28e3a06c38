/*
 * Shows a fixed-height rounded strip of image banners that the user can swipe and that also
 * advances on its own. The supplied banners are used when there are any, otherwise a built-in list
 * of three. The pager is given 100 virtual pages per banner, and each page maps back to a banner
 * by modulo, so swiping and auto-advance appear to loop. An effect keyed on the drag state moves
 * one page every four seconds while the user is not dragging. Taps on a page or on its round
 * button pass that page's banner to onBannerClick.
 */
package com.example.ui.home

import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.collectIsDraggedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.example.ui.components.RustBoxIconSizes
import com.example.ui.components.RustBoxIcons
import com.example.ui.theme.BrandCyan
import kotlinx.coroutines.delay

@Composable
fun AdvertisingBannerSlider(
    banners: List<AdBannerItem>,
    onBannerClick: (AdBannerItem) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Keyed on banners, so the list is rebuilt only when the input list changes. An empty input
    // falls back to the three local items, so pageCount is never zero.
    val fallbackBanners = remember(banners) {
        if (banners.isNotEmpty()) banners else listOf(
            AdBannerItem(
                id = "ad_1",
                title = "RustBox VIP Pass",
                imageUrl = "https://image.tmdb.org/t/p/w1280/8sNiAPPYU14PUepFNeSNGUTiHW.jpg",
                actionType = "OPEN_PRO"
            ),
            AdBannerItem(
                id = "ad_2",
                title = "Invite Friends Free VIP",
                imageUrl = "https://image.tmdb.org/t/p/w1280/8ZTVqvKDQ8emSGUEMjsS4yHAwrp.jpg",
                actionType = "OPEN_INVITE"
            ),
            AdBannerItem(
                id = "ad_3",
                title = "Fast Downloads",
                imageUrl = "https://image.tmdb.org/t/p/w1280/cfT29Im5VDvjE0RpyKOSdCKZal7.jpg",
                actionType = "OPEN_DOWNLOADS"
            )
        )
    }

    val pageCount = fallbackBanners.size
    // Many virtual pages so the slider appears to loop; pages map back via modulo.
    val pagerState = rememberPagerState(pageCount = { pageCount * 100 })
    // Becomes true while the user's finger is dragging the pager, and drives the restart of the
    // auto-scroll effect below.
    val isDragged by pagerState.interactionSource.collectIsDraggedAsState()

    // A change in either key cancels the running loop. Releasing a drag therefore starts a fresh
    // loop with a full four-second wait. With a single banner nothing auto-scrolls.
    LaunchedEffect(isDragged, pageCount) {
        if (pageCount > 1 && !isDragged) {
            while (true) {
                delay(4000L)
                // Near the end of the virtual range, the pager first jumps without animation to
                // the matching low page. For example, with 3 banners there are 300 pages. At page
                // 299, 299 + 1 >= 300, so it jumps to 299 % 3 = 2, which shows the same banner. It
                // then animates to page 3. Without this jump the next page would be out of range.
                if (pagerState.currentPage + 1 >= pagerState.pageCount) {
                    pagerState.scrollToPage(pagerState.currentPage % pageCount)
                }
                // Read after the possible jump, so the target is always one past the page actually
                // shown.
                val nextPage = pagerState.currentPage + 1
                pagerState.animateScrollToPage(
                    page = nextPage,
                    animationSpec = tween(durationMillis = 450)
                )
            }
        }
    }

    // Clipping comes before the background and content, so both are cut to the 16dp rounded
    // corners.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 14.dp, vertical = 8.dp)
            .height(58.dp)
            .clip(RoundedCornerShape(16.dp))
            .border(
                width = 0.8.dp,
                color = Color.White.copy(alpha = 0.15f),
                shape = RoundedCornerShape(16.dp)
            )
            .background(Color(0xFF061822))
    ) {
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize()
        ) { page ->
            val realIndex = if (pageCount > 0) page % pageCount else 0
            val banner = fallbackBanners[realIndex]

            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .clickable { onBannerClick(banner) }
            ) {
                AsyncImage(
                    model = ImageRequest.Builder(LocalContext.current)
                        .data(banner.imageUrl)
                        .crossfade(false)
                        .build(),
                    contentDescription = banner.title,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )

                // The round button passes the same banner to onBannerClick. Because it is a nested
                // clickable, a tap on it is handled here rather than by the page's clickable.
                Box(
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .padding(end = 14.dp)
                        .size(32.dp)
                        .clip(CircleShape)
                        .background(BrandCyan)
                        .clickable { onBannerClick(banner) },
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = RustBoxIcons.chevronRight,
                        contentDescription = "Open",
                        modifier = Modifier.size(RustBoxIconSizes.SectionAction),
                        tint = Color(0xFF02080D)
                    )
                }
            }
        }
    }
}
