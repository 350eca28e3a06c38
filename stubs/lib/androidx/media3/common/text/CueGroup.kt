/*
 * Stand-in for androidx.media3.common.text.CueGroup and Cue: subtitle text shown at one moment.
 */
package androidx.media3.common.text

class Cue(val text: CharSequence?)

class CueGroup(val cues: List<Cue>)
