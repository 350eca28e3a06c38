/*
 * Runs one download from start to finish. It finds the entry in the repository's download list
 * and, when no URL is stored or a refresh is forced, resolves a stream URL. It then streams the
 * HTTP body into a part file, using a range request so that bytes already on disk are kept.
 * Progress goes back through RustBoxRepository.updateDownloadById, and persistDownloads saves it
 * at throttled intervals. After the body ends, the file is verified, renamed and marked completed,
 * and the success is recorded under a shared mutex. Expired URLs restart the function once with a
 * forced refresh; other exceptions mark the entry FAILED unless it was paused or cancelled.
 */
package com.example.data

import android.net.Uri
import android.os.SystemClock
import android.util.Log
import com.example.data.api.RustBoxApiClient
import com.example.model.DownloadStatus
import java.io.RandomAccessFile
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import javax.net.ssl.SSLException
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** Finished downloads are recorded one at a time, so the server's counts come back in the order it made them. */
private val recordLock = Mutex()

internal suspend fun CoroutineScope.runDownloadExecution(downloadId: String, forceRefreshUrl: Boolean) {
    // Returns without changing any state when the id is gone; item is re-read after resolving
    // because this copy still holds the old URL and quality.
    var item = RustBoxRepository.downloads.value.find { it.id == downloadId } ?: return
    // Any season number above zero marks an episode; movies are resolved as season 1, episode 1
    // below.
    val isTv = item.seasonNumber > 0

    // Checked before the try, so this return skips the finally block and leaves activeCalls and
    // activeJobs as they were.
    if (!RustBoxDownloadManager.isNetworkAvailable()) {
        RustBoxDownloadManager.markDownloadFailed(
            downloadId,
            "Network unavailable — tap Retry when connected"
        )
        return
    }

    try {
        // Step 1: Resolve Stream
        var targetUrl = if (forceRefreshUrl) "" else item.streamUrl
        val downloadHeaders = mutableMapOf<String, String>()
        // Headers from the resolver are added later with putAll, so a User-Agent from the resolver
        // replaces this one.
        downloadHeaders["User-Agent"] = "ExoPlayerLib/2.19.1"

        if (targetUrl.isBlank()) {
            RustBoxRepository.updateDownloadById(downloadId) { it.copy(status = DownloadStatus.RESOLVING, speed = "Resolving stream...", errorMessage = null) }
            val season = if (isTv) item.seasonNumber else 1
            val episode = if (isTv) item.episodeNumber else 1
            val resolved = RustBoxApiClient.resolveStream(item.mediaId, item.title, season, episode, item.quality, isTv)
            if (resolved.httpStatus == 200 && resolved.url.isNotBlank()) {
                // The first run of digits in the label gives the wanted height, so "1080p" gives
                // 1080; labels without digits count as 720.
                val reqHeight = Regex("\\d+").find(item.quality)?.value?.toIntOrNull() ?: 720
                // Picks the quality whose height is nearest the request. For 1080 with 720 and
                // 2160 on offer, the distances are 360 and 1080, so 720 wins. Ties go to the first
                // entry in map order, and an empty map falls back to resolved.url.
                val bestMatchEntry = resolved.availableQualities.entries.minByOrNull { kv ->
                    val h = Regex("\\d+").find(kv.key)?.value?.toIntOrNull() ?: 720
                    abs(h - reqHeight)
                }
                val selectedUrl = bestMatchEntry?.value ?: resolved.url

                // Fall back to a direct MP4 source when the selected URL is not one
                var directUrl = selectedUrl
                // An HLS playlist, or any URL without ".mp4", is swapped for a direct file. The
                // order tried is any .mp4 among the qualities, then a cached stream from the local
                // database, then the proxy URL from the API client.
                if (directUrl.contains(".m3u8", ignoreCase = true) || !directUrl.contains(".mp4", ignoreCase = true)) {
                    val mp4Fallback = resolved.availableQualities.values.find { it.contains(".mp4", ignoreCase = true) }

                    // A non-numeric media id looks up -1 in the cache.
                    val tmdbInt = item.mediaId.toLongOrNull() ?: -1L
                    val cachedMp4 = RustBoxLocalDatabase.getDirectStream(tmdbInt, season, episode)

                    directUrl = mp4Fallback
                        ?: cachedMp4.takeIf { !it.isNullOrBlank() && it.contains(".mp4", ignoreCase = true) }
                        ?: RustBoxApiClient.getDownloadProxyUrl(item.mediaId, season, episode, item.quality, item.title)
                }

                targetUrl = directUrl
                // The label of the chosen quality wins, then the resolver's initial quality, then
                // the quality the item asked for.
                val bestQualityLabel = bestMatchEntry?.key
                    ?: resolved.initialQuality.takeIf { it.isNotBlank() } ?: item.quality

                downloadHeaders.putAll(resolved.headers)
                RustBoxRepository.updateDownloadById(downloadId) {
                    it.copy(
                        quality = RustBoxDownloadManager.normalizeQuality(bestQualityLabel),
                        streamUrl = targetUrl,
                        status = DownloadStatus.DOWNLOADING,
                        speed = "Connecting..."
                    )
                }

                RustBoxDownloadManager.persistDownloads()
                item = RustBoxRepository.downloads.value.find { it.id == downloadId } ?: return
            } else {
                val err = resolved.errorMessage ?: "Stream unavailable (HTTP ${resolved.httpStatus})"
                // cleanPartial = false keeps any bytes already on disk for a later retry.
                RustBoxDownloadManager.markDownloadFailed(downloadId, err, cleanPartial = false)
                return
            }
        }

        // Step 2: Download Execution using RandomAccessFile
        val partFile = RustBoxDownloadManager.getPartFile(downloadId)
        partFile.parentFile?.mkdirs()

        // The length of an existing part file is the resume offset sent to openRangeCall.
        var downloadedBytes = if (partFile.exists()) partFile.length() else 0L

        var call = RustBoxDownloadManager.openRangeCall(downloadId, targetUrl, downloadHeaders, downloadedBytes)
        // A 401, 403 or 410 on a stored URL restarts the function with a fresh resolve. The nested
        // call passes true, so this restart can happen only once per attempt.
        if ((call.code == 401 || call.code == 403 || call.code == 410) && !forceRefreshUrl) {
            call.close()
            Log.w("RustBoxDownload", "DOWNLOAD_URL_EXPIRED: id=$downloadId HTTP=${call.code}, re-resolving fresh URL")
            runDownloadExecution(downloadId, forceRefreshUrl = true)
            return
        }

        // Range not satisfiable: restart from scratch
        if (call.code == 416 && downloadedBytes > 0) {
            call.close()
            downloadedBytes = 0L
            partFile.delete()
            call = RustBoxDownloadManager.openRangeCall(downloadId, targetUrl, downloadHeaders, 0L)
        }

        call.use { response ->
            if (!response.isSuccessful && response.code != 206) {
                RustBoxDownloadManager.markDownloadFailed(downloadId, "Server returned HTTP ${response.code}", cleanPartial = false)
                return
            }

            val contentType = response.header("Content-Type")?.lowercase() ?: ""
            // HTML or JSON bodies are not media, so the part file is cleaned in this case.
            if (contentType.contains("text/html") || contentType.contains("application/json")) {
                RustBoxDownloadManager.markDownloadFailed(downloadId, "Invalid media response ($contentType)", cleanPartial = true)
                return
            }

            // Only a 206 honours the range. A 200 sends the whole file, so the offset drops to
            // zero and the file is rewritten from its start.
            val isPartial = response.code == 206
            val bytesDownloadedOffset = if (isPartial) downloadedBytes else 0L
            if (!isPartial) {
                downloadedBytes = 0L
            }

            val body = response.body
            if (body == null) {
                RustBoxDownloadManager.markDownloadFailed(downloadId, "Empty response body", cleanPartial = false)
                return
            }

            val contentLengthRemaining = body.contentLength()
            // With 40 MB on disk and a 206 reporting 60 MB remaining, the total is 100 MB. A 200
            // uses its length as it is, and an unknown length (-1) falls back to the stored total
            // or to 0.
            val totalBytes = if (isPartial && contentLengthRemaining > 0) {
                contentLengthRemaining + bytesDownloadedOffset
            } else if (contentLengthRemaining > 0) {
                contentLengthRemaining
            } else {
                item.totalBytes.takeIf { it > 0 } ?: 0L
            }

            // An unknown total assumes 50,000,000 bytes are still needed. The 25 MiB buffer is
            // added on top, so 60,000,000 remaining needs 86,214,400 bytes free.
            val bytesNeeded = if (totalBytes > bytesDownloadedOffset) totalBytes - bytesDownloadedOffset else 50_000_000L
            val requiredSpace = bytesNeeded + (25 * 1024 * 1024) // 25MB safety buffer
            
            if (RustBoxDownloadManager.getAvailableStorageBytes() < requiredSpace) {
                RustBoxDownloadManager.markDownloadFailed(downloadId, "Insufficient storage space on device", cleanPartial = false)
                return
            }

            RustBoxRepository.updateDownloadById(downloadId) {
                it.copy(
                    totalBytes = totalBytes,
                    downloadedBytes = bytesDownloadedOffset,
                    status = DownloadStatus.DOWNLOADING,
                    speed = "Downloading..."
                )
            }
            RustBoxDownloadManager.persistDownloads()

            // A ranged reply seeks past the kept bytes. Otherwise the file is truncated, so stale
            // bytes beyond the new end cannot survive.
            RandomAccessFile(partFile, "rw").use { randomAccessFile ->
                if (isPartial && bytesDownloadedOffset > 0) {
                    randomAccessFile.seek(bytesDownloadedOffset)
                } else {
                    randomAccessFile.setLength(0)
                    randomAccessFile.seek(0)
                }

                val buffer = ByteArray(65536)
                var read: Int
                val inputStream = body.byteStream()
                var totalWritten = bytesDownloadedOffset
                var lastEmitTime = SystemClock.elapsedRealtime()
                var lastSerializationTime = lastEmitTime
                var lastSpeedWritten = totalWritten

                // Cancellation ends the loop through isActive. The check after the file closes
                // then returns before verification, leaving the part file for a resume.
                while (isActive) {
                    read = inputStream.read(buffer)
                    if (read == -1) break

                    randomAccessFile.write(buffer, 0, read)
                    totalWritten += read

                    val now = SystemClock.elapsedRealtime()
                    // The UI is updated at most every 300 ms, with speed taken as bytes since the
                    // last update over elapsed time. For example, 614,400 bytes in 300 ms is
                    // 2,048,000 B/s and shows as "2.0 MB/s". Speeds below 1 MiB/s show in KB/s,
                    // never under 1.
                    if (now - lastEmitTime >= 300L) {
                        val elapsed = (now - lastEmitTime).coerceAtLeast(1L)
                        val bytesIn = (totalWritten - lastSpeedWritten).toDouble()
                        val speedBps = (bytesIn * 1000.0 / elapsed)
                        val speedStr = when {
                            speedBps >= 1024.0 * 1024.0 -> String.format("%.1f MB/s", speedBps / (1024.0 * 1024.0))
                            else -> String.format("%.0f KB/s", (speedBps / 1024.0).coerceAtLeast(1.0))
                        }

                        RustBoxRepository.updateDownloadById(downloadId) {
                            it.copy(
                                totalBytes = if (totalBytes > 0) totalBytes else totalWritten,
                                downloadedBytes = totalWritten,
                                speed = speedStr,
                                status = DownloadStatus.DOWNLOADING
                            )
                        }

                        lastSpeedWritten = totalWritten
                        // Writing to disk is heavier than a UI update, so the list is persisted at
                        // most every 2.5 s.
                        if (now - lastSerializationTime >= 2500L) {
                            RustBoxDownloadManager.persistDownloads()
                            lastSerializationTime = now
                        }
                        lastEmitTime = now
                    }
                }
            }

            if (!isActive) return

            // Step 3: Verification
            RustBoxRepository.updateDownloadById(downloadId) {
                it.copy(status = DownloadStatus.VERIFYING, speed = "Verifying...")
            }
            
            // Re-read so that the final file name uses the title and quality stored after
            // resolving.
            val finalItem = RustBoxRepository.downloads.value.find { it.id == downloadId } ?: item
            // The expected size passed in is the total computed from the response, which may be 0
            // when unknown.
            val verifyErr = RustBoxDownloadManager.verifyDownloadedMediaFile(partFile, totalBytes)
            if (verifyErr != null) {
                RustBoxDownloadManager.markDownloadFailed(downloadId, verifyErr, cleanPartial = true)
                return
            }

            // Step 4: Rename the part file to its final name
            var finalFile = RustBoxDownloadManager.getFinalFile(finalItem)
            if (finalFile.exists()) finalFile.delete()
            
            // When the rename fails, the completed entry points at the part file instead, so the
            // data is still reachable.
            if (!partFile.renameTo(finalFile)) {
                // Keep the part file when it cannot be renamed
                finalFile = partFile
            }

            // The size is taken from the file on disk and replaces the server-reported total.
            val finalSize = finalFile.length()
            val fileUri = Uri.fromFile(finalFile).toString()

            RustBoxRepository.updateDownloadById(downloadId) {
                it.copy(
                    totalBytes = finalSize,
                    downloadedBytes = finalSize,
                    speed = "Complete",
                    isCompleted = true,
                    status = DownloadStatus.COMPLETED,
                    localUri = fileUri,
                    errorMessage = null
                )
            }
            RustBoxDownloadManager.persistDownloads()
            RustBoxDownloadManager.showToast(RustBoxDownloadManager.appContext, "Download complete: ${finalItem.title}")
            // The notification and the entitlement record happen only when appContext is set; the
            // toast call receives the context even when it is null.
            RustBoxDownloadManager.appContext?.let { ctx ->
                RustBoxNotificationManager.showDownloadCompletionNotification(ctx, finalItem.title, downloadId)
                recordLock.withLock { RustBoxEntitlementManager.recordDownloadSuccess(ctx, finalItem.mediaId, finalItem.title, finalItem.quality) }
            }
            Log.i("RustBoxDownload", "DOWNLOAD_COMPLETED_VERIFIED: id=$downloadId size=$finalSize uri=$fileUri")
        }
    } catch (e: CancellationException) {
        // Caught before Exception so that a pause or cancel only logs; whoever cancelled the job
        // owns the status.
        Log.i("RustBoxDownload", "Download job cancelled/paused for $downloadId")
    } catch (e: Exception) {
        val currentItem = RustBoxRepository.downloads.value.find { it.id == downloadId }
        // Errors that arrive after the user paused or cancelled are dropped, so the status the
        // user set stays.
        if (currentItem?.status == DownloadStatus.PAUSED || currentItem?.status == DownloadStatus.CANCELLED) {
            return
        }
        Log.e("RustBoxDownload", "DOWNLOAD_EXCEPTION: id=$downloadId error=${e.message}", e)
        
        val errMsg = when {
            // Loss of network is checked first, so it takes priority over the exception type.
            !RustBoxDownloadManager.isNetworkAvailable() -> "Network lost — tap Resume when back online"
            e is UnknownHostException -> "Network / DNS host unreachable — check connection"
            e is SocketTimeoutException -> "Connection timed out — tap Resume to continue"
            e is SSLException -> "Secure connection error — tap Resume to retry"
            e.message?.contains("ENOSPC", ignoreCase = true) == true -> "Insufficient storage space on device"
            else -> "Connection interrupted — tap Resume to continue"
        }
        
        val partFile = RustBoxDownloadManager.getPartFile(downloadId)
        // The part file's length is what a resume will use; the stored count applies only when no
        // part file exists.
        val downloadedSize = if (partFile.exists()) partFile.length() else (currentItem?.downloadedBytes ?: 0L)
        
        RustBoxRepository.updateDownloadById(downloadId) {
            it.copy(
                status = DownloadStatus.FAILED,
                speed = "Interrupted",
                errorMessage = errMsg,
                downloadedBytes = downloadedSize
            )
        }
        RustBoxDownloadManager.persistDownloads()
        RustBoxDownloadManager.appContext?.let { ctx ->
            RustBoxNotificationManager.showDownloadFailureNotification(
                ctx, currentItem?.title ?: "Download", downloadId, errMsg
            )
        }
    } finally {
        // Runs on every exit from the try, including the early returns and after the nested
        // refresh call has finished.
        RustBoxDownloadManager.activeCalls.remove(downloadId)
        RustBoxDownloadManager.activeJobs.remove(downloadId)
    }
}
