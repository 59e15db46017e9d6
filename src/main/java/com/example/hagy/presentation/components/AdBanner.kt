/*
 * Shows an animated banner only after a background check finds an internet-capable active network
 * and an HTTP GET returns at least one ad. AdBanner starts one coroutine on the IO dispatcher. It
 * calls checkInternetConnection and, only when that returns true, fetchAdFromApi. Both results are
 * stored in remembered state that drives AnimatedVisibility. Both helpers turn any exception into
 * false or null, so a failure just keeps the banner hidden.
 */
package com.example.hagy.presentation.components

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

@Composable
fun AdBanner(
    modifier: Modifier = Modifier,
    adCategory: String = "general"
) {
    val context = LocalContext.current
    // Both values start empty or false and survive recomposition, so the banner stays hidden until
    // the fetch completes with an ad.
    var currentAd by remember { mutableStateOf<AdModel?>(null) }
    var isOnline by remember { mutableStateOf(false) }

    // الجلب والتحقق من الإنترنت في الخلفية لمنع حظر خيط الواجهة
    LaunchedEffect(Unit) {
        // Keyed on Unit, the effect runs once per entry into composition, so a later change to
        // adCategory does not start a new fetch.
        withContext(Dispatchers.IO) {
            isOnline = checkInternetConnection(context)
            if (isOnline) {
                currentAd = fetchAdFromApi(adCategory)
            }
        }
    }

    // إخفاء المكون بالكامل إذا لم يكن هناك إنترنت أو إعلان
    AnimatedVisibility(
        visible = isOnline && currentAd != null,
        enter = fadeIn() + expandVertically(),
        exit = fadeOut() + shrinkVertically()
    ) {
        AdBannerCard(modifier = modifier)
    }
}

// دالة مساعدة للتأكد من اتصال الشبكة بالإنترنت
private fun checkInternetConnection(context: Context): Boolean {
    return try {
        // Each lookup that yields null ends in false instead of throwing.
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        val network = connectivityManager.activeNetwork ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
        // Only the declared internet capability is checked here, not whether the network has been
        // validated.
        capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    } catch (e: Exception) {
        false
    }
}

// دالة مساعدة لجلب الإعلان من الـ API
private fun fetchAdFromApi(category: String): AdModel? {
    val serverDomain = "https://ads-server.example"

    return try {
        val apiEndpoint = "$serverDomain/api/ads"
        val url = URL(apiEndpoint)
        val connection = url.openConnection() as HttpURLConnection
        // Connecting and reading are each limited to 5000 ms.
        connection.connectTimeout = 5000
        connection.readTimeout = 5000
        connection.requestMethod = "GET"

        // Any status other than 200, including other 2xx codes, yields null.
        if (connection.responseCode == HttpURLConnection.HTTP_OK) {
            val stream = connection.inputStream
            val jsonResponse = stream.bufferedReader().use { it.readText() }
            
            // الاستجابة إما مصفوفة إعلانات مباشرة أو كائن يحوي المصفوفة في الحقل data
            val adsArray = if (jsonResponse.trim().startsWith("[")) {
                JSONArray(jsonResponse)
            } else {
                val jsonObj = JSONObject(jsonResponse)
                jsonObj.optJSONArray("data") ?: JSONArray()
            }

            // أخذ أول إعلان في القائمة
            if (adsArray.length() > 0) {
                val jsonAd = adsArray.getJSONObject(0)
                // قبول المفتاحين mediaUrl و media_url
                var mediaUrl = jsonAd.optString("mediaUrl", jsonAd.optString("media_url", ""))
                
                // إضافة عنوان الخادم إلى مسارات الميديا النسبية
                if (mediaUrl.startsWith("/")) {
                    mediaUrl = "$serverDomain$mediaUrl"
                }
                
                // Missing keys fall back to fixed defaults, so targetUrl is non-null here even
                // though the model allows null.
                AdModel(
                    id = jsonAd.optString("id", "1"),
                    title = jsonAd.optString("title", "منظومة قيد المتكاملة"),
                    description = jsonAd.optString("description", "إدارة أسهل وقرارات أدق"),
                    imageUrl = mediaUrl,
                    targetUrl = jsonAd.optString("targetUrl", jsonAd.optString("target_url", "https://wa.me/0000000000"))
                )
            } else {
                null
            }
        } else {
            null
        }
    } catch (e: Exception) {
        // في حال أي خطأ، يختفي المكون بهدوء لضمان عدم تعطل التطبيق
        null
    }
}
