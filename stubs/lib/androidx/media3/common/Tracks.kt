/*
 * Stand-in for androidx.media3.common Tracks, TrackGroup and Format: the tracks of the current item
 * as the code reads them (type, language, label, height, support and selection).
 */
package androidx.media3.common

class Format(
    val language: String? = null,
    val label: String? = null,
    val roleFlags: Int = 0,
    val sampleMimeType: String? = null,
    val height: Int = -1
)

class TrackGroup(val type: Int, vararg formats: Format) {
    private val formats = formats.toList()
    val length: Int get() = formats.size
    fun getFormat(index: Int): Format = formats[index]
}

class Tracks(val groups: List<Group>) {
    /**
     * There is no check that both arrays match the group's length, which Media3's Group
     * constructor makes.
     */
    class Group(
        val mediaTrackGroup: TrackGroup,
        private val trackSupported: BooleanArray,
        private val trackSelected: BooleanArray
    ) {
        val type: Int get() = mediaTrackGroup.type
        val length: Int get() = mediaTrackGroup.length
        val isSelected: Boolean get() = trackSelected.any { it }
        fun isTrackSelected(index: Int) = trackSelected[index]
        fun isTrackSupported(index: Int) = trackSupported[index]
        fun getTrackFormat(index: Int): Format = mediaTrackGroup.getFormat(index)
    }

    companion object {
        val EMPTY = Tracks(emptyList())
    }
}

class TrackSelectionOverride(val mediaTrackGroup: TrackGroup, val trackIndices: List<Int>)

class TrackSelectionParameters private constructor(
    val overrides: List<TrackSelectionOverride>,
    val preferredAudioLanguage: String?
) {
    fun buildUpon() = Builder(this)

    class Builder internal constructor(from: TrackSelectionParameters) {
        private val overrides = from.overrides.toMutableList()
        private var preferredAudioLanguage = from.preferredAudioLanguage

        fun clearOverridesOfType(trackType: Int) = apply { overrides.removeAll { it.mediaTrackGroup.type == trackType } }
        fun addOverride(override: TrackSelectionOverride) = apply {
            // Only an override for the same TrackGroup instance is replaced, while Media3 keys
            // overrides by an equal TrackGroup.
            overrides.removeAll { it.mediaTrackGroup === override.mediaTrackGroup }
            overrides.add(override)
        }
        fun setPreferredAudioLanguage(language: String?) = apply { preferredAudioLanguage = language }
        fun build() = TrackSelectionParameters(overrides.toList(), preferredAudioLanguage)
    }

    companion object {
        val DEFAULT = TrackSelectionParameters(emptyList(), null)
    }
}
