/*
 * Turns a free-text search query into a SearchIntent holding at most one actor, year, country,
 * language and genre, plus category and recency flags. Actor, language, genre and flag detection
 * runs against the lowercased original query. Year and country are searched in a working copy from
 * which each recognised term is cut as it is found. Whatever survives in that copy, once category
 * and ranking words, empty brackets and extra spaces are stripped, becomes cleanedTitleQuery.
 * Within each step the first match in a fixed order wins, so list and branch order decide ties.
 */
package com.example.data

object SearchIntentParser {
    /**
     * Scanned in list order and only the first name found is kept, so a query naming two listed
     * actors yields the earlier one.
     */
    private val KNOWN_ACTORS = listOf(
        "Tom Cruise", "Shah Rukh Khan", "Salman Khan", "Aamir Khan", "Akshay Kumar", "Hrithik Roshan",
        "Ranbir Kapoor", "Ranveer Singh", "Deepika Padukone", "Katrina Kaif", "Alia Bhatt", "Leonardo DiCaprio",
        "Brad Pitt", "Robert Downey Jr", "Johnny Depp", "Christian Bale", "Cillian Murphy", "Keanu Reeves",
        "Chris Evans", "Chris Hemsworth", "Dwayne Johnson", "Will Smith", "Zendaya", "Scarlett Johansson",
        "Ana de Armas", "Margot Robbie", "Florence Pugh", "Emma Stone", "Sydney Sweeney", "Fawad Khan",
        "Mahira Khan", "Humayun Saeed", "Bilal Abbas", "Hania Aamir", "Sajal Aly", "Yumna Zaidi", "Wahaj Ali",
        "Vijay", "Allu Arjun", "Prabhas", "Ram Charan", "Jr NTR", "Yash", "Rajinikanth", "Kamal Haasan"
    )

