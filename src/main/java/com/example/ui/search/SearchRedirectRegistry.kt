/*
 * Maps a typed search query to one of a fixed list of curated collection entries. findMatch trims
 * and lowercases the query, then scans the entries in list order in two passes. The first pass
 * tests equality or a prefix relation with each keyword and alias; the second, for queries of four
 * or more characters, tests edit distance against the same terms. The first hit in either pass
 * wins, so entry order and term order decide which collection a query reaches.
 */
package com.example.ui.search

object SearchRedirectRegistry {

    /**
     * Because the first matching term wins, moving an entry changes where shared prefixes land;
     * "sp" reaches "spider-man" under marvel before "spy" under spy_universe is ever compared.
     * Every term is lowercase, which matching relies on since the query is lowercased and compared
     * case-sensitively.
     */
    val entries = listOf(
        SearchRedirectEntry(
            "marvel",
            "Marvel Movies In Order",
            "marvel",
            "https://image.tmdb.org/t/p/w500/or06FN3Dka5tukK1e9sl16pB3iy.jpg",
            listOf("marvel", "mcu", "avengers", "iron man", "captain america", "thor", "black panther", "guardians of the galaxy", "spider-man", "spiderman", "doctor strange", "loki"),
            listOf("marval", "marvle", "avenger", "ironman")
        ),
        SearchRedirectEntry(
            "star_wars",
            "Star Wars In Order",
            "star_wars",
            "https://image.tmdb.org/t/p/w500/6FfCtAuVAW8XJjZ7eWeLibRLWTw.jpg",
            listOf("star wars", "starwars", "jedi", "skywalker", "mandalorian", "darth vader", "ahsoka", "sith"),
            listOf("starwar", "star war", "star warr")
        ),
        SearchRedirectEntry(
            "john_wick",
            "John Wick Movies In Order",
            "john_wick",
            "https://image.tmdb.org/t/p/w500/vZloFAK7NKnMGKEslAoPQilAB4Y.jpg",
            listOf("john wick", "johnwick", "baba yaga", "keanu reeves", "continental"),
            listOf("jon wick", "john vik", "jon vik")
        ),
        SearchRedirectEntry(
            "dc",
            "DC Movies In Order",
            "dc",
            "https://image.tmdb.org/t/p/w500/74xTEgt7R36Fpooo50r9T25onhq.jpg",
            listOf("dc", "dceu", "batman", "superman", "justice league", "wonder woman", "aquaman", "joker", "flash"),
            listOf("dici", "bat man", "super man")
        ),
        SearchRedirectEntry(
            "harry_potter",
            "Harry Potter Movies In Order",
            "harry_potter",
            "https://image.tmdb.org/t/p/w500/wuMc08IPKEatv9rnMNXvIDxqP4W.jpg",
            listOf("harry potter", "harrypotter", "potter", "hogwarts", "voldemort", "dumbledore", "wizarding world", "fantastic beasts"),
            listOf("hari potter", "heri potter")
        ),
        SearchRedirectEntry(
            "fast_furious",
            "Fast & Furious Movies In Order",
            "fast_furious",
            "https://image.tmdb.org/t/p/w500/fiVW06jE7z9YnO4trhaMEdclSiC.jpg",
            listOf("fast furious", "fast & furious", "fast and furious", "furious", "vin diesel", "dom toretto", "fast x"),
            listOf("fast and furius", "fast furius", "fast & furius")
        ),
        SearchRedirectEntry(
            "horror_universe",
            "Horror Collection",
            "horror_universe",
            "https://image.tmdb.org/t/p/w500/40BqYkWp0Q1iU9iKj5X0vU5FjFz.jpg",
            listOf("horror", "bhoot", "darawani", "scary", "ghost", "witch", "stree", "bhediya", "munjya", "conjuring"),
            listOf("horar", "bhootiya", "daravna", "darawna")
        ),
        SearchRedirectEntry(
            "asian_drama",
            "K-Drama Collection",
            "asian_drama",
            "https://image.tmdb.org/t/p/w500/h6r4VzIqZ6hP34H2J3c7rR2nQ6T.jpg",
            listOf("kdrama", "k-drama", "k drama", "korean drama", "korea", "korean", "k-dramas"),
            listOf("kdramas", "koria drama", "korean seris")
        ),
        SearchRedirectEntry(
            "anime_collection",
            "Anime Universe",
            "anime_collection",
            "https://image.tmdb.org/t/p/w500/8tABtZtlzLiXvhrsnQ5x1894VI.jpg",
            listOf("anime", "animation", "manga", "dragon ball", "death note", "naruto", "jujutsu", "goku"),
            listOf("animy", "animie", "japani cartoon")
        ),
        SearchRedirectEntry(
            "spy_universe",
            "YRF Spy Universe In Order",
            "spy_universe",
            "https://image.tmdb.org/t/p/w500/m1b9ToUDO0rr9q4bN7QoQfK7k2H.jpg",
            listOf("spy universe", "spy", "pathaan", "tiger", "war", "tiger 3", "war 2", "shah rukh khan", "salman khan", "hrithik"),
            listOf("spay universe", "spy univerce")
        ),
        SearchRedirectEntry(
            "cop_universe",
            "Cop Universe In Order",
            "cop_universe",
            "https://image.tmdb.org/t/p/w500/b1lT3kHj9k3A4A3p2x8B2n6e.jpg",
            listOf("cop universe", "singham", "simmba", "sooryavanshi", "singham again", "rohit shetty", "ajay devgn"),
            listOf("singam", "cop univerce")
        ),
        SearchRedirectEntry(
            "lcu",
            "LCU Universe In Order",
            "lcu",
            "https://image.tmdb.org/t/p/w500/8b8R8l88Qje9dn9OE8PY05Nxl1X.jpg",
            listOf("lcu", "lokesh", "vikram", "kaithi", "leo", "kamal haasan", "thalapathy vijay"),
            listOf("lcu universe")
        ),
        SearchRedirectEntry(
            "middle_earth",
            "Middle Earth In Order",
            "middle_earth",
            "https://image.tmdb.org/t/p/w500/6oom5QYQ2yQTMJIbnvbkBL9cDK6.jpg",
            listOf("middle earth", "lord of the rings", "lotr", "hobbit", "rings of power", "frodo", "gandalf"),
            listOf("lord of rings", "lord of the ring")
        ),
        SearchRedirectEntry(
            "transformers",
            "Transformers In Order",
            "transformers",
            "https://image.tmdb.org/t/p/w500/1E5baAaEse26fej7uHcjOgEE2t2.jpg",
            listOf("transformers", "bumblebee", "optimus prime", "autobots", "decepticons"),
            listOf("transformer")
        ),
        SearchRedirectEntry(
            "monsters_verse",
            "MonsterVerse In Order",
            "monsters_verse",
            "https://image.tmdb.org/t/p/w500/phmi2vsy7f79G2gZ9Kz6G5C8R34.jpg",
            listOf("monsterverse", "godzilla", "kong", "skull island", "monarch"),
            listOf("monster verse", "godzila")
        ),
        SearchRedirectEntry(
            "jurassic_world",
            "Jurassic World In Order",
            "jurassic_world",
            "https://image.tmdb.org/t/p/w500/A0LQI7cE177b9Yp0wP6gYg5G0Q6.jpg",
            listOf("jurassic", "jurassic park", "jurassic world", "dinosaurs", "dinosaur"),
            listOf("jurasic", "jurrasic")
        )
    )

