/*
 * Runs a people-tab search for a query with paging and maps each returned object into a
 * SearchPerson. Blank input, a null response, no recognised array or any parse failure returns an
 * empty list.
 */
package com.example.data.api

import android.util.Log
import com.example.ui.search.SearchPerson
import java.net.URLEncoder
import org.json.JSONObject

internal suspend fun searchPeople(query: String, page: Int, limit: Int): List<SearchPerson> {
    if (query.isBlank()) return emptyList()
    return try {
        val encodedQuery = URLEncoder.encode(query.trim(), "UTF-8")
        val path = "/api/search?q=$encodedQuery&tab=people&page=$page&limit=$limit&family_mode=on"
        val raw = RustBoxApiClient.executeGet(path) ?: return emptyList()
        val json = JSONObject(raw.trim())
        
        // Handle { items: [...] }, { results: [...] } or { people: [...] }
        val arr = json.optJSONArray("items") ?: json.optJSONArray("results") ?: json.optJSONArray("people")
        if (arr != null) {
            val list = mutableListOf<SearchPerson>()
            for (i in 0 until arr.length()) {
                val obj = arr.optJSONObject(i) ?: continue
                // Each field tries its primary key, then the alternate key, then a default. The id
                // default uses the array index, so a fourth entry with neither id key becomes
                // staff-3.
                val id = obj.optString("id", obj.optString("staff_id", "staff-$i"))
                val name = obj.optString("name", obj.optString("staff_name", ""))
                val avatarUrl = obj.optString("avatar_url", obj.optString("avatar", ""))
                val role = obj.optString("role", "Actor")
                val worksCount = obj.optInt("works_count", obj.optInt("worksCount", 1))
                // Entries whose resolved name is blank are dropped, as are non-object array
                // entries.
                if (name.isNotBlank()) {
                    list.add(SearchPerson(id, name, avatarUrl, role, worksCount))
                }
            }
            list
        } else {
            emptyList()
        }
    } catch (e: Exception) {
        Log.e("RustBoxApiClient", "fetchSearchPeople error: ${e.message}")
        emptyList()
    }
}
