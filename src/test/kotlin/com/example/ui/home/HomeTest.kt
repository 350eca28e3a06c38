package com.example.ui.home

import com.example.MainActivity
import com.example.Screen
import com.example.data.DeviceUserManager
import com.example.data.HomeSectionDataManager
import com.example.data.RustBoxRepository
import com.example.model.MediaItem
import com.example.ui.navigation.RustBoxNavigationState
import com.example.ui.player.RustBoxPlayerManager
import com.example.ui.ranking.RankingViewModel
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import java.util.Collections
import kotlinx.coroutines.test.advanceUntilIdle
import kotlinx.coroutines.test.runTest
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import stubs.host.AppHost
import stubs.host.HostTestRunner
import stubs.server.ReplacementServers

/** Home from the start, against the replacement servers: its feed, tabs and what its taps open. */
@RunWith(HostTestRunner::class)
class HomeTest {
    @After
    fun reset() {
        ReplacementServers.reset()
        RustBoxPlayerManager.release()
        // The selected tab and the feed's scroll are kept for the whole process, as the app keeps them between screens.
        RustBoxNavigationState.lastActiveHomeTabIndex = 0
        RustBoxNavigationState.lastActiveHomeTab = "Trending"
        RustBoxNavigationState.trendingListState.requestScrollToItem(0)
    }

    /** Starts the app, runs [seed] with the activity and waits out the splash for the home feed. */
    private fun onHome(seed: (MainActivity) -> Unit = {}, block: AppHost.() -> Unit) =
        AppHost.run(MainActivity::class.java) {
            seed(activity as MainActivity)
            elapse(4000)
            assertTrue(waitFor("Latest Releases"))
            block()
        }


    @Test
    fun homeShowsTheSectionsWithCatalogTitles() = onHome {
        assertTrue(waitFor("Trending Movies"))
        assertTrue(waitFor("Categories"))
        // The Hollywood tab of Trending Movies lists the replacement catalog's Hollywood films.
        tap("Hollywood")
        assertTrue(waitFor("The Cartographer's Daughter"))
    }

    @Test
    fun aTabShowsItsPage() = onHome {
        tap("Anime")
        assertTrue(waitFor("All Anime Catalog"))
        assertFalse(texts().contains("Latest Releases"))
    }

    @Test
    fun aTitleOpensItsDetail() = onHome {
        // A film's card in the first row, in view (the hero's backdrops take no taps, only its cards do).
        tap("New Hollywood")
        assertTrue(waitFor("Night Shift at Hollow Creek"))
        tap("Night Shift at Hollow Creek")
        assertTrue(waitFor("My List"))
    }

    @Test
    fun theHerosPlayButtonPlaysItsTitle() = onHome {
        tap("Play Starfall Protocol")
        assertTrue(waitFor("Video player"))
    }

    @Test
    fun aTopRatedTvCardOpensItsTitle() = onHome {
        tap("TV")
        assertTrue(waitFor("TOP TV RATED"))
        tap("Signal and Noise")
        assertTrue(waitFor("My List"))
        assertTrue(texts().contains("Signal and Noise"))
    }

    @Test
    fun allOpensTheSectionsList() = onHome {
        // The first "All" is that of Latest Releases, whose list is a ranking.
        tap("All")
        assertTrue(waitFor("Ranking"))
        back()
        assertTrue(waitFor("Latest Releases"))
    }

    @Test
    fun aSeriesRankingAfterAMovieOneListsSeries() = onHome {
        // The app's screens share one ranking model, the activity's, so the series list comes after the movie one;
        // both have an Action category, of their own titles.
        val ranking = RankingViewModel()
        ranking.initialize("movie", "action")
        assertTrue(waitUntil { ranking.uiState.value.items.isNotEmpty() })
        val series = runBlocking { HomeSectionDataManager.getSectionData("Series", "action", page = 1, pageSize = 24) }
        ranking.initialize("series", "action")
        assertTrue(waitUntil { ranking.uiState.value.items == series })
    }

    @Test
    fun continueWatchingShowsAPlayedTitleAndRemovesIt() = onHome(seed = {
        DeviceUserManager.addWatchHistory(it, "710000001001", "Midnight Meridian", "", 600f, 7560f)
    }) {
        assertTrue(waitFor("Continue Watching"))
        tap("Remove Midnight Meridian")
        assertTrue(waitUntil { !texts().contains("Continue Watching") })
        assertTrue(DeviceUserManager.getWatchHistory(activity).isEmpty())
    }

