package com.example.ui.home

/**
 * Ignores its argument and always returns null, whatever value it is given.
 */
private val NullItemKey = { _: Any? -> null }
