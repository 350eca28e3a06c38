/*
 * Tracks which audio language is selected for the content being played and saves it as a
 * preference. onContentChanged makes a content active and restores its selection, checking in this
 * order: the in-memory per-content cache, the stored series preference, the stored global
 * preference, and finally the original language detected from the media. setAvailableLanguages
 * then reconciles that selection with the tracks actually offered. Labels from callers, tracks and
 * stored preferences pass through normalizeLanguageName before they are compared or stored, so
 * every comparison uses one spelling. init must be called first, or preference reads and writes
 * are skipped; all state lives in this single object and is exposed through two StateFlows.
 */
package com.example.data

import android.content.Context
import android.util.Log
import com.example.model.MediaItem
import com.example.ui.player.AudioLanguageOption
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Centralized repository to track and persist audio language selection state across content switches.
 * Preserves source-of-truth per contentId.
 * All language names are normalized to full display names (e.g., "Portuguese (Brazil)", "Punjabi").
 */
object AudioSelectionRepository {
    private const val TAG = "AudioSelectionRepo"
    /**
     * Set only by init; while null, every DeviceUserManager lookup and write is skipped.
     */
    private var appContext: Context? = null
    /**
     * Set by onContentChanged and used wherever the content's original language must be derived
     * for normalization.
     */
    private var activeMediaItem: MediaItem? = null

    /**
     * Current selection as a display name, and the fallback getSelectedLanguage returns for
     * content that has no cache entry.
     */
    private val _selectedLanguage = MutableStateFlow("Original (English)")
    val selectedLanguage: StateFlow<String> = _selectedLanguage.asStateFlow()

    /**
     * Normalized, de-duplicated track list from the last setAvailableLanguages call; empty until
     * then.
     */
    private val _availableLanguages = MutableStateFlow<List<AudioLanguageOption>>(emptyList())
    val availableLanguages: StateFlow<List<AudioLanguageOption>> = _availableLanguages.asStateFlow()

    /**
     * Held only in memory and keyed by contentId. It outranks stored preferences in
     * onContentChanged, so returning to earlier content restores what was chosen there during this
     * process.
     */
    private val contentLanguageCache = mutableMapOf<String, String>()
    /**
     * Empty until onContentChanged receives a non-blank id; while empty, selections are not cached
     * and no series preference is read or written.
     */
    var activeContentId: String = ""
        private set

    fun init(context: Context) {
        // Keeping the application context rather than the caller's means an Activity passed here
        // is not retained by this long-lived object.
        appContext = context.applicationContext
    }

    /**
     * Get the display name of the original language for a given MediaItem.
     * Maps source metadata titles, audio fields, and country properties to this.
     */
    fun getOriginalLanguageDisplayName(media: MediaItem?): String {
        // Checks run top to bottom and the first hit wins, so order is priority: Indian-language
        // hints in the title or audio beat any country, and a country of India gives Hindi only
        // after those hints fail. Example: title "Tamil Film" with country "India" returns
        // "Original (Tamil)" at the Tamil check.
        if (media == null) return "Original (English)"
        val title = media.title
        // Audio and country are lowercased here, while the title is matched with ignoreCase
        // instead.
        val audio = media.audio.lowercase()
        val country = media.country.lowercase()

        // 1. Indian subcontinent languages, checked via title, audio metadata and country
        if (title.contains("Hindi", ignoreCase = true) || audio.contains("hindi")) return "Original (Hindi)"
        if (title.contains("Punjabi", ignoreCase = true) || audio.contains("punjabi")) return "Original (Punjabi)"
        if (title.contains("Tamil", ignoreCase = true) || audio.contains("tamil")) return "Original (Tamil)"
        if (title.contains("Telugu", ignoreCase = true) || audio.contains("telugu")) return "Original (Telugu)"
        if (title.contains("Urdu", ignoreCase = true) || audio.contains("urdu") || country.contains("pakistan")) return "Original (Urdu)"
        if (country.contains("india")) return "Original (Hindi)"

        // 2. Regional countries and languages
        if (country.contains("japan") || title.contains("Japanese", ignoreCase = true) || audio.contains("japanese")) return "Original (Japanese)"
        if (country.contains("korea") || title.contains("Korean", ignoreCase = true) || audio.contains("korean")) return "Original (Korean)"
        if (country.contains("china") || country.contains("hong kong") || country.contains("taiwan")) return "Original (Chinese)"
        if (country.contains("france") || title.contains("French", ignoreCase = true)) return "Original (French)"
        if (country.contains("germany") || title.contains("German", ignoreCase = true)) return "Original (German)"
        if (country.contains("spain") || country.contains("mexico") || country.contains("argentina")) return "Original (Spanish)"
        if (country.contains("brazil") || country.contains("portugal")) return "Original (Portuguese)"
        if (country.contains("russia") || title.contains("Russian", ignoreCase = true)) return "Original (Russian)"
        if (country.contains("turkey") || country.contains("turkish")) return "Original (Turkish)"
        if (country.contains("italy") || country.contains("italian")) return "Original (Italian)"

        // 3. Default to English
        return "Original (English)"
    }

