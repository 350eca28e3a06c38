/*
 * Supplies the error slot for a Coil subcomposed image: when loading fails, the bundled
 * invite-friends banner is drawn instead.
 */
package com.example.ui.home

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource

import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope

import com.example.R

/**
 * Fills the image's bounds and crops the fallback drawable to match.
 */
private val inviteFriendsErrorContent: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Error) -> Unit = {
    Image(
        painter = painterResource(R.drawable.banner_invite_friends),
        contentDescription = "Invite Friends - Get Free Premium",
        modifier = Modifier.fillMaxSize(),
        contentScale = ContentScale.Crop
    )
}
