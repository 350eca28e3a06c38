/*
 * Stand-in for androidx.media3.exoplayer.source LoadEventInfo and MediaLoadData: what one load of
 * the item was.
 */
package androidx.media3.exoplayer.source

import androidx.media3.datasource.DataSpec

class LoadEventInfo(val dataSpec: DataSpec)

class MediaLoadData(val dataType: Int)
