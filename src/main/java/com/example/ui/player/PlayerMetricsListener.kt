/*
 * Logs ExoPlayer load and decoder events tagged with the current playback session id and records
 * startup timings into shared fields on RustBoxPlayerManager. It works only once added as an
 * AnalyticsListener to a player; each callback reads manager state at the moment the event fires,
 * so its output follows whichever session is current.
 */
package com.example.ui.player

import android.os.SystemClock
import android.util.Log
import androidx.annotation.OptIn
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.media3.exoplayer.source.MediaLoadData
import java.io.IOException

/**
 * Playback load and decoder metrics via ExoPlayer analytics.
 */
@OptIn(UnstableApi::class)
internal class PlayerMetricsListener : AnalyticsListener {

    override fun onLoadStarted(
        eventTime: AnalyticsListener.EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData
    ) {
        val now = SystemClock.elapsedRealtime()
        val currentSessionId = RustBoxPlayerManager.playbackSessionId.value
        // Both values come from SystemClock.elapsedRealtime, so the delta is the milliseconds
        // since play was clicked; for example, a click at 5000 and a load at 5350 log DELTA=350ms.
        val delta = now - RustBoxPlayerManager.playClickTimestampMs
        Log.i("RustBoxMetrics", "SESSION[$currentSessionId] LOAD_STARTED: DELTA=${delta}ms TYPE=${mediaLoadData.dataType}")
    }

    override fun onLoadCompleted(
        eventTime: AnalyticsListener.EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData
    ) {
        // A firstFrameRenderedMs of 0 means no frame has rendered yet, so only loads that complete
        // before the first frame and start past byte offset 1,000,000 are logged as this warning.
        if (RustBoxPlayerManager.firstFrameRenderedMs == 0L && loadEventInfo.dataSpec.position > 1_000_000L) {
            Log.w("RustBoxPlayerManager", "MP4_MOOV_AT_END: pos=${loadEventInfo.dataSpec.position}")
        }
        // Zero marks the field as unset, so only the first completed load of a session stamps it
        // and later loads leave it unchanged.
        if (RustBoxPlayerManager.firstByteMs == 0L) RustBoxPlayerManager.firstByteMs = SystemClock.elapsedRealtime()
    }

    override fun onLoadError(
        eventTime: AnalyticsListener.EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData,
        error: IOException,
        wasCanceled: Boolean
    ) {
        val sid = RustBoxPlayerManager.playbackSessionId.value
        Log.w("RustBoxMetrics", "SESSION[$sid] LOAD_ERROR: CANCELED=$wasCanceled ERROR=${error.message}")
    }

    override fun onVideoDecoderInitialized(
        eventTime: AnalyticsListener.EventTime,
        decoderName: String,
        initializedTimestampMs: Long,
        initializationDurationMs: Long
    ) {
        RustBoxPlayerManager.videoDecoderInitTimestampMs = SystemClock.elapsedRealtime()
        // A reported duration of 0 is stored as 1, so this field is never 0 once any video decoder
        // has initialized.
        RustBoxPlayerManager.videoDecoderInitDurationMs = initializationDurationMs.coerceAtLeast(1L)
    }

    override fun onAudioDecoderInitialized(
        eventTime: AnalyticsListener.EventTime,
        decoderName: String,
        initializedTimestampMs: Long,
        initializationDurationMs: Long
    ) {
        Log.i("RustBoxMetrics", "SESSION[${RustBoxPlayerManager.playbackSessionId.value}] AUDIO_DECODER_INIT: DECODER=$decoderName")
    }
}
