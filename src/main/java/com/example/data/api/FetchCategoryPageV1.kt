/*
 * Loads one page of a category from the v1 feed endpoint on the IO dispatcher. It collects media
 * items from a top-level items array or, when that array is missing or empty, from each section's
 * items array, then drops repeated ids. When this yields nothing or throws, unfiltered requests
 * fall back to fetchCategoryFeed, while filtered requests return an empty list.
 */
package com.example.data.api

import android.util.Log

import com.example.model.MediaItem

import java.net.URLEncoder
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

    suspend fun fetchCategoryPageV1(
        slug: String,
        page: Int,
        sort: String,
        genre: String? = null,
        country: String? = null,
        year: String? = null,
        userId: String? = null
    ): List<MediaItem> {
        return withContext(Dispatchers.IO) {
            try {
                val cookingSlugs = setOf("cooking", "food", "recipes", "culinary")
                val includeCooking = slug.trim().lowercase(Locale.ROOT) in cookingSlugs
                val encodedSlug = URLEncoder.encode(slug.trim(), "UTF-8")
                val pathBuilder = StringBuilder()
                pathBuilder.append("/api/v1/feed/category/")
                pathBuilder.append(encodedSlug)
                pathBuilder.append("?page=")
                pathBuilder.append(page)
                pathBuilder.append("&sort=")
                pathBuilder.append(sort)
                if (includeCooking) pathBuilder.append("&include_cooking=1")
                // Unlike fetchCategoryFeed, filter values are neither trimmed nor checked for All
                // here, so genre "All" is sent as &genre=All.
                if (!genre.isNullOrBlank()) {
                    pathBuilder.append("&genre=")
                    pathBuilder.append(URLEncoder.encode(genre, "UTF-8"))
                }
                if (!country.isNullOrBlank()) {
                    pathBuilder.append("&country=")
                    pathBuilder.append(URLEncoder.encode(country, "UTF-8"))
                }
                if (!year.isNullOrBlank()) {
                    pathBuilder.append("&year=")
                    pathBuilder.append(URLEncoder.encode(year, "UTF-8"))
                }
                // Only this endpoint receives user_id; the fallback request below does not carry
                // it.
                if (!userId.isNullOrBlank()) {
                    pathBuilder.append("&user_id=")
                    pathBuilder.append(URLEncoder.encode(userId, "UTF-8"))
                }

                val rawResponse = RustBoxApiClient.executeGet(pathBuilder.toString())
                if (rawResponse != null) {
                    // A body that is not a JSON object throws here. The catch below logs it, so
                    // control reaches the same fallback path as an empty result.
                    val root = JSONObject(rawResponse)
                    val combined = mutableListOf<MediaItem>()
                    val itemsArray = root.optJSONArray("items")
                    // A non-empty items array takes precedence, and sections are read only when
                    // items is absent or empty.
                    if (itemsArray != null && itemsArray.length() > 0) {
                        combined.addAll(RustBoxApiClient.parseMediaList(itemsArray, includeCooking))
                    } else {
                        val sections = root.optJSONArray("sections")
                        if (sections != null) {
                            for (i in 0 until sections.length()) {
                                // Entries that are not objects, or that lack an items array, are
                                // skipped rather than failing the whole page.
                                val section = sections.optJSONObject(i) ?: continue
                                val sectionItems = section.optJSONArray("items") ?: continue
                                combined.addAll(RustBoxApiClient.parseMediaList(sectionItems, includeCooking))
                            }
                        }
                    }
                    if (combined.isNotEmpty()) {
                        // distinctBy keeps the first item seen for each id, so an item listed in
                        // two sections stays in the earlier position.
                        return@withContext combined.distinctBy { it.id }
                    }
                }
            } catch (e: Exception) {
                Log.e("RustBoxApiClient", "fetchCategoryPageV1 error for $slug: ${e.message}", e)
            }

            // Filtered requests get no fallback to the unfiltered feed.
            if (!genre.isNullOrBlank() || !country.isNullOrBlank() || !year.isNullOrBlank()) {
                return@withContext emptyList()
            }

            // The fallback passes only slug, page and sort. fetchCategoryFeed therefore uses its
            // default limit of 0 and applies no filters.
            fetchCategoryFeed(
                category = slug,
                page = page,
                sort = sort
            )
        }
    }
