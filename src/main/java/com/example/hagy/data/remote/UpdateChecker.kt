/*
 * Fetches a JSON version record over HTTP and compares its version_code with the installed app's
 * version code. It returns an UpdateInfo only when the remote code is strictly higher; otherwise
 * it returns null, and any failure is logged and also returns null. A non-null result can be
 * passed to showUpdateDialog. That method builds an alert whose positive button opens the download
 * link through a view intent. When forceUpdate is set, the alert has no later button and cannot be
 * cancelled.
 */
package com.example.hagy.data.remote

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

object UpdateChecker {
    private const val TAG = "UpdateChecker"
    private const val VERSION_URL = "https://app-updates.example/api/app/version"

    /**
     * Built only by checkForUpdate, so versionCode is always greater than the installed code at
     * the time it is created.
     */
    data class UpdateInfo(
        val versionCode: Int,
        val versionName: String,
        val downloadUrl: String,
        val updateMessage: String,
        val forceUpdate: Boolean
    )

    /**
     * Checks for updates asynchronously by fetching the latest version info from the remote URL.
     * @return UpdateInfo if there is a newer version, otherwise null.
     */
    suspend fun checkForUpdate(context: Context): UpdateInfo? {
        /**
         * The network read blocks, so it runs on the IO dispatcher rather than the caller's
         * thread.
         */
        return withContext(Dispatchers.IO) {
            try {
                // Get current version code
                val currentVersionCode = getCurrentVersionCode(context)

                val url = URL(VERSION_URL)
                val connection = url.openConnection() as HttpURLConnection
                // A connect or read that stalls past 4000 ms throws, which the catch turns into a
                // null result.
                connection.connectTimeout = 4000
                connection.readTimeout = 4000
                connection.requestMethod = "GET"

                // Any status other than 200 skips parsing and falls through to null.
                if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                    val response = connection.inputStream.bufferedReader().readText()
                    val json = JSONObject(response)

                    // A missing version_code defaults to the installed code, so the comparison
                    // fails; for example, installed 5 with the key absent gives 5 > 5, false,
                    // null.
                    val remoteVersionCode = json.optInt("version_code", currentVersionCode)
                    
                    if (remoteVersionCode > currentVersionCode) {
                        val versionName = json.optString("version_name", "")
                        val downloadUrl = json.optString("download_url", "")
                        // Absent keys fall back to an empty name, an empty URL, a fixed default
                        // message and a non-forced update.
                        val updateMessage = json.optString("update_message", "يتوفر تحديث جديد للتطبيق")
                        val forceUpdate = json.optBoolean("force_update", false)

                        return@withContext UpdateInfo(
                            versionCode = remoteVersionCode,
                            versionName = versionName,
                            downloadUrl = downloadUrl,
                            updateMessage = updateMessage,
                            forceUpdate = forceUpdate
                        )
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error checking for update", e)
            }
            // Reached on a non-200 response, on a version that is not newer, or after any
            // exception.
            return@withContext null
        }
    }

    private fun getCurrentVersionCode(context: Context): Int {
        return try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // toInt keeps only the low 32 bits of longVersionCode, which hold the plain
                // versionCode.
                packageInfo.longVersionCode.toInt()
            } else {
                @Suppress("DEPRECATION")
                packageInfo.versionCode
            }
        } catch (e: Exception) {
            // With the fallback of 1, any remote code of 2 or more counts as newer.
            1
        }
    }

    /**
     * Shows an AlertDialog to the user notifying them about the new update.
     */
    fun showUpdateDialog(activity: Activity, updateInfo: UpdateInfo) {
        try {
            val builder = AlertDialog.Builder(activity)
                .setTitle("🔄 تحديث جديد متاح!")
                .setMessage("${updateInfo.updateMessage}\n\nالإصدار الجديد: ${updateInfo.versionName}")
                .setPositiveButton("تحديث الآن") { _, _ ->
                    try {
                        // Make sure we have a complete http URL
                        val downloadUrl = if (updateInfo.downloadUrl.startsWith("http")) {
                            updateInfo.downloadUrl
                        } else {
                            "https://app-updates.example${updateInfo.downloadUrl}"
                        }
                        // A URL not starting with http is treated as a path and prefixed with the
                        // update host; a failure to start the viewer is only logged.
                        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl))
                        activity.startActivity(browserIntent)
                    } catch (e: Exception) {
                        Log.e(TAG, "Error opening download URL", e)
                    }
                }

            // The later button exists only for optional updates.
            if (!updateInfo.forceUpdate) {
                builder.setNegativeButton("لاحقاً") { dialog, _ ->
                    dialog.dismiss()
                }
            } else {
                builder.setCancelable(false)
            }

            builder.show()
        } catch (e: Exception) {
            // Any failure while building or showing the dialog is logged and otherwise ignored.
            Log.e(TAG, "Error showing update dialog", e)
        }
    }
}
