// Stands in for the app API's per-user side (the cloud worker): device registration and tokens,
// entitlement and download allowance (always the free tier), referral codes and stats, referral
// claims and redeem codes (every one refused: a success would make the device paid), playback
// sessions, events, preferences, history and watchlist sync, content requests, feedback, push
// tokens, announcements and popups. State lives in memory only.
package stubs.server

import java.time.LocalDate
import java.time.ZoneId
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONArray
import org.json.JSONObject

internal class Device(val userId: String, var secret: String, val rustboxId: String, var installationId: String) {
    val referralCode = rustboxId.removePrefix("RB-").let { "RB$it" }
    val registeredAtMs = System.currentTimeMillis()
    val history = LinkedHashMap<String, JSONObject>()
    val watchlist = LinkedHashMap<String, JSONObject>()
    var preferences = JSONObject()
    val downloadsByDay = HashMap<String, Int>()
    var verifiedSeconds = 0.0
    val seenPopups = HashSet<String>()
    val activity = mutableListOf<JSONObject>()

    fun note(type: String, title: String, description: String, status: String = "ISSUED") {
        activity += JSONObject().put("id", "act_${activity.size + 1}").put("type", type).put("title", title)
            .put("description", description).put("timestamp", System.currentTimeMillis()).put("status", status).put("badge", type.take(1))
    }
}

internal class Session(val id: String, val token: String, val userId: String, val contentId: String) {
    var lastPosition = 0.0
    var accumulated = 0.0
    var sequence = -1
    var stopped = false
}

/** Everything the servers remember about users; a new one is made by ReplacementServers.reset(). */
internal class CloudState {
    val devices = ConcurrentHashMap<String, Device>()
    val tokens = ConcurrentHashMap<String, String>()
    val sessions = ConcurrentHashMap<String, Session>()
    val events = mutableListOf<JSONObject>()
    val contentRequests = HashMap<String, MutableSet<String>>()
    val feedback = mutableListOf<JSONObject>()
    val pushTokens = HashMap<String, JSONObject>()

    fun device(idOrRustboxId: String): Device? =
        devices[idOrRustboxId] ?: devices.values.firstOrNull { it.rustboxId == idOrRustboxId }

    fun historyOf(userId: String): List<JSONObject> = synchronized(this) { device(userId)?.history?.values?.toList() ?: emptyList() }
}

internal object CloudApi {
    private const val FREE_DAILY_LIMIT = 3
    private const val MILESTONE_SECONDS = 600
    private const val HEARTBEAT_SECONDS = 30
    private val zone = ZoneId.of("Asia/Karachi")
    private val state get() = ReplacementServers.users
    private val catalog get() = ReplacementServers.catalog

