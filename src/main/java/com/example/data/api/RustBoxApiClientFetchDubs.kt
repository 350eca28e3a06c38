/*
 * Fetches the dubbed variants of a title and maps each entry to a DubOption, with "Original" as
 * the default label and language and isCurrent defaulting to false. Any failure or missing array
 * gives an empty list.
 */
package com.example.data.api

import android.util.Log
import org.json.JSONObject

internal suspend fun fetchDubs(titleId: String): List<DubOption> {
    try {
        // titleId goes into the path exactly as given.
        val res = RustBoxApiClient.executeGet("/api/title/$titleId/dubs")
        if (res != null) {
            val root = JSONObject(res)
            // A response without a "dubs" array returns at once.
            val arr = root.optJSONArray("dubs") ?: return emptyList()
            val list = mutableListOf<DubOption>()
            for (i in 0 until arr.length()) {
                val obj = arr.optJSONObject(i)
                // Entries that are not objects are skipped.
                if (obj != null) {
                    list.add(
                        DubOption(
                            titleId = obj.optString("title_id", ""),
                            title = obj.optString("title", ""),
                            label = obj.optString("label", "Original"),
                            lang = obj.optString("lang", "Original"),
                            isCurrent = obj.optBoolean("is_current", false)
                        )
                    )
                }
            }
            return list
        }
    } catch (e: Exception) {
        // The exception is passed to the logger, so its stack trace is logged too.
        Log.e("RustBoxApiClient", "fetchDubs error: ${e.message}", e)
    }
    return emptyList()
}
