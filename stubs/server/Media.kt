// Stands in for the media and image hosts: video files (a few hundred KB per quality, made from
// the title id, an MP4 header and Range support for resumed downloads), live channel playlists
// and segments, and poster, backdrop and profile images (a plain coloured picture per file name).
package stubs.server

import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.concurrent.ConcurrentHashMap
import javax.imageio.ImageIO
import kotlin.random.Random

internal object Media {
    private val videos = ConcurrentHashMap<String, ByteArray>()

    fun videoSize(quality: Int) = when {
        quality >= 1080 -> 640_000
        quality >= 720 -> 420_000
        quality >= 480 -> 260_000
        else -> 160_000
    }

    fun handle(req: Req): Res? {
        if (req.method != "GET" && req.method != "HEAD") return null
        val seg = req.path.split('/').drop(1)
        return when {
            seg.size == 4 && seg[0] == "media" -> {
                val t = ReplacementServers.catalog.title(seg[1]) ?: return Res.error(404, "NOT_FOUND", "No such video")
                val se = seg[2].substringBefore('x').toIntOrNull() ?: return null
                val ep = seg[2].substringAfter('x').toIntOrNull() ?: return null
                val q = seg[3].substringBefore('p').toIntOrNull() ?: return null
                video(req, t, se, ep, q)
            }
            seg.size == 3 && seg[0] == "live" -> live(req, seg[1], seg[2])
            else -> null
        }
    }

    /** The video of one title, episode and quality, whole or the range asked for. */
    fun video(req: Req, t: Title, se: Int, ep: Int, quality: Int): Res {
        val bytes = videos.getOrPut("${t.id}/$se/$ep/$quality") { mp4("${t.id}/$se/$ep/$quality", videoSize(quality)) }
        return ranged(req, bytes, "video/mp4")
    }

    private fun mp4(seed: String, size: Int): ByteArray {
        val out = ByteArray(size)
        Random(seed.hashCode()).nextBytes(out)
        fun putInt(at: Int, v: Int) { for (i in 0..3) out[at + i] = (v ushr (24 - 8 * i)).toByte() }
        fun putText(at: Int, s: String) = s.toByteArray().copyInto(out, at)
        putInt(0, 24); putText(4, "ftypisom"); putInt(12, 512); putText(16, "isommp41")
        putInt(24, size - 24); putText(28, "mdat")
        return out
    }

    private fun ranged(req: Req, bytes: ByteArray, type: String): Res {
        val range = req.header("Range")?.let { Regex("bytes=(\\d*)-(\\d*)").find(it) }
            ?: return Res(200, bytes, type).header("Accept-Ranges", "bytes")
        val (a, b) = range.destructured
        val start = if (a.isEmpty()) maxOf(0, bytes.size - (b.toIntOrNull() ?: 0)) else a.toLong().coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
        val end = if (a.isEmpty() || b.isEmpty()) bytes.size - 1 else minOf(b.toInt(), bytes.size - 1)
        if (start >= bytes.size || end < start) {
            return Res(416, ByteArray(0), type).header("Content-Range", "bytes */${bytes.size}")
        }
        return Res(206, bytes.copyOfRange(start, end + 1), type)
            .header("Accept-Ranges", "bytes").header("Content-Range", "bytes $start-$end/${bytes.size}")
    }

    // A live window of three 6-second segments that moves on with the clock.
    private fun live(req: Req, channelId: String, file: String): Res {
        val known = ReplacementServers.catalog.root.getJSONArray("channels").objects().any { it.getString("id") == channelId }
        if (!known) return Res.error(404, "NOT_FOUND", "No such channel")
        if (file == "index.m3u8") {
            val first = (System.currentTimeMillis() - ReplacementServers.startedAtMs) / 6000
            val body = buildString {
                append("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:6\n#EXT-X-MEDIA-SEQUENCE:$first\n")
                for (n in first until first + 3) append("#EXTINF:6.0,\n$n.ts\n")
            }
            return Res.text(body, "application/vnd.apple.mpegurl")
        }
        val n = file.substringBefore(".ts").toLongOrNull() ?: return Res.error(404, "NOT_FOUND", "No such segment")
        val packets = ByteArray(188 * 320)
        Random("$channelId/$n".hashCode()).nextBytes(packets)
        for (i in packets.indices step 188) packets[i] = 0x47
        return Res(200, packets, "video/mp2t")
    }

    /** A picture for any image path: its colours from the file name, its width from the size (w500). */
    fun image(req: Req): Res {
        val seg = req.path.split('/').drop(1)
        // Any file name under /t/p/<size>/ gets a generated picture here, whereas the real image
        // host answers only for files it actually stores.
        if (seg.size != 4 || seg[0] != "t" || seg[1] != "p") return Res.error(404, "NOT_FOUND", "No such image")
        // A size of "original" falls back to a width of 500 here, whereas the real image host
        // serves the stored file at its full size for "original".
        val width = seg[2].removePrefix("w").toIntOrNull()?.coerceIn(45, 1280) ?: 500
        val name = seg[3]
        val height = when {
            name.contains("-b.") -> width * 9 / 16
            name.contains("-logo.") -> width * 2 / 5
            else -> width * 3 / 2
        }
        val hash = name.hashCode()
        val img = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        val g = img.createGraphics()
        g.color = Color.getHSBColor((hash and 0xff) / 255f, 0.55f, 0.45f)
        g.fillRect(0, 0, width, height)
        g.color = Color.getHSBColor(((hash ushr 8) and 0xff) / 255f, 0.6f, 0.85f)
        g.fillRect(0, height * 2 / 3, width, height / 3)
        g.dispose()
        val out = ByteArrayOutputStream()
        ImageIO.write(img, "png", out)
        // The answer is always a PNG with a one-day cache header, even for a name ending in .jpg,
        // whereas the real host sends each file in its stored format.
        return Res(200, out.toByteArray(), "image/png").header("Cache-Control", "max-age=86400")
    }
}
