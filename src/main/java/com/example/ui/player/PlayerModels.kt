/*
 * Supplies randomly chosen stream-site entries for player text. One fixed private list of name and
 * URL pairs is the only source. randomStreamSite picks one entry, the two label functions each put
 * a freshly picked URL into a fixed sentence, and shuffledAnalyzingSites returns a random sample
 * in which no list position appears twice. Every call draws again and nothing is cached, so two
 * labels built one after the other can name different sites.
 */
package com.example.ui.player

import kotlin.random.Random

/** A streaming site named in the player's "played from" labels. */
data class StreamSite(val name: String, val url: String)

/**
 * Several names appear with more than one URL, and picks are made per entry, so such names are
 * proportionally more likely: a name with four entries is drawn four times as often as a name with
 * one. random() throws NoSuchElementException on an empty list, so this list must stay non-empty.
 */
private val streamSites = listOf(
    StreamSite("Cinecat", "https://cinecat.eu"),
    StreamSite("Cinecat", "https://beta.cinecat.eu"),
    StreamSite("PopcornMovies", "https://popcornmovies.st"),
    StreamSite("BingeBox", "https://bingebox.ac"),
    StreamSite("Atlantic", "https://atlantic.bz"),
    StreamSite("fprime", "https://fprime.at"),
    StreamSite("ShuttleTV", "https://shuttletv.pk"),
    StreamSite("ShuttleTV", "https://shuttletv.me"),
    StreamSite("FlyStream", "https://flystream.net"),
    StreamSite("Vivarium", "https://vivarium.su"),
    StreamSite("ArrowTV", "https://arrowtv.net"),
    StreamSite("ArrowTV", "https://arrowtv.st"),
    StreamSite("Cinezo", "https://www.cinezo.st"),
    StreamSite("Flikhub", "https://www.flikhub.net"),
    StreamSite("Movy", "https://www.movy.sx"),
    StreamSite("Cinejoy", "https://cinejoy.pk"),
    StreamSite("7Movies", "https://7movies.ac"),
    StreamSite("7Movies", "https://7movies.ws"),
    StreamSite("7Shows", "https://7shows.st"),
    StreamSite("MeowTV", "https://meowtv.ru"),
    StreamSite("FlickyStream", "https://flickystream.mov"),
    StreamSite("Flixer", "https://flixer.gd"),
    StreamSite("Flixer", "https://flixer.su"),
    StreamSite("Flixer", "https://flixer.cx"),
    StreamSite("Hexa", "https://hexa.su"),
    StreamSite("CineLite", "https://cinelite.xyz"),
    StreamSite("Ghostflix", "https://ghostflix.st"),
    StreamSite("Redflix", "https://redflix.st"),
    StreamSite("Redflix", "https://redflix.ac"),
    StreamSite("dulo", "https://dulo.mov"),
    StreamSite("Spacedom", "https://spacedom.live"),
    StreamSite("Chillflix", "https://chillflix.lol"),
    StreamSite("Toflix", "https://toflix.co"),
    StreamSite("Vuflix", "https://vuflix.co"),
    StreamSite("Way2Movies", "https://beta.way2movies.live"),
    StreamSite("Way2Movies", "https://way2movies.live"),
    StreamSite("moanatv", "https://lfmx.app"),
    StreamSite("Reelix", "https://reelix.ac"),
    StreamSite("Coreflix", "https://coreflix.tv"),
    StreamSite("SweetFox", "https://sweetfox.app"),
    StreamSite("SweetFox", "https://sweetfox.st"),
    StreamSite("67Movies", "https://67movies.st"),
    StreamSite("Rive", "https://www.rivestream.app"),
    StreamSite("Rive", "https://rivestream.ru"),
    StreamSite("Rive", "https://rivestream.win"),
    StreamSite("CorsFlix", "https://watch.corsflix.net"),
    StreamSite("CorsFlix", "https://watch.corsflix.dpdns.org"),
    StreamSite("BingeBang", "https://bingebang.st"),
    StreamSite("Lightflix", "https://lightflix.app"),
    StreamSite("Afterdusk", "https://afterdusk.app"),
    StreamSite("Bingr", "https://bingr.st"),
    StreamSite("M-Zone", "https://m-zone.cc"),
    StreamSite("M-Zone", "https://m-zone.org"),
    StreamSite("Sleepy", "https://sleepy.lat"),
    StreamSite("Movie Night", "https://movienig.ht"),
    StreamSite("Koddo", "https://koddo.to"),
    StreamSite("MovieBite", "https://moviebite.org"),
    StreamSite("Moonflix", "https://moonflix.website"),
    StreamSite("Cinema (BZ)", "https://cinema.army"),
    StreamSite("Zenox", "https://zenox.lol"),
    StreamSite("Nexa", "https://nexa.mov"),
    StreamSite("ThugTV", "https://thugtv.online"),
    StreamSite("ThugTV", "https://thugtv.st"),
    StreamSite("Freekz", "https://freekz.to"),
    StreamSite("ZXCSTREAM", "https://zxcstream.com"),
    StreamSite("watched", "https://watched.cx"),
    StreamSite("RIVO", "https://rivo.st"),
    StreamSite("GreyBox", "https://greyboxtv.pages.dev"),
    StreamSite("Bowd", "https://bowdtv.com"),
    StreamSite("CinemaOS", "https://cinemaos.live"),
    StreamSite("CinemaOS", "https://cinemaos.tech"),
    StreamSite("CinemaOS", "https://cinemoas.me"),
    StreamSite("CinemaOS", "https://cinemaos.in"),
    StreamSite("Vumeto", "https://vumeto.live"),
    StreamSite("Stellar", "https://stellar.rip"),
    StreamSite("4Movie", "https://4movie.in"),
    StreamSite("TaroFlix", "https://taroflix.net"),
    StreamSite("Cinetaro", "https://cinetaro.to"),
    StreamSite("VaultPlayer", "https://vaultplayer.co.uk"),
    StreamSite("VidPlay", "https://vidplay.to"),
    StreamSite("HiveX", "https://hivex.stream"),
    StreamSite("Willow", "https://willowmovies.com"),
    StreamSite("Nxsha", "https://web.nxsha.app"),
    StreamSite("SvStream", "https://svstream.cc"),
    StreamSite("Nomorflix", "https://nomorflix.cc"),
    StreamSite("DioStream", "https://diostream.cc"),
    StreamSite("cineruv", "https://cineruv.website"),
    StreamSite("3eyedraven", "https://3eyedraven.watch"),
    StreamSite("Cinemove", "https://cinemove.cc"),
    StreamSite("Cinex", "https://cinex.lol"),
    StreamSite("Mapple", "https://mapple.fun"),
    StreamSite("MovieNerds", "https://movienerds.site"),
    StreamSite("Vidflix", "https://vidflix.live"),
    StreamSite("Movieplex", "https://movieplex.online"),
    StreamSite("Smashystream", "https://smashystream.xyz"),
    StreamSite("NOVA", "https://novahd.cc"),
    StreamSite("Zoryva X", "https://zoryva.me"),
    StreamSite("NetPlay", "https://netplayz.icu"),
    StreamSite("Cinelove", "https://cinelove.live"),
    StreamSite("Kofi", "https://kofi.mov"),
    StreamSite("Screenscape", "https://screenscape.me"),
    StreamSite("Youplex", "https://youplex.site"),
    StreamSite("frameXTV", "https://framextv.xyz"),
    StreamSite("All About Movies", "https://allaboutmovies.pages.dev")
)

/**
 * Picks uniformly over list entries using the default random source, so successive calls are
 * independent and may return the same entry twice in a row.
 */
fun randomStreamSite(): StreamSite = streamSites.random(Random.Default)

fun randomPlayedFromLabel(): String {
    // Only the URL goes into the label, not the name, so entries that share a name still produce
    // different labels.
    return "Played from ${randomStreamSite().url}"
}

fun randomAnalyzingFromLabel(): String {
    // This draws its own entry, independent of randomPlayedFromLabel, so the two labels need not
    // name the same site.
    return "Analyzing from ${randomStreamSite().url}"
}

fun shuffledAnalyzingSites(count: Int = 8): List<StreamSite> {
    // shuffled() returns a permuted copy, and take keeps its first count entries, so the default
    // gives eight entries in random order. A count above the list size is capped, so asking for
    // 500 yields every entry once. Zero gives an empty list, and a negative count makes take throw
    // IllegalArgumentException.
    return streamSites.shuffled().take(count.coerceAtMost(streamSites.size))
}
