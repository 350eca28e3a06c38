/*
 * Sends prompts to Gemini's generateContent endpoint and returns the model's reply text. Both
 * public functions build one or more parts and pass them to generate: a text prompt for a
 * question, or a text prompt plus the photo as inline base64 JPEG data. generate wraps the parts
 * in a single contents entry, posts the request on the IO dispatcher with the API key as a query
 * parameter, and reads the first text part of the first candidate. Failures, including network
 * exceptions, come back as a failed Result rather than being thrown.
 */
package com.example.data

import android.graphics.Bitmap
import android.util.Base64
import com.example.BuildConfig
import java.io.ByteArrayOutputStream
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * Asks the Gemini model about films: free questions from the AI screen and photos the user picks.
 * A non-2xx answer or one without text is a failed Result carrying the reason.
 */
object GeminiService {
    private const val ENDPOINT =
        "https://generativelanguage.googleapis.com/v1beta/models/gemini-2.0-flash:generateContent"

    /**
     * The read timeout is longer than the connect timeout, which leaves room for slow model
     * replies.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .build()

    suspend fun queryCinephileBrain(query: String): Result<String> = generate(
        JSONObject().put(
            "text",
            "You are a film expert. Answer this question about movies or series clearly and briefly:\n$query"
        )
    )

    suspend fun analyzeMovieImage(bitmap: Bitmap): Result<String> {
        // The JPEG is encoded at quality 85. use closes the stream after toByteArray copies its
        // bytes out.
        val jpeg = ByteArrayOutputStream().use { out ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out)
            out.toByteArray()
        }
        return generate(
            JSONObject().put("text", "Identify the movie or series this image is from and describe the scene."),
            JSONObject().put(
                "inline_data",
                JSONObject()
                    .put("mime_type", "image/jpeg")
                    .put("data", Base64.encodeToString(jpeg, Base64.NO_WRAP))
            )
        )
    }

    /**
     * execute() blocks the thread, so the call runs on Dispatchers.IO.
     */
    private suspend fun generate(vararg parts: JSONObject): Result<String> = withContext(Dispatchers.IO) {
        try {
            val payload = JSONObject().put(
                "contents",
                JSONArray().put(JSONObject().put("parts", JSONArray().apply { parts.forEach { put(it) } }))
            )
            val request = Request.Builder()
                .url("$ENDPOINT?key=${BuildConfig.GEMINI_API_KEY}")
                .post(payload.toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
                .build()
            client.newCall(request).execute().use { response ->
                val body = response.body?.string().orEmpty()
                if (!response.isSuccessful) {
                    // The reason comes from error.message in the body. An unparsable body leaves
                    // it out, giving messages such as "Gemini request failed (HTTP 429)".
                    val reason = runCatching { JSONObject(body).optJSONObject("error")?.optString("message") }.getOrNull()
                    return@use Result.failure(IllegalStateException("Gemini request failed (HTTP ${response.code})" + (reason?.let { ": $it" } ?: "")))
                }
                val text = runCatching {
                    // A missing key or an empty array at any step makes runCatching return null,
                    // so the result becomes the "no text" failure.
                    JSONObject(body).getJSONArray("candidates").getJSONObject(0)
                        .getJSONObject("content").getJSONArray("parts").getJSONObject(0).getString("text")
                }.getOrNull()
                if (text.isNullOrBlank()) Result.failure(IllegalStateException("Gemini returned no text"))
                else Result.success(text)
            }
        } catch (e: Exception) {
            // Exceptions from building the request, from timeouts or from I/O end up here as a
            // failed Result.
            Result.failure(e)
        }
    }
}
