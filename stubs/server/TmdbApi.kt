// Stands in for the movie-database API (api.themoviedb.org/3): search, discover with its filters,
// trending, popular, top rated, details with credits, and people, in its JSON shapes, computed
// from the catalog. A request without an api_key is refused as that API refuses it.
package stubs.server

import org.json.JSONArray
import org.json.JSONObject

/**
 * Routes a request by its path under /3 to search, discover, list, detail and person handlers.
 * These filter and sort the catalog's titles (dubs left out) or people, render them through item
 * or personItem, and then page cuts the results to 20 per page.
 */
internal object TmdbApi {
    private const val PAGE_SIZE = 20
    private val catalog get() = ReplacementServers.catalog

    fun handle(req: Req): Res {
        // Only the api_key query parameter counts here, so a request carrying just a bearer token
        // in the Authorization header, which the real API accepts, is refused with 401.
        if (req.query["api_key"].isNullOrBlank()) {
            return Res.json(401, JSONObject().put("success", false).put("status_code", 7).put("status_message", "Invalid API key: You must be granted a valid key."))
        }
        val p = req.path.removePrefix("/3").trimEnd('/')
        val seg = p.split('/').drop(1)
        val titles = catalog.titles.filter { it.dubOf == null }
        fun movies() = titles.filter { !it.isSeries }
        fun shows() = titles.filter { it.isSeries }
        return when {
            p == "/search/multi" -> searchMulti(req)
            p == "/search/movie" -> pageOf(searchYear(req).filter { !it.isSeries }, req, "movie")
            p == "/search/tv" -> pageOf(searchYear(req).filter { it.isSeries }, req, "tv")
            p == "/search/person" -> people(searchPeople(req.query["query"].orEmpty()), req)
            p == "/person/popular" -> people(catalog.people.sortedByDescending { it.popularity }, req)
            p == "/discover/movie" -> pageOf(discover(movies(), req, false), req, "movie")
            p == "/discover/tv" -> pageOf(discover(shows(), req, true), req, "tv")
            // The time window (day or week) in the last segment is ignored, so both windows give
            // the same list by popularity.
            p.startsWith("/trending/") && seg.size == 3 -> when (seg[1]) {
                "movie" -> pageOf(movies().sortedByDescending { it.popularity }, req, "movie")
                "tv" -> pageOf(shows().sortedByDescending { it.popularity }, req, "tv")
                "person" -> people(catalog.people.sortedByDescending { it.popularity }, req)
                else -> pageOf(titles.sortedByDescending { it.popularity }, req, null)
            }
            p == "/movie/popular" -> pageOf(movies().sortedByDescending { it.popularity }, req, "movie")
            p == "/movie/top_rated" -> pageOf(movies().sortedByDescending { it.rating }, req, "movie")
            // Unlike the real endpoints, neither limits titles to a release window or region: both
            // list every movie, newest date first.
            p == "/movie/now_playing" || p == "/movie/upcoming" -> pageOf(movies().sortedByDescending { it.date }, req, "movie")
            p == "/tv/popular" -> pageOf(shows().sortedByDescending { it.popularity }, req, "tv")
            p == "/tv/top_rated" -> pageOf(shows().sortedByDescending { it.rating }, req, "tv")
            seg.size >= 2 && (seg[0] == "movie" || seg[0] == "tv") -> titleRoute(seg, req)
            seg.size >= 2 && seg[0] == "person" -> personRoute(seg)
            else -> notFound()
        }
    }

    private fun notFound() = Res.json(404, JSONObject().put("success", false).put("status_code", 34).put("status_message", "The resource you requested could not be found."))

    private fun searchYear(req: Req): List<Title> {
        val year = (req.query["year"] ?: req.query["primary_release_year"] ?: req.query["first_air_date_year"])?.toIntOrNull()
        return catalog.search(req.query["query"].orEmpty()).filter { it.dubOf == null && (year == null || it.year == year) }
    }

    private fun searchPeople(query: String): List<Person> {
        val q = Catalog.norm(query)
        if (q.isEmpty()) return emptyList()
        return catalog.people.filter { p -> Catalog.norm(p.name).let { n -> n == q || n.contains(q) || q.split(' ').all { w -> n.split(' ').any { it.startsWith(w) } } } }
            .sortedByDescending { it.popularity }
    }

    private fun searchMulti(req: Req): Res {
        val q = req.query["query"].orEmpty()
        val results = catalog.search(q).filter { it.dubOf == null }.map { item(it, null) } + searchPeople(q).map { personItem(it) }
        return page(results, req)
    }

