// Stands in for the app API's catalog side (home, titles, feeds, search, similar, dubs, streams,
// subtitles, live TV and cricket), every answer computed from the catalog and the request.
package stubs.server

import org.json.JSONArray
import org.json.JSONObject

internal object CatalogApi {
    private val catalog get() = ReplacementServers.catalog
    private val qualities = listOf(360, 480, 720, 1080)
    private const val FREE_MAX_QUALITY = 480

    fun handle(req: Req): Res? {
        val p = req.path.trimEnd('/')
        val seg = p.split('/').drop(1)
        if (req.method != "GET" && req.method != "HEAD") return null
        return when {
            p == "/health" -> Res.ok(JSONObject().put("status", "ok").put("uptime_ms", System.currentTimeMillis() - ReplacementServers.startedAtMs))
            p == "/api/home" || p == "/api/live/home" -> Res.ok(home(req))
            p == "/api/titles" -> titles(req)
            p == "/api/titles/semantic" -> actorTitles(req.query["actor"].orEmpty(), req, "results")
            p.startsWith("/api/actor/") -> actorTitles(seg.drop(2).joinToString("/"), req, "items")
            p == "/api/titles/view/hindi" || p == "/api/hindi" -> feed("hindi", req)
            p == "/api/titles/view/anime" || p == "/api/anime" -> feed("anime", req)
            seg.size == 3 && (seg[1] == "feed" && seg[2] != "for-you") -> feed(seg[2], req)
            seg.size == 4 && seg[1] == "categories" && seg[2] == "feed" -> feed(seg[3], req)
            seg.size == 5 && p.startsWith("/api/v1/feed/category/") -> feed(seg[4], req)
            p == "/api/feed/for-you" || p == "/api/v1/feed/for-you" -> forYou(req)
            p == "/api/search" || p == "/api/v1/search" -> search(req)
            p == "/api/search/autocomplete" -> autocomplete(req)
            p == "/api/search/trending-audience" || p == "/api/search/suggest" -> Res.ok(JSONArray(trendingQueries()))
            seg.size == 3 && (seg[1] == "title" || seg[1] == "titles") -> detail(seg[2], wrap = seg[1] == "titles")
            seg.size == 2 && seg[0] == "episodes" -> withTitle(seg[1]) { t -> Res.ok(JSONObject().put("id", t.id).put("seasons", catalog.seasonsJson(t))) }
            seg.size == 4 && seg[1] == "title" && seg[3] == "similar" -> similar(seg[2], req)
            seg.size == 3 && seg[1] == "similar" -> similar(seg[2], req)
            seg.size == 5 && p.startsWith("/api/v1/titles/") && seg[4] == "similar" -> similar(seg[3], req)
            seg.size == 4 && seg[1] == "title" && seg[3] == "dubs" -> dubs(seg[2])
            seg.size == 5 && p.startsWith("/api/moviebox/title/") && seg[4] == "stream" -> stream(seg[3], req)
            seg.size == 5 && p.startsWith("/api/moviebox/title/") && seg[4] == "play" -> playList(seg[3], req)
            p == "/api/moviebox/search/relay" -> searchRelay(req)
            seg.size == 3 && seg[1] == "download" -> download(seg[2], req)
            seg.size == 4 && seg[1] == "title" && seg[3] == "subtitles" -> subtitleTracks(seg[2], req)
            seg.size == 5 && p.startsWith("/api/subtitles/file/") -> subtitleFile(seg[3], seg[4].substringBefore('.'), req)
            p == "/api/subtitles" -> subtitleSearch(req)
            p == "/api/live/channels" -> Res.ok(JSONObject().put("channels", JSONArray(channels(req).map { channelJson(it, req) })))
            p == "/api/live/tv" -> liveTv(req)
            p == "/api/cricket/channels" -> Res.ok(JSONObject().put("channels", JSONArray(channelObjects().filter { it.getString("category") == "Cricket" }.map { channelJson(it, req) })))
            p == "/api/cricket/youtube/categories" -> Res.ok(JSONObject().put("categories", JSONArray(listOf("All") + videos().map { it.getString("category") }.distinct())))
            p == "/api/cricket/youtube/videos" -> cricketVideos(req)
            p == "/api/cricket/live-score" -> liveScore()
            else -> null
        }
    }

