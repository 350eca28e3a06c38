/*
 * Empty callback for places that need a click handler with no effect.
 */
package com.example.ui.search

internal object SearchScreenNoOpAction : () -> Unit {
    override fun invoke() {}
}
