/*
 * Stand-in for androidx.media3.datasource.cache: SimpleCache, its spans, evictor, key factory,
 * CacheDataSource, CacheDataSink and CacheWriter. The cache keeps its spans per key; since the
 * player stand-in fetches nothing, nothing is ever written into it, and a CacheWriter caches no
 * bytes.
 */
package androidx.media3.datasource.cache

import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import java.io.File
import java.util.NavigableSet
import java.util.TreeSet

class CacheSpan(val key: String, val position: Long, val length: Long, val file: File?) : Comparable<CacheSpan> {
    override fun compareTo(other: CacheSpan) = position.compareTo(other.position)
}

/**
 * Only holds the limit: nothing here evicts spans once cacheSpace passes maxBytes, as Media3's
 * evictor does.
 */
class LeastRecentlyUsedCacheEvictor(val maxBytes: Long)

fun interface CacheKeyFactory {
    fun buildCacheKey(dataSpec: DataSpec): String
}

class SimpleCache(val cacheDir: File, val evictor: LeastRecentlyUsedCacheEvictor, val databaseProvider: StandaloneDatabaseProvider) {
    private val spans = mutableMapOf<String, TreeSet<CacheSpan>>()

    val cacheSpace: Long
        @Synchronized get() = spans.values.sumOf { set -> set.sumOf { it.length } }

    @Synchronized
    fun getCachedSpans(key: String): NavigableSet<CacheSpan> = TreeSet(spans[key].orEmpty())

    /** Contiguous cached bytes from position, at most length. */
    @Synchronized
    fun getCachedBytes(key: String, position: Long, length: Long): Long {
        var end = position
        for (span in spans[key].orEmpty()) {
            if (span.position > end) break
            end = maxOf(end, span.position + span.length)
        }
        // Where position is not cached, Media3 returns minus the hole length and takes a length of
        // -1 as unbounded, while here a gap gives 0 and -1 makes coerceIn throw.
        return (end - position).coerceIn(0L, length)
    }

    fun isCached(key: String, position: Long, length: Long) = getCachedBytes(key, position, length) >= length

    @Synchronized
    fun removeResource(key: String) {
        spans.remove(key)?.forEach { it.file?.delete() }
    }
}

class CacheDataSink(val cache: SimpleCache, val fragmentSize: Long) {
    class Factory {
        private var cache: SimpleCache? = null
        private var fragmentSize = 0L
        fun setCache(cache: SimpleCache) = apply { this.cache = cache }
        fun setFragmentSize(fragmentSize: Long) = apply { this.fragmentSize = fragmentSize }
    }
}

class CacheDataSource(
    val cache: SimpleCache,
    val upstreamDataSource: DataSource,
    val cacheReadDataSource: DataSource,
    val cacheWriteDataSink: CacheDataSink?,
    val flags: Int,
    val eventListener: EventListener?,
    val cacheKeyFactory: CacheKeyFactory? = null
) : DataSource {
    interface EventListener {
        fun onCachedBytesRead(cacheSizeBytes: Long, cachedBytesRead: Long)
        fun onCacheIgnored(reason: Int)
    }

    class Factory : DataSource.Factory {
        private var cache: SimpleCache? = null
        private var cacheKeyFactory: CacheKeyFactory? = null
        private var cacheReadDataSourceFactory: DataSource.Factory? = null
        private var cacheWriteDataSinkFactory: CacheDataSink.Factory? = null
        private var upstreamDataSourceFactory: DataSource.Factory? = null
        private var eventListener: EventListener? = null
        private var flags = 0

        fun setCache(cache: SimpleCache) = apply { this.cache = cache }
        fun setCacheKeyFactory(factory: CacheKeyFactory) = apply { cacheKeyFactory = factory }
        fun setCacheReadDataSourceFactory(factory: DataSource.Factory) = apply { cacheReadDataSourceFactory = factory }
        fun setCacheWriteDataSinkFactory(factory: CacheDataSink.Factory?) = apply { cacheWriteDataSinkFactory = factory }
        fun setUpstreamDataSourceFactory(factory: DataSource.Factory?) = apply { upstreamDataSourceFactory = factory }
        fun setEventListener(listener: EventListener?) = apply { eventListener = listener }
        fun setFlags(flags: Int) = apply { this.flags = flags }

        /**
         * Drops the key factory and sink factory that were set, and throws without an upstream
         * factory, where Media3 uses a placeholder source.
         */
        override fun createDataSource(): DataSource = CacheDataSource(
            checkNotNull(cache),
            checkNotNull(upstreamDataSourceFactory).createDataSource(),
            (cacheReadDataSourceFactory ?: DataSource.Factory { androidx.media3.datasource.FileDataSource() }).createDataSource(),
            null,
            flags,
            eventListener
        )
    }

    companion object {
        const val FLAG_IGNORE_CACHE_ON_ERROR = 1 shl 1
    }
}

class CacheWriter(
    val dataSource: CacheDataSource,
    val dataSpec: DataSpec,
    val temporaryBuffer: ByteArray?,
    val progressListener: ProgressListener?
) {
    fun interface ProgressListener {
        fun onProgress(requestLength: Long, bytesCached: Long, newBytesCached: Long)
    }

    @Volatile private var cancelled = false

    /** Reads nothing: the stand-in fetches no bytes, so only the already cached count is reported. */
    fun cache() {
        // Returns silently once cancelled, whereas Media3's cache() throws InterruptedIOException.
        if (cancelled) return
        val key = dataSource.cacheKeyFactory?.buildCacheKey(dataSpec) ?: dataSpec.key ?: dataSpec.uri.toString()
        val cached = dataSource.cache.getCachedBytes(key, dataSpec.position, dataSpec.length)
        progressListener?.onProgress(dataSpec.length, cached, 0L)
    }

    fun cancel() { cancelled = true }
}