    private fun visible(req: Req) = catalog.titles.filter { it.dubOf == null && !(req.query["family_mode"] == "on" && it.adult) }

    private fun items(list: List<Title>, n: Int = 20) = JSONArray(list.take(n).map { catalog.appItem(it) })

    private fun home(req: Req): JSONObject {
        val all = visible(req).filter { "cooking" !in it.categories }
        fun cat(slug: String) = all.filter { it.inCategory(slug) }.sortedByDescending { it.popularity }
        val newest = all.sortedByDescending { it.date }
        return JSONObject()
            .put("spotlight", items(all.sortedByDescending { it.popularity }, 6))
            .put("trending", items(all.sortedByDescending { it.popularity }))
            .put("bollywood", items(cat("bollywood")))
            .put("punjabi", items(cat("punjabi")))
            .put("hollywood", items(cat("hollywood")))
            .put("south_indian", items(cat("south-indian")))
            .put("top_series", items(all.filter { it.isSeries && !it.isAnime }.sortedByDescending { it.rating }))
            .put("new_releases", items(newest))
            .put("cinema", items(cat("cinema")))
            .put("top_rated", items(all.filter { it.rating >= 7.8 }.sortedByDescending { it.rating }))
            .put("western_tv", items(cat("western-tv")))
            .put("indian_drama", items(cat("indian-drama")))
            .put("asian_drama", items(cat("asian")))
            .put("anime", items(cat("anime")))
            .put("turkish_drama", items(cat("turkish")))
            .put("recommended", items(all.sortedByDescending { it.rating * it.popularity }.drop(3)))
    }

    private fun slugTitles(slug: String, req: Req): List<Title> {
        val s = slug.trim().lowercase()
        val all = visible(req)
        val cooking = setOf("cooking", "food", "recipes", "culinary")
        return when (s) {
            in cooking -> all.filter { "cooking" in it.categories }
            "movies", "movie" -> all.filter { !it.isSeries && "cooking" !in it.categories }
            "series", "tv" -> all.filter { it.isSeries && !it.isAnime && "cooking" !in it.categories }
            "popular", "trending", "all", "latest_releases" -> all.filter { "cooking" !in it.categories }.sortedByDescending { it.popularity }
            else -> all.filter { it.inCategory(s) }
        }
    }

    private fun feed(slug: String, req: Req): Res {
        val list = catalog.sort(catalog.filter(slugTitles(slug, req), req), req.query["sort"])
        val page = catalog.page(list, req, 36)
        return Res.ok(page.put("category", slug).put("data", page.getJSONArray("items")))
    }

    private fun titles(req: Req): Res {
        val slug = req.filter("category") ?: req.filter("industry") ?: if (req.query["isKids"] == "true") "kids" else "all"
        val list = catalog.sort(catalog.filter(slugTitles(slug, req), req), req.query["sort"])
        val page = catalog.page(list, req, 30)
        return Res.ok(page.put("titles", page.getJSONArray("items")))
    }

    private fun actorTitles(name: String, req: Req, key: String): Res {
        val person = catalog.personNamed(name) ?: catalog.people.firstOrNull { Catalog.norm(it.name).contains(Catalog.norm(name)) && name.isNotBlank() }
            ?: return Res.error(404, "NOT_FOUND", "No person named $name")
        val list = catalog.filmography(person).filter { it.dubOf == null }.take(req.int("limit", 25))
        return Res.ok(JSONObject().put("name", person.name).put("id", person.id).put(key, items(list, list.size)).put("total", list.size))
    }

    private fun forYou(req: Req): Res {
        val userId = req.query["user_id"] ?: req.query["userId"] ?: ""
        val history = ReplacementServers.users.historyOf(userId)
        val watched = history.map { it.optString("mediaId") }.toSet()
        val weights = history.mapNotNull { catalog.title(it.optString("mediaId")) }.flatMap { it.genres }.groupingBy { it }.eachCount()
        val list = visible(req).filter { it.id !in watched && "cooking" !in it.categories }
            .sortedByDescending { t -> t.genres.sumOf { weights[it] ?: 0 } * 100 + t.popularity }
        val limit = req.int("limit", 24)
        return Res.ok(JSONObject().put("user_id", userId).put("personalized", weights.isNotEmpty())
            .put("items", items(list, limit)).put("results", items(list, limit)))
    }

