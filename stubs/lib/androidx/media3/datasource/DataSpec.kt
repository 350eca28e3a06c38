/*
 * Stand-in for androidx.media3.datasource.DataSpec: which bytes of which URI to read.
 */
package androidx.media3.datasource

import android.net.Uri

class DataSpec(val uri: Uri, val position: Long, val length: Long, val key: String? = null)
