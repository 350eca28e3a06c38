/*
 * Returns null for every item it is given, whatever its value.
 */
package com.example.ui.home

private class HindiNavDefaultKey : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}