    fun handle(req: Req): Res? {
        val route = "${req.method} ${req.path.trimEnd('/')}"
        val s = state
        return synchronized(s) {
            when (route) {
                "POST /api/v1/device/register" -> register(req, s)
                "POST /api/v1/device/refresh" -> refresh(req, s)
                "GET /api/v1/entitlements/me" -> authed(req, s) { Res.ok(JSONObject().put("success", true).put("entitlement", entitlement(it))) }
                "GET /api/v1/downloads/allowance" -> authed(req, s) { Res.ok(allowance(it)) }
                "POST /api/v1/downloads/request" -> authed(req, s) { downloadRequest(req, it) }
                "POST /api/v1/downloads/complete" -> authed(req, s) { downloadComplete(req, it) }
                "GET /api/v1/referrals/my-code" -> authed(req, s) { myCode(it) }
                "POST /api/v1/referrals/claim", "POST /api/v1/referrals/claim-click", "POST /api/v1/redeem" -> authed(req, s) { refused() }
                "GET /api/v1/referrals/status" -> authed(req, s) { referralStatus(it) }
                "GET /api/v1/wallet/summary" -> authed(req, s) { wallet(it) }
                "GET /api/v1/redeem/first-launch/eligibility" -> firstLaunchEligibility(req, s)
                "POST /api/v1/redeem/first-launch" -> refused()
                "POST /api/v1/playback/session/start" -> authed(req, s) { sessionStart(req, it, s) }
                "POST /api/v1/playback/session/heartbeat" -> authed(req, s) { heartbeat(req, it, s) }
                "POST /api/v1/playback/session/stop" -> authed(req, s) { sessionStop(req, it, s) }
                "POST /api/v1/events" -> authed(req, s) { recordEvents(listOf(req.json()), it.userId, s) }
                "POST /api/v1/events/batch" ->
                    recordEvents(req.json().optJSONArray("events")?.objects() ?: emptyList(), userOf(req, s)?.userId, s)
                "POST /api/user/events" -> recordEvents(listOf(req.json()), req.json().optString("userId"), s).let { Res.ok(JSONObject().put("ok", true)) }
                "GET /api/v1/users/me/preferences" -> authed(req, s) { Res.ok(JSONObject().put("preferences", preferences(it))) }
                "PUT /api/v1/users/me/preferences" -> authed(req, s) { updatePreferences(req, it) }
                "POST /api/v1/users/me/history/sync" -> syncUser(req, s) { syncHistory(req, it) }
                "POST /api/v1/users/me/watchlist/sync" -> syncUser(req, s) { syncWatchlist(req, it) }
                "POST /api/v1/content/request" -> contentRequest(req, s)
                "GET /api/requests/status" -> requestStatus(req, s)
                "POST /api/feedback" -> feedback(req, s)
                "POST /api/v1/notifications/register-token" -> pushToken(req, s)
                "GET /api/v1/announcements" -> announcements()
                "GET /api/v1/popups/active" -> popup(req, s)
                else -> null
            }
        }
    }

    private fun userOf(req: Req, s: CloudState): Device? = req.bearer()?.let { s.tokens[it] }?.let { s.devices[it] }

    private inline fun authed(req: Req, s: CloudState, body: (Device) -> Res): Res =
        userOf(req, s)?.let(body) ?: Res.error(401, "UNAUTHORIZED", "Missing, expired or unknown token")

    // History and watchlist sync also accept a known user named by x-user-id when there is no token.
    private inline fun syncUser(req: Req, s: CloudState, body: (Device) -> Res): Res {
        if (req.bearer() != null) return authed(req, s, body)
        val d = req.header("x-user-id")?.let { s.device(it) } ?: return Res.error(401, "UNAUTHORIZED", "Unknown user")
        return body(d)
    }

    private fun newToken(d: Device, s: CloudState): String {
        s.tokens.entries.removeIf { it.value == d.userId }
        val token = "rbt_" + UUID.randomUUID().toString().replace("-", "")
        s.tokens[token] = d.userId
        return token
    }

    private fun shareUrl(code: String) = catalog.root.getJSONObject("config").getJSONObject("referrals").getString("landing_url") + code

    private fun register(req: Req, s: CloudState): Res {
        val body = req.json()
        val userId = body.optString("user_id").trim()
        if (userId.isEmpty()) return Res.error(400, "USER_ID_REQUIRED", "user_id is required")
        val secret = body.optString("device_secret")
        val installation = body.optString("installation_id")
        var d = s.devices[userId]
        var reinstalled = false
        if (d != null) {
            if (secret.isNotEmpty() && secret != d.secret) {
                return Res.error(409, "IDENTITY_CONFLICT", "This device id is registered with another device secret")
            }
            reinstalled = installation.isNotEmpty() && installation != d.installationId
            if (installation.isNotEmpty()) d.installationId = installation
        } else {
            val rustboxId = "RB-" + UUID.nameUUIDFromBytes(userId.toByteArray()).toString().filter { it.isLetterOrDigit() }.take(6).uppercase()
            d = Device(userId, secret.ifEmpty { UUID.randomUUID().toString() }, rustboxId, installation)
            s.devices[userId] = d
        }
        return Res.ok(JSONObject().put("success", true).put("user_id", d.userId).put("rustbox_id", d.rustboxId)
            .put("token", newToken(d, s)).put("device_secret", d.secret).put("reinstalled", reinstalled)
            .put("referral", JSONObject().put("code", d.referralCode).put("share_url", shareUrl(d.referralCode)))
            .put("entitlement", entitlement(d)))
    }