    /**
     * Canonical language key normalized from any user input or metadata tag.
     * Handles common ISO 639-1/2 codes, full names, and "Original (...)" wrappers.
     */
    fun canonicalLangKey(raw: String): String {
        // Example: " Original (Tamil Dub)" lowercases to "original (tamil dub)", drops the wrapper
        // to become "tamil dub", then drops the dub tag, leaving "tamil".
        val lower = raw.trim().lowercase()

        // Strip the "Original (...)" wrapper and "dub" tags (e.g., "Tamil dub" -> "tamil", "Punjabi dub" -> "punjabi")
        val clean = lower.removePrefix("original (").removeSuffix(")").replace(Regex("(?i)\\s*dub\\b"), "").trim()

        // The first matching branch wins, and the contains checks let any string that mentions a
        // name map to it. The Brazil branch precedes plain Portuguese, so "Portuguese (Brazil)",
        // cleaned to "portuguese (brazil", becomes "portuguese_br". Unrecognized input comes back
        // cleaned but otherwise unchanged.
        return when {
            clean in listOf("hi", "hin", "hindi") || clean.contains("hindi") -> "hindi"
            clean in listOf("en", "eng", "english") || clean.contains("english") -> "english"
            clean in listOf("ta", "tam", "tamil") || clean.contains("tamil") -> "tamil"
            clean in listOf("te", "tel", "telugu") || clean.contains("telugu") -> "telugu"
            clean in listOf("ur", "urd", "urdu") || clean.contains("urdu") -> "urdu"
            clean in listOf("pa", "pan", "punjabi") || clean.contains("punjabi") -> "punjabi"
            clean in listOf("ja", "jpn", "japanese") || clean.contains("japanese") -> "japanese"
            clean in listOf("ko", "kor", "korean") || clean.contains("korean") -> "korean"
            clean in listOf("es", "spa", "esla", "spanish") || clean.contains("spanish") -> "spanish"
            clean in listOf("fr", "fre", "fra", "french") || clean.contains("french") -> "french"
            clean in listOf("de", "ger", "deu", "german") || clean.contains("german") -> "german"
            clean in listOf("pt-br", "pt_br") || clean.contains("brazil") -> "portuguese_br"
            clean in listOf("pt", "por", "portuguese") || clean.contains("portuguese") -> "portuguese"
            clean in listOf("ar", "ara", "arabic") || clean.contains("arabic") -> "arabic"
            clean in listOf("zh", "zho", "chi", "chinese") || clean.contains("chinese") -> "chinese"
            else -> clean
        }
    }

    /**
     * Mapping from canonical key to standard ISO 639-1 codes.
     */
    fun toIso639Code(raw: String): String? {
        // Returns null for any key outside the fifteen below; for example "Russian" canonicalizes
        // to "russian" and has no code here.
        val key = canonicalLangKey(raw)
        return when (key) {
            "hindi" -> "hi"
            "english" -> "en"
            "tamil" -> "ta"
            "telugu" -> "te"
            "urdu" -> "ur"
            "punjabi" -> "pa"
            "japanese" -> "ja"
            "korean" -> "ko"
            "spanish" -> "es"
            "french" -> "fr"
            "german" -> "de"
            "portuguese" -> "pt"
            "portuguese_br" -> "pt-BR"
            "arabic" -> "ar"
            "chinese" -> "zh"
            else -> null
        }
    }

