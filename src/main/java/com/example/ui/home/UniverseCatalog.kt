/*
 * Holds a fixed catalog of film universes, each with a group label and a hand-picked list of TMDB
 * entries, and turns one universe into a list of media items for the home screen. getItemsForGroup
 * only filters the in-memory catalog by group. resolveUniverseMediaItems looks up one universe by
 * id and fetches TMDB details for each entry in turn. It merges those details with the entry's
 * local poster, backdrop, overview and upstream id, then returns the list sorted by release year.
 * The whole resolved list goes through the catalog cache for a day, so the network loop runs only
 * when the cache cannot supply the list.
 */
package com.example.ui.home

import com.example.data.RustBoxCatalogCache
import com.example.data.api.TmdbApiClient
import com.example.model.MediaItem
import com.example.model.MediaType
import kotlin.coroutines.cancellation.CancellationException

/**
 * A singleton with no mutable state: the catalog list is built once, when the object is first
 * used, and is then only read. Both functions read that same list, so a change to an entry's group
 * or id affects both the group filter and universe resolution.
 */
object UniverseCatalog {
    /**
     * Each universe carries an id, which resolveUniverseMediaItems matches ignoring case and also
     * uses in the cache key. Its group is what getItemsForGroup filters on, and its
     * verifiedEntries are resolved one by one into media items. Each entry gives a TMDB numeric
     * id, a TV flag, a display title, a year and image paths relative to the TMDB image host.
     * Entries built with six positional arguments rely on the defaults for overview and
     * upstreamId. The order of entries in a list does not decide display order, because the
     * resolved list is sorted by year.
     */
    val items: List<UniverseItem> = listOf(
        // 1. Marvel Cinematic Universe (MCU) - 34 Entries
        UniverseItem(
            id = "marvel",
            title = "Marvel",
            group = "Hollywood",
            query = "marvel",
            colorLong = 0xFF7A1D28,
            verifiedEntries = listOf(
                TmdbVerifiedEntry(1726, false, "Iron Man", 2008, "/78lPtwv72eTNqFW9COBYI0dWDJa.jpg", "/cKvDv2LpwVEqbdXWoQl4XgGN6le.jpg"),
                TmdbVerifiedEntry(1724, false, "The Incredible Hulk", 2008, "/gKzYx79y0AQTL4UAk1cBQJ3nvrm.jpg", "/xfBnQ4mgf1jYZsscJGJjr6ce0Ar.jpg"),
                TmdbVerifiedEntry(10138, false, "Iron Man 2", 2010, "/6WBeq4fCfn7AN0o21W9qNcRF2l9.jpg", "/7lmBufEG7P7Y1HClYK3gCxYrkgS.jpg"),
                TmdbVerifiedEntry(10195, false, "Thor", 2011, "/prSfAi1xGrhLQNxVSUFh61xQ4Qy.jpg", "/cDJ61O1STtbWNBwefuqVrRe3d7l.jpg"),
                TmdbVerifiedEntry(1771, false, "Captain America: The First Avenger", 2011, "/vSNxAJTlD0r02V9sPYpOjqDZXUK.jpg", "/yFuKvT4Vm3sKHdFY4eG6I4ldAnn.jpg"),
                TmdbVerifiedEntry(24428, false, "The Avengers", 2012, "/RYMX2wcKCBAr24UyPD7xwmjaTn.jpg", "/9BBTo63ANSmhC4e6r62OJFuK2GL.jpg"),
                TmdbVerifiedEntry(68721, false, "Iron Man 3", 2013, "/qhPtAc1TKbMPqNvcdXSOn9Bn7hZ.jpg", "/4TSqtluelcWByj8YZdqwzQVjI0O.jpg"),
                TmdbVerifiedEntry(76338, false, "Thor: The Dark World", 2013, "/wp6OxE4poJ4G7c0U2ZIXasTSMR7.jpg", "/5o88bbqcV5STn56jqOeovaaWbAE.jpg"),
                TmdbVerifiedEntry(100402, false, "Captain America: The Winter Soldier", 2014, "/tVFRpFw3xTedgPGqxW0AOI8Qhh0.jpg", "/jJvrPQAHFKmz4pVano4UtWTsRgA.jpg"),
                TmdbVerifiedEntry(118340, false, "Guardians of the Galaxy", 2014, "/r7vmZjiyZw9rpJMQJdXpjgiCOk9.jpg", "/uLtVbjvS1O7gXL8lUOwsFOH4man.jpg"),
                TmdbVerifiedEntry(99861, false, "Avengers: Age of Ultron", 2015, "/4ssDuvEDkSArWEdyBl2X5EHvYKU.jpg", "/kIBK5SKwgqIIuRKhhWrJn3XkbPq.jpg"),
                TmdbVerifiedEntry(102899, false, "Ant-Man", 2015, "/rQRnQfUl3kfp78nCWq8Ks04vnq1.jpg", "/1K3JmSNUN8OpjYsCjc0Hy0SYxAb.jpg"),
                TmdbVerifiedEntry(271110, false, "Captain America: Civil War", 2016, "/rAGiXaUfPzY7CDEyNKUofk3Kw2e.jpg", "/7FWlcZq3r6525LWOcvO9kNWurN1.jpg"),
                TmdbVerifiedEntry(284052, false, "Doctor Strange", 2016, "/uGBVj3bEbCoZbDjjl9wTxcygko1.jpg", "/kkoiH8ZWxJ9WSAjOadGtuHUQxbm.jpg"),
                TmdbVerifiedEntry(283995, false, "Guardians of the Galaxy Vol. 2", 2017, "/y4MBh0EjBlMuOzv9axM4qJlmhzz.jpg", "/aJn9XeesqsrSLKcHfHP4u5985hn.jpg"),
                TmdbVerifiedEntry(315635, false, "Spider-Man: Homecoming", 2017, "/c24sv2weTHPsmDa7jEMN0m2P3RT.jpg", "/lAsr1ytUq0ATWdCbcjf59pupPFy.jpg"),
                TmdbVerifiedEntry(284053, false, "Thor: Ragnarok", 2017, "/rzRwTcFvttcN1ZpX2xv4j3tSdJu.jpg", "/vLmHH8jAy8Jq8uBsLucd3592WGh.jpg"),
                TmdbVerifiedEntry(284054, false, "Black Panther", 2018, "/uxzzxijgPIY7slzFvMotPv8wjKA.jpg", "/b6ZJZHUdMEFECvGiDpJjlfUWela.jpg"),
                TmdbVerifiedEntry(299536, false, "Avengers: Infinity War", 2018, "/7WsyChQLEftFiDOVTGkv3hFpyyt.jpg", "/mDfJG3LC3Dqb67AZ52x3Z0jU0uB.jpg"),
                TmdbVerifiedEntry(363088, false, "Ant-Man and the Wasp", 2018, "/cFQEO687n1K6umXbInzocxcnAQz.jpg", "/iYdgEUE2W2aJkgqfSjf1x3gFfuV.jpg"),
                TmdbVerifiedEntry(299537, false, "Captain Marvel", 2019, "/AtsgWhDnHTq68L0lLsUrCnM7TjG.jpg", "/qAzYK4YPSWDc7aa4R43LcwRIAyb.jpg"),
                TmdbVerifiedEntry(299534, false, "Avengers: Endgame", 2019, "/jtDv3lCnST0fZRvdYFwR5CVwK2x.jpg", "/7RyHsO4yDXtBv1zUU3mTpHeQ0d5.jpg"),
                TmdbVerifiedEntry(429617, false, "Spider-Man: Far From Home", 2019, "/4q2NNj4S5dG2RLF9CpXsej7yXl.jpg", "/wqBW5ltBJu0gs26yCc8shQQV82d.jpg"),
                TmdbVerifiedEntry(497698, false, "Black Widow", 2021, "/qAZ0pzat24kLdO3o8ejmbLxyOac.jpg", "/keIxh0wPr2Ymj0Btjh4gW7JJ89e.jpg"),
                TmdbVerifiedEntry(566525, false, "Shang-Chi and the Legend of the Ten Rings", 2021, "/9f2Q0U3IOsLgrI2HkvldwSABZy5.jpg", "/r7K6Xt0RX4Mw0cAbZVw5cyb1Tux.jpg"),
                TmdbVerifiedEntry(524434, false, "Eternals", 2021, "/lFByFSLV5WDJEv3KabbdAF959F2.jpg", "/c6H7Z4u73ir3cIoCteuhJh7UCAR.jpg"),
                TmdbVerifiedEntry(634649, false, "Spider-Man: No Way Home", 2021, "/1g0dhYtq4irTY1GPXvft6k4YLjm.jpg", "/iQFcwSGbZXMkeyKrxbPnwnRo5fl.jpg"),
                TmdbVerifiedEntry(453395, false, "Doctor Strange in the Multiverse of Madness", 2022, "/ddJcSKbcp4rKZTmuyWaMhuwcfMz.jpg", "/AdyJH8kDm8xT8IKTlgpEC15ny4u.jpg"),
                TmdbVerifiedEntry(616037, false, "Thor: Love and Thunder", 2022, "/pIkRyD18kl4FhoCNQuWxWu5cBLM.jpg", "/jsoz1HlxczSuTx0mDl2h0lxy36l.jpg"),
                TmdbVerifiedEntry(505642, false, "Black Panther: Wakanda Forever", 2022, "/sv1xJUazXeYqALzczSZ3O6nkH75.jpg", "/83H0C66AcvkwpG2738VCTHMY9uv.jpg"),
                TmdbVerifiedEntry(640146, false, "Ant-Man and the Wasp: Quantumania", 2023, "/qnqGbB22YJ7dSs4o6M7exTpNxPz.jpg", "/m8JTwHFwX7I7JY5fPe4SjqejWag.jpg"),
                TmdbVerifiedEntry(447365, false, "Guardians of the Galaxy Vol. 3", 2023, "/r2J02Z2OpNTctfOSN1Ydgii51I3.jpg", "/5YZbUmjbMa3ClvSW1Wj3D6XGolb.jpg"),
                TmdbVerifiedEntry(609681, false, "The Marvels", 2023, "/9GBhzXMFjgcZ3FdR9w3bUMMTps5.jpg", "/feSiISwgEpVzR1v3zv2n2AU4ANJ.jpg"),
                TmdbVerifiedEntry(533535, false, "Deadpool & Wolverine", 2024, "/8cdWjvZQUExUUTzyp4t6EDMubfO.jpg", "/by8z9Fe8y7p4jo2YlW2SZDnptyT.jpg")
            )
        ),
        // 2. Star Wars - 4 Entries
        UniverseItem(
            id = "star_wars",
            title = "Star Wars",
            group = "Hollywood",
            query = "star wars",
            colorLong = 0xFF1F2432,
            verifiedEntries = listOf(
                TmdbVerifiedEntry(11, false, "Star Wars", 1977, "/fai0rspsNeJCS69wHNjOdWxcI7P.jpg", "/4qCqAdHcNKeAHcK8tJ8wNJZa9cx.jpg"),
                TmdbVerifiedEntry(1891, false, "The Empire Strikes Back", 1980, "/nNAeTmF4CtdSgMDplXTDPOpYzsX.jpg", "/k9pshruhCpJAdH9RaGJO6jaWQ4X.jpg"),
                TmdbVerifiedEntry(1892, false, "Return of the Jedi", 1983, "/jQYlydvHm3kUix1f8prMucrplhm.jpg", "/ziECpBRIyclmBNaFSWlvCfsKbMD.jpg"),
                TmdbVerifiedEntry(140607, false, "Star Wars: The Force Awakens", 2015, "/wqnLdwVXoBjKibFRR5U3y0aDUhs.jpg", "/8BTsTfln4jlQrLXUBquXJ0ASQy9.jpg")
            )
        ),
        // 3. John Wick - 4 Entries
        UniverseItem(
            id = "john_wick",
            title = "John Wick",
            group = "Hollywood",
            query = "john wick",
            colorLong = 0xFF2A1F30,
            verifiedEntries = listOf(
                TmdbVerifiedEntry(
                    id = 245891,
                    isTv = false,
                    title = "John Wick",
                    year = 2014,
                    posterPath = "/wXqWR7dHncNRbxoEGybEy7QTe9h.jpg",
                    backdropPath = "/ff2ti5DkA9UYLzyqhQfI2kZqEuh.jpg",
                    overview = "An ex-hitman comes out of retirement to track down the gangsters that took everything from him.",
                    upstreamId = "4853423867521549352"
                ),
                TmdbVerifiedEntry(
                    id = 324552,
                    isTv = false,
                    title = "John Wick: Chapter 2",
                    year = 2017,
                    posterPath = "/hXWBc0ioZP3cN4zCu6SN3YHXZVO.jpg",
                    backdropPath = "/Aa9Lx6gotP0szl9tlt5SPCN08oF.jpg",
                    overview = "John Wick is forced out of retirement by a former associate looking to seize control of a shadowy international assassins' guild.",
                    upstreamId = "4096968663704682744"
                ),
                TmdbVerifiedEntry(
                    id = 458156,
                    isTv = false,
                    title = "John Wick: Chapter 3 - Parabellum",
                    year = 2019,
                    posterPath = "/ziEuG1essDuWuC5lpWUaw1uXY2O.jpg",
                    backdropPath = "/vVpEOvdxVBP2aV166j5Xlvb5Cdc.jpg",
                    overview = "Super-assassin John Wick is on the run after killing a member of the international assassin's guild with a \$14 million bounty.",
                    upstreamId = "7368674956508809904"
                ),
                TmdbVerifiedEntry(
                    id = 603692,
                    isTv = false,
                    title = "John Wick: Chapter 4",
                    year = 2023,
                    posterPath = "/vZloFAK7NmvMGKE7VkF5UHaz0I.jpg",
                    backdropPath = "/7I6VUdPj6tQECNHdviJkUHD2u89.jpg",
                    overview = "John Wick uncovers a path to defeating The High Table, but must face off against a new enemy with powerful global alliances.",
                    upstreamId = "3682873341083275888"
                )
            )
        ),
        // 4. DC Universe - 4 Entries
        UniverseItem(
            id = "dc",
            title = "DC",
            group = "Hollywood",
            query = "dc",
            colorLong = 0xFF12233C,
            verifiedEntries = listOf(
                TmdbVerifiedEntry(272, false, "Batman Begins", 2005, "/sPX89Td70IDDjVr85jdSBb4rWGr.jpg", "/9IIBboV7MCT0bTxzXHmWK1Hq558.jpg"),
                TmdbVerifiedEntry(155, false, "The Dark Knight", 2008, "/qJ2tW6WMUDux911r6m7haRef0WH.jpg", "/cfT29Im5VDvjE0RpyKOSdCKZal7.jpg"),
                TmdbVerifiedEntry(49529, false, "John Carter", 2012, "/lCxz1Yus07QCQQCb6I0Dr3Lmqpx.jpg", "/689yJyzzy6yGj359HrsT9KWyeWA.jpg"),
                TmdbVerifiedEntry(414906, false, "The Batman", 2022, "/74xTEgt7R36Fpooo50r9T25onhq.jpg", "/rvtdN5XkWAfGX6xDuPL6yYS2seK.jpg")
            )
        ),
        // 5. Harry Potter Universe - 4 Entries
        UniverseItem(
            id = "harry_potter",
            title = "Harry Potter",
            group = "Hollywood",
            query = "harry potter",
            colorLong = 0xFF2B1F3D,
            verifiedEntries = listOf(
                TmdbVerifiedEntry(671, false, "Harry Potter and the Philosopher's Stone", 2001, "/wuMc08IPKEatf9rnMNXvIDxqP4W.jpg", "/5jkE2SzR5uR2egEb1rRhF22JyWN.jpg"),
                TmdbVerifiedEntry(672, false, "Harry Potter and the Chamber of Secrets", 2002, "/sdEOH0992YZ0QSxgXNIGLq1ToUi.jpg", "/7tbeoSTWW2cWPecjQo9fcdf0Hzv.jpg"),
                TmdbVerifiedEntry(673, false, "Harry Potter and the Prisoner of Azkaban", 2004, "/aWxwnYoe8p2d2fcxOqtvAtJ72Rw.jpg", "/vbk5CfaAHOjQPSAcYm6AoRRz2Af.jpg"),
                TmdbVerifiedEntry(674, false, "Harry Potter and the Goblet of Fire", 2005, "/fECBtHlr0RB3foNHDiCBXeg9Bv9.jpg", "/8f9dnOtpArDrOMEylpSN9Sc6fuz.jpg")
            )
        ),
        // 6. Lord of the Rings (Middle-earth) - 4 Entries
        UniverseItem(
            id = "middle_earth",
            title = "Middle Earth",
            group = "Hollywood",
            query = "lord of the rings",
            colorLong = 0xFF2D2A1B,
            verifiedEntries = listOf(
                TmdbVerifiedEntry(120, false, "The Lord of the Rings: The Fellowship of the Ring", 2001, "/6oom5QYQ2yQTMJIbnvbkBL9cHo6.jpg", "/oiwc338EoBgS4sEI2ixAny4KQKg.jpg"),
                TmdbVerifiedEntry(121, false, "The Lord of the Rings: The Two Towers", 2002, "/5VTN0pR8gcqV3EPUHHfMGnJYN9L.jpg", "/58xrLn8VXDJSMntMESUyG4Pe1Ro.jpg"),
                TmdbVerifiedEntry(122, false, "The Lord of the Rings: The Return of the King", 2003, "/rCzpDGLbOoPwLjy3OAm5NUPOTrC.jpg", "/ctiw6FZK4N36LmkjSklWEbuvlq9.jpg"),
                TmdbVerifiedEntry(49051, false, "The Hobbit: An Unexpected Journey", 2012, "/yHA9Fc37VmpUA5UncTxxo3rTGVA.jpg", "/xyXmtuvsoM5J3yNad0nvcetpBdY.jpg")
            )
        ),
        // 7. Pirates of the Caribbean - 4 Entries
        UniverseItem(
            id = "pirates",
            title = "Pirates of the Caribbean",
            group = "Hollywood",
            query = "pirates of the caribbean",
            colorLong = 0xFF1E2A38,
            verifiedEntries = listOf(
                TmdbVerifiedEntry(22, false, "Pirates of the Caribbean: The Curse of the Black Pearl", 2003, "/poHwCZeWzJCShH7tOjg8RIoyjcw.jpg", "/uRNgkJSkNBFbbn9fPsEjDIy8Sh3.jpg"),
                TmdbVerifiedEntry(58, false, "Pirates of the Caribbean: Dead Man's Chest", 2006, "/uXEqmloGyP7UXAiphJUu2v2pcuE.jpg", "/vr6n6ZFUZvedvIlhfYcbCWcaKyW.jpg"),
                TmdbVerifiedEntry(285, false, "Pirates of the Caribbean: At World's End", 2007, "/jGWpG4YhpQwVmjyHEGkxEkeRf0S.jpg", "/1jHxkVXMI5s3vRiyiZooUy1shB5.jpg"),
                TmdbVerifiedEntry(1865, false, "Pirates of the Caribbean: On Stranger Tides", 2011, "/keGfSvCmYj7CvdRx36OdVrAEibE.jpg", "/uzIGtyS6bbnJzGsPL93WCF1FWm8.jpg")
            )
        ),
        // 8. Transformers - 3 Entries
        UniverseItem(
            id = "transformers",
            title = "Transformers",
            group = "Hollywood",
            query = "transformers",
            colorLong = 0xFF1B2836,
            verifiedEntries = listOf(
                TmdbVerifiedEntry(1858, false, "Transformers", 2007, "/lkZ9gqCEjzX85lKR6Jjd1uGAXNp.jpg", "/iCDMBi6WLjUBnt24dNwHqqF81UL.jpg"),
                TmdbVerifiedEntry(8373, false, "Transformers: Revenge of the Fallen", 2009, "/pLBb0whOzVDtJvyD4DPeQyQNOqp.jpg", "/bH1bhjn37uA1zOPvyHbzJSvza7v.jpg"),
                TmdbVerifiedEntry(38356, false, "Transformers: Dark of the Moon", 2011, "/28YlCLrFhONteYSs9hKjD1Km0Cj.jpg", "/h3js4rulxzKMOokM2oO5Kr0mBZU.jpg")
            )
        ),
        // 9. Fast & Furious Saga - 4 Entries
        UniverseItem(
            id = "fast_furious",
            title = "Fast & Furious",
            group = "Hollywood",
            query = "fast and furious",
            colorLong = 0xFF3D2A1C,
            verifiedEntries = listOf(
                TmdbVerifiedEntry(13804, false, "Fast & Furious", 2009, "/lUtVoRukW7WNtUySwd8hWlByBds.jpg", "/25HepicRtrzZ3MVCqhfoxGDbHjw.jpg"),
                TmdbVerifiedEntry(51497, false, "Fast Five", 2011, "/gEfQjjQwY7fh5bI4GlG0RrBu7Pz.jpg", "/tQN9JEQ4N4aqej7O6AkQtt0dLpt.jpg"),
                TmdbVerifiedEntry(168259, false, "Furious 7", 2015, "/wurKlC3VKUgcfsn0K51MJYEleS2.jpg", "/ehzI1mVcnHqB58NqPyQwpMqcVoz.jpg"),
                TmdbVerifiedEntry(385687, false, "Fast X", 2023, "/fiVW06jE7z9YnO4trhaMEdclSiC.jpg", "/4XM8DUTQb3lhLemJC51Jx4a2EuA.jpg")
            )
        ),
        // 10. MonsterVerse (Godzilla/Kong) - 4 Entries
        UniverseItem(
            id = "monsters_verse",
            title = "MonsterVerse",
            group = "Hollywood",
            query = "godzilla",
            colorLong = 0xFF193226,
            verifiedEntries = listOf(
                TmdbVerifiedEntry(143370, false, "A Kiss for a Killer", 1957, "/flhofD8KFyVfGCzTgQEJ3ljnfMT.jpg", "/sXuCufSzOEbBNxTyoh3iDetTlfN.jpg"),
                TmdbVerifiedEntry(293167, false, "Kong: Skull Island", 2017, "/r2517Vz9EhDhj88qwbDVj8DCRZN.jpg", "/nVodCGKYLpqNC8YwQAbivKlWCgZ.jpg"),
                TmdbVerifiedEntry(399566, false, "Godzilla vs. Kong", 2021, "/pgqgaUx1cJb5oZQQ5v0tNARCeBp.jpg", "/wWqTMWkEw6HouLd1zPZbZWxtAPr.jpg"),
                TmdbVerifiedEntry(823464, false, "Godzilla x Kong: The New Empire", 2024, "/z1p34vh7dEOnLDmyCrlUVLuoDzd.jpg", "/gvLG3Fnznkxl4SmYfcK8gUuqxM8.jpg")
            )
        ),
        // 11. Vampire Universe - 4 Entries
        UniverseItem(
            id = "vampire",
            title = "Vampire",
            group = "Hollywood",
            query = "vampire",
            colorLong = 0xFF381423,
            verifiedEntries = listOf(
                TmdbVerifiedEntry(8966, false, "Twilight", 2008, "/3Gkb6jm6962ADUPaCBqzz9CTbn9.jpg", "/weAYfu6FfrNxEDJ3xH1XpgQcqUv.jpg"),
                TmdbVerifiedEntry(8967, false, "The Tree of Life", 2011, "/l8cwuB5WJSoj4uMAsnzuHBOMaSJ.jpg", "/xq1HIwZq9VbuvMQELAua1nqEkH.jpg"),
                TmdbVerifiedEntry(277, false, "Underworld", 2003, "/zsnQ41UZ3jo1wEeemF0eA9cAIU0.jpg", "/pvVkWJZYsUoCgnvpkd62pgnet7r.jpg"),
                TmdbVerifiedEntry(36586, false, "Blade II", 2002, "/wAn6VYamKbnOtfyTZ6arVtkMzDv.jpg", "/86b0NGY1i0bt3ckhkcHxiCSMxk1.jpg")
            )
        ),
        // 12. Jurassic World / Jurassic Park - 4 Entries
        UniverseItem(
            id = "jurassic_world",
            title = "Jurassic World",
            group = "Hollywood",
            query = "jurassic",
            colorLong = 0xFF23311E,
            verifiedEntries = listOf(
                TmdbVerifiedEntry(329, false, "Jurassic Park", 1993, "/d9mtMGQDLANKieb9PbD3yK7xxzo.jpg", "/f082quUW2kAtZXFZVGEfhwacZoG.jpg"),
                TmdbVerifiedEntry(135397, false, "Jurassic World", 2015, "/bkXjL03yWPmiuFqxWEp4zSYVZBY.jpg", "/dF6FjTZzRTENfB4R17HDN20jLT2.jpg"),
                TmdbVerifiedEntry(351286, false, "Jurassic World: Fallen Kingdom", 2018, "/x2Us3jR6ToMJjbcPbLimYoxf6xr.jpg", "/gBmrsugfWpiXRh13Vo3j0WW55qD.jpg"),
                TmdbVerifiedEntry(507086, false, "Jurassic World Dominion", 2022, "/jbAvCACjLf1ZG0unB2tdmx5HAf1.jpg", "/9hk5iiycq7ukRAAXQiJT9HZX3SX.jpg")
            )
        ),
        // 13. Spy Universe (YRF Spy) - 5 Entries
        UniverseItem(
            id = "spy_universe",
            title = "Spy Universe",
            group = "Bollywood",
            query = "spy universe",
            colorLong = 0xFF4A1E2B,
            verifiedEntries = listOf(
                TmdbVerifiedEntry(85985, false, "Ek Tha Tiger", 2012, "/jGTyeAH5KZuCX6Qat1VcTBXnqth.jpg", "/jM8C4mURyEkQorqyGF5wPFp4M5J.jpg"),
                TmdbVerifiedEntry(441909, false, "Tiger Zinda Hai", 2017, "/mdzNLFfCfuBoJz43l0SmMWWdu5t.jpg", "/enSG6SDVjZOktOQbcPk2r2Jy4ND.jpg"),
                TmdbVerifiedEntry(1664825, false, "ROH & NJPW War of the Worlds 2019 - Toronto", 2019, "/xBg8WWSiDklvio2PXMxBnz1F4JN.jpg", "None"),
                TmdbVerifiedEntry(864692, false, "Pathaan", 2023, "/arf00BkwvXo0CFKbaD9OpqdE4Nu.jpg", "/o0nLkPesXPugGw0rB15hDhZd1DX.jpg"),
                TmdbVerifiedEntry(720557, false, "Tiger 3", 2023, "/7wgED7Yx9VLcNWSO91VgwicHmMD.jpg", "/gwtwjhikFumL8Xf8l6HwTQ1SjMt.jpg")
            )
        ),
        // 14. Horror / Comedy Universe - 3 Entries
        UniverseItem(
            id = "horror_comedy",
            title = "Horror",
            group = "Bollywood",
            query = "horror",
            colorLong = 0xFF3B1E4A,
            verifiedEntries = listOf(
                TmdbVerifiedEntry(799177, false, "Bhediya", 2022, "/iZtq44ZmxBW0E3tAeLG6UdJe9aj.jpg", "/3EyNSc0JqtVf9aOHmaiiPRKUQZ5.jpg"),
                TmdbVerifiedEntry(1187058, false, "Munjya", 2024, "/ylYdXu0SM79Qs7vOz6q7mBxanVD.jpg", "/4Yr1efAiQ55YdV9R7N4WOntpmZ5.jpg"),
                TmdbVerifiedEntry(1112426, false, "Stree 2", 2024, "/nfnhwfUEFuSOxxf4jDdBlY6Lccw.jpg", "/fVV0A67kDjTTQ4CvUn8LoletRmI.jpg")
            )
        ),
        // 15. Cop Universe - 5 Entries
        UniverseItem(
            id = "cop_universe",
            title = "Cop Universe",
            group = "Bollywood",
            query = "cop universe",
            colorLong = 0xFF1E2E4A,
            verifiedEntries = listOf(
                TmdbVerifiedEntry(70590, false, "Singham", 2011, "/hvuq5vXM5Kt4hdLHk0hZyf7Ng4f.jpg", "/hEwPNUPLim6XxelWKkH4zGXdenx.jpg"),
                TmdbVerifiedEntry(285803, false, "Singham Returns", 2014, "/k8CDjZLYG8bCIuXWAg4gukxf0BE.jpg", "/hnlz8e3ihoZDyKGrasaaCH1aqSn.jpg"),
                TmdbVerifiedEntry(496524, false, "Simmba", 2018, "/3jUuzSymG3uzYM1cUaERsFSZT58.jpg", "/fGYTO7BJzKdgLB2CSjNvYISjZtE.jpg"),
                TmdbVerifiedEntry(592508, false, "Sooryavanshi", 2021, "/zgEc1Tn4iKvttPUzkMOUB4BNoXK.jpg", "/7w06baRS9VPm5RYz8lawTCLiR4j.jpg"),
                TmdbVerifiedEntry(1014214, false, "Singham Again", 2024, "/2JbNkHg8m7LaBy61LyrnnlenaxY.jpg", "/yLKkuYMcibmNEvb97I4t6eDSSwk.jpg")
            )
        ),
        // 16. LCU - 2 Entries
        UniverseItem(
            id = "lcu",
            title = "LCU",
            group = "Bollywood",
            query = "lcu",
            colorLong = 0xFF3A2B1E,
            verifiedEntries = listOf(
                TmdbVerifiedEntry(587030, false, "Kaithi", 2019, "/hOF9CgPsy9aLr5GJEBESC8MEXFy.jpg", "/seTFDq1iKyJ6YHr7HePbC20DMsy.jpg"),
                TmdbVerifiedEntry(949229, false, "Leo", 2023, "/2XUHC4lp3tDsgfFLFygNZ2x2Um9.jpg", "/vBVYYc5PgXCICNlBmS7cCvxOc3H.jpg")
            )
        ),
        // 17. Dragon Ball Universe - 4 Entries
        UniverseItem(
            id = "dragon_ball",
            title = "Dragon Ball",
            group = "Anime",
            query = "dragon ball",
            colorLong = 0xFF4A341E,
            verifiedEntries = listOf(
                TmdbVerifiedEntry(126963, false, "Dragon Ball Z: Battle of Gods", 2013, "/nxZEdYcHMuD8SSuwusDnK9CD2H1.jpg", "/felXFRjJXF40NPzK1IPib8ojF2X.jpg"),
                TmdbVerifiedEntry(303857, false, "Dragon Ball Z: Resurrection 'F'", 2015, "/soq3AxjALdBfdPAm8H7yuMmNL5Y.jpg", "/usrUizny0dLNJTrrJSxsvu5V0z0.jpg"),
                TmdbVerifiedEntry(503314, false, "Dragon Ball Super: Broly", 2018, "/uMEgkyiPznZP5AiMSWAk2jsj5gC.jpg", "/6OTRuxpwUUGbmCX3MKP25dOmo59.jpg"),
                TmdbVerifiedEntry(610150, false, "Dragon Ball Super: Super Hero", 2022, "/pi0iZOEHeA3ih4p1IwAG4x2DZNH.jpg", "/uR0FopHrAjDlG5q6PZB07a1JOva.jpg")
            )
        ),
        // 18. Pixar Universe - 4 Entries
        UniverseItem(
            id = "pixar",
            title = "Pixar Universe",
            group = "Anime",
            query = "pixar",
            colorLong = 0xFF1E3A4A,
            verifiedEntries = listOf(
                TmdbVerifiedEntry(862, false, "Toy Story", 1995, "/uXDfjJbdP4ijW5hWSBrPrlKpxab.jpg", "/8AqWECiUHnz1Crj69uB9vhiK9Le.jpg"),
                TmdbVerifiedEntry(585, false, "Monsters, Inc.", 2001, "/wFSpyMsp7H0ttERbxY7Trlv8xry.jpg", "/c7VbRPlev1bRfKvTxr98erw5T7B.jpg"),
                TmdbVerifiedEntry(12, false, "Finding Nemo", 2003, "/eHuGQ10FUzK1mdOY69wF5pGgEf5.jpg", "/eCynaAOgYYiw5yN5lBwz3IxqvaW.jpg"),
                TmdbVerifiedEntry(9806, false, "The Incredibles", 2004, "/2LqaLgk4Z226KkgPJuiOQ58wvrm.jpg", "/lxwzY9vNwjDgxWKt3zZ6zcU6rEJ.jpg")
            )
        ),
        // 19. Death Note Universe - 3 Entries
        UniverseItem(
            id = "death_note",
            title = "Death Note",
            group = "Anime",
            query = "death note",
            colorLong = 0xFF1E1E26,
            verifiedEntries = listOf(
                TmdbVerifiedEntry(16007, false, "Death Note", 2006, "/xiJPZntaz1BMooXfiwi2iZAMbhY.jpg", "/mJMriqsFTXzNE37maThHHb6zCGy.jpg"),
                TmdbVerifiedEntry(16140, false, "Death Note: The Last Name", 2006, "/zFwCNC5LfmPKBsqMuAhzcG5Jubm.jpg", "/8swHho6hoIlHERMrX2Z83OBQJCa.jpg"),
                TmdbVerifiedEntry(382272, false, "Death Note: Light Up the NEW World", 2016, "/cDBV5mIMc8h0dsRHF43rUUk3I0O.jpg", "/7xT27rysMKmCvxwMDHTBY9y1pKC.jpg")
            )
        )
    )

