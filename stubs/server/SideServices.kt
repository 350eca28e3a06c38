// Stands in for the outside lookups the app calls: the title-suggestion service (IMDb-style ids),
// the subtitle index and its files, and the AI service (a plain stand-in, no model: it answers
// from the catalog, and for an image describes its size and colour, or only its byte size when no
// decoder reads it, and suggests titles).
package stubs.server

import java.io.ByteArrayInputStream
import java.util.Base64
import javax.imageio.ImageIO
import org.json.JSONArray
import org.json.JSONObject

internal object SideServices {
    private val catalog get() = ReplacementServers.catalog
    private val threeLetter = mapOf("en" to "eng", "hi" to "hin", "ur" to "urd", "ja" to "jpn", "ko" to "kor",
        "tr" to "tur", "zh" to "chi", "te" to "tel", "ta" to "tam", "pa" to "pan")

    // ── Title suggestions: /suggestion/<letter>/<query>.json ──

    fun titleSuggestions(req: Req): Res {
        val seg = req.path.split('/').drop(1)
        if (seg.size != 3 || seg[0] != "suggestion" || !seg[2].endsWith(".json")) return Res.error(404, "NOT_FOUND", "No such lookup")
        val q = Catalog.norm(seg[2].removeSuffix(".json").replace('_', ' '))
        val titles = catalog.titles.filter { it.dubOf == null && Catalog.norm(it.name).startsWith(q) }.sortedByDescending { it.popularity }
        val people = catalog.people.filter { p -> Catalog.norm(p.name).split(' ').any { it.startsWith(q) } }
        val d = titles.map { t ->
            JSONObject().put("id", t.imdbId).put("l", t.name).put("y", t.year)
                .put("q", if (t.isSeries) "TV series" else "feature").put("qid", if (t.isSeries) "tvSeries" else "movie")
                .put("s", t.cast.mapNotNull { catalog.person(it.first)?.name }.joinToString(", "))
                .put("i", JSONObject().put("imageUrl", Catalog.IMAGE_BASE + "w500" + t.posterPath).put("width", 500).put("height", 750))
        } + people.map { p ->
            JSONObject().put("id", "nm" + p.tmdbId).put("l", p.name)
                .put("s", (if (p.department == "Directing") "Director, " else "Actor, ") + (catalog.filmography(p).firstOrNull()?.name ?: ""))
        }
        return Res.ok(JSONObject().put("d", JSONArray(d.take(8))).put("q", q).put("v", 1))
    }

    // ── Subtitle index: /subtitles/movie/<imdb>.json, /subtitles/series/<imdb>:<s>:<e>.json, /file/... ──

    fun openSubtitles(req: Req): Res {
        val seg = req.path.split('/').drop(1)
        if (seg.size == 3 && seg[0] == "subtitles" && seg[2].endsWith(".json")) {
            val parts = seg[2].removeSuffix(".json").split(':')
            val t = catalog.titles.firstOrNull { it.imdbId == parts[0] }
            val se = parts.getOrNull(1)?.toIntOrNull() ?: 0
            val ep = parts.getOrNull(2)?.toIntOrNull() ?: 0
            val exists = t != null && (if (seg[1] == "series") t.isSeries && se in 1..t.seasons.size && ep in 1..t.seasons[se - 1] else !t.isSeries)
            val subs = if (!exists) emptyList() else CatalogApi.subtitleLangs(t!!).mapIndexed { i, lang ->
                JSONObject().put("id", "${900000 + t.tmdbId * 10 + i}").put("lang", threeLetter[lang] ?: lang)
                    .put("url", "https://${req.host}/file/${t.imdbId}/$lang/$se/$ep.srt").put("SubEncoding", "UTF-8")
            }
            return Res.ok(JSONObject().put("subtitles", JSONArray(subs)).put("cacheMaxAge", 14400))
        }
        if (seg.size == 5 && seg[0] == "file" && seg[4].endsWith(".srt")) {
            val t = catalog.titles.firstOrNull { it.imdbId == seg[1] } ?: return Res.error(404, "NOT_FOUND", "No such file")
            if (seg[2] !in CatalogApi.subtitleLangs(t)) return Res.error(404, "NOT_FOUND", "No such file")
            val cues = CatalogApi.cues(t, seg[2], seg[3].toIntOrNull() ?: 0, seg[4].removeSuffix(".srt").toIntOrNull() ?: 0)
            val srt = cues.mapIndexed { i, (start, end, text) -> "${i + 1}\n${srtStamp(start)} --> ${srtStamp(end)}\n$text\n" }.joinToString("\n")
            return Res.text(srt, "application/x-subrip; charset=utf-8")
        }
        return Res.error(404, "NOT_FOUND", "No such resource")
    }

