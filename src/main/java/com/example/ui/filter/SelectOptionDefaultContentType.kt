/*
 * Maps every option to a null content type, whatever its text.
 */
package com.example.ui.filter

object SelectOptionDefaultContentType : Function1<String, Void?> {
    override fun invoke(option: String): Nothing? = null
}