    private fun refresh(req: Req, s: CloudState): Res {
        val body = req.json()
        val d = s.devices[body.optString("user_id")]
        if (d == null || body.optString("device_secret") != d.secret) {
            return Res.error(401, "INVALID_DEVICE_CREDENTIALS", "Unknown device or wrong device secret")
        }
        return Res.ok(JSONObject().put("success", true).put("token", newToken(d, s)).put("expires_in", 86400))
    }

    // ── Free tier only: no paid tier is ever answered ──

    private fun today() = LocalDate.now(zone).toString()

    private fun used(d: Device) = d.downloadsByDay[today()] ?: 0

    private fun resetAtMs() = LocalDate.now(zone).plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli()

    private fun entitlement(d: Device) = JSONObject().put("tier", "FREE").put("max_quality", "480p")
        .put("download_allowance", FREE_DAILY_LIMIT).put("downloads_used", used(d))
        .put("downloads_remaining", FREE_DAILY_LIMIT - used(d)).put("is_unlimited_downloads", false)

    private fun allowance(d: Device) = JSONObject().put("success", true).put("tier", "FREE").put("is_pro", false)
        .put("daily_limit", FREE_DAILY_LIMIT).put("downloads_used", used(d))
        .put("downloads_remaining", FREE_DAILY_LIMIT - used(d)).put("reset_at", resetAtMs())
        .put("timezone", zone.id).put("pakistan_date", today())

    private fun limitReached(d: Device) = Res.json(403, allowance(d).put("success", false)
        .put("error_code", "DAILY_LIMIT_REACHED").put("message", "Daily download limit of $FREE_DAILY_LIMIT reached"))

    private fun downloadRequest(req: Req, d: Device): Res {
        val mediaId = req.json().optString("media_id")
        if (mediaId.isBlank()) return Res.error(400, "MEDIA_ID_REQUIRED", "media_id is required")
        if (used(d) >= FREE_DAILY_LIMIT) return limitReached(d)
        return Res.ok(allowance(d).put("allowed", true).put("message", "Download allowed"))
    }

    private fun downloadComplete(req: Req, d: Device): Res {
        if (req.json().optString("media_id").isBlank()) return Res.error(400, "MEDIA_ID_REQUIRED", "media_id is required")
        if (used(d) >= FREE_DAILY_LIMIT) return limitReached(d)
        d.downloadsByDay.merge(today(), 1, Int::plus)
        val media = req.json().optString("media_id")
        d.note("DOWNLOAD", catalog.title(media)?.name ?: req.json().optString("title", media), "Downloaded in ${req.json().optString("quality", "480P")}")
        return Res.ok(allowance(d).put("message", "Download recorded"))
    }

    // ── Referrals: the device's own code and stats; no claim ever counts (see refused) ──

    private fun myCode(d: Device): Res = Res.ok(JSONObject().put("referral_code", d.referralCode)
        .put("share_url", shareUrl(d.referralCode)).put("code_status", "ACTIVE").put("total_referred", 0)
        .put("successful_conversions", 0).put("pending_conversions", 0))

    private fun referralStatus(d: Device): Res = Res.ok(JSONObject().put("success", true).put("user_id", d.userId)
        .put("referral_code", d.referralCode).put("share_url", shareUrl(d.referralCode))
        .put("stats", JSONObject().put("total_referred", 0).put("total_verified", 0).put("pending_conversions", 0)
            .put("rejected_conversions", 0).put("next_milestone_target", 1).put("progress_to_next", 0))
        .put("entitlement", entitlement(d)).put("rewards", JSONArray()).put("invitations", JSONArray()))

    private fun wallet(d: Device): Res = Res.ok(JSONObject().put("user_id", d.userId).put("rustbox_id", d.rustboxId)
        .put("tier", "FREE").put("max_quality", "480p").put("remaining_premium_days", 0).put("membership_expires_at", 0)
        .put("referrals_verified", 0).put("rewards_earned_count", 0)
        .put("daily_download_limit", FREE_DAILY_LIMIT).put("daily_downloads_used", used(d))
        .put("daily_downloads_remaining", FREE_DAILY_LIMIT - used(d)).put("daily_reset_at", resetAtMs())
        .put("timezone", zone.id).put("activities", JSONArray(d.activity.reversed())))