    /** The discover filters: genres (comma: all of, pipe: any of), language, country, dates, votes, sort. */
    private fun discover(list: List<Title>, req: Req, tv: Boolean): List<Title> {
        val dateKey = if (tv) "first_air_date" else "primary_release_date"
        val yearKey = if (tv) "first_air_date_year" else "primary_release_year"
        val genres = req.query["with_genres"].orEmpty()
        val filtered = list.filter { t ->
            val ids = t.genres.map { catalog.genreIds.optInt(it, -1) }.toSet()
            (genres.isBlank() || if ('|' in genres) genres.split('|').any { it.trim().toIntOrNull() in ids } else genres.split(',').all { it.trim().toIntOrNull() in ids }) &&
                (req.query["with_original_language"]?.let { it == t.lang } ?: true) &&
                (req.query["with_origin_country"]?.let { c -> c.split('|', ',').any { it.equals(t.country, true) } } ?: true) &&
                (req.query[yearKey]?.toIntOrNull()?.let { it == t.year } ?: true) &&
                (req.query["year"]?.toIntOrNull()?.let { it == t.year } ?: true) &&
                (req.query["$dateKey.gte"]?.let { t.date >= it } ?: true) &&
                (req.query["$dateKey.lte"]?.let { t.date <= it } ?: true) &&
                (req.query["vote_average.gte"]?.toDoubleOrNull()?.let { t.rating >= it } ?: true) &&
                (req.query["vote_count.gte"]?.toIntOrNull()?.let { t.votes >= it } ?: true)
        }
        val sort = req.query["sort_by"] ?: "popularity.desc"
        val sorted = when (sort.substringBefore('.')) {
            "vote_average" -> filtered.sortedBy { it.rating }
            "primary_release_date", "first_air_date", "release_date" -> filtered.sortedBy { it.date }
            "original_title", "name", "title", "original_name" -> filtered.sortedBy { it.name }
            "vote_count" -> filtered.sortedBy { it.votes }
            else -> filtered.sortedBy { it.popularity }
        }
        return if (sort.endsWith(".asc")) sorted else sorted.reversed()
    }

    fun item(t: Title, mediaType: String?): JSONObject {
        val tv = t.isSeries
        val o = JSONObject().put("id", t.tmdbId)
            .put("overview", t.plot).put("poster_path", t.posterPath).put("backdrop_path", t.backdropPath)
            .put("vote_average", t.rating).put("vote_count", t.votes).put("popularity", t.popularity)
            .put("genre_ids", JSONArray(t.genres.map { catalog.genreIds.optInt(it, -1) }.filter { it > 0 }.distinct()))
            .put("original_language", t.lang).put("adult", false)
        if (tv) {
            o.put("name", t.name).put("original_name", t.name).put("first_air_date", t.date)
                .put("origin_country", JSONArray().put(t.country))
        } else {
            o.put("title", t.name).put("original_title", t.name).put("release_date", t.date).put("video", false)
        }
        if (mediaType == null) o.put("media_type", if (tv) "tv" else "movie")
        return o
    }

    private fun personItem(p: Person) = JSONObject().put("id", p.tmdbId).put("name", p.name).put("media_type", "person")
        .put("profile_path", p.profilePath).put("known_for_department", p.department).put("popularity", p.popularity)
        .put("known_for", JSONArray(catalog.filmography(p).take(3).map { item(it, null) }))

    private fun page(all: List<JSONObject>, req: Req): Res {
        // A page of 0 or below becomes 1, and any higher page is served, past the end as an empty
        // results list, where the real API rejects pages outside 1 to 500.
        val pageNo = req.int("page", 1).coerceAtLeast(1)
        return Res.ok(JSONObject().put("page", pageNo)
            .put("results", JSONArray(all.drop((pageNo - 1) * PAGE_SIZE).take(PAGE_SIZE)))
            .put("total_results", all.size).put("total_pages", maxOf(1, (all.size + PAGE_SIZE - 1) / PAGE_SIZE)))
    }

    private fun pageOf(list: List<Title>, req: Req, mediaType: String?) = page(list.map { item(it, mediaType) }, req)

    private fun people(list: List<Person>, req: Req) = page(list.map { personItem(it) }, req)

