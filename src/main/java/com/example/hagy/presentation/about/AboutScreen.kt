/*
 * Shows a fixed about page. A Scaffold's centered top bar calls onBack from its arrow. Below it,
 * one column holds the logo, a bold heading, a bordered box of build details with a version line,
 * and a footer. Only the footer reads anything at runtime: it takes the installed WebView
 * package's version name from the package manager. Nothing is remembered, so each composition of
 * the column repeats that lookup.
 */
package com.example.hagy.presentation.about

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.example.hagy.R
import com.example.hagy.ui.theme.GradientStart
import com.example.hagy.ui.theme.OffWhite

/**
 * Opts in because CenterAlignedTopAppBar and its TopAppBarDefaults colors are experimental
 * Material3 APIs.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AboutScreen(
    onBack: () -> Unit
) {
    // The content lambda receives the bar's insets as padding, which the column applies before its
    // own 24.dp so nothing slides under the top bar.
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text("معلومات عن التطبيق") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "رجوع")
                    }
                },
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
                    containerColor = GradientStart,
                    titleContentColor = Color.White,
                    navigationIconContentColor = Color.White
                )
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            // Worked spacing: this 32.dp plus the column's 24.dp padding puts the logo 56.dp below
            // the Scaffold's inner top edge.
            Spacer(Modifier.height(32.dp))
            
            // Logo
            Image(
                painter = painterResource(id = R.drawable.oqps),
                contentDescription = "App Logo",
                modifier = Modifier
                    .size(120.dp)
                    .clip(CircleShape)
                    .border(2.dp, GradientStart.copy(alpha = 0.1f), CircleShape)
            )

            Spacer(Modifier.height(32.dp))

            // Copies headlineSmall with only color and weight changed, so size and font family
            // still follow the theme; center alignment matters once the heading wraps.
            Text(
                text = "سامي منصور — إدارة حسابات محل الحدايد",
                style = MaterialTheme.typography.headlineSmall.copy(
                    color = GradientStart,
                    fontWeight = FontWeight.Bold
                ),
                textAlign = TextAlign.Center
            )

            Spacer(Modifier.height(40.dp))

            // Technical Info Box
            Surface(
                modifier = Modifier.fillMaxWidth(),
                color = OffWhite,
                shape = MaterialTheme.shapes.medium,
                border = androidx.compose.foundation.BorderStroke(1.dp, Color(0xFFE0E0E0))
            ) {
                // The 24.dp padding sits inside the Surface, between its light-gray 1.dp border on
                // the OffWhite fill and the text.
                Column(
                    modifier = Modifier.padding(24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = "Build with: Kotlin + Jetpack Compose",
                        style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium),
                        textAlign = TextAlign.Center
                    )
                    Spacer(Modifier.height(4.dp))
                    Text(
                        text = "Target Users: Shop Owner (Local/Desktop)",
                        style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium),
                        textAlign = TextAlign.Center
                    )
                    Spacer(Modifier.height(4.dp))
                    Text(
                        text = "Architecture: MVVM (Single-shop local use)",
                        style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium),
                        textAlign = TextAlign.Center
                    )
                    // The larger 24.dp gap, against the 4.dp gaps between detail lines, sets the
                    // version line apart as its own group.
                    Spacer(Modifier.height(24.dp))
                    // No textAlign is set here: the parent's centered alignment still centers a
                    // single line, but wrapped lines would start-align.
                    Text(
                        text = "الإصدار: 1.0",
                        style = MaterialTheme.typography.bodySmall,
                        color = Color.Gray
                    )
                }
            }

            // The weighted spacer takes all height the column has left, which pushes the footer to
            // the bottom and leaves the centered arrangement no free space to apply.
            Spacer(modifier = Modifier.weight(1f))

            // Footer Credit
            val context = androidx.compose.ui.platform.LocalContext.current
            // Flags 0 requests only the basic package info; versionName is the one field read from
            // it.
            val packageInfo = context.packageManager.getPackageInfo("com.google.android.webview", 0)
            // versionName is nullable on PackageInfo, so a null falls back to this fixed literal.
            val versionName = packageInfo.versionName ?: "141.xxxx"
            // GradientStart at 0.4 alpha mutes the footer relative to the full-color heading.
            Text(
                text = "مبني على محرك WebView الإصدار $versionName",
                style = MaterialTheme.typography.labelSmall,
                color = GradientStart.copy(alpha = 0.4f),
                textAlign = TextAlign.Center
            )
            
            // This 32.dp plus the column's 24.dp padding keeps the footer 56.dp above the
            // Scaffold's bottom inner edge.
            Spacer(Modifier.height(32.dp))
        }
    }
}
