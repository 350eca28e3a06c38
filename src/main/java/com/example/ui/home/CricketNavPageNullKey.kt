/*
 * Returns a lambda that ignores its argument and always yields null.
 */
package com.example.ui.home

import androidx.compose.runtime.Composable

@Composable
private fun CricketNavPageNullKey() = { _: Any? -> null }
