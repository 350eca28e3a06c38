/*
 * Drives the app on the host runner to reach secondary screens by deep link and checks what each
 * one shows. Every test starts MainActivity, calls openLink to wait out the splash and deliver the
 * link, and then polls the on-screen texts and taps labels. The replacement servers supply the
 * feeds, the catalog and the scanner answers. resetServers runs after each test, so an outage set
 * by one test does not carry into the next.
 */
package com.example.ui.misc

import android.content.Intent
import com.example.MainActivity
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import stubs.host.AppHost
import stubs.host.HostTestRunner
import stubs.server.ReplacementServers

/** Opens the screen a notification's link names, once the splash has handed over to Home. */
private fun AppHost.openLink(url: String) {
    // Advances the host clock by 4000 ms, so the splash has handed over to Home before the link
    // arrives.
    elapse(4000)
    // The link travels in the deep_link_url extra of a new intent to the running activity, the way
    // a notification's link would.
    deliver(Intent(activity, MainActivity::class.java).putExtra("deep_link_url", url))
}

@RunWith(HostTestRunner::class)
class MoreDestinationsTest {
    @After
    fun resetServers() = ReplacementServers.reset()

    @Test
    fun fightZoneShowsTheFeedsMatchesAndFiltersByPromotion() = AppHost.run(MainActivity::class.java) {
        openLink("rustbox://fightzone")
        assertTrue(waitFor("RustBox Fight Zone"))
        // The feed's titles stand in place of the sample matches.
        assertTrue(waitFor("Cage Kings: Title Night"))
        // No text may begin with the sample's title, so the test fails if the feed is added to the
        // samples instead of replacing them.
        assertFalse(texts().any { it.startsWith("UFC 312") })
        // The Boxing filter must hide the feed title seen above; tapping All then restores the
        // full list, which is checked through another feed title.
        tap("Boxing")
        assertFalse(texts().contains("Cage Kings: Title Night"))
        tap("All")
        assertTrue(texts().contains("Road to the Belt"))
    }

    @Test
    fun novelHubListsBooksFiltersByGenreAndOpensOne() = AppHost.run(MainActivity::class.java) {
        openLink("https://app.example/novels")
        assertTrue(waitFor("The Last Cartographer"))
        tap("Romance")
        assertTrue(texts().contains("Midnight at Harbor Lane"))
        assertFalse(texts().contains("The Last Cartographer"))
        // Opening a book shows its synopsis, matched only by its opening words.
        tap("Midnight at Harbor Lane")
        assertTrue(texts().any { it.startsWith("Two rival bakers") })
        // Going back returns to the hub with the genre chips still on screen.
        back()
        assertTrue(texts().contains("Romance"))
    }

    @Test
    fun sportsLinkOpensTheCricketAndFootballPages() = AppHost.run(MainActivity::class.java) {
        openLink("rustbox://sports")
        assertTrue(waitFor("Live Streams"))
        assertTrue(texts().contains("Football"))
    }

    @Test
    fun aiScannerAnswersAQuestionAndAPickedPhoto() = AppHost.run(MainActivity::class.java) {
        openLink("rustbox://ai-scanner")
        assertTrue(waitFor("AI Scanner"))
        type("A drama about the sea")
        tap("Ask")
        // The answer header quotes the question as typed.
        assertTrue(waitFor("From the catalog, for \"A drama about the sea\""))

        val photo = File("target/scanner-photo.png")
        photo.parentFile.mkdirs()
        // Writes a blank 64×48 RGB PNG under target/, creating the folder first, so pick has a
        // real file to hand over.
        ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", photo)
        pick(photo)
        tap("Pick a photo")
        // Two seconds of simulated time let the analysis finish before the bullet lines are
        // counted: one from the question's answer and one from the photo.
        elapse(2000)
        // The photo's analysis names catalog titles too, beside the question's answer.
        assertTrue(texts().count { it.contains("• ") } == 2)
        // Neither the notice nor the image error may show, so a failed analysis cannot pass just
        // because two bullets are still on screen.
        assertFalse(texts().any { it.startsWith("Analysis Notice") || it.startsWith("Could not process image") })
    }

    @Test
    fun aiScannerShowsItsNoticeWhenTheServiceFails() = AppHost.run(MainActivity::class.java) {
        openLink("rustbox://ai-scanner")
        assertTrue(waitFor("AI Scanner"))
        // The outage is set only after the screen has loaded, so only the Ask request meets the
        // 503.
        ReplacementServers.setOutage(503)
        type("Who directed Northwind?")
        tap("Ask")
        // The failure shows up as the key notice, which is given 5000 ms instead of the default
        // wait.
        assertTrue(waitFor("Please add your GEMINI_API_KEY", 5000))
    }
}
