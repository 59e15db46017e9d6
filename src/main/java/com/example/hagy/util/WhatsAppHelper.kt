/*
 * Opens a WhatsApp chat link with an ACTION_VIEW intent; NEW_TASK allows starting it from a
 * context that is not an activity.
 */
package com.example.hagy.util

import android.content.Context
import android.content.Intent
import android.net.Uri

object WhatsAppHelper {
    /**
     * Opens WhatsApp's chat link for [phone] (digits only) with [message] as the text.
     */
    fun sendDirectToPhone(context: Context, phone: String, message: String) {
        // "+1 (555) 0100" becomes "15550100".
        val digits = phone.filter { it.isDigit() }
        val uri = Uri.parse("https://wa.me/$digits?text=${Uri.encode(message)}")
        context.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
