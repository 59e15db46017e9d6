/*
 * Fetches the ad list with an HTTP GET and turns the JSON reply into AdModel objects, keeping only
 * the active ones. The body may be a top-level array or an object with a "data" array. Each field
 * is read by its camelCase key, then its snake_case key, then a default. Relative media paths are
 * made absolute. Every outcome, including non-200 replies and parse errors, comes back as a
 * Result, and each call opens a new connection.
 */
package com.example.hagy.domain.repository

import com.example.hagy.domain.model.AdModel
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

class AdRepository(
    private val baseUrl: String = "https://ads-server.example/api/ads"
) {
    private val serverDomain = "https://ads-server.example"

    /**
     * Runs on Dispatchers.IO so the blocking network calls stay off the caller's thread; anything
     * thrown inside is caught below, so one malformed item fails the whole list.
     */
    suspend fun getActiveAds(): Result<List<AdModel>> = withContext(Dispatchers.IO) {
        try {
            val url = URL(baseUrl)
            val connection = url.openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            connection.connectTimeout = 5000
            connection.readTimeout = 5000

            // Reading responseCode sends the request; any code other than 200, such as 204,
            // returns failure with message "HTTP 204" and the body is never read.
            val responseCode = connection.responseCode
            if (responseCode == HttpURLConnection.HTTP_OK) {
                val responseText = connection.inputStream.bufferedReader().use { it.readText() }
                val adsList = mutableListOf<AdModel>()

                // تحليل المصفوفة مباشرة لو الـ API ترجع لستة نظيفة (أو دعم "data" لو غيرت الـ API)
                val jsonArray = if (responseText.trim().startsWith("[")) {
                    JSONArray(responseText)
                } else {
                    val json = JSONObject(responseText)
                    json.optJSONArray("data") ?: JSONArray()
                }

                for (i in 0 until jsonArray.length()) {
                    // Throws when an element is not an object, which turns the call into a
                    // failure.
                    val item = jsonArray.getJSONObject(i)

                    var mediaUrl = item.optString("mediaUrl", item.optString("media_url", ""))
                    // A path such as "/media/a.png" gets serverDomain prepended; absolute URLs and
                    // empty strings are kept as they are.
                    if (mediaUrl.startsWith("/")) {
                        mediaUrl = serverDomain + mediaUrl
                    }

                    var targetUrl = item.optString("targetUrl", item.optString("target_url", ""))
                    // A missing or blank target is replaced by a fixed fallback link, so every ad
                    // has a target.
                    if (targetUrl.isBlank()) {
                        targetUrl = "https://wa.me/10000000000"
                    }

                    val ad = AdModel(
                        id = item.optString("id", item.optString("_id", i.toString())),
                        title = item.optString("title", "إعلان مميز"),
                        description = item.optString("description", ""),
                        mediaType = item.optString("mediaType", item.optString("media_type", "IMAGE")),
                        mediaUrl = mediaUrl,
                        targetUrl = targetUrl,
                        active = item.optBoolean("active", item.optInt("active", 1) == 1)
                    )
                    // نضيف فقط الإعلانات المفعلة
                    if (ad.active) {
                        adsList.add(ad)
                    }
                }
                Result.success(adsList)
            } else {
                Result.failure(Exception("HTTP $responseCode"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