    private fun search(req: Req): Res {
        val q = (req.query["q"] ?: req.query["query"] ?: req.query["keyword"]).orEmpty().trim()
        if (q.isEmpty()) return Res.error(400, "QUERY_REQUIRED", "q is required")
        val tab = req.filter("tab")?.lowercase()
        if (tab == "people") {
            val nq = Catalog.norm(q)
            val people = catalog.people.filter { p -> Catalog.norm(p.name).split(' ').any { it.startsWith(nq) } || Catalog.norm(p.name).contains(nq) }
                .sortedByDescending { it.popularity }
                .map { p ->
                    JSONObject().put("id", p.id).put("name", p.name).put("avatar_url", Catalog.IMAGE_BASE + "w500" + p.profilePath)
                        .put("role", if (p.department == "Directing") "Director" else "Actor").put("works_count", catalog.filmography(p).size)
                }
            val limit = req.int("limit", 20)
            val slice = JSONArray(people.drop((req.int("page", 1) - 1) * limit).take(limit))
            return Res.ok(JSONObject().put("query", q).put("total", people.size).put("items", slice).put("people", slice))
        }
        val matched = catalog.search(q).filter { it.dubOf == null || Catalog.norm(q).contains(Catalog.norm(catalog.languages.optString(it.lang))) }
        val byTab = when (tab) {
            null, "top", "trending" -> matched
            "movie", "movies" -> matched.filter { !it.isSeries }
            "tv", "series", "tv_series" -> matched.filter { it.isSeries }
            else -> matched.filter { it.inCategory(tab) }
        }
        val list = catalog.sort(catalog.filter(byTab, req), req.query["sort"]?.takeIf { it != "relevance" })
        if (list.isNotEmpty() && req.int("page", 1) == 1) catalog.searchCounts.merge(q.lowercase(), 1, Int::plus)
        val body = catalog.page(list, req, 20).put("query", q)
        fun section(cat: String) = items(list.filter { cat in it.categories || (cat == "education" && "documentary" in it.categories) })
        body.put("top10", items(list, 10))
            .put("sports", section("sports")).put("music", section("music")).put("education", section("education"))
        if (list.isEmpty()) catalog.nearest(q)?.let { body.put("did_you_mean", it.name).put("suggestion", it.name) }
        list.firstOrNull()?.let { body.put("vibe_recommendations", items(catalog.similar(it).filter { t -> t !in list }, 6)) }
        return Res.ok(body)
    }

    private fun autocomplete(req: Req): Res {
        val q = Catalog.norm(req.query["q"].orEmpty())
        if (q.isEmpty()) return Res.ok(JSONObject().put("suggestions", JSONArray()))
        val titles = catalog.titles.filter { it.dubOf == null }
            .filter { t -> Catalog.norm(t.name).let { n -> n.startsWith(q) || n.split(' ').any { it.startsWith(q) } } }
            .sortedByDescending { it.popularity }.map { it.name }
        val people = catalog.people.filter { p -> Catalog.norm(p.name).split(' ').any { it.startsWith(q) } }.map { it.name }
        val all = JSONArray((titles + people).take(10))
        return Res.ok(JSONObject().put("query", q).put("suggestions", all).put("keywords", all))
    }

    fun trendingQueries(): List<String> {
        val searched = catalog.searchCounts.entries.sortedByDescending { it.value }.map { it.key }
        return (searched + catalog.titles.filter { it.dubOf == null }.sortedByDescending { it.popularity }.map { it.name }).distinct().take(10)
    }

    private inline fun withTitle(id: String, body: (Title) -> Res): Res =
        catalog.title(id)?.let(body) ?: Res.error(404, "NOT_FOUND", "Title $id not found")

    private fun detail(id: String, wrap: Boolean) = withTitle(id) { t ->
        val item = catalog.appItem(t, detail = true)
        Res.ok(if (wrap) JSONObject().put("title", item) else JSONObject().put("success", true).put("data", item))
    }

    private fun similar(id: String, req: Req) = withTitle(id) { t ->
        Res.ok(catalog.page(catalog.filter(catalog.similar(t), req), req, 20).put("titles", items(catalog.similar(t), req.int("limit", 20))))
    }

