/*
 * Fetches the live cricket score and maps the JSON into a LiveCricketScore with its batsmen and
 * bowler. Every field falls back to a fixed default, so only a null body or a thrown exception,
 * such as malformed JSON, yields null.
 */
package com.example.data.api

import android.util.Log

import org.json.JSONObject

internal suspend fun RustBoxApiClient.fetchLiveCricketScoreRequest(): LiveCricketScore? {
    return try {
        val body = executeGet("/api/cricket/live-score")
        if (body != null) {
            val obj = JSONObject(body)
            val batsmen = mutableListOf<LiveCricketBatsman>()
            val cbArray = obj.optJSONArray("current_batsmen")
            if (cbArray != null) {
                for (i in 0 until cbArray.length()) {
                    // Non-object entries in current_batsmen are skipped, and a missing array
                    // leaves the list empty.
                    val b = cbArray.optJSONObject(i) ?: continue
                    batsmen.add(
                        LiveCricketBatsman(
                            name = b.optString("name", "Batsman"),
                            score = b.optString("score", "0(0)")
                        )
                    )
                }
            }
            val bwObj = obj.optJSONObject("current_bowler")
            // A missing current_bowler object still produces a bowler named "Bowler".
            val bowler = LiveCricketBowler(
                name = bwObj?.optString("name", "Bowler") ?: "Bowler"
            )
            // status defaults to "success" even when the key is absent.
            LiveCricketScore(
                status = obj.optString("status", "success"),
                title = obj.optString("title", "Live Cricket Match"),
                score = obj.optString("score", "Live Score"),
                currentBatsmen = batsmen,
                currentBowler = bowler
            )
        } else {
            null
        }
    } catch (e: Exception) {
        Log.e("RustBoxApiClient", "fetchLiveCricketScore error: ${e.message}")
        null
    }
}