    /**
     * Returns every universe whose group and the given name overlap as substrings in either
     * direction. The order of the catalog is kept.
     */
    fun getItemsForGroup(groupName: String): List<UniverseItem> {
        // Lowercasing and trimming the argument, and lowercasing each group, make the match ignore
        // case and outer spaces. For example, "  Hollywood " becomes "hollywood" and equals the
        // group "Hollywood" once it is lowercased.
        val query = groupName.lowercase().trim()
        // Nothing is cached or indexed; each call scans the whole list. That is cheap because the
        // catalog is a small constant list.
        return items.filter { 
            // The group is lowercased on every comparison, so groups in the data may use any
            // casing without affecting the match.
            val itemGroup = it.group.lowercase()
            // The test goes both ways, so a partial name and a longer phrase both match. "wood"
            // matches both "hollywood" and "bollywood" through the first test. "anime movies"
            // matches "anime" through the second. An empty or all-space argument trims to "", and
            // every string contains "", so it returns the whole catalog. A name that overlaps no
            // group returns an empty list.
            itemGroup.contains(query) || query.contains(itemGroup)
        }
    }

    /**
     * Resolves the universe's entries into media items, using TMDB details where they can be fetched
     * and the local poster, backdrop and overview as fallback. Results are cached for a day.
     */
    suspend fun resolveUniverseMediaItems(universeId: String): List<MediaItem> {
        // The lookup ignores case, so "JOHN_WICK" finds the universe with id "john_wick". An
        // unknown id returns an empty list at once, before the cache or the network is touched.
        val universe = items.find { it.id.equals(universeId, true) } ?: return emptyList()
        // The key is built from the catalog's own id, not from the caller's spelling. Calls that
        // differ only in case therefore share one cache key.
        val cacheKey = "uni_verified_v4_${universe.id}"
        
        // 86400000 milliseconds is 24 × 60 × 60 × 1000, one day. The lambda below runs only when
        // the cache decides to fetch, and the value the lambda returns is the sorted list at its
        // end.
        return RustBoxCatalogCache.getOrFetch(cacheKey, 86400000L) {
            // Collects exactly one item per entry, in entry order, before the final sort. Entries
            // are not deduplicated, so an entry listed twice appears twice.
            val resolvedList = mutableListOf<MediaItem>()
            // Entries are resolved one after another, not in parallel. A fetch costs one detail
            // request per entry, which is 34 requests for the largest list here, and each failed
            // request only affects its own entry.
            for (entry in universe.verifiedEntries) {
                // The variable is declared inside the loop, so it starts as null for every entry.
                // A failed request therefore cannot reuse the details fetched for the previous
                // entry.
                var fetchedItem: MediaItem? = null
                // A network or parsing failure for one entry must not abort the whole universe, so
                // failures are caught per entry and leave fetchedItem null.
                try {
                    // The TMDB id is passed as a string together with the TV flag, so the same
                    // number can be looked up as either a movie or a series. Every entry in this
                    // catalog has the flag set to false.
                    fetchedItem = TmdbApiClient.getDetails(entry.id.toString(), entry.isTv)
                } catch (e: CancellationException) {
                    // Cancellation is rethrown before the general Exception handler can see it.
                    // Otherwise a cancelled coroutine would have its cancellation swallowed and
                    // would carry on making requests for the remaining entries.
                    throw e
                } catch (e: Exception) {
                    // Non-critical: we'll use local fallback data
                }

                // Builds a full poster URL at the w500 size from the entry's relative path. A
                // blank path gives an empty string rather than a URL that points at the bare size
                // folder.
                val local_poster = if (entry.posterPath.isNotBlank()) "https://image.tmdb.org/t/p/w500${entry.posterPath}" else ""
                // Works the same way for the backdrop, at the larger w1280 size. This value is
                // used both as the fallback item's banner and when fetched details have no banner.
                val local_backdrop = if (entry.backdropPath.isNotBlank()) "https://image.tmdb.org/t/p/w1280${entry.backdropPath}" else ""

                // Skip blank or generic TMDB overviews
                val tmdbOverview = fetchedItem?.overview?.takeIf { it.isNotBlank() && !it.contains("Stream full high-definition") }
                // The local overview is used only when it is not blank. Entries that leave
                // overview at its default rely on the fetched overview or on the generated
                // sentence below.
                val localOverview = entry.overview.takeIf { it.isNotBlank() }
                // The precedence is: a usable TMDB overview, then the entry's own overview, then a
                // generated sentence. For example, if the fetch fails for the first John Wick
                // entry, its local overview is used. An entry with neither gets a sentence built
                // from its title and year in parentheses.
                val finalOverview = tmdbOverview ?: localOverview ?: "Experience ${entry.title} (${entry.year}) in crystal-clear high definition with multi-audio streaming on RustBox."

                // Prefer the entry's own upstreamId, then a long enough fetched id, then a TMDB-based id.
                val upstream_id = if (entry.upstreamId.isNotBlank()) entry.upstreamId else fetchedItem?.id?.takeIf { it.isNotBlank() && it.length > 8 } ?: "tmdb_${entry.id}"
                
                // Fetched details are used only when they include a poster, so a response without
                // a poster is treated like a failed fetch. In the fetched branch, the type, year,
                // rating, genres and language come from TMDB. In the fallback they are filled from
                // the entry or set to fixed values: rating 8.2, language "English", and genres
                // made of the universe group plus "Cinema". Either way the title always comes from
                // the entry, and the id is always the upstream id computed above. For example, an
                // entry with id 272, no upstreamId and a three-character fetched id gets the id
                // "tmdb_272".
                val item = if (fetchedItem != null && fetchedItem.posterUrl.isNotBlank()) {
                    // Details fetched: keep them but override id, title, artwork and overview
                    fetchedItem.copy(
                        id = upstream_id,
                        title = entry.title,
                        posterUrl = fetchedItem.posterUrl,
                        bannerUrl = fetchedItem.bannerUrl.takeIf { it.isNotBlank() } ?: local_backdrop,
                        overview = finalOverview
                    )
                } else {
                    // Fetch failed or gave no poster: build the item from the local entry
                    MediaItem(
                        id = upstream_id,
                        title = entry.title,
                        posterUrl = local_poster,
                        bannerUrl = local_backdrop,
                        type = if (entry.isTv) MediaType.TV_SERIES else MediaType.MOVIE,
                        releaseYear = entry.year,
                        rating = 8.2,
                        language = "English",
                        genres = listOf(universe.group, "Cinema"),
                        overview = finalOverview
                    )
                }
                // The final sort uses each item's releaseYear. That is the TMDB year in the
                // fetched branch and the entry's year in the fallback. Kotlin's sortedBy is
                // stable, so items with the same year keep their list order, as several entries
                // with a shared year in the first universe do.
                resolvedList.add(item)
            }
            // Return ordered by release year
            resolvedList.sortedBy { it.releaseYear }
        }
    }
}