    fun parse(query: String): SearchIntent {
        var currentQuery = query.trim()
        val lowerQuery = currentQuery.lowercase()

        // 1. Actor Parsing
        var actor: String? = null
        for (knownActor in KNOWN_ACTORS) {
            // A plain substring test decides the match, but the removal below needs whole-word
            // boundaries, so a name found inside a longer word is recorded as the actor yet left
            // in the title text.
            if (lowerQuery.contains(knownActor.lowercase())) {
                actor = knownActor
                // Regex.escape keeps every character of the name literal, and the case-insensitive
                // flag removes it however the user typed it.
                currentQuery = currentQuery.replace(Regex("(?i)\\b${Regex.escape(knownActor)}\\b"), "").trim()
                break
            }
        }

        // 2. Year Parsing
        var year: Int? = null
        // Matches four-digit years from 1900 to 2099 standing as whole words; only the first
        // becomes year, but the replace below strips every match, so "1917 remake 2019" gives year
        // 1917 and drops both numbers.
        val yearRegex = Regex("\\b(19\\d\\d|20\\d\\d)\\b")
        val yearMatch = yearRegex.find(currentQuery)
        if (yearMatch != null) {
            year = yearMatch.value.toIntOrNull()
        }
        if (year != null) {
            currentQuery = currentQuery.replace(yearRegex, "").trim()
        }

        // 3. Country Parsing
        var country: String? = null
        var countryCode: String? = null
        var language: String? = null

        // Countries are tried in a fixed chain and only the first hit is used; North Korea must
        // come before South Korea because the bare word korea in the later pattern would otherwise
        // claim "north korea".
        if (Regex("(?i)\\b(north\\s+korea|dprk|kp)\\b").containsMatchIn(currentQuery)) {
            country = "North Korea"
            countryCode = "KP"
            currentQuery = currentQuery.replace(Regex("(?i)\\b(north\\s+korea|dprk|kp)\\b"), "").trim()
        } else if (Regex("(?i)\\b(pakistan|pakistani|pk)\\b").containsMatchIn(currentQuery)) {
            country = "Pakistan"
            countryCode = "PK"
            currentQuery = currentQuery.replace(Regex("(?i)\\b(pakistan|pakistani|pk)\\b"), "").trim()
        } else if (Regex("\\b((?i:india|indian|bollywood)|IN)\\b").containsMatchIn(currentQuery)) {
            country = "India"
            countryCode = "IN"
            currentQuery = currentQuery.replace(Regex("\\b((?i:india|indian|bollywood)|IN)\\b"), "").trim()
        } else if (Regex("(?i)\\b(south\\s+korea|korea|korean|kdrama|k-drama|kr)\\b").containsMatchIn(currentQuery)) {
            country = "South Korea"
            countryCode = "KR"
            currentQuery = currentQuery.replace(Regex("(?i)\\b(south\\s+korea|korea|korean|kdrama|k-drama|kr)\\b"), "").trim()
        } else if (Regex("(?i)\\b(united\\s+kingdom|great\\s+britain|britain|british|uk|gb|england)\\b").containsMatchIn(currentQuery)) {
            country = "United Kingdom"
            countryCode = "GB"
            currentQuery = currentQuery.replace(Regex("(?i)\\b(united\\s+kingdom|great\\s+britain|britain|british|uk|gb|england)\\b"), "").trim()
        } else if (Regex("(?i)\\b(japan|japanese|jp)\\b").containsMatchIn(currentQuery)) {
            country = "Japan"
            countryCode = "JP"
            currentQuery = currentQuery.replace(Regex("(?i)\\b(japan|japanese|jp)\\b"), "").trim()
        } else if (Regex("(?i)\\b(turkey|turkish|türkiye|turkiye|tr)\\b").containsMatchIn(currentQuery)) {
            country = "Turkey"
            countryCode = "TR"
            currentQuery = currentQuery.replace(Regex("(?i)\\b(turkey|turkish|türkiye|turkiye|tr)\\b"), "").trim()
        } else if (Regex("(?i)\\b(china|chinese|cn)\\b").containsMatchIn(currentQuery)) {
            country = "China"
            countryCode = "CN"
            currentQuery = currentQuery.replace(Regex("(?i)\\b(china|chinese|cn)\\b"), "").trim()
        } else if (Regex("(?i)\\b(france|french|fr)\\b").containsMatchIn(currentQuery)) {
            country = "France"
            countryCode = "FR"
            currentQuery = currentQuery.replace(Regex("(?i)\\b(france|french|fr)\\b"), "").trim()
        } else if (Regex("\\b((?i:united\\s+states|usa|hollywood|american)|US)\\b").containsMatchIn(currentQuery)) {
            country = "United States"
            countryCode = "US"
            currentQuery = currentQuery.replace(Regex("\\b((?i:united\\s+states|usa|hollywood|american)|US)\\b"), "").trim()
        }

        // Language parsing like "hindi movie"
        if (lowerQuery.contains("hindi")) {
            language = "Hindi"
            currentQuery = currentQuery.replace(Regex("(?i)\\bhindi\\b"), "").trim()
        } else if (lowerQuery.contains("urdu")) {
            language = "Urdu"
            currentQuery = currentQuery.replace(Regex("(?i)\\burdu\\b"), "").trim()
        } else if (lowerQuery.contains("punjabi")) {
            language = "Punjabi"
            currentQuery = currentQuery.replace(Regex("(?i)\\bpunjabi\\b"), "").trim()
        } else if (lowerQuery.contains("tamil")) {
            language = "Tamil"
            currentQuery = currentQuery.replace(Regex("(?i)\\btamil\\b"), "").trim()
        } else if (lowerQuery.contains("telugu")) {
            language = "Telugu"
            currentQuery = currentQuery.replace(Regex("(?i)\\btelugu\\b"), "").trim()
        } else if (lowerQuery.contains("english")) {
            language = "English"
            currentQuery = currentQuery.replace(Regex("(?i)\\benglish\\b"), "").trim()
        }

        // 4. Genre Parsing
        var genre: String? = null
        // List order breaks ties: "action comedy" yields Action and leaves comedy in the cleaned
        // title.
        val genres = listOf("Action", "Horror", "Thriller", "Comedy", "Romance", "Drama", "Sci-Fi", "Crime", "Mystery", "Adventure", "Animation", "Documentary")
        for (g in genres) {
            if (Regex("(?i)\\b${g.lowercase()}\\b").containsMatchIn(lowerQuery)) {
                genre = g
                currentQuery = currentQuery.replace(Regex("(?i)\\b${g.lowercase()}\\b"), "").trim()
                break
            }
        }

        // 5. Category Flags
        val isMovieOnly = lowerQuery.contains("movie") || lowerQuery.contains("movies") || lowerQuery.contains("film")
        // Drama counts as a series signal here, so a query of just "drama" sets both genre Drama
        // and isSeriesOnly.
        val isSeriesOnly = lowerQuery.contains("series") || lowerQuery.contains("tv") || Regex("\\bshows?\\b").containsMatchIn(lowerQuery) || lowerQuery.contains("drama")
        val isAnime = lowerQuery.contains("anime")

        // 6. Latest / New Flags
        val isLatestOrNew = Regex("\\bnew\\b").containsMatchIn(lowerQuery) || lowerQuery.contains("latest") || lowerQuery.contains("recent")

        // Extract cleaned base string (removes category crumbs like "movie", "series", "anime", "new", "latest", "recent")
        currentQuery = currentQuery.replace(Regex("(?i)\\b(movies?|films?|series|shows?|tv|anime|dub|audio)\\b"), "").trim()
        // top and best are dropped from the title without setting any flag.
        currentQuery = currentQuery.replace(Regex("(?i)\\b(new|latest|recent|top|best)\\b"), "").trim()
        
        // Remove any empty brackets and collapse whitespace
        currentQuery = currentQuery.replace(Regex("\\[\\s*\\]|\\(\\s*\\)"), "")
        // Each removal can leave double spaces between the surviving words, and these are
        // collapsed to single spaces here.
        currentQuery = currentQuery.replace(Regex("\\s+"), " ").trim()

        // yearRange is not passed and keeps its null default; when both category flags hold,
        // series wins, so "movie series" yields isSeriesOnly true and isMovieOnly false.
        return SearchIntent(
            rawQuery = query.trim(),
            year = year,
            country = country,
            countryCode = countryCode,
            language = language,
            genre = genre,
            isMovieOnly = isMovieOnly && !isSeriesOnly,
            isSeriesOnly = isSeriesOnly,
            isAnime = isAnime,
            isLatestOrNew = isLatestOrNew,
            actor = actor,
            cleanedTitleQuery = currentQuery
        )
    }
}
