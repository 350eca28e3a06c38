package com.example.data.vault

import java.io.File

/**
 * Orders files from the oldest to the most recently modified.
 */
class LastModifiedComparator : Comparator<File> {
    /**
     * compareValues avoids the Int overflow that subtracting two Long timestamps could cause.
     */
    override fun compare(o1: File, o2: File): Int {
        return compareValues(o1.lastModified(), o2.lastModified())
    }
}
