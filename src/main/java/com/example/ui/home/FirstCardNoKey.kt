package com.example.ui.home

import com.example.model.MovieCardData

// Default content type: every item gets the same null type.
object FirstCardNoKey :
    Function1<MovieCardData, Any?> {
  /**
   * The item is never read, so no card is told apart by type.
   */
  override fun invoke(item: MovieCardData): Any? {
    return null
  }
}