    private fun dubs(id: String) = withTitle(id) { t ->
        val original = t.dubOf?.let { catalog.title(it) } ?: t
        val group = listOf(original) + original.dubIds.mapNotNull { catalog.title(it) }
        Res.ok(JSONObject().put("title_id", t.id).put("dubs", JSONArray(group.map { d ->
            val language = catalog.languages.optString(d.lang, d.lang)
            JSONObject().put("title_id", d.id).put("title", d.name)
                .put("label", if (d === original) "Original ($language)" else language)
                .put("lang", language)
                .put("is_current", d.id == t.id)
        })))
    }

    // ── Streams: URLs on the host that was asked, served by Media ──

    /** Season and episode checked against the title; null when they don't exist. */
    private fun episodeOf(t: Title, se: Int, ep: Int): Pair<Int, Int>? = when {
        !t.isSeries -> 0 to 0
        se in 1..t.seasons.size && ep in 1..t.seasons[se - 1] -> se to ep
        se <= 0 && ep <= 0 -> 1 to 1
        else -> null
    }

    private fun qualityOf(raw: String?): Int? = raw?.filter { it.isDigit() }?.toIntOrNull()?.takeIf { it in qualities }

    fun mediaUrl(host: String, t: Title, se: Int, ep: Int, q: Int) = "https://$host/media/${t.id}/${se}x$ep/${q}p.mp4"

    private fun stream(id: String, req: Req): Res = withTitle(id) { t ->
        val (se, ep) = episodeOf(t, req.int("se", 0), req.int("ep", 0))
            ?: return@withTitle Res.error(404, "EPISODE_NOT_FOUND", "Season ${req.query["se"]} episode ${req.query["ep"]} of ${t.name} is not available")
        val asked = qualityOf(req.query["quality"]) ?: FREE_MAX_QUALITY
        // The free tier is the only tier: qualities above it come back locked.
        val q = minOf(asked, FREE_MAX_QUALITY)
        if (req.query["proxy"] == "1") return@withTitle Media.video(req, t, se, ep, q)
        val url = mediaUrl(req.host, t, se, ep, q)
        val all = JSONArray(qualities.map { qq ->
            JSONObject().put("quality", qq.toString()).put("url", mediaUrl(req.host, t, se, ep, qq))
                .put("locked", qq > FREE_MAX_QUALITY).put("size", Media.videoSize(qq))
        })
        val available = JSONObject()
        qualities.filter { it <= FREE_MAX_QUALITY }.forEach { available.put(it.toString(), mediaUrl(req.host, t, se, ep, it)) }
        Res.ok(JSONObject().put("success", true).put("type", "direct").put("format", "mp4")
            .put("title", t.name).put("se", se).put("ep", ep).put("quality", q.toString())
            .put("url", url).put("streamUrl", url).put("duration", t.runtimeMinutes * 60)
            .put("tier", "FREE").put("all", all).put("available_qualities", available)
            .put("headers", JSONObject()))
    }

    private fun playList(id: String, req: Req): Res = withTitle(id) { t ->
        val (se, ep) = episodeOf(t, req.int("se", 0), req.int("ep", 0))
            ?: return@withTitle Res.error(404, "EPISODE_NOT_FOUND", "Episode not available")
        val streams = qualities.filter { it <= FREE_MAX_QUALITY }.map { q ->
            JSONObject().put("url", mediaUrl(req.host, t, se, ep, q)).put("quality", "${q}p").put("format", "mp4").put("size", "${Media.videoSize(q) / 1000} KB")
        }
        Res.ok(JSONObject().put("title", t.name).put("se", se).put("ep", ep).put("streams", JSONArray(streams)).put("best", streams.last()))
    }

    private fun download(id: String, req: Req): Res = withTitle(id) { t ->
        val (se, ep) = episodeOf(t, req.int("se", 1), req.int("ep", 1))
            ?: return@withTitle Res.error(404, "EPISODE_NOT_FOUND", "Episode not available")
        Media.video(req, t, se, ep, minOf(qualityOf(req.query["quality"]) ?: FREE_MAX_QUALITY, FREE_MAX_QUALITY))
            .header("Content-Disposition", "attachment; filename=\"${t.name.replace(Regex("[^A-Za-z0-9]+"), "_")}.mp4\"")
    }

