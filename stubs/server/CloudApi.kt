// Stands in for the app API's per-user side (the cloud worker): device registration and tokens,
// entitlement and download allowance (always the free tier), referrals, redeem codes (none is
// ever valid), playback sessions, events, preferences, history and watchlist sync, content
// requests, feedback, push tokens, announcements and popups. State lives in memory only.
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
    var referrerCode: String? = null
    var attributionId: String? = null
    var attributionStatus = "PENDING"
    var attributedAtMs = 0L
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
                "GET /api/v1/referrals/my-code" -> authed(req, s) { myCode(it, s) }
                "POST /api/v1/referrals/claim" -> authed(req, s) { claim(req.json().optString("referral_code"), it, s) }
                "POST /api/v1/referrals/claim-click" -> authed(req, s) { claimClick(req, it, s) }
                "GET /api/v1/referrals/status" -> authed(req, s) { referralStatus(it, s) }
                "GET /api/v1/wallet/summary" -> authed(req, s) { wallet(it, s) }
                "POST /api/v1/redeem" -> authed(req, s) { redeem(req.json().optString("code")) }
                "GET /api/v1/redeem/first-launch/eligibility" -> firstLaunchEligibility(req, s)
                "POST /api/v1/redeem/first-launch" -> redeem(req.json().optString("code"), invite = true)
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
            body.optString("referral_code").takeIf { it.isNotBlank() }?.let { claim(it, d, s) }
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

    // ── Referrals ──

    private fun referrerOf(code: String, s: CloudState): String? {
        val c = code.trim().uppercase()
        s.devices.values.firstOrNull { it.referralCode == c }?.let { return it.rustboxId }
        return catalog.root.getJSONArray("referrers").objects().firstOrNull { it.getString("code") == c }?.getString("rustbox_id")
    }

    private fun invitationsOf(rustboxId: String, s: CloudState) =
        s.devices.values.filter { it.referrerCode != null && referrerOf(it.referrerCode!!, s) == rustboxId }

    private fun myCode(d: Device, s: CloudState): Res {
        val invited = invitationsOf(d.rustboxId, s)
        return Res.ok(JSONObject().put("referral_code", d.referralCode).put("share_url", shareUrl(d.referralCode))
            .put("code_status", "ACTIVE").put("total_referred", invited.size)
            .put("successful_conversions", invited.count { it.attributionStatus == "VERIFIED" })
            .put("pending_conversions", invited.count { it.attributionStatus == "PENDING" }))
    }

    private fun claim(code: String, d: Device, s: CloudState): Res {
        val referrer = referrerOf(code, s)
        return when {
            code.isBlank() -> Res.error(400, "REFERRAL_CODE_REQUIRED", "Enter a referral code")
            referrer == null -> Res.error(404, "INVALID_REFERRAL_CODE", "This referral code does not exist")
            referrer == d.rustboxId -> Res.error(400, "SELF_REFERRAL", "You cannot use your own referral code")
            d.referrerCode != null -> Res.error(409, "ALREADY_REFERRED", "A referral code was already applied on this device")
            else -> {
                d.referrerCode = code.trim().uppercase()
                d.attributionId = "att_" + UUID.randomUUID().toString().take(8)
                d.attributedAtMs = System.currentTimeMillis()
                d.note("REFERRAL", "Referral code applied", "Invited by $referrer", "PENDING")
                Res.ok(JSONObject().put("success", true).put("message", "Referral recorded as pending")
                    .put("attribution_id", d.attributionId).put("referrer_user_id", referrer).put("attribution_status", "PENDING"))
            }
        }
    }

    // A click token is the referral landing link's last path part: the referrer's code.
    private fun claimClick(req: Req, d: Device, s: CloudState): Res {
        val token = req.json().optString("click_token").trim().substringAfterLast('/').substringBefore('?')
        return claim(token, d, s)
    }

    private fun referralStatus(d: Device, s: CloudState): Res {
        val invited = invitationsOf(d.rustboxId, s)
        val verified = invited.count { it.attributionStatus == "VERIFIED" }
        val body = JSONObject().put("success", true).put("user_id", d.userId).put("referral_code", d.referralCode)
            .put("share_url", shareUrl(d.referralCode))
            .put("stats", JSONObject().put("total_referred", invited.size).put("total_verified", verified)
                .put("pending_conversions", invited.size - verified).put("rejected_conversions", 0)
                .put("next_milestone_target", verified + 1).put("progress_to_next", 0))
            .put("entitlement", entitlement(d))
            .put("rewards", JSONArray())
            .put("invitations", JSONArray(invited.mapIndexed { i, r ->
                JSONObject().put("id", i + 1).put("status", r.attributionStatus).put("referred_rustbox_id", r.rustboxId)
                    .put("attributed_at", r.attributedAtMs).put("watch_seconds", r.verifiedSeconds.toInt())
                    .put("verified_at", if (r.attributionStatus == "VERIFIED") r.attributedAtMs else JSONObject.NULL)
            }))
        d.referrerCode?.let { code ->
            body.put("referee_status", JSONObject().put("is_referee", true).put("referrer_rustbox_id", referrerOf(code, s))
                .put("attribution_status", d.attributionStatus).put("verified_playback_seconds", d.verifiedSeconds)
                .put("milestone_target_seconds", MILESTONE_SECONDS).put("milestone_reached", d.verifiedSeconds >= MILESTONE_SECONDS)
                .put("progress_percent", (d.verifiedSeconds * 100 / MILESTONE_SECONDS).toInt().coerceAtMost(100)))
        }
        return Res.ok(body)
    }

    private fun wallet(d: Device, s: CloudState): Res {
        val verified = invitationsOf(d.rustboxId, s).count { it.attributionStatus == "VERIFIED" }
        return Res.ok(JSONObject().put("user_id", d.userId).put("rustbox_id", d.rustboxId).put("tier", "FREE")
            .put("max_quality", "480p").put("remaining_premium_days", 0).put("membership_expires_at", 0)
            .put("referrals_verified", verified).put("rewards_earned_count", 0)
            .put("daily_download_limit", FREE_DAILY_LIMIT).put("daily_downloads_used", used(d))
            .put("daily_downloads_remaining", FREE_DAILY_LIMIT - used(d)).put("daily_reset_at", resetAtMs())
            .put("timezone", zone.id).put("activities", JSONArray(d.activity.reversed())))
    }

    // ── Redeem codes: no code is ever valid (a licence-like check that always refuses) ──

    private fun redeem(code: String, invite: Boolean = false): Res {
        val c = code.trim().uppercase()
        return when {
            !c.matches(Regex("[A-Z0-9-]{4,32}")) -> Res.json(400, JSONObject().put("status", "error").put("error", "Invalid code format"))
            else -> Res.json(404, JSONObject().put("status", "error")
                .put("error", if (invite) "Invite code is not valid" else "Code is invalid or has expired"))
        }
    }

    private fun firstLaunchEligibility(req: Req, s: CloudState): Res {
        val d = (req.bearer() ?: req.query["user_id"])?.let { s.tokens[it] }?.let { s.devices[it] }
        // Only a device registered within the last day counts as on its first launch.
        val eligible = d != null && System.currentTimeMillis() - d.registeredAtMs < 86_400_000L
        return Res.ok(JSONObject().put("eligible", eligible))
    }

    // ── Playback sessions: verified watch time counts toward a referee's milestone ──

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
        val reached = d.verifiedSeconds >= MILESTONE_SECONDS
        val verifiedNow = reached && d.referrerCode != null && d.attributionStatus == "PENDING"
        if (verifiedNow) d.attributionStatus = "VERIFIED"
        return Res.ok(JSONObject().put("session_id", session.id).put("credited_seconds", credited)
            .put("session_accumulated_seconds", session.accumulated).put("user_total_verified_seconds", d.verifiedSeconds)
            .put("milestone_10m_reached", reached).put("attribution_verified", d.attributionStatus == "VERIFIED")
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
