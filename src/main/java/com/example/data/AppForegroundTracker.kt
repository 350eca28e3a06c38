/*
 * Counts started activities through lifecycle callbacks to tell whether the app is in the
 * foreground, and runs registered listeners each time the count goes from zero to one. Nothing is
 * tracked until init registers the callbacks. The listener list is guarded by its own lock and
 * copied before the listeners run.
 */
package com.example.data

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log

object AppForegroundTracker : Application.ActivityLifecycleCallbacks {

    /**
     * Volatile so isAppInForeground sees the latest value from any thread.
     */
    @Volatile
    private var isForeground = false

    /**
     * Example: A starts (1, listeners fire), B starts (2), A stops (1, still foreground), B stops
     * (0, background).
     */
    private var startedActivityCount = 0

    private val foregroundListeners = mutableListOf<() -> Unit>()

    fun init(app: Application) {
        app.registerActivityLifecycleCallbacks(this)
    }

    fun isAppInForeground(): Boolean = isForeground


    /** Fired the moment the app goes from background to foreground. */
    fun addForegroundListener(listener: () -> Unit) {
        synchronized(foregroundListeners) { foregroundListeners.add(listener) }
    }

    fun removeForegroundListener(listener: () -> Unit) {
        synchronized(foregroundListeners) { foregroundListeners.remove(listener) }
    }

    override fun onActivityStarted(activity: Activity) {
        startedActivityCount++
        if (startedActivityCount == 1) {
            isForeground = true
            // The copy lets a listener add or remove listeners during the loop without breaking
            // iteration, and runs listeners outside the lock.
            val snapshot = synchronized(foregroundListeners) { foregroundListeners.toList() }
            snapshot.forEach {
                // A failing listener must not keep the others from running.
                try {
                    it()
                } catch (e: Exception) {
                    Log.e("AppForegroundTracker", "Foreground listener threw", e)
                }
            }
        }
    }

    override fun onActivityStopped(activity: Activity) {
        startedActivityCount--
        if (startedActivityCount <= 0) {
            // Resets the count if a stop arrives with no recorded start, such as for an activity
            // started before init, so the next start counts as 1.
            startedActivityCount = 0
            isForeground = false
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
