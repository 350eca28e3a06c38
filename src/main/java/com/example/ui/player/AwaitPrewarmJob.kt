/*
 * Suspends until the manager's prewarm job finishes, or returns at once if none exists.
 */
package com.example.ui.player

internal suspend fun awaitPrewarmJob() {
    RustBoxPlayerManager.prewarmJob?.join()
}