    private fun srtStamp(sec: Double): String {
        val ms = (sec * 1000).toLong()
        return "%02d:%02d:%02d,%03d".format(ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000)
    }

    // ── AI service: /v1beta/models/<model>:generateContent?key=... ──

    private fun geminiError(status: Int, reason: String, message: String) = Res.json(status, JSONObject().put("error",
        JSONObject().put("code", status).put("message", message).put("status", reason)))

    fun gemini(req: Req): Res {
        // Any non-blank key is accepted here, whereas the real service rejects a key it does not
        // recognise.
        if (req.query["key"].isNullOrBlank() && req.header("x-goog-api-key").isNullOrBlank()) {
            return geminiError(400, "INVALID_ARGUMENT", "API key not valid. Please pass a valid API key.")
        }
        val model = req.path.substringAfter("/models/", "").substringBefore(':')
        // Only generateContent is answered, so streamGenerateContent and countTokens, which the
        // real API offers, get a 404 here.
        if (req.method != "POST" || !req.path.endsWith(":generateContent") || model.isBlank()) {
            return geminiError(404, "NOT_FOUND", "Method not found: ${req.method} ${req.path}")
        }
        val parts = req.json().optJSONArray("contents")?.objects()?.flatMap { it.optJSONArray("parts")?.objects() ?: emptyList() } ?: emptyList()
        val text = parts.mapNotNull { it.optString("text").takeIf { t -> t.isNotBlank() } }.joinToString("\n")
        val image = parts.firstNotNullOfOrNull { it.optJSONObject("inline_data") ?: it.optJSONObject("inlineData") }
        if (text.isBlank() && image == null) return geminiError(400, "INVALID_ARGUMENT", "* GenerateContentRequest.contents: contents is not specified")
        // No model runs here: the reply is built from the catalog using only the last non-blank
        // text line, or the first image alone when one is sent, and every field of the request
        // other than contents (generation config, system instruction, tools) is ignored.
        val answer = if (image != null) describeImage(image.optString("data")) else answerQuestion(text.lines().last { it.isNotBlank() })
        // The token counts here are counts of whitespace-separated words plus a flat amount for an
        // image, not what the real service's tokenizer would report.
        val promptTokens = text.split(Regex("\\s+")).size + if (image != null) 258 else 0
        val answerTokens = answer.split(Regex("\\s+")).size
        return Res.ok(JSONObject()
            .put("candidates", JSONArray().put(JSONObject()
                .put("content", JSONObject().put("role", "model").put("parts", JSONArray().put(JSONObject().put("text", answer))))
                .put("finishReason", "STOP").put("index", 0)))
            .put("usageMetadata", JSONObject().put("promptTokenCount", promptTokens).put("candidatesTokenCount", answerTokens)
                .put("totalTokenCount", promptTokens + answerTokens))
            .put("modelVersion", model))
    }

    private val stopWords = setOf("the", "and", "for", "with", "what", "which", "about", "show", "shows", "movie", "movies",
        "film", "films", "like", "some", "recommend", "suggest", "good", "best", "watch", "want", "please", "tell", "me", "any")

