package com.example.ui.home

// Default content type: every item gets the same null type.
object ThirdNoKey : Function1<Any, Any?> {
  /**
   * The item is never read, so no entry is told apart by type.
   */
  override fun invoke(item: Any): Any? {
    return null
  }
}
