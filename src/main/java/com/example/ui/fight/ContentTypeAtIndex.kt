/*
 * Looks up the match at an index and returns its content type.
 */
package com.example.ui.fight

class ContentTypeAtIndex(
    private val contentType: (FightMatch) -> Any?,
    private val items: List<FightMatch>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
