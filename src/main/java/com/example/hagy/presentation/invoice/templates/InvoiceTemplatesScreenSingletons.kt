/*
 * Holds the fixed pieces of the templates screen as composable lambdas: the title, the back and
 * save icons, the list header, the custom template button, the five company field labels and the
 * preview icon. InvoiceTemplatesScreen passes them straight into slot parameters such as
 * TopAppBar's title, IconButton's content, LazyColumn's item and OutlinedTextField's label. Each
 * lambda's receiver type must match its slot, so LazyItemScope lambdas fit item(content = ...) and
 * RowScope content fits Button.
 */
package com.example.hagy.presentation.invoice.templates

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Save
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.hagy.ui.theme.AccentBlue

/**
 * Each composable lambda is stored once as a val, so every caller passes the same instance instead
 * of building a new one on each recomposition.
 */
@Suppress("unused")
object InvoiceTemplatesScreenSingletons {
    /**
     * Fills TopAppBar's title slot with the screen heading, in the heaviest weight used on this
     * screen.
     */
    internal val templatesTitle: @Composable () -> Unit = {
        Text(
            "قوالب الفواتير",
            fontWeight = FontWeight.ExtraBold,
            style = MaterialTheme.typography.headlineMedium
        )
    }

    /**
     * The null contentDescription means screen readers announce nothing for this icon itself.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
    }

    /**
     * Unlike the back arrow, this icon carries its own spoken label.
     */
    internal val saveIcon: @Composable () -> Unit = { Icon(Icons.Filled.Save, "حفظ") }

    /**
     * The LazyItemScope receiver lets this be passed as item(content = ...) directly, and the 8dp
     * vertical padding separates the heading from the first template card.
     */
    internal val chooseTemplateHeader: @Composable LazyItemScope.() -> Unit = {
        Text(
            "اختر قالب الفاتورة",
            modifier = Modifier.padding(vertical = 8.dp),
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleLarge
        )
    }

    /**
     * This is the content for the full-width button below. It lays out an icon, an 8dp gap and the
     * text in a row.
     */
    internal val customTemplateButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Filled.Add, contentDescription = null)
        Spacer(Modifier.width(8.dp))
        Text("إنشاء قالب مخصص")
    }

    /**
     * This reads customTemplateButtonContent while the object is being initialized, so that
     * property must stay declared above this one. Properties initialize top to bottom, and a later
     * one would still be null here.
     */
    internal val customTemplateButton: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(16.dp))
        Button(
            onClick = {
                return@Button
            },
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = AccentBlue),
            content = customTemplateButtonContent
        )
    }

    /**
     * The five label lambdas fill OutlinedTextField's label slot through CompanyField, each
     * holding the plain Arabic name of its CompanyInfo field; this one labels name.
     */
    internal val companyNameLabel: @Composable () -> Unit = {
        Text("اسم الشركة")
    }

    internal val phoneLabel: @Composable () -> Unit = {
        Text("رقم الهاتف")
    }

    internal val addressLabel: @Composable () -> Unit = {
        Text("العنوان")
    }

    internal val emailLabel: @Composable () -> Unit = {
        Text("البريد الإلكتروني")
    }

    /**
     * Labels the tax number field, the last of the five in the company section.
     */
    internal val taxNumberLabel: @Composable () -> Unit = {
        Text("الرقم الضريبي")
    }

    /**
     * The icon is fixed at 16dp and tinted with the theme's primary color, so it follows theme
     * changes.
     */
    internal val previewIcon: @Composable () -> Unit = {
        Icon(
            Icons.Filled.Visibility,
            "معاينة",
            modifier = Modifier.size(16.dp),
            tint = MaterialTheme.colorScheme.primary
        )
    }
}