    // ── Referral claims and redeem codes: every code is refused, as a licence server would; the
    // app makes the device paid on a success ──

    private fun refused(): Res = Res.json(403, JSONObject().put("success", false).put("status", "error")
        .put("error", "This code can't be applied on this device").put("message", "This code can't be applied on this device"))

    private fun firstLaunchEligibility(req: Req, s: CloudState): Res {
        val d = (req.bearer() ?: req.query["user_id"])?.let { s.tokens[it] }?.let { s.devices[it] }
        // Only a device registered within the last day counts as on its first launch.
        val eligible = d != null && System.currentTimeMillis() - d.registeredAtMs < 86_400_000L
        return Res.ok(JSONObject().put("eligible", eligible))
    }

    // ── Playback sessions: verified watch time per user ──

    private fun sessionStart(req: Req, d: Device, s: CloudState): Res {
        val body = req.json()
        val contentId = body.optString("content_id")
        if (contentId.isBlank()) return Res.error(400, "CONTENT_ID_REQUIRED", "content_id is required")
        val session = Session("ps_" + UUID.randomUUID().toString().take(12), UUID.randomUUID().toString(), d.userId, contentId)
        s.sessions[session.id] = session
        return Res.ok(JSONObject().put("session_id", session.id).put("session_token", session.token)
            .put("heartbeat_interval_seconds", HEARTBEAT_SECONDS).put("started_at", System.currentTimeMillis() / 1000))
    }

    private fun heartbeat(req: Req, d: Device, s: CloudState): Res {
        val body = req.json()
        val session = s.sessions[body.optString("session_id")]
        if (session == null || session.userId != d.userId || session.token != body.optString("session_token") || session.stopped) {
            return Res.error(404, "SESSION_NOT_FOUND", "No open playback session with this id and token")
        }
        val seq = body.optInt("sequence", session.sequence + 1)
        if (seq <= session.sequence) return Res.error(409, "STALE_HEARTBEAT", "Heartbeat sequence already seen")
        val position = body.optDouble("playback_position", session.lastPosition)
        // One beat credits at most two heartbeat intervals of playback, however far the position moved.
        val credited = (position - session.lastPosition).coerceIn(0.0, 2.0 * HEARTBEAT_SECONDS)
        session.sequence = seq
        session.lastPosition = position
        session.accumulated += credited
        d.verifiedSeconds += credited
        return Res.ok(JSONObject().put("session_id", session.id).put("credited_seconds", credited)
            .put("session_accumulated_seconds", session.accumulated).put("user_total_verified_seconds", d.verifiedSeconds)
            .put("milestone_10m_reached", d.verifiedSeconds >= MILESTONE_SECONDS).put("attribution_verified", false)
            .put("reward_issued", false))
    }

    private fun sessionStop(req: Req, d: Device, s: CloudState): Res {
        val body = req.json()
        val session = s.sessions[body.optString("session_id")]
        if (session == null || session.userId != d.userId || session.token != body.optString("session_token")) {
            return Res.error(404, "SESSION_NOT_FOUND", "No playback session with this id and token")
        }
        session.stopped = true
        return Res.ok(JSONObject().put("success", true).put("session_accumulated_seconds", session.accumulated))
    }

    // ── Events, preferences, sync ──

    private fun recordEvents(events: List<JSONObject>, userId: String?, s: CloudState): Res {
        val accepted = events.filter { it.optString("event_type", it.optString("eventType")).isNotBlank() }
        accepted.forEach { s.events += JSONObject(it.toString()).put("received_user", userId ?: JSONObject.NULL) }
        if (accepted.isEmpty()) return Res.error(400, "NO_EVENTS", "No event with an event_type")
        return Res.ok(JSONObject().put("success", true).put("accepted", accepted.size))
    }

    private fun preferences(d: Device): JSONObject {
        val p = JSONObject().put("preferred_languages", JSONArray()).put("preferred_genres", JSONArray())
            .put("preferred_types", JSONArray()).put("family_mode", true)
        d.preferences.keys().forEach { p.put(it, d.preferences.get(it)) }
        return p
    }