    /** Titles whose words, people, genres or categories match the question (the prompt's last line), best first. */
    fun answerQuestion(question: String): String {
        val words = Catalog.norm(question).split(' ').filter { it.length > 2 && it !in stopWords }
        val scored = catalog.titles.filter { it.dubOf == null }
            .map { t -> t to (catalog.score(t, question) + words.sumOf { catalog.score(t, it) + origin(t, it) }) }
            .filter { it.second > 0 }.sortedByDescending { it.second }.map { it.first }.take(5)
        if (scored.isEmpty()) {
            return "Nothing in the catalog matches \"${question.trim()}\". Highly rated picks instead:\n" + topRated().joinToString("\n") { line(it) }
        }
        return "From the catalog, for \"${question.trim()}\":\n" + scored.joinToString("\n") { line(it) }
    }

    // A word naming the title's language or country ("korean", "india") counts like a genre.
    private fun origin(t: Title, word: String): Int {
        val names = listOf(catalog.languages.optString(t.lang), catalog.countryName(t.country)).map { Catalog.norm(it) }
        return if (word.length > 3 && names.any { n -> n.split(' ').any { it.take(5) == word.take(5) } }) 20 else 0
    }

    private fun topRated() = catalog.titles.filter { it.dubOf == null }.sortedByDescending { it.rating }.take(3)

    private fun line(t: Title) = "• ${t.name} (${t.year}) – ${t.genres.joinToString("/")}, rated ${t.rating}. ${t.plot.substringBefore('.')}."

    /**
     * Size and average colour of the picture, and titles whose genres suit that colour; for bytes no
     * decoder reads, their size and highly rated titles.
     */
    fun describeImage(base64: String): String {
        val bytes = try { Base64.getMimeDecoder().decode(base64) } catch (_: Exception) { ByteArray(0) }
        val img = try { ImageIO.read(ByteArrayInputStream(bytes)) } catch (_: Exception) { null }
            ?: return "The image is ${bytes.size} bytes that no decoder here reads, so its colours are unknown.\n" +
                "Highly rated picks:\n" + topRated().joinToString("\n") { line(it) }
        var r = 0L; var g = 0L; var b = 0L
        val stepX = maxOf(1, img.width / 64)
        val stepY = maxOf(1, img.height / 64)
        var n = 0
        for (y in 0 until img.height step stepY) for (x in 0 until img.width step stepX) {
            val rgb = img.getRGB(x, y)
            r += (rgb shr 16) and 0xff; g += (rgb shr 8) and 0xff; b += rgb and 0xff; n++
        }
        val (ar, ag, ab) = Triple((r / n).toInt(), (g / n).toInt(), (b / n).toInt())
        val hsb = java.awt.Color.RGBtoHSB(ar, ag, ab, null)
        val (colour, genres) = when {
            hsb[2] < 0.25f -> "very dark" to listOf("Horror", "Thriller", "Crime")
            hsb[1] < 0.15f -> (if (hsb[2] > 0.8f) "bright grey-white" else "grey") to listOf("Drama", "Documentary", "History")
            hsb[0] < 0.08f || hsb[0] > 0.92f -> "red" to listOf("Action", "War", "Romance")
            hsb[0] < 0.18f -> "orange-yellow" to listOf("Comedy", "Family", "Western")
            hsb[0] < 0.45f -> "green" to listOf("Adventure", "Fantasy", "Kids")
            hsb[0] < 0.72f -> "blue" to listOf("Sci-Fi", "Mystery", "Thriller")
            else -> "purple" to listOf("Fantasy", "Animation", "Music")
        }
        val picks = catalog.titles.filter { it.dubOf == null }
            .map { t -> t to t.genres.count { it in genres } }.filter { it.second > 0 }
            .sortedWith(compareByDescending<Pair<Title, Int>> { it.second }.thenByDescending { it.first.rating }).take(3).map { it.first }
        return "The image is ${img.width}×${img.height} pixels; its average colour is #%02X%02X%02X (%s), a ${genres.joinToString("/").lowercase()} mood.\n"
            .format(ar, ag, ab, colour) + "Titles in that mood:\n" + picks.joinToString("\n") { line(it) }
    }
}