    /**
     * Normalize any input or tag (e.g., "pt-br", "hindi", "Punjabi") to a clean display name.
     */
    fun normalizeLanguageName(raw: String, originalDisplayName: String? = null): String {
        // When the caller passes no original name, the one detected from the active media is used.
        val canonicalOriginal = originalDisplayName ?: getOriginalLanguageDisplayName(activeMediaItem)
        var clean = raw.trim()
        val lower = clean.lowercase()

        // The first matching branch wins. Most tests are two-letter prefixes, so a word goes to
        // whichever prefix is tested first; "pt-br" is therefore tested before plain "pt", and pa,
        // ta and es use hasCode so the code must stand alone. Example: "hin" starts with "hi" and
        // returns "Hindi".
        return when {
            // Only the bare words "orig" and "original", a leading "original audio", or the
            // content's original name itself map to the content's original name. Other wrappers
            // such as "Original (Tamil)" fall through to the language matches below.
            lower == "orig" || lower == "original" || lower.startsWith("original audio") || lower == canonicalOriginal.lowercase() -> canonicalOriginal
            // Example: "pt-BR" lowercases to "pt-br" and returns "Portuguese (Brazil)" here; had
            // it reached the next branch, it would have become plain "Portuguese".
            lower == "pt-br" || lower.startsWith("pt-br") || lower.startsWith("ptbr") || lower.contains("brazil") -> "Portuguese (Brazil)"
            lower.startsWith("pt") || lower.contains("portuguese") || lower == "por" -> "Portuguese"
            lower.startsWith("hi") || lower.contains("hindi") || lower == "hin" -> "Hindi"
            lower.startsWith("en") || lower.contains("english") || lower == "eng" -> "English"
            hasCode(lower, "pa") || lower.contains("punjabi") || lower == "pan" -> "Punjabi"
            hasCode(lower, "ta") || lower.contains("tamil") || lower == "tam" -> "Tamil"
            lower.startsWith("te") || lower.contains("telugu") || lower == "tel" -> "Telugu"
            lower.startsWith("ur") || lower.contains("urdu") || lower == "urd" -> "Urdu"
            lower.startsWith("esla") || lower.contains("esla") || hasCode(lower, "es") || lower.startsWith("espa") || lower.contains("spanish") || lower == "spa" -> "Spanish"
            lower.startsWith("fr") || lower.contains("french") || lower == "fre" || lower == "fra" -> "French"
            lower.startsWith("de") || lower.contains("german") || lower == "ger" || lower == "deu" -> "German"
            lower.startsWith("ja") || lower.contains("japanese") || lower == "jpn" -> "Japanese"
            lower.startsWith("ko") || lower.contains("korean") || lower == "kor" -> "Korean"
            lower.startsWith("ar") || lower.contains("arabic") || lower == "ara" -> "Arabic"
            lower.startsWith("ru") || lower.contains("russian") || lower == "rus" -> "Russian"
            lower.startsWith("tr") || lower.contains("turkish") || lower == "tur" -> "Turkish"
            lower.startsWith("it") || lower.contains("italian") || lower == "ita" -> "Italian"
            lower.startsWith("zh") || lower.contains("chinese") || lower == "zho" || lower == "chi" -> "Chinese"
            lower.startsWith("ml") || lower.contains("malayalam") || lower == "mal" -> "Malayalam"
            lower.startsWith("kn") || lower.contains("kannada") || lower == "kan" -> "Kannada"
            lower.startsWith("bn") || lower.contains("bengali") || lower == "ben" -> "Bengali"
            lower.startsWith("mr") || lower.contains("marathi") || lower == "mar" -> "Marathi"
            lower.startsWith("id") || lower.contains("indonesian") || lower == "ind" -> "Indonesian"
            lower.startsWith("th") || lower.contains("thai") || lower == "tha" -> "Thai"
            lower.startsWith("vi") || lower.contains("vietnamese") || lower == "vie" -> "Vietnamese"
            else -> {
                // Unmatched input of up to three characters is treated as a code and uppercased
                // ("nl" becomes "NL"); longer text gets a capital first letter ("dutch" becomes
                // "Dutch").
                if (clean.isNotBlank() && clean.length <= 3) {
                    clean.uppercase()
                } else if (clean.isNotBlank()) {
                    clean.replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }
                } else {
                    // Blank input returns the originalDisplayName that was passed in, not the one
                    // derived from the active media, or "Original (English)" when none was passed.
                    originalDisplayName ?: "Original (English)"
                }
            }
        }
    }

    /**
     * True when lower is exactly the code, or starts with it followed by a non-letter: "es-419"
     * matches "es" but "este" does not. The index is in range because the exact-match case returns
     * first, so any prefix match is strictly longer than the code.
     */
    private fun hasCode(lower: String, code: String): Boolean =
        lower == code || (lower.startsWith(code) && !lower[code.length].isLetter())

    fun getSelectedLanguage(contentId: String): String {
        // Falls back to the current global selection, whichever content that selection was made
        // for.
        return contentLanguageCache[contentId] ?: _selectedLanguage.value
    }

    /**
     * Update the active content, triggered during playback switches.
     */
    fun onContentChanged(contentId: String, media: MediaItem?) {
        // Blank ids are ignored entirely, leaving the previous active content and media in place.
        if (contentId.isBlank()) return

        activeContentId = contentId
        // Stored before any early return, so later normalization uses this content's original
        // language.
        activeMediaItem = media
        val canonicalOriginal = getOriginalLanguageDisplayName(media)

        // A cache hit returns without touching stored preferences. Every later branch writes its
        // result back to the cache, so the next switch back to this content hits here.
        val cachedLang = contentLanguageCache[contentId]
        if (!cachedLang.isNullOrBlank()) {
            _selectedLanguage.value = cachedLang
            Log.i(TAG, "CONTENT_CHANGED: restored from cache: contentId=$contentId lang=$cachedLang")
            return
        }

        // Without init, both preference lookups are skipped and the detected original is used.
        val context = appContext
        if (context != null) {
            val seriesLang = DeviceUserManager.getSeriesAudioLanguage(context, contentId)
            if (!seriesLang.isNullOrBlank()) {
                // Stored values are normalized against this content's original, so a saved "orig"
                // resolves to, for example, "Original (Hindi)" for Hindi content.
                val normalized = normalizeLanguageName(seriesLang, canonicalOriginal)
                _selectedLanguage.value = normalized
                contentLanguageCache[contentId] = normalized
                Log.i(TAG, "CONTENT_CHANGED: restored series preference: contentId=$contentId lang=$normalized")
                return
            }

            val globalPref = DeviceUserManager.getPreferredAudioLanguage(context)
            if (!globalPref.isNullOrBlank()) {
                val normalized = normalizeLanguageName(globalPref, canonicalOriginal)
                _selectedLanguage.value = normalized
                contentLanguageCache[contentId] = normalized
                Log.i(TAG, "CONTENT_CHANGED: applied global preference: contentId=$contentId lang=$normalized")
                return
            }
        }

        _selectedLanguage.value = canonicalOriginal
        contentLanguageCache[contentId] = canonicalOriginal
        Log.i(TAG, "CONTENT_CHANGED: set default original: contentId=$contentId lang=$canonicalOriginal")
    }

    /**
     * Supply the audio tracks available for the current content and reconcile the selection with them.
     */
    fun setAvailableLanguages(languages: List<AudioLanguageOption>) {
        val canonicalOriginal = getOriginalLanguageDisplayName(activeMediaItem)
        // Normalizing against this content's original collapses "orig" and the original's own name
        // into one label; distinctBy keeps the first track with each label and drops later ones.
        val normalizedLangs = languages.map { lang ->
            lang.copy(label = normalizeLanguageName(lang.label, canonicalOriginal))
        }.distinctBy { it.label }

        _availableLanguages.value = normalizedLangs

        val currentLang = _selectedLanguage.value
        // The match ignores case. On a hit, the selection takes the track's exact label and caches
        // it, then returns without consulting preferences.
        val matchingCurrent = normalizedLangs.find { it.label.equals(currentLang, ignoreCase = true) }
        if (matchingCurrent != null) {
            if (_selectedLanguage.value != matchingCurrent.label) {
                _selectedLanguage.value = matchingCurrent.label
                if (activeContentId.isNotBlank()) {
                    contentLanguageCache[activeContentId] = matchingCurrent.label
                }
            }
            return
        }

        // The current selection is not offered, so the code tries the series preference, then the
        // global one, then a track labelled as original, then the first track.
        val context = appContext
        val seriesPref = if (context != null && activeContentId.isNotBlank()) {
            DeviceUserManager.getSeriesAudioLanguage(context, activeContentId)
        } else null

        var matchingTrack: AudioLanguageOption? = null
        if (!seriesPref.isNullOrBlank()) {
            val normalizedPref = normalizeLanguageName(seriesPref, canonicalOriginal)
            matchingTrack = normalizedLangs.find {
                it.label.equals(normalizedPref, ignoreCase = true)
            }
        }

        if (matchingTrack == null) {
            val userPref = if (context != null) DeviceUserManager.getPreferredAudioLanguage(context) else null
            if (!userPref.isNullOrBlank()) {
                val normalizedUserPref = normalizeLanguageName(userPref, canonicalOriginal)
                matchingTrack = normalizedLangs.find {
                    it.label.equals(normalizedUserPref, ignoreCase = true)
                }
            }
        }

        if (matchingTrack == null) {
            // Example: with original "Original (Tamil)", tracks labelled "Hindi" and "orig"
            // normalize to "Hindi" and "Original (Tamil)"; if no preference matches either,
            // "Original (Tamil)" is chosen.
            matchingTrack = normalizedLangs.find { it.label.startsWith("Original") } ?: normalizedLangs.firstOrNull()
        }

        // With an empty track list nothing matches, and the selection stays as it was.
        if (matchingTrack != null) {
            if (matchingTrack.label != currentLang) {
                _selectedLanguage.value = matchingTrack.label
                Log.i(TAG, "AVAILABLE_LANGS: reconciled selection to available track: ${matchingTrack.label} (preserved user preference: $currentLang)")
            }
        }
    }

    /**
     * Updates the selected language state and optionally remembers this as the user preference.
     */
    fun selectLanguage(language: String, isUserAction: Boolean = true) {
        val canonicalOriginal = getOriginalLanguageDisplayName(activeMediaItem)
        // Normalized first so the equality check below and the cached value use display form.
        val normalizedLang = normalizeLanguageName(language, canonicalOriginal)

        // Reselecting the current language returns early unless it is a user action, which still
        // stores the choice.
        if (_selectedLanguage.value == normalizedLang && !isUserAction) {
            return
        }

        Log.i(TAG, "LANGUAGE_SELECTED: activeContentId=$activeContentId to=$normalizedLang (userAction=$isUserAction)")
        _selectedLanguage.value = normalizedLang
        
        // Cached only when a content is active, so a selection made before onContentChanged
        // changes the flow but no content's cache entry.
        if (activeContentId.isNotBlank()) {
            contentLanguageCache[activeContentId] = normalizedLang
        }

        // Only user actions persist, so programmatic selections affect only the in-memory state of
        // this process.
        if (isUserAction) {
            rememberUserPreference(normalizedLang)
        }
    }

    /**
     * Link a language to the user's global preference and the currently active content series.
     */
    fun rememberUserPreference(language: String) {
        val canonicalOriginal = getOriginalLanguageDisplayName(activeMediaItem)
        // Normalized again so that direct callers store the same display form that selectLanguage
        // passes in.
        val normalizedLang = normalizeLanguageName(language, canonicalOriginal)

        // Without init nothing is persisted; the normalized language is simply dropped.
        val context = appContext ?: return
        DeviceUserManager.setPreferredAudioLanguage(context, normalizedLang)
        // The series preference is keyed by the active contentId, the same key that
        // onContentChanged and setAvailableLanguages use to read it back.
        if (activeContentId.isNotBlank()) {
            DeviceUserManager.setSeriesAudioLanguage(context, activeContentId, normalizedLang)
        }
        Log.i(TAG, "REMEMBER_PREFERENCE: language=$normalizedLang contentId=$activeContentId")
    }
}
