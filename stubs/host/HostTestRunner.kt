/*
 * Runs a test in Robolectric with the replacement servers already up when Robolectric creates the
 * Application, as they are on a device's network before the app starts: the app's managers reach
 * them from their first call.
 */
package stubs.host

import java.lang.reflect.Method
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.Sandbox
import stubs.server.ReplacementServers

class HostTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        val servers = sandbox.bootstrappedClass<Any>(ReplacementServers::class.java)
        servers.getMethod("start").invoke(servers.getField("INSTANCE").get(null))
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }
}
