/*
 * Holds the placeholder texts and leading icons for the name, company and phone inputs as
 * top-level Composable lambdas. Every icon has the same 20 dp size and PrimaryDark tint. Every
 * placeholder uses the surface text colour at half opacity, so the three fields look alike.
 */
package com.example.hagy.presentation.auth

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Business
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.hagy.ui.theme.OnSurfaceDark
import com.example.hagy.ui.theme.PrimaryDark

/**
 * Each top-level value holds one lambda instance, reused on every use and recomposition.
 */
internal val namePlaceholder: @Composable () -> Unit = @Composable {
    // Alpha 0.5 shows the placeholder at half the text colour's opacity.
    Text(text = "أدخل اسمك الكامل", color = OnSurfaceDark.copy(alpha = 0.5f))
}

internal val nameIcon: @Composable () -> Unit = @Composable {
    // A null content description keeps the icon out of accessibility announcements.
    Icon(Icons.Default.Person, null, tint = PrimaryDark, modifier = Modifier.size(20.dp))
}

/**
 * The hint text is a literal here rather than a string resource, so it does not change with the
 * device language.
 */
internal val companyPlaceholder: @Composable () -> Unit = @Composable {
    Text(text = "اسم شركتك أو محلك", color = OnSurfaceDark.copy(alpha = 0.5f))
}

internal val companyIcon: @Composable () -> Unit = @Composable {
    Icon(Icons.Default.Business, null, tint = PrimaryDark, modifier = Modifier.size(20.dp))
}

/**
 * For the phone field the icon comes before its placeholder, unlike the name and company pairs.
 */
internal val phoneIcon: @Composable () -> Unit = @Composable {
    // Typed as a Composable lambda with no parameters, so it fits any slot that takes () -> Unit
    // content, such as a text field's leading icon.
    Icon(Icons.Default.Phone, null, tint = PrimaryDark, modifier = Modifier.size(20.dp))
}

internal val phonePlaceholder: @Composable () -> Unit = @Composable {
    Text(text = "رقم هاتفك للتواصل", color = OnSurfaceDark.copy(alpha = 0.5f))
}
