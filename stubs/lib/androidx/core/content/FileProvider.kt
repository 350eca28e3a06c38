/*
 * Stand-in for androidx.core.content.FileProvider: shares a file of the app's cache folder as
 * content://<authority>/<name>/<path>, the name and folder taken from the <cache-path> entries of the
 * provider's android.support.FILE_PROVIDER_PATHS meta-data, and opens such a URI for reading.
 */
package androidx.core.content

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import java.io.File
import org.xmlpull.v1.XmlPullParser

open class FileProvider : ContentProvider() {
    override fun onCreate(): Boolean = true

    /**
     * The mode is ignored and the file always opens read-only, unlike the androidx FileProvider,
     * which opens it in the mode asked for.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val file = fileForUri(context!!, uri) ?: throw java.io.FileNotFoundException(uri.toString())
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
    }

    /**
     * Always this type, whereas the androidx FileProvider guesses the type from the file's
     * extension.
     */
    override fun getType(uri: Uri): String = "application/octet-stream"
    /**
     * The androidx FileProvider answers query with the file's name and size, deletes the file on
     * delete and throws on insert and update, while here each does nothing.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0

    companion object {
        @JvmStatic
        fun getUriForFile(context: Context, authority: String, file: File): Uri {
            val path = file.canonicalPath
            val (name, root) = roots(context, authority).entries
                .firstOrNull { path.startsWith(it.value.canonicalPath + File.separator) }
                ?.toPair() ?: throw IllegalArgumentException("$file is in no shared folder of $authority")
            val relative = path.removePrefix(root.canonicalPath + File.separator)
            return Uri.Builder().scheme("content").authority(authority).appendPath(name)
                .appendEncodedPath(relative.split(File.separator).joinToString("/") { Uri.encode(it) }).build()
        }

        private fun fileForUri(context: Context, uri: Uri): File? {
            val segments = uri.pathSegments
            val root = roots(context, uri.authority ?: return null)[segments.firstOrNull()] ?: return null
            val file = File(root, segments.drop(1).joinToString(File.separator)).canonicalFile
            return file.takeIf { it.path.startsWith(root.canonicalPath + File.separator) }
        }

        private fun roots(context: Context, authority: String): Map<String, File> {
            val info = context.packageManager.resolveContentProvider(authority, PackageManager.GET_META_DATA)
                ?: throw IllegalArgumentException("No provider for $authority")
            val parser = info.loadXmlMetaData(context.packageManager, "android.support.FILE_PROVIDER_PATHS")
                ?: throw IllegalArgumentException("No android.support.FILE_PROVIDER_PATHS for $authority")
            val roots = mutableMapOf<String, File>()
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType != XmlPullParser.START_TAG || parser.name != "cache-path") continue
                roots[parser.getAttributeValue(null, "name")] = File(context.cacheDir, parser.getAttributeValue(null, "path") ?: "")
            }
            return roots
        }
    }
}
