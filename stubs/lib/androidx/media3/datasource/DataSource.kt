/*
 * Stand-in for androidx.media3.datasource DataSource, TransferListener, FileDataSource and
 * HttpDataSource. Nothing is read here: the player stand-in never opens a source, so these only
 * carry what the app builds and configures.
 */
package androidx.media3.datasource

import java.io.IOException

interface DataSource {
    fun interface Factory {
        fun createDataSource(): DataSource
    }

    val responseHeaders: Map<String, List<String>> get() = emptyMap()
}

interface TransferListener {
    fun onTransferInitializing(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean)
    fun onTransferStart(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean)
    fun onBytesTransferred(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean, bytesTransferred: Int)
    fun onTransferEnd(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean)
}

class FileDataSource : DataSource {
    class Factory : DataSource.Factory {
        private var listener: TransferListener? = null
        fun setListener(listener: TransferListener?) = apply { this.listener = listener }
        override fun createDataSource(): DataSource = FileDataSource()
    }
}

interface HttpDataSource : DataSource {
    class InvalidResponseCodeException(val responseCode: Int, message: String? = "Response code: $responseCode") : IOException(message)
}
