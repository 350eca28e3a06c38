/*
 * Fetches live cricket channels from the backend and builds a LiveChannel from each JSON object.
 * The reply may be a bare JSON array or an object holding a channels array, and both feed the same
 * loop. When no usable array arrives, four built-in channels are returned instead. That covers a
 * null body, a missing or empty array, and a parse exception, so callers get a list in every case.
 */
package com.example.data.api

import android.util.Log
import org.json.JSONArray
import org.json.JSONObject

internal suspend fun fetchCricketChannels(): List<LiveChannel> {
    return try {
        val json = RustBoxApiClient.executeGet("/api/cricket/channels")
        if (json != null) {
            val trimmed = json.trim()
            // The first character picks the parser. A body such as [ {...} ] is read as an array
            // and anything else as an object. A malformed body throws into the catch.
            val channelsArray: JSONArray? = if (trimmed.startsWith("[")) {
                JSONArray(trimmed)
            } else {
                val root = JSONObject(trimmed)
                root.optJSONArray("channels")
            }

            // An empty array is treated like a missing one and replaced by the built-in channels.
            // An array whose elements are all skipped below still yields an empty list.
            if (channelsArray != null && channelsArray.length() > 0) {
                val channels = mutableListOf<LiveChannel>()
                for (i in 0 until channelsArray.length()) {
                    // Elements that are not JSON objects are skipped rather than failing the whole
                    // list.
                    val obj = channelsArray.optJSONObject(i) ?: continue
                    // Missing fields get defaults. The id, logo, stream URL and country code
                    // default to empty. The name defaults to a generic label, the category to
                    // Cricket, the country to International and the quality to HD. Both flags
                    // default to true, so an entry with no stream_url is still added, with an
                    // empty stream URL.
                    channels.add(LiveChannel(
                        id = obj.optString("id", ""),
                        name = obj.optString("name", "Cricket Channel"),
                        category = obj.optString("category", "Cricket"),
                        logoUrl = obj.optString("logo", ""),
                        streamUrl = obj.optString("stream_url", ""),
                        country = obj.optString("country", "International"),
                        countryCode = obj.optString("country_code", ""),
                        quality = obj.optString("quality", "HD"),
                        isLive = obj.optBoolean("is_live", true),
                        playable = obj.optBoolean("playable", true)
                    ))
                }
                channels
            } else {
                // This is the built-in list of four channels used when the reply holds no
                // channels. The same four entries are repeated for the null-body and exception
                // paths.
                listOf(
                    LiveChannel("player_1_a_sports", "Player 1 (A Sports HD)", "Sports", "https://upload.wikimedia.org/wikipedia/en/thumb/8/87/A_Sports_logo.svg/320px-A_Sports_logo.svg.png", "https://tvsen6.aynaott.com/zv68oqPDu7MZZwmHhRxt/tracks-v1a1/mono.ts.m3u8", "Pakistan", "PK", "HD"),
                    LiveChannel("player_2_sports_live", "Player 2 (Star Sports 2 HD)", "Sports", "https://xstreamcp-assets-msp.streamready.in/assets/LIVETV/LIVECHANNEL/LIVETV_LIVETVCHANNEL_STAR_SPORTS_2/images/LOGO_HD/image.png", "https://d3qs3d2rkhfqrt.cloudfront.net/out/v1/b17adfe543354fdd8d189b110617cddd/index_2.m3u8", "India", "IN", "HD"),
                    LiveChannel("player_3_willow", "Player 3 (Willow Sports HD)", "Sports", "https://cricket.willow.tv/_nuxt/img/willow_blue_logo.362ed8e.png", "https://d36r8jifhgsk5j.cloudfront.net/Willow_TV.m3u8", "USA", "US", "HD"),
                    LiveChannel("player_4_dd_sports", "Player 4 (DD Sports HD)", "Sports", "https://dtil.tmsimg.com/assets/s158255_ld_h15_aa.png?lock=720x540", "https://mumbai-edge.smartplaytv.in/DDSportsHD/index.m3u8", "India", "IN", "HD")
                )
            }
        } else {
            // A null body from executeGet also leads to the built-in channels.
            listOf(
                LiveChannel("player_1_a_sports", "Player 1 (A Sports HD)", "Sports", "https://upload.wikimedia.org/wikipedia/en/thumb/8/87/A_Sports_logo.svg/320px-A_Sports_logo.svg.png", "https://tvsen6.aynaott.com/zv68oqPDu7MZZwmHhRxt/tracks-v1a1/mono.ts.m3u8", "Pakistan", "PK", "HD"),
                LiveChannel("player_2_sports_live", "Player 2 (Star Sports 2 HD)", "Sports", "https://xstreamcp-assets-msp.streamready.in/assets/LIVETV/LIVECHANNEL/LIVETV_LIVETVCHANNEL_STAR_SPORTS_2/images/LOGO_HD/image.png", "https://d3qs3d2rkhfqrt.cloudfront.net/out/v1/b17adfe543354fdd8d189b110617cddd/index_2.m3u8", "India", "IN", "HD"),
                LiveChannel("player_3_willow", "Player 3 (Willow Sports HD)", "Sports", "https://cricket.willow.tv/_nuxt/img/willow_blue_logo.362ed8e.png", "https://d36r8jifhgsk5j.cloudfront.net/Willow_TV.m3u8", "USA", "US", "HD"),
                LiveChannel("player_4_dd_sports", "Player 4 (DD Sports HD)", "Sports", "https://dtil.tmsimg.com/assets/s158255_ld_h15_aa.png?lock=720x540", "https://mumbai-edge.smartplaytv.in/DDSportsHD/index.m3u8", "India", "IN", "HD")
            )
        }
    } catch (e: Exception) {
        // The exception is passed to Log.e, so the stack trace is logged along with the message.
        Log.e("RustBoxApiClient", "fetchCricketChannels error: ${e.message}", e)
        listOf(
            LiveChannel("player_1_a_sports", "Player 1 (A Sports HD)", "Sports", "https://upload.wikimedia.org/wikipedia/en/thumb/8/87/A_Sports_logo.svg/320px-A_Sports_logo.svg.png", "https://tvsen6.aynaott.com/zv68oqPDu7MZZwmHhRxt/tracks-v1a1/mono.ts.m3u8", "Pakistan", "PK", "HD"),
            LiveChannel("player_2_sports_live", "Player 2 (Star Sports 2 HD)", "Sports", "https://xstreamcp-assets-msp.streamready.in/assets/LIVETV/LIVECHANNEL/LIVETV_LIVETVCHANNEL_STAR_SPORTS_2/images/LOGO_HD/image.png", "https://d3qs3d2rkhfqrt.cloudfront.net/out/v1/b17adfe543354fdd8d189b110617cddd/index_2.m3u8", "India", "IN", "HD"),
            LiveChannel("player_3_willow", "Player 3 (Willow Sports HD)", "Sports", "https://cricket.willow.tv/_nuxt/img/willow_blue_logo.362ed8e.png", "https://d36r8jifhgsk5j.cloudfront.net/Willow_TV.m3u8", "USA", "US", "HD"),
            LiveChannel("player_4_dd_sports", "Player 4 (DD Sports HD)", "Sports", "https://dtil.tmsimg.com/assets/s158255_ld_h15_aa.png?lock=720x540", "https://mumbai-edge.smartplaytv.in/DDSportsHD/index.m3u8", "India", "IN", "HD")
        )
    }
}
