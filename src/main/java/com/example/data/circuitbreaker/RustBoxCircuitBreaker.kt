package com.example.data.circuitbreaker

import com.example.data.api.RustBoxApiClient
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.min
import kotlinx.coroutines.flow.asStateFlow

/**
 * Circuit Breaker for the RustBox Remote Server.
 *
 * 1. Three states: CLOSED / OPEN / HALF_OPEN.
 * 2. Two-level breaker:
 *    - Per-endpoint-group failures use exponential backoff only.
 *    - Global OPEN on >= 3 failures within 60s across >= 2 endpoint groups,
 *      on an exhausted platform quota, or on a failed HALF_OPEN probe.
 * 3. Backoff-based OPEN cooldowns are capped at 15 seconds.
 * 4. Requests gate through shouldAllow() before the network.
 * 5. Manual recovery via resetToClosed / forceHalfOpen / resetEndpointGroup.
 */
class RustBoxCircuitBreaker(
    private val clock: BreakerClock = SystemBreakerClock,
    private val context: android.content.Context? = null
) {
    companion object {
        /**
         * Reads the shared RustBoxApiClient instance, not any other instance of this class.
         */
        val state: State
            get() = RustBoxApiClient.circuitBreaker.currentState

        fun onRemoteReset(token: String) {
            com.example.data.api.RustBoxApiClient.circuitBreaker.updateResetToken(token)
        }

        const val PROBE_TIMEOUT_MS = 10_000L
        /**
         * Signals older than now minus this value are dropped; the cutoff is strict.
         */
        const val SIGNAL_WINDOW_MS = 60_000L // 60 seconds signal window
        /**
         * Caps the backoff-based cooldowns only; the quota retryAt is not clamped by it.
         */
        const val MAX_OPEN_COOLDOWN_MS = 15_000L // Hard cap: 15 seconds
        const val MAX_OUTAGE_WINDOW_MS = 86_700_000L // absolute safety TTL per OPEN window
        const val PREFS_NAME = "rustbox_circuit_breaker_state"
        const val KEY_STATE = "breaker_state"
        const val KEY_OPENED_AT = "breaker_opened_at"
        const val KEY_RETRY_AT = "breaker_retry_at"
        const val KEY_OPEN_REASON = "breaker_open_reason"
        const val KEY_RESET_TOKEN = "breaker_reset_token"
    }

    enum class State {
        CLOSED,    // Normal operation
        OPEN,      // Fault: requests blocked until the cooldown expires
        HALF_OPEN  // Probation: one probe request allowed to test server health
    }

    /**
     * Both fields are 0 whenever the state is CLOSED.
     */
    @Volatile var openedAt: Long = 0L
        private set
    @Volatile var retryAt: Long = 0L
        private set
    private val _stateFlow = kotlinx.coroutines.flow.MutableStateFlow(State.CLOSED)
    val stateFlow: kotlinx.coroutines.flow.StateFlow<State> = _stateFlow.asStateFlow()

    @Volatile var currentState: State = State.CLOSED
        private set
    @Volatile var openReason: String = ""
        private set
    /**
     * This field and lastRecordedResetToken are read and written only under lock.
     */
    private var openAttemptIndex = 0
    /**
     * It is never loaded from prefs at start, so after a cold start the first non-blank token
     * always counts as a change.
     */
    private var lastRecordedResetToken: String = ""

    /**
     * These atomics are read outside lock in shouldAllow, which is why they are atomic.
     */
    private val probeInFlight = AtomicBoolean(false)
    private val probeStartedAt = AtomicLong(0L)
    /**
     * This list is not thread-safe; every access happens under lock.
     */
    private val recentSignals = mutableListOf<FailureSignal>()

    private data class GroupBackoff(
        val attempt: Int,
        val retryAt: Long
    )
    private val groupBackoffs = ConcurrentHashMap<EndpointGroup, GroupBackoff>()

    data class FailureSignal(
        val timestamp: Long,
        val endpointGroup: EndpointGroup,
        val outageClass: OutageClassification
    )

    private val lock = Any()

    /**
     * Lazily loaded SharedPreferences; null when no context was given.
     */
    private val prefs: android.content.SharedPreferences? by lazy {
        // With no context, prefs stays null, every safe-call write is skipped, and state lives
        // only in memory.
        context?.getSharedPreferences(PREFS_NAME, android.content.Context.MODE_PRIVATE)
    }

    /**
     * This init block has to stay below lock, _stateFlow, recentSignals and groupBackoffs, because
     * Kotlin runs initializers in textual order and resetToClosed synchronizes on lock and clears
     * those collections.
     */
    init {
        // Will lazy-load prefs inside the method if needed
        restorePersistedState()
    }

    /**
     * Gate: should this request be allowed to proceed?
     *
     * Behavior by state:
     * - CLOSED: Stream and catalog requests always pass. Other groups are rejected while
     *   their per-group backoff is active; non-essential requests are also rejected while
     *   any failure signal is recorded within the signal window.
     * - OPEN: Stream, catalog and essential requests pass unless the OPEN reason is a
     *   quota/outage one. An OPEN state without a quota, rate-limit, maintenance or outage
     *   reason is reset to CLOSED. Otherwise requests are blocked until the cooldown
     *   expires, which moves the breaker to HALF_OPEN.
     * - HALF_OPEN: ESSENTIAL request can acquire probing lock and proceed;
     *   all others blocked (no nested probes).
     */
    fun shouldAllow(requestClass: RequestClass, endpointGroup: EndpointGroup): Boolean {
        val now = clock.currentTimeMillis()
        synchronized(lock) {
            when (currentState) {
                State.OPEN -> {
                    val absoluteUnblockAt = openedAt + MAX_OUTAGE_WINDOW_MS
                    // A retryAt later than openedAt + 86,700,000 ms, such as a quota reset time,
                    // is cut back to that limit.
                    val effectiveRetryAt = if (retryAt > absoluteUnblockAt) absoluteUnblockAt else retryAt

                    // Stream, catalog and essential requests pass unless the OPEN reason is a quota/outage one.
                    if (!(endpointGroup == EndpointGroup.STREAM ||
                            endpointGroup == EndpointGroup.CATALOG ||
                            requestClass == RequestClass.ESSENTIAL) ||
                        openReason.contains("1027", ignoreCase = true) ||
                        openReason.contains("quota", ignoreCase = true) ||
                        openReason.contains("outage", ignoreCase = true)
                    ) {
                        // An OPEN state without a quota, rate-limit, maintenance or outage reason is recovered at once.
                        if (!openReason.contains("1027", ignoreCase = true) &&
                            !openReason.contains("quota", ignoreCase = true) &&
                            !openReason.contains("429", ignoreCase = true) &&
                            !openReason.contains("maintenance", ignoreCase = true) &&
                            !openReason.contains("outage", ignoreCase = true)) {
                            // resetToClosed takes lock again while it is already held, which works
                            // because JVM monitors are reentrant. A reason like "Probe failed on
                            // X: WORKER_FAULT" has none of these words, so the first request that
                            // reaches this point closes the breaker.
                            resetToClosed("Recovering from non-outage OPEN state: $openReason")
                            return true
                        }
                        // Once the cooldown has passed, this request may act as the HALF_OPEN probe.
                        if (now >= effectiveRetryAt) {
                            // Transition to HALF_OPEN to begin the active probing phase
                            transitionTo(State.HALF_OPEN, "Cooldown expired, entering HALF_OPEN probe mode")
                        } else {
                            return false
                        }
                    } else {
                        // Passes without touching the state, so the breaker stays OPEN until a
                        // blocked request reaches the check above.
                        return true
                    }
                }
                // HALF_OPEN leaves the synchronized block here, so the probe slot below is guarded
                // only by the atomics and not by lock.
                State.HALF_OPEN -> { /* fall through to probe logic */ }
                State.CLOSED -> {
                    // Stream and catalog are exempt in CLOSED state.
                    if (endpointGroup == EndpointGroup.STREAM || endpointGroup == EndpointGroup.CATALOG) {
                        return true
                    }
                    // Per-group exponential backoff check FIRST — if this group is in cooldown, reject.
                    val groupBackoff = groupBackoffs[endpointGroup]
                    // The comparison is strict, so a request made exactly at retryAt passes.
                    if (groupBackoff != null && now < groupBackoff.retryAt) {
                        return false
                    }
                    // Block non-essential requests while failure signals are recorded in the window.
                    if (requestClass != RequestClass.ESSENTIAL) {
                        cleanOldSignals(now)
                        // Any recent outage signal blocks non-essential requests in every
                        // non-exempt group. A signal stamped at 0 is still kept at now = 60,000,
                        // because the cutoff is strict, and is dropped after that.
                        if (recentSignals.isNotEmpty()) {
                            return false
                        }
                    }
                    return true
                }
            }
        }
        // HALF_OPEN probe handling: only one ESSENTIAL probe at a time; a stale probe times out.
        if (currentState == State.HALF_OPEN) {
            if (requestClass != RequestClass.ESSENTIAL) {
                return false
            }
            val start = probeStartedAt.get()
            // A probe that reports nothing is dropped after 10,000 ms. For example, a probe
            // started at 1,000 frees the slot for a request at 11,001. A start of 0 means no probe
            // is recorded.
            if (start > 0 && now - start > PROBE_TIMEOUT_MS && probeStartedAt.compareAndSet(start, 0L)) {
                probeInFlight.set(false)
            }
            // compareAndSet lets exactly one caller take the probe slot; the others get false
            // until recordSuccess or recordFailure frees it, or it goes stale.
            if (probeInFlight.compareAndSet(false, true)) {
                probeStartedAt.set(now)
                return true
            }
        }
        return false
    }

    /**
     * Record a successful response. Resets the breaker to CLOSED if we were HALF_OPEN.
     */
    fun recordSuccess(endpointGroup: EndpointGroup) {
        val now = clock.currentTimeMillis()
        synchronized(lock) {
            // Reset per-group backoff on success
            groupBackoffs.remove(endpointGroup)

            if (currentState == State.HALF_OPEN) {
                probeInFlight.set(false)
                probeStartedAt.set(0)
                openAttemptIndex = 0
                recentSignals.clear()
                transitionTo(State.CLOSED, "Probe succeeded on $endpointGroup")
            }
        }
    }

    /**
     * Record a server failure. Evaluates the two-level outage policy.
     */
    fun recordFailure(
        outageClass: OutageClassification,
        endpointGroup: EndpointGroup,
        retryAfterSec: Long = 0L
    ) {
        // Classifications that are not server-side failures leave the breaker untouched.
        if (outageClass == OutageClassification.SUCCESS ||
            outageClass == OutageClassification.CLIENT_4XX ||
            outageClass == OutageClassification.NETWORK_OFFLINE ||
            outageClass == OutageClassification.NOT_OURS ||
            outageClass == OutageClassification.BREAKER_BLOCKED
        ) {
            return
        }

        val now = clock.currentTimeMillis()
        synchronized(lock) {
            when (currentState) {
                State.HALF_OPEN -> {
                    // Probe failed: reopen with exponential backoff within 15s cap
                    probeInFlight.set(false)
                    probeStartedAt.set(0)
                    // The count grows with each failed probe and is cleared only on success or
                    // reset; the cap keeps each reopen at 15,000 ms or less.
                    openAttemptIndex++
                    val backoffMs = min(
                        BackoffLadder.calculateBackoffMs(openAttemptIndex),
                        MAX_OPEN_COOLDOWN_MS
                    )
                    openedAt = now
                    retryAt = now + backoffMs
                    openReason = "Probe failed on $endpointGroup: $outageClass"
                    transitionTo(State.OPEN, openReason)
                    persistState()
                }
                State.OPEN -> {
                    // Already open, ignore
                }
                State.CLOSED -> {
                    // Exhausted platform quota trips global OPEN immediately regardless of endpoint group.
                    if (outageClass == OutageClassification.PLATFORM_QUOTA) {
                        openedAt = now
                        // Stay OPEN until the quota reset time.
                        retryAt = BackoffLadder.calculateQuotaResetEpochMs(now)
                        // "1027" and "Quota" in this reason keep shouldAllow blocking instead of
                        // auto-recovering.
                        openReason = "Cloudflare Free Quota 1027 exhausted"
                        transitionTo(State.OPEN, openReason)
                        persistState()
                        return
                    }

                    // App rate limit: back off this group only, honoring Retry-After up to the cap.
                    if (outageClass == OutageClassification.APP_RATE_LIMIT) {
                        // For example, a Retry-After of 5 gives 5,000 ms and 30 is capped to
                        // 15,000 ms. Zero or a negative value uses the full 15,000 ms.
                        val backoffMs = if (retryAfterSec > 0) {
                            min(retryAfterSec * 1000L, MAX_OPEN_COOLDOWN_MS)
                        } else {
                            MAX_OPEN_COOLDOWN_MS
                        }
                        // attempt is reset to 1, so repeated rate limits never escalate, and a
                        // later WORKER_FAULT continues at attempt 2.
                        groupBackoffs[endpointGroup] = GroupBackoff(
                            attempt = 1,
                            retryAt = now + backoffMs
                        )
                        return
                    }

                    // App-owned worker fault: per-group exponential backoff only.
                    if (outageClass == OutageClassification.WORKER_FAULT) {
                        val existing = groupBackoffs[endpointGroup]
                        // The attempt count only grows until recordSuccess or a manual reset
                        // removes the entry.
                        val nextAttempt = (existing?.attempt ?: 0) + 1
                        val backoffMs = min(
                            BackoffLadder.calculateBackoffMs(nextAttempt),
                            MAX_OPEN_COOLDOWN_MS
                        )
                        groupBackoffs[endpointGroup] = GroupBackoff(
                            attempt = nextAttempt,
                            retryAt = now + backoffMs
                        )
                        return
                    }

                    // Platform outages enter the sliding signal window.
                    if (outageClass == OutageClassification.PLATFORM_OUTAGE) {
                        recentSignals.add(FailureSignal(now, endpointGroup, outageClass))
                        cleanOldSignals(now)

                        // Stream and catalog endpoints get no per-group backoff,
                        // but still count towards global outage detection.
                        if (endpointGroup != EndpointGroup.STREAM && endpointGroup != EndpointGroup.CATALOG) {
                            // Per-group exponential backoff: only this group is skipped,
                            // other groups stay open.
                            val existingBackoff = groupBackoffs[endpointGroup]
                            val nextAttempt = (existingBackoff?.attempt ?: 0) + 1
                            val backoffMs = min(
                                BackoffLadder.calculateBackoffMs(nextAttempt),
                                MAX_OPEN_COOLDOWN_MS
                            )
                            groupBackoffs[endpointGroup] = GroupBackoff(
                                attempt = nextAttempt,
                                retryAt = now + backoffMs
                            )
                        }

                        // Global outage: >= 3 failures within the signal window
                        // across at least 2 endpoint groups trips global OPEN.
                        val distinctGroups = recentSignals.map { it.endpointGroup }.distinct()
                        // For example, two STREAM signals and one CATALOG signal within 60 s trip
                        // the breaker, but three from one group do not.
                        if (recentSignals.size >= 3 && distinctGroups.size >= 2) {
                            // Signals are not cleared here; further failures are ignored while
                            // OPEN, and the signals are cleared when a probe succeeds.
                            openAttemptIndex = 0
                            openedAt = now
                            val globalBackoffMs = min(
                                BackoffLadder.calculateBackoffMs(openAttemptIndex),
                                MAX_OPEN_COOLDOWN_MS
                            )
                            retryAt = now + globalBackoffMs
                            openReason = "Global outage detected: >=3 failures across ${distinctGroups.size} groups"
                            transitionTo(State.OPEN, openReason)
                            persistState()
                        }
                    } else if (outageClass == OutageClassification.NETWORK_ERROR) {
                        // Stream and catalog endpoints accumulate no backoff.
                        if (endpointGroup == EndpointGroup.STREAM || endpointGroup == EndpointGroup.CATALOG) {
                            return
                        }
                        // Transient network error: increase per-group backoff only.
                        // Allows other groups to continue in CLOSED.
                        val existingBackoff = groupBackoffs[endpointGroup]
                        val nextAttempt = (existingBackoff?.attempt ?: 0) + 1
                        val backoffMs = min(
                            BackoffLadder.calculateBackoffMs(nextAttempt),
                            MAX_OPEN_COOLDOWN_MS
                        )
                        groupBackoffs[endpointGroup] = GroupBackoff(
                            attempt = nextAttempt,
                            retryAt = now + backoffMs
                        )
                    }
                }
            }
        }
    }

    /**
     * Update the active reset token. If it changes from the last recorded token
     * while the breaker is OPEN, move to HALF_OPEN.
     */
    fun updateResetToken(newToken: String) {
        val trimmed = newToken.trim()
        // A blank token is ignored, so it never counts as a change.
        if (trimmed.isEmpty()) return

        synchronized(lock) {
            // Repeating the same token does nothing. The token is stored even while CLOSED, but
            // only an OPEN breaker reacts to it.
            if (trimmed != lastRecordedResetToken) {
                lastRecordedResetToken = trimmed
                prefs?.edit()?.putString(KEY_RESET_TOKEN, trimmed)?.apply()

                // If we were OPEN, transition to HALF_OPEN for a fresh probe test.
                // Close only if the probe succeeds (via recordSuccess).
                if (currentState == State.OPEN) {
                    // retryAt is left as it is, and the next ESSENTIAL request takes the probe
                    // slot in shouldAllow.
                    transitionTo(State.HALF_OPEN, "Reset token changed to $trimmed")
                }
            }
        }
    }

    /**
     * Manually reset a specific endpoint group's backoff and signals,
     * or all of them when the name matches no group.
     */
    fun resetEndpointGroup(groupName: String) {
        val normalized = groupName.trim()
        // A name that matches no group clears every group's backoff and all signals.
        val group = EndpointGroup.entries.firstOrNull { it.name.equals(normalized, ignoreCase = true) }

        synchronized(lock) {
            if (group != null) {
                groupBackoffs.remove(group)
                recentSignals.removeAll { it.endpointGroup == group }
            } else {
                groupBackoffs.clear()
                recentSignals.clear()
            }

            // If we were OPEN, transition to CLOSED
            if (currentState == State.OPEN) {
                probeInFlight.set(false)
                probeStartedAt.set(0)
                openAttemptIndex = 0
                transitionTo(State.CLOSED, "Manual reset for endpoint group '$groupName'")
            }
        }
    }

    /**
     * Clear the given endpoint group's backoff and, if OPEN, force the breaker
     * into HALF_OPEN to start probation probes.
     */
    fun forceHalfOpen(groupName: String = "stream") {
        val normalized = groupName.trim()
        val group = EndpointGroup.entries.firstOrNull { it.name.equals(normalized, ignoreCase = true) }

        synchronized(lock) {
            // An unknown name clears no backoff, but the probe slot is still freed.
            if (group != null) {
                groupBackoffs.remove(group)
            }
            probeInFlight.set(false)
            probeStartedAt.set(0)

            if (currentState == State.OPEN) {
                // Outside OPEN the state is left unchanged.
                retryAt = clock.currentTimeMillis() // Bypass cooldown wait
                transitionTo(State.HALF_OPEN, "Forced HALF_OPEN for '$groupName'")
            }
        }
    }

    /**
     * Force the breaker back to CLOSED state, clearing all failure history,
     * global/group counters, and signals.
     */
    fun resetToClosed(reason: String = "Reset to CLOSED") {
        synchronized(lock) {
            probeInFlight.set(false)
            probeStartedAt.set(0L)
            openAttemptIndex = 0
            openedAt = 0L
            retryAt = 0L
            openReason = ""
            recentSignals.clear()
            groupBackoffs.clear()
            // transitionTo also removes the state keys; KEY_OPEN_REASON is removed below, and the
            // reset token is kept.
            transitionTo(State.CLOSED, reason)
            // Clear persisted state (keep reset token)
            prefs?.edit()
                ?.remove(KEY_STATE)
                ?.remove(KEY_OPENED_AT)
                ?.remove(KEY_RETRY_AT)
                ?.remove(KEY_OPEN_REASON)
                ?.apply()
        }
    }

    /**
     * Full reset for tests — also clears all persisted preferences.
     */
    fun resetForTest() {
        resetToClosed("Reset for test")
        // Runs after the lock is released and wipes the reset token as well.
        prefs?.edit()
            ?.clear()
            ?.apply()
    }

    private fun transitionTo(newState: State, reason: String) {
        currentState = newState
        // StateFlow drops a value equal to the current one, so repeated transitions to the same
        // state emit nothing.
        _stateFlow.value = newState
        if (newState == State.CLOSED) {
            openedAt = 0L
            retryAt = 0L
            openReason = ""
            prefs?.edit()
                ?.remove(KEY_STATE)
                ?.remove(KEY_OPENED_AT)
                ?.remove(KEY_RETRY_AT)
                ?.apply()
        }
    }

    private fun cleanOldSignals(now: Long) {
        val cutoff = now - SIGNAL_WINDOW_MS
        recentSignals.removeAll { it.timestamp < cutoff }
    }

    private fun persistState() {
        // Called only right after an OPEN transition.
        prefs?.edit()
            ?.putString(KEY_STATE, currentState.name)
            ?.putLong(KEY_OPENED_AT, openedAt)
            ?.putLong(KEY_RETRY_AT, retryAt)
            ?.putString(KEY_OPEN_REASON, openReason)
            ?.putString(KEY_RESET_TOKEN, lastRecordedResetToken)
            ?.apply()
    }

    /**
     * Cold start: NEVER restore OPEN — always start CLOSED and clear
     * any previously persisted state.
     */
    private fun restorePersistedState() {
        // This is the first use of prefs, so the lazy SharedPreferences load happens here during
        // construction.
        currentState = State.CLOSED
        _stateFlow.value = State.CLOSED
        resetToClosed("Cold start clean initialization")
    }
}