    private fun searchRelay(req: Req): Res {
        val found = catalog.search(req.query["keyword"].orEmpty())
        if (found.isEmpty()) return Res.ok(JSONObject().put("success", false).put("message", "No match"))
        return Res.ok(JSONObject().put("success", true).put("recommended_box_tid", found.first().id)
            .put("search_info", JSONArray(found.take(5).map {
                JSONObject().put("tid", it.id).put("title", it.name).put("cover_url", Catalog.IMAGE_BASE + "w500" + it.posterPath)
            })))
    }

    // ── Subtitles: WebVTT built from the title ──

    fun subtitleLangs(t: Title) = listOf("en", t.lang).distinct()

    private fun subtitleUrl(host: String, t: Title, lang: String, se: Int, ep: Int) =
        "https://$host/api/subtitles/file/${t.id}/$lang.vtt?se=$se&ep=$ep"

    /** Cues of one track: the plot, a sentence every four seconds, in the track's language label. */
    fun cues(t: Title, lang: String, se: Int, ep: Int): List<Triple<Double, Double, String>> {
        val lines = mutableListOf<String>()
        if (se > 0) lines += "${t.name} - ${catalog.episodeTitle(t, se, ep)}"
        lines += t.plot.split(Regex("(?<=[.!?])\\s+")).filter { it.isNotBlank() }
        val label = if (lang == "en") "" else "(${catalog.languages.optString(lang, lang)}) "
        return lines.mapIndexed { i, line -> Triple(2.0 + i * 4, 5.5 + i * 4, label + line) }
    }

    fun vtt(cues: List<Triple<Double, Double, String>>): String = buildString {
        append("WEBVTT\n\n")
        cues.forEachIndexed { i, (start, end, text) -> append("${i + 1}\n${stamp(start)} --> ${stamp(end)}\n$text\n\n") }
    }

    private fun stamp(sec: Double): String {
        val ms = (sec * 1000).toLong()
        return "%02d:%02d:%02d.%03d".format(ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000)
    }

    private fun subtitleTracks(id: String, req: Req) = withTitle(id) { t ->
        val se = req.int("se", 0)
        val ep = req.int("ep", 0)
        Res.ok(JSONObject().put("title_id", t.id).put("subtitles", JSONArray(subtitleLangs(t).map { lang ->
            JSONObject().put("id", "sub_${t.id}_$lang").put("language", catalog.languages.optString(lang, lang))
                .put("url", subtitleUrl(req.host, t, lang, se, ep)).put("format", "vtt").put("is_default", lang == "en")
        })))
    }

    private fun subtitleFile(id: String, lang: String, req: Req) = withTitle(id) { t ->
        if (lang !in subtitleLangs(t)) return@withTitle Res.error(404, "NO_SUBTITLE", "No $lang subtitles for ${t.name}")
        Res.text(vtt(cues(t, lang, req.int("se", 0), req.int("ep", 0))), "text/vtt; charset=utf-8")
    }

    private fun subtitleSearch(req: Req): Res {
        val name = req.query["title"].orEmpty()
        val year = req.int("year", 0)
        val t = catalog.search(name).firstOrNull { Catalog.norm(it.name) == Catalog.norm(name) && (year <= 0 || it.year == year) }
            ?: return Res.error(404, "NO_SUBTITLE", "No subtitles found for $name")
        val se = req.int("se", 0)
        val ep = req.int("ep", 0)
        val cues = cues(t, "en", se, ep)
        if (req.query["format"] == "vtt") return Res.text(vtt(cues), "text/vtt; charset=utf-8")
        return Res.ok(JSONObject().put("title", t.name)
            .put("cues", JSONArray(cues.map { (s, e, text) -> JSONObject().put("start", s).put("end", e).put("text", text) }))
            .put("tracks", JSONArray(subtitleLangs(t).map { lang ->
                JSONObject().put("id", "sub_${t.id}_$lang").put("language", catalog.languages.optString(lang, lang)).put("lang_code", lang)
                    .put("url", subtitleUrl(req.host, t, lang, se, ep)).put("format", "vtt").put("is_cc", false)
            })))
    }

    // ── Live TV and cricket ──

    private fun channelObjects() = catalog.root.getJSONArray("channels").objects()

    private fun channels(req: Req): List<JSONObject> {
        val category = req.filter("category")
        val country = req.filter("country")
        return channelObjects().filter { c ->
            (category == null || c.getString("category").equals(category, true)) &&
                (country == null || c.getString("country").equals(country, true) || catalog.countryName(c.getString("country")).equals(country, true))
        }
    }