    private fun credits(t: Title) = JSONObject().put("id", t.tmdbId)
        .put("cast", JSONArray(t.cast.mapIndexedNotNull { i, (pid, role) ->
            catalog.person(pid)?.let { JSONObject().put("id", it.tmdbId).put("name", it.name).put("character", role).put("profile_path", it.profilePath).put("order", i) }
        }))
        .put("crew", JSONArray(listOfNotNull(catalog.person(t.directorId)?.let {
            JSONObject().put("id", it.tmdbId).put("name", it.name).put("job", if (t.isSeries) "Creator" else "Director").put("department", "Directing").put("profile_path", it.profilePath)
        })))

    private fun titleRoute(seg: List<String>, req: Req): Res {
        val t = seg[1].toIntOrNull()?.let { catalog.byTmdb(it) }?.takeIf { it.isSeries == (seg[0] == "tv") } ?: return notFound()
        return when (seg.getOrNull(2)) {
            null -> {
                // Status is always Released and the tagline is the plot's first sentence, where
                // the real API returns each title's own status and tagline.
                val o = item(t, seg[0]).put("genres", JSONArray(t.genres.map { JSONObject().put("id", catalog.genreIds.optInt(it, 0)).put("name", it) }))
                    .put("imdb_id", t.imdbId).put("status", "Released").put("tagline", t.plot.substringBefore('.') + ".")
                    .put("production_countries", JSONArray().put(JSONObject().put("iso_3166_1", t.country).put("name", catalog.countryName(t.country))))
                if (t.isSeries) {
                    o.put("number_of_seasons", t.seasons.size).put("number_of_episodes", t.seasons.sum())
                        .put("episode_run_time", JSONArray().put(t.runtimeMinutes))
                        .put("seasons", JSONArray(t.seasons.mapIndexed { i, n ->
                            JSONObject().put("season_number", i + 1).put("episode_count", n).put("name", "Season ${i + 1}").put("poster_path", t.posterPath)
                        }))
                } else o.put("runtime", t.runtimeMinutes)
                if ("credits" in req.query["append_to_response"].orEmpty()) o.put("credits", credits(t))
                if ("external_ids" in req.query["append_to_response"].orEmpty()) o.put("external_ids", JSONObject().put("imdb_id", t.imdbId))
                Res.ok(o)
            }
            "credits" -> Res.ok(credits(t))
            "external_ids" -> Res.ok(JSONObject().put("id", t.tmdbId).put("imdb_id", t.imdbId))
            "similar", "recommendations" -> pageOf(catalog.similar(t).filter { it.dubOf == null && it.isSeries == t.isSeries }, req, seg[0])
            "images" -> Res.ok(JSONObject().put("id", t.tmdbId)
                .put("backdrops", JSONArray().put(image(t.backdropPath, 1280, 720)))
                .put("posters", JSONArray().put(image(t.posterPath, 500, 750)))
                .put("logos", JSONArray().put(image("/rb-${t.id}-logo.png", 500, 200))))
            else -> notFound()
        }
    }

    private fun image(path: String, w: Int, h: Int) = JSONObject().put("file_path", path).put("width", w).put("height", h)
        .put("aspect_ratio", w.toDouble() / h).put("iso_639_1", "en").put("vote_average", 5.0)

    private fun personRoute(seg: List<String>): Res {
        val p = catalog.people.firstOrNull { it.tmdbId.toString() == seg[1] } ?: return notFound()
        return when (seg.getOrNull(2)) {
            null -> Res.ok(JSONObject().put("id", p.tmdbId).put("name", p.name).put("profile_path", p.profilePath)
                .put("known_for_department", p.department).put("birthday", p.born).put("place_of_birth", p.birthplace)
                .put("popularity", p.popularity)
                .put("biography", "${p.name} was born in ${p.birthplace}. Known for " +
                    catalog.filmography(p).take(3).joinToString(", ") { it.name } + "."))
            "combined_credits", "movie_credits", "tv_credits" -> {
                // All three credit routes give the same list of movies and series alike, where the
                // real movie_credits and tv_credits hold only their own media type.
                val films = catalog.filmography(p).filter { it.dubOf == null }
                val cast = films.mapNotNull { t -> t.cast.firstOrNull { it.first == p.id }?.let { item(t, null).put("character", it.second) } }
                val crew = films.filter { it.directorId == p.id }.map { item(it, null).put("job", "Director").put("department", "Directing") }
                Res.ok(JSONObject().put("id", p.tmdbId).put("cast", JSONArray(cast)).put("crew", JSONArray(crew)))
            }
            else -> notFound()
        }
    }
}
