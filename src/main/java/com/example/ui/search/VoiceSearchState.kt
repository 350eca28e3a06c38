/*
 * Lists the phases a voice search can be in, including two failure states.
 */
package com.example.ui.search

enum class VoiceSearchState {
    IDLE, LISTENING, SPEAKING, PROCESSING, ERROR, PERMISSION_DENIED
}
