/*
 * Stand-in for androidx.media3.datasource.okhttp.OkHttpDataSource: keeps the client, user agent,
 * request headers and listener it is configured with; the player stand-in never reads from it.
 */
package androidx.media3.datasource.okhttp

import androidx.media3.datasource.DataSource
import androidx.media3.datasource.HttpDataSource
import androidx.media3.datasource.TransferListener
import okhttp3.Call

class OkHttpDataSource private constructor(
    val callFactory: Call.Factory,
    val userAgent: String?,
    val defaultRequestProperties: Map<String, String>
) : HttpDataSource {
    class Factory(private val callFactory: Call.Factory) : DataSource.Factory {
        private var userAgent: String? = null
        private var defaultRequestProperties: Map<String, String> = emptyMap()
        private var transferListener: TransferListener? = null

        fun setUserAgent(userAgent: String?) = apply { this.userAgent = userAgent }
        fun setDefaultRequestProperties(properties: Map<String, String>) = apply { defaultRequestProperties = properties.toMap() }
        fun setTransferListener(listener: TransferListener?) = apply { transferListener = listener }
        /**
         * The transfer listener is dropped here, while Media3 adds it to each source it creates.
         */
        override fun createDataSource() = OkHttpDataSource(callFactory, userAgent, defaultRequestProperties)
    }
}
