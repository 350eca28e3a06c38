// Stands in for the status hosts (status.json, with ETag) and the app API's config and version
// endpoints, and the update file they point at: all normal unless a test switched maintenance or
// force update on.
package stubs.server

import java.io.ByteArrayOutputStream
import java.net.URI
import java.security.MessageDigest
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.json.JSONArray
import org.json.JSONObject

/**
 * Answers the app's config, version-check, cache-invalidation and update-file requests from the
 * catalog's app section, and status.json separately with an ETag. versionCheck is the shared
 * source: its minimum is the forced minimum when a test set one, else the first listed version's
 * code. Config, the update package's manifest and the update flags all read from it, so switching
 * force update or maintenance changes every response together.
 */
internal object StatusApi {
    private val app get() = ReplacementServers.catalog.root.getJSONObject("app")

    fun handle(req: Req): Res? = when ("${req.method} ${req.path.trimEnd('/')}") {
        "GET /api/v1/config" -> Res.ok(config())
        "GET /api/v1/app/version-check" -> Res.ok(JSONObject().put("success", true).put("data", versionCheck(req.int("version_code", 0))))
        "GET /rest/v1/app_config" -> Res.ok(JSONArray().apply {
            if (req.query["key"] == "eq.cache_invalidation_timestamp") put(JSONObject().put("value", ReplacementServers.startedAtMs.toString()))
        })
        "GET " + URI(app.getString("update_url")).path -> Res(200, updatePackage(), "application/vnd.android.package-archive")
        else -> null
    }

    /** The latest version's package: a zip whose AndroidManifest.xml names its version. */
    private fun updatePackage(): ByteArray {
        val v = versionCheck(0)
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { zip ->
            zip.putNextEntry(ZipEntry("AndroidManifest.xml"))
            zip.write("<manifest package=\"com.example\" versionCode=\"${v.getInt("latest_version_code")}\" versionName=\"${v.getString("latest_version_name")}\"/>\n".toByteArray())
            zip.closeEntry()
        }
        return out.toByteArray()
    }

    private fun versionName(code: Int): String = app.getJSONArray("versions").objects()
        .firstOrNull { it.getInt("code") >= code }?.getString("name") ?: "$code.0"

    private fun minimumCode(): Int = ReplacementServers.forceUpdateMinVersionCode ?: app.getJSONArray("versions").getJSONObject(0).getInt("code")

    private fun versionCheck(clientCode: Int): JSONObject {
        val min = minimumCode()
        val latest = maxOf(app.getInt("latest_code"), min)
        return JSONObject().put("min_supported_version", min).put("latest_version_code", latest)
            .put("latest_version_name", versionName(latest)).put("force_update", ReplacementServers.forceUpdateMinVersionCode != null)
            .put("update_required", clientCode in 1 until min).put("update_available", clientCode in 1 until latest)
            .put("apk_url", app.getString("update_url")).put("release_notes", app.getString("release_notes"))
    }

    private fun config(): JSONObject {
        val c = JSONObject(ReplacementServers.catalog.root.getJSONObject("config").toString()).put("status", "success")
        val maintenance = ReplacementServers.maintenanceMessage
        c.put("maintenance", JSONObject().put("enabled", maintenance != null).put("message", maintenance ?: ""))
        val v = versionCheck(0)
        c.put("version_policy", JSONObject().put("min_version_code", v.getInt("min_supported_version"))
            .put("latest_version_code", v.getInt("latest_version_code")).put("latest_version_name", v.getString("latest_version_name"))
            .put("force_update", v.getBoolean("force_update")).put("release_notes", v.getString("release_notes"))
            .put("apk_url", v.getString("apk_url")))
        return c
    }

    fun statusJson(req: Req): Res {
        if (req.path != "/status.json") return Res.error(404, "NOT_FOUND", "No such file")
        val maintenance = ReplacementServers.maintenanceMessage
        val minCode = ReplacementServers.forceUpdateMinVersionCode
        val body = JSONObject()
            .put("service", "rustbox")
            .put("maintenance", JSONObject().put("active", maintenance != null).apply {
                if (maintenance != null) put("title", "Under Maintenance").put("message", maintenance)
            })
            .put("force_update", JSONObject().put("required", minCode != null).apply {
                if (minCode != null) put("minimum_version", versionName(minCode)).put("update_url", app.getString("update_url"))
                    .put("release_notes", app.getString("release_notes"))
            })
            .toString()
        val etag = "\"" + MessageDigest.getInstance("SHA-1").digest(body.toByteArray()).joinToString("") { "%02x".format(it) }.take(16) + "\""
        if (req.header("If-None-Match") == etag) return Res(304, ByteArray(0), "application/json").header("ETag", etag)
        return Res.text(body, "application/json; charset=utf-8").header("ETag", etag).header("Cache-Control", "max-age=60")
    }
}