    private fun updatePreferences(req: Req, d: Device): Res {
        val body = req.json()
        for (key in listOf("preferred_languages", "preferred_genres", "preferred_types")) {
            if (body.has(key) && body.optJSONArray(key) == null) return Res.error(400, "INVALID_PREFERENCES", "$key must be an array")
        }
        body.keys().forEach { d.preferences.put(it, body.get(it)) }
        return Res.ok(JSONObject().put("success", true).put("preferences", preferences(d)))
    }

    /** Merges like the app does: per media, season and episode the newer entry wins, then more progress. */
    private fun syncHistory(req: Req, d: Device): Res {
        for (e in req.json().optJSONArray("entries")?.objects() ?: emptyList()) {
            if (e.optString("mediaId").isBlank()) continue
            val key = "${e.optString("mediaId")}_${e.optInt("seasonNumber")}_${e.optInt("episodeNumber")}"
            val old = d.history[key]
            if (old == null || e.optLong("timestamp") > old.optLong("timestamp") ||
                (e.optLong("timestamp") == old.optLong("timestamp") && e.optDouble("progressSeconds", 0.0) > old.optDouble("progressSeconds", 0.0))
            ) d.history[key] = e
        }
        val merged = d.history.values.sortedByDescending { it.optLong("timestamp") }.take(100)
        return Res.ok(JSONObject().put("success", true).put("history", JSONArray(merged)))
    }

    private fun syncWatchlist(req: Req, d: Device): Res {
        for (e in req.json().optJSONArray("entries")?.objects() ?: emptyList()) {
            if (e.optString("mediaId").isNotBlank()) d.watchlist[e.optString("mediaId")] = e
        }
        return Res.ok(JSONObject().put("success", true).put("watchlist", JSONArray(d.watchlist.values.toList())))
    }

    // ── Requests, feedback, push, announcements, popups ──

    private fun contentRequest(req: Req, s: CloudState): Res {
        val body = req.json()
        val subject = body.optString("subject_id").ifBlank { body.optString("title") }.trim()
        if (subject.isEmpty()) return Res.error(400, "SUBJECT_REQUIRED", "subject_id or title is required")
        val requester = body.optString("device_id").ifBlank { body.optString("user_id") }.ifBlank { req.bearer() ?: "anonymous" }
        val set = s.contentRequests.getOrPut(subject) { HashSet() }
        set += requester
        return Res.ok(JSONObject().put("success", true).put("status", "PENDING").put("request_count", set.size))
    }

    private fun requestStatus(req: Req, s: CloudState): Res {
        val set = s.contentRequests[req.query["subject_id"].orEmpty()] ?: return Res.error(404, "NOT_REQUESTED", "No request for this title")
        return Res.ok(JSONObject().put("success", true).put("data", JSONObject().put("frequency", set.size).put("status", "PENDING")))
    }

    private fun feedback(req: Req, s: CloudState): Res {
        val body = req.json()
        if (body.optString("description").isBlank() && body.optString("subject").isBlank()) {
            return Res.error(400, "EMPTY_FEEDBACK", "Subject or description is required")
        }
        s.feedback += body
        return Res.ok(JSONObject().put("success", true).put("ticket_id", "FB-%04d".format(s.feedback.size)))
    }

    private fun pushToken(req: Req, s: CloudState): Res {
        val body = req.json()
        if (body.optString("token").isBlank()) return Res.error(400, "TOKEN_REQUIRED", "token is required")
        s.pushTokens[body.optString("device_id")] = body
        return Res.ok(JSONObject().put("success", true))
    }

    private fun announcements(): Res = Res.ok(JSONObject().put("announcements",
        JSONArray(catalog.root.getJSONArray("announcements").objects().sortedByDescending { it.optLong("created_at") })))

    // Each popup is shown once per device.
    private fun popup(req: Req, s: CloudState): Res {
        val deviceId = req.query["device_id"].orEmpty()
        val device = s.device(deviceId)
        val next = catalog.root.getJSONArray("popups").objects().sortedByDescending { it.optInt("priority") }
            .firstOrNull { device == null || it.getString("id") !in device.seenPopups }
            ?: return Res.ok(JSONObject().put("popup", JSONObject.NULL))
        device?.seenPopups?.add(next.getString("id"))
        return Res.ok(JSONObject().put("popup", next))
    }
}