    @Test
    fun theHeroTurnsAPageAtATimeAndWrapsToTheFirst() = onHome {
        assertTrue(waitUntil { RustBoxRepository.homeData.value?.spotlight?.isNotEmpty() == true })
        val slides = RustBoxRepository.homeData.value!!.spotlight.take(5).map { it.toHeroSlide() }
        // A page shows its backdrop, described by the title, then its title lines (a one-word title has one).
        fun showing(page: Int) = with(slides[page]) {
            Collections.indexOfSubList(texts(), listOf(title, cursiveTitle1, cursiveTitle2).filter { it.isNotBlank() }) >= 0
        }
        // A page turns every 4 s of the screen's clock, so each must show within 6 s of it, however slow the machine.
        fun reaches(page: Int): Boolean {
            repeat(30) { if (showing(page)) return true; elapse(200) }
            return showing(page)
        }
        assertTrue(showing(0))
        for (page in 1 until slides.size) assertTrue("page $page", reaches(page))
        assertTrue(reaches(0))
    }

    /** The channel the Live TV screen plays: the name two texts above its row's PLAYING mark. */
    private fun AppHost.playing() = texts().let { it.getOrNull(it.indexOf("PLAYING") - 2) }

    @Test
    fun theFirstLiveTvChannelOpens() = onHome {
        tap("Cricket")
        tap("Live TV")
        tap("Pakistan vs India - T20 Cup Final")
        assertTrue(waitUntil { playing() == "Pakistan vs India - T20 Cup Final" })
    }

    @Test
    fun aFootballChannelPlaysTheTappedChannel() = onHome {
        tap("Cricket")
        tap("Football")
        tap("beIN SPORTS HD (Live Football)")
        assertTrue(waitUntil { playing() == "beIN SPORTS HD (Live Football)" })
    }

    @Test
    fun theCatalogCacheAnswersWhileTheServerIsDown() = onHome {
        val first = runBlocking { HomeSectionDataManager.getSectionData("Hollywood", "hollywood") }
        assertTrue(first.isNotEmpty())
        ReplacementServers.setOutage(503)
        val again = runBlocking { HomeSectionDataManager.getSectionData("Hollywood", "hollywood") }
        assertEquals(first.map { it.id }, again.map { it.id })
    }

    @Test
    fun aLongPullRefreshesAndAShortOneSpringsBack() = runTest {
        val pull = mutableFloatStateOf(120f)
        val refreshing = mutableStateOf(false)
        val trigger = mutableIntStateOf(0)
        onPullRelease(this, 80f, pull, refreshing, trigger)
        assertTrue(refreshing.value)
        assertEquals(1, trigger.intValue)
        assertEquals(0f, pull.floatValue)
        advanceUntilIdle()
        assertFalse(refreshing.value)

        pull.floatValue = 40f
        onPullRelease(this, 80f, pull, refreshing, trigger)
        assertEquals(1, trigger.intValue)
        assertEquals(0f, pull.floatValue)
    }

    @Test
    fun trendingRowsPutTheRatingGatedTitlesFirst() {
        val spec = HomeSectionsConfig.sections.first { it.id == "sec_trending_movies" }
        val popular = MediaItem("a", "Loud Blockbuster", rating = 6.9, views = "9.9M")
        val acclaimed = MediaItem("b", "Quiet Masterpiece", rating = 8.6, views = "10K")
        assertEquals(listOf("b", "a"), spec.arrange(listOf(popular, acclaimed)).map { it.id })

        val drama = HomeSectionsConfig.sections.first { it.id == "sec_tv_drama" }
        val western = MediaItem("w", "Western Saga", views = "5M")
        val pakistani = MediaItem("p", "Hum TV Nights", views = "1K")
        assertEquals("p", drama.arrange(listOf(western, pakistani)).first().id)
    }

    @Test
    fun allActionsLeadToTheirLists() {
        val byId = HomeSectionsConfig.sections.associateBy { it.id }
        assertEquals(Screen.Ranking("movie"), byId.getValue("sec_trending_movies").allAction.destination())
        assertEquals(Screen.Collection("trending_anime"), byId.getValue("sec_trending_anime").allAction.destination())
        assertEquals(Screen.Filter("Series", "All", "All", "PK", "ForYou"), byId.getValue("sec_tv_drama").allAction.destination())
        assertEquals(null, byId.getValue("sec_for_you").allAction.destination())
    }
}
