/*
 * A key function that returns null for every item, whatever it is given.
 */
package com.example.ui.player

private object SpeedItemNoKey : (Any) -> Nothing? {
    override fun invoke(item: Any): Nothing? {
        return null
    }
}
