/*
 * Key function returning null for any chip string, null included.
 */
package com.example.ui.home

internal object FilterChipNullItemKey : Function1<String?, Nothing?> {
    override fun invoke(item: String?) = null
}
