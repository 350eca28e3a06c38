/*
 * Returns null for every match, whatever its fields hold.
 */
package com.example.ui.fight

object NoKey : (FightMatch) -> Nothing? {
    override fun invoke(match: FightMatch): Nothing? = null
}
