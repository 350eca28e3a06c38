package com.example.ui.player

import com.example.model.CastMember

/**
 * reacherCast is always empty, so readers must handle an empty list.
 */
object DefaultCastData {
    // No default cast members
    val reacherCast = emptyList<CastMember>()
}