    /**
     * Returns null when nothing matches; the boolean in the result is true for the prefix pass and
     * false for the fuzzy pass.
     */
    fun findMatch(rawQuery: String): SearchRedirectMatch? {
        // Lets "  Marvel " match the term "marvel".
        val query = rawQuery.trim().lowercase()
        // An empty string is a prefix of every term and one letter would pick the first term
        // starting with it, so shorter queries never match.
        if (query.length < 2) return null

        // 1. Exact or prefix keyword checks
        for (entry in entries) {
            // Keywords are tried before aliases, but both match the same way.
            val allTerms = entry.keywords + entry.aliases
            for (term in allTerms) {
                // Accepts a typed prefix of a term ("iron" reaches "iron man") and a query that
                // extends a term ("avengers endgame" reaches "avengers").
                if (query == term || query.startsWith(term) || term.startsWith(query)) {
                    // The reported text is the shorter of query and term, so "avengers endgame" is
                    // reported as "avengers" while "iron" stays "iron".
                    return SearchRedirectMatch(
                        entry,
                        if (query.length > term.length) term else query,
                        true
                    )
                }
            }
        }

        // 2. Levenshtein fuzzy matches: up to 2 edits for queries of 6+ characters, otherwise 1
        // Only check distance for queries that are at least 4 characters long
        if (query.length >= 4) {
            for (entry in entries) {
                val allTerms = entry.keywords + entry.aliases
                for (term in allTerms) {
                    // The allowed distance depends only on query length: "jurasik" (7 characters)
                    // allows 2 edits, but "thro" (4) allows 1, so it misses "thor", which needs 2
                    // substitutions.
                    val maxDistance = if (query.length >= 6) 2 else 1
                    if (levenshteinDistance(query, term) <= maxDistance) {
                        // Unlike the prefix pass, this reports the query as typed rather than the
                        // term it resembled.
                        return SearchRedirectMatch(
                            entry,
                            query,
                            false
                        )
                    }
                }
            }
        }
        // Reached when neither pass matched, including any two- or three-character query that
        // failed the prefix test.
        return null
    }

    /**
     * Returns the fewest single-character insertions, deletions and substitutions that turn s1
     * into s2, comparing characters exactly.
     */
    private fun levenshteinDistance(s1: String, s2: String): Int {
        val m = s1.length
        val n = s2.length
        // dp[i][j] holds the distance between the first i characters of s1 and the first j of s2,
        // so one extra row and column cover the empty prefixes.
        val dp = Array(m + 1) { IntArray(n + 1) }
        // A prefix of length i needs i deletions to become empty, and the empty string needs j
        // insertions to become a prefix of length j; these borders seed every other cell.
        for (i in 0..m) dp[i][0] = i
        for (j in 0..n) dp[0][j] = j
        for (i in 1..m) {
            for (j in 1..n) {
                // Equal characters carry the diagonal value over at no cost; for "thro" and "thor"
                // the last two positions each cost 1, giving 2.
                val cost = if (s1[i - 1] == s2[j - 1]) 0 else 1
                dp[i][j] = minOf(
                    dp[i - 1][j] + 1,     // Deletion
                    dp[i][j - 1] + 1,     // Insertion
                    dp[i - 1][j - 1] + cost // Substitution
                )
            }
        }
        return dp[m][n]
    }
}
