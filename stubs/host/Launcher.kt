/*
 * The launcher: starts the app in its host as a new user would and plays the actions of the script
 * that -Dscript names (README, "Start"). Run only on demand: `mvn -B test -Dtest=Launcher -Dscript=FILE`.
 */
package stubs.host

import com.example.MainActivity
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowLog

@RunWith(HostTestRunner::class)
class Launcher {
    @Test
    fun start() {
        val script = System.getProperty("script")?.takeIf { it.isNotBlank() }
            ?: error("Name the script of actions: -Dscript=FILE")
        ShadowLog.stream = System.out
        AppHost.run(MainActivity::class.java) { play(File(script)) }
    }
}
