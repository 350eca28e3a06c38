package com.example.model

// The detail screens name the media they show Movie; it is the same item as MediaItem.
typealias Movie = MediaItem
