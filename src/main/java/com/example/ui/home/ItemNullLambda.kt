/*
 * A single shared instance that returns null for whatever item it is given.
 */
package com.example.ui.home

private object ItemNullLambda : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?) = null
}
