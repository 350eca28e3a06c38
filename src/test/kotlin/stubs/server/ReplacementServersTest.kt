package stubs.server

import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test

class ReplacementServersTest {
    // An address the app names, reached through the JVM's proxy and trust settings alone.
    @Test
    fun httpsRequestToAnAppHostReachesTheReplacement() {
        ReplacementServers.start()
        val request = Request.Builder().url("https://api.service.example/api/title/710000001001").build()
        OkHttpClient().newCall(request).execute().use { response ->
            assertEquals(200, response.code)
            assertEquals("Midnight Meridian", JSONObject(response.body!!.string()).getJSONObject("data").getString("title"))
        }
    }
}