    private fun channelJson(c: JSONObject, req: Req) = JSONObject()
        .put("id", c.getString("id")).put("name", c.getString("name")).put("category", c.getString("category"))
        .put("logo", Catalog.IMAGE_BASE + "w200/" + c.getString("logo"))
        .put("stream_url", "https://${req.host}/live/${c.getString("id")}/index.m3u8")
        .put("country", catalog.countryName(c.getString("country"))).put("country_code", c.getString("country"))
        .put("quality", c.getString("quality")).put("is_live", true).put("playable", true)

    private fun liveTv(req: Req): Res {
        val matches = catalog.root.getJSONArray("matches").objects().map { m ->
            JSONObject().put("id", m.getString("id")).put("title", m.getString("title"))
                .put("posterUrl", Catalog.IMAGE_BASE + "w780/rb-${m.getString("id")}-b.jpg")
                .put("streamUrl", "https://${req.host}/live/${m.getString("channel")}/index.m3u8")
        }
        val events = channels(req).filter { it.getString("category") == "Sports" }.map { c ->
            JSONObject().put("id", c.getString("id")).put("title", c.getString("name"))
                .put("posterUrl", Catalog.IMAGE_BASE + "w200/" + c.getString("logo"))
                .put("streamUrl", "https://${req.host}/live/${c.getString("id")}/index.m3u8")
        }
        return Res.ok(JSONObject().put("cricket", JSONArray(matches)).put("liveEvents", JSONArray(events)))
    }

    private fun videos() = catalog.root.getJSONArray("cricket_videos").objects()

    private fun cricketVideos(req: Req): Res {
        val category = req.filter("category")
        return Res.ok(JSONObject().put("videos", JSONArray(videos().filter { category == null || it.getString("category") == category }.map { v ->
            JSONObject().put("id", v.getString("id")).put("title", v.getString("title"))
                .put("description", "${v.getString("teams")} - ${v.getString("tournament")}: ${v.getString("category")}")
                .put("thumbnail_url", Catalog.IMAGE_BASE + "w500/rb-${v.getString("id")}-p.jpg")
                .put("channel_name", v.getString("channel")).put("published_at", v.getString("published"))
                .put("duration_seconds", v.getInt("duration")).put("primary_category", v.getString("category"))
                .put("teams", v.getString("teams")).put("tournament", v.getString("tournament")).put("country_code", v.getString("country"))
        })))
    }

    /** The live match, replayed from its ball list: one ball every 15 seconds since the start. */
    private fun liveScore(): Res {
        val m = catalog.root.getJSONArray("matches").objects().first()
        val balls = m.getString("balls").split(' ')
        val played = (((System.currentTimeMillis() - ReplacementServers.startedAtMs) / 15000).toInt() + 12).coerceAtMost(balls.size)
        val batsmen = m.getJSONArray("batsmen").strings()
        val bowlers = m.getJSONArray("bowlers").strings()
        val runs = IntArray(batsmen.size)
        val faced = IntArray(batsmen.size)
        var striker = 0
        var other = 1
        var next = 2
        var total = 0
        var wickets = 0
        for (i in 0 until played) {
            val b = balls[i]
            faced[striker]++
            when (b) {
                "W" -> { wickets++; striker = next.coerceAtMost(batsmen.size - 1); next++ }
                else -> {
                    val r = b.toIntOrNull() ?: 0
                    runs[striker] += r
                    total += r
                    if (r % 2 == 1) striker = other.also { other = striker }
                }
            }
            if ((i + 1) % 6 == 0) striker = other.also { other = striker }
        }
        val overs = "${played / 6}.${played % 6}"
        return Res.ok(JSONObject().put("status", if (played < balls.size) "live" else "innings_break")
            .put("title", m.getString("title"))
            .put("score", "${m.getString("batting")} $total/$wickets ($overs ov) vs ${m.getString("bowling")}")
            .put("current_batsmen", JSONArray(listOf(striker, other).map { i ->
                JSONObject().put("name", batsmen[i]).put("score", "${runs[i]}(${faced[i]})")
            }))
            .put("current_bowler", JSONObject().put("name", bowlers[(played / 6) % bowlers.size])))
    }
}
