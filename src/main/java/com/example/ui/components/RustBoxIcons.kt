/*
 * Gives each icon a name used in the app and maps it to a Lucide vector, so screens read
 * RustBoxIcons rather than Lucide. Changing one getter changes the icon everywhere that name is
 * used. Each entry is a get() property, so it reads the Lucide accessor on every access and stores
 * no field of its own.
 */
package com.example.ui.components

import com.composables.icons.lucide.ArrowRight
import com.composables.icons.lucide.Bell
import com.composables.icons.lucide.Check
import com.composables.icons.lucide.ChevronLeft
import com.composables.icons.lucide.ChevronRight
import com.composables.icons.lucide.CircleAlert
import com.composables.icons.lucide.Copy
import com.composables.icons.lucide.Crown
import com.composables.icons.lucide.Download
import com.composables.icons.lucide.Film
import com.composables.icons.lucide.Flame
import com.composables.icons.lucide.Gift
import com.composables.icons.lucide.Globe
import com.composables.icons.lucide.Heart
import com.composables.icons.lucide.History
import com.composables.icons.lucide.House
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.Mic
import com.composables.icons.lucide.Pencil
import com.composables.icons.lucide.Play
import com.composables.icons.lucide.Plus
import com.composables.icons.lucide.RotateCw
import com.composables.icons.lucide.Search
import com.composables.icons.lucide.SearchX
import com.composables.icons.lucide.Send
import com.composables.icons.lucide.Settings
import com.composables.icons.lucide.Share2
import com.composables.icons.lucide.Shield
import com.composables.icons.lucide.SlidersHorizontal
import com.composables.icons.lucide.Sparkles
import com.composables.icons.lucide.Star
import com.composables.icons.lucide.Trash2
import com.composables.icons.lucide.Trophy
import com.composables.icons.lucide.Tv
import com.composables.icons.lucide.User
import com.composables.icons.lucide.UserRound
import com.composables.icons.lucide.X

/**
 * A stateless object: it holds only getters and no backing fields.
 */
object RustBoxIcons {
    val home get() = Lucide.House
    val search get() = Lucide.Search
    val downloads get() = Lucide.Download
    /**
     * Profile uses UserRound, while user further down uses the plain User vector, so the two draw
     * different shapes.
     */
    val profile get() = Lucide.UserRound
    val crown get() = Lucide.Crown
    val history get() = Lucide.History
    /**
     * Announcements and bell both return Lucide.Bell, so both names show the same vector.
     */
    val announcements get() = Lucide.Bell
    val redeemCode get() = Lucide.Gift
    val settings get() = Lucide.Settings
    val chevronRight get() = Lucide.ChevronRight
    val chevronLeft get() = Lucide.ChevronLeft
    val copy get() = Lucide.Copy
    val play get() = Lucide.Play
    val flame get() = Lucide.Flame
    val film get() = Lucide.Film
    val tv get() = Lucide.Tv
    val sparkles get() = Lucide.Sparkles
    val arrowRight get() = Lucide.ArrowRight
    val check get() = Lucide.Check
    /**
     * Close maps to Lucide's X, not to a vector named close.
     */
    val close get() = Lucide.X
    /**
     * Alert maps to CircleAlert, the exclamation mark in a circle.
     */
    val alert get() = Lucide.CircleAlert
    val share get() = Lucide.Share2
    val star get() = Lucide.Star
    val mic get() = Lucide.Mic
    val trash get() = Lucide.Trash2
    val user get() = Lucide.User
    val trophy get() = Lucide.Trophy
    /**
     * SearchOff maps to SearchX, the search glass with a cross, for results that are empty.
     */
    val searchOff get() = Lucide.SearchX
    val bell get() = Lucide.Bell
    val shield get() = Lucide.Shield
    /**
     * Refresh maps to RotateCw, the clockwise arrow.
     */
    val refresh get() = Lucide.RotateCw
    val edit get() = Lucide.Pencil
    val heart get() = Lucide.Heart
    val send get() = Lucide.Send
    val add get() = Lucide.Plus
    /**
     * Sliders maps to the horizontal variant of the sliders icon.
     */
    val sliders get() = Lucide.SlidersHorizontal
    val globe get() = Lucide.Globe
}
