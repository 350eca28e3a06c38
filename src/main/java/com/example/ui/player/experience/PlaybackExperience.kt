package com.example.ui.player.experience

import android.net.Uri

/** Whether a trailer is playing somewhere in the app; prefetching then stays light. */
object TrailerPlaybackManager {
    @Volatile var isCurrentlyPlaying: Boolean = false
}

/** Set while the user browses posters, when header prefetches are put off on small devices. */
object PrefetchPolicy {
    @Volatile var posterBrowsingMode: Boolean = false
}

/** The sources whose streams may be prefetched. */
object PublisherFeedManager {
    /** Only web (http or https) streams can be fetched ahead. */
    fun shouldPrefetchUri(uri: Uri): Boolean = uri.scheme == "http" || uri.scheme == "https"
}
