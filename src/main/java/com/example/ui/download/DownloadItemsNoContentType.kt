/*
 * A content-type function that ignores its item and always returns null.
 */
package com.example.ui.download

object DownloadItemsNoContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
