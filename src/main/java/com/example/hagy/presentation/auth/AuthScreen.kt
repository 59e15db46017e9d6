/*
 * Renders a sign-in form that collects a name, a company and a phone number, and navigates away
 * once the view model reports success. Each text field reads its value from state held by
 * AuthViewModel and sends every edit back through that model's change handlers, so the view model
 * alone owns the input. The button calls login, and the result comes back asynchronously through
 * loginSuccess, which a launched effect collects before it invokes onLoginSuccess. Two independent
 * infinite transitions drive the decorative motion: drifting background particles and a pulsing
 * logo.
 */
package com.example.hagy.presentation.auth

import androidx.compose.animation.core.EaseInOutCubic
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Business
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.times

import com.example.hagy.presentation.components.AppLogo
import com.example.hagy.presentation.components.GradientButton
import com.example.hagy.presentation.components.ModernCard
import com.example.hagy.ui.theme.GradientEnd
import com.example.hagy.ui.theme.GradientStart
import com.example.hagy.ui.theme.OnBackgroundDark
import com.example.hagy.ui.theme.OnSurfaceDark
import com.example.hagy.ui.theme.PrimaryDark
import com.example.hagy.ui.theme.SurfaceDark

/**
 * Stateless apart from animation and scroll state. Field contents, the login action and the
 * success signal all come from viewModel, and the caller supplies only what happens after a
 * successful login.
 */
@Composable
fun AuthScreen(
    viewModel: AuthViewModel,
    onLoginSuccess: () -> Unit
) {
    // The three fields are read through property delegates. Any change to the view model's state
    // recomposes this screen with the new text, and that text is what each OutlinedTextField
    // displays.
    val name by viewModel.name
    val company by viewModel.company
    val phone by viewModel.phone
    // Runs from 0 to 8 over 4000 ms at constant speed, then reverses. One full there-and-back
    // cycle takes 8 seconds. The value scales the particles' vertical drift further down.
    val infiniteTransition = rememberInfiniteTransition(label = "")
    val floatOffset by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 8f,
        animationSpec = infiniteRepeatable(
            animation = tween(4000, easing = LinearEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = ""
    )
    
    // A separate transition with its own timing, so the logo's pulse is not tied to the particle
    // drift. The scale eases between 1.0 and 1.05 over 2000 ms each way, a 5% growth with smooth
    // starts and stops.
    val scaleTransition = rememberInfiniteTransition(label = "")
    val logoScale by scaleTransition.animateFloat(
        initialValue = 1.0f,
        targetValue = 1.05f,
        animationSpec = infiniteRepeatable(
            animation = tween(2000, easing = EaseInOutCubic),
            repeatMode = RepeatMode.Reverse
        ),
        label = ""
    )
    
    // Navigation trigger
    LaunchedEffect(Unit) {
        // The Unit key starts this collector once, when the screen enters composition, and keeps
        // it alive until the screen leaves. Only true emissions act; false values are ignored. If
        // true is emitted more than once, the callback runs each time.
        viewModel.loginSuccess.collect { success ->
            if (success) {
                // Navigation is left to the caller, so this screen never knows its destination.
                onLoginSuccess()
            }
        }
    }
    
    // Background gradient
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                brush = Brush.verticalGradient(
                    colors = listOf(
                        Color(0xFF0F172A),
                        SurfaceDark,
                        Color(0xFF0F172A)
                    )
                )
            )
    ) {
        // Floating particles
        Box(modifier = Modifier.fillMaxSize().padding(32.dp), contentAlignment = Alignment.TopCenter) {
            // Three particles are centred at the top of the padded box. For index 0, 1 and 2, the
            // x offset is -120, 0 and 120 dp. The y offset is 50 + (index + 1) × floatOffset. At
            // floatOffset 8 the particles sit at 58, 66 and 74 dp, and at 0 all sit at 50 dp, so
            // the right-hand particle swings furthest.
            repeat(3) { index ->
                Box(
                    modifier = Modifier
                        .offset(x = (index - 1) * 120.dp, y = (50f + (index + 1) * floatOffset).dp)
                        .size(80.dp)
                        .clip(RoundedCornerShape(50))
                        .background(
                            brush = Brush.radialGradient(
                                colors = listOf(
                                    GradientStart.copy(alpha = 0.1f),
                                    GradientEnd.copy(alpha = 0.05f),
                                    Color.Transparent
                                )
                            )
                        )
                )
            }
        }
        
        // Main content with modern spacing
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp)
                .systemBarsPadding(), // Handle system bars
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Logo with subtle scale animation
            AppLogo(
                modifier = Modifier.graphicsLayer { 
                    // The scale is read inside the graphicsLayer block, so the per-frame change is
                    // applied at the layer stage and does not rebuild AppLogo's content. Both axes
                    // use the same value, which keeps the logo's proportions.
                    scaleX = logoScale
                    scaleY = logoScale 
                },
                size = 260.dp
            )
            
            // This spacer and the later 40, 32 and 16 dp spacers set the vertical rhythm. The
            // parent Column centres the whole stack and scrolls it when the content is taller than
            // the screen.
            Spacer(Modifier.height(32.dp))
            
            // Modern typography header
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The explicit fontSize and fontWeight override the values in headlineLarge, so
                // only the style's remaining attributes still apply.
                Text(
                    text = "مرحباً بك",
                    style = MaterialTheme.typography.headlineLarge,
                    fontSize = 32.sp,
                    fontWeight = FontWeight.ExtraBold,
                    color = OnBackgroundDark
                )
                // Secondary lines are dimmed through alpha on OnSurfaceDark, at 0.7 here and 0.6
                // below, rather than through separate colors.
                Text(
                    text = "ACME STUDIO",
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Medium,
                    color = OnSurfaceDark.copy(alpha = 0.7f)
                )
                Text(
                    text = "قم بإعداد معلوماتك للبدء",
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.Normal,
                    color = OnSurfaceDark.copy(alpha = 0.6f)
                )
            }
            
            Spacer(Modifier.height(40.dp))
            
            // Modern card with gradient background
            ModernCard(
                modifier = Modifier.fillMaxWidth(),
                gradientColors = listOf(
                    SurfaceDark.copy(alpha = 0.9f),
                    SurfaceDark.copy(alpha = 0.7f)
                ),
                elevation = 12f,
                cornerRadius = 24
            ) {
                // spacedBy(20.dp) separates the three label-and-field groups. Each group uses an 8
                // dp gap between its label and its input.
                Column(
                    modifier = Modifier.padding(24.dp),
                    verticalArrangement = Arrangement.spacedBy(20.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // Name field with modern styling
                    Column(
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // The label sits outside the field, so it stays visible after the user
                        // types. PrimaryDark matches the focused border color.
                        Text(
                            text = "الاسم الكامل",
                            style = MaterialTheme.typography.labelLarge,
                            fontWeight = FontWeight.Medium,
                            color = PrimaryDark
                        )
                        // onValueChange passes the raw edit to the view model, and the field shows
                        // only what comes back through name. If onNameChange trims or rejects
                        // input, the field displays that result rather than the keystroke.
                        OutlinedTextField(
                            value = name,
                            onValueChange = viewModel::onNameChange,
                            modifier = Modifier.fillMaxWidth(),
                            placeholder = { Text("أدخل اسمك الكامل") },
                            leadingIcon = { Icon(Icons.Filled.Person, contentDescription = null) },
                            singleLine = true,
                            shape = RoundedCornerShape(12.dp),
                            colors = OutlinedTextFieldDefaults.colors(
                                focusedTextColor = OnSurfaceDark,
                                unfocusedTextColor = OnSurfaceDark.copy(alpha = 0.8f),
                                focusedContainerColor = SurfaceDark.copy(alpha = 0.5f),
                                unfocusedContainerColor = SurfaceDark.copy(alpha = 0.5f),
                                focusedBorderColor = PrimaryDark,
                                unfocusedBorderColor = OnSurfaceDark.copy(alpha = 0.3f)
                            )
                        )
                    }
                    
                    // Company field
                    Column(
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text(
                            text = "اسم الشركة/المحل",
                            style = MaterialTheme.typography.labelLarge,
                            fontWeight = FontWeight.Medium,
                            color = PrimaryDark
                        )
                        // Styled the same as the name field. A change to the color scheme has to
                        // be made in all three colors blocks.
                        OutlinedTextField(
                            value = company,
                            onValueChange = viewModel::onCompanyChange,
                            modifier = Modifier.fillMaxWidth(),
                            placeholder = { Text("أدخل اسم الشركة") },
                            leadingIcon = { Icon(Icons.Filled.Business, contentDescription = null) },
                            singleLine = true,
                            shape = RoundedCornerShape(12.dp),
                            colors = OutlinedTextFieldDefaults.colors(
                                focusedTextColor = OnSurfaceDark,
                                unfocusedTextColor = OnSurfaceDark.copy(alpha = 0.8f),
                                focusedContainerColor = SurfaceDark.copy(alpha = 0.5f),
                                unfocusedContainerColor = SurfaceDark.copy(alpha = 0.5f),
                                focusedBorderColor = PrimaryDark,
                                unfocusedBorderColor = OnSurfaceDark.copy(alpha = 0.3f)
                            )
                        )
                    }
                    
                    // Phone field
                    Column(
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text(
                            text = "رقم الهاتف",
                            style = MaterialTheme.typography.labelLarge,
                            fontWeight = FontWeight.Medium,
                            color = PrimaryDark
                        )
                        // KeyboardType.Phone only asks the soft keyboard for a phone layout. It
                        // does not stop other characters from being pasted or typed, so any
                        // restriction on the value belongs in onPhoneChange.
                        OutlinedTextField(
                            value = phone,
                            onValueChange = viewModel::onPhoneChange,
                            modifier = Modifier.fillMaxWidth(),
                            placeholder = { Text("أدخل رقم هاتفك") },
                            leadingIcon = { Icon(Icons.Filled.Phone, contentDescription = null) },
                            singleLine = true,
                            shape = RoundedCornerShape(12.dp),
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                            colors = OutlinedTextFieldDefaults.colors(
                                focusedTextColor = OnSurfaceDark,
                                unfocusedTextColor = OnSurfaceDark.copy(alpha = 0.8f),
                                focusedContainerColor = SurfaceDark.copy(alpha = 0.5f),
                                unfocusedContainerColor = SurfaceDark.copy(alpha = 0.5f),
                                focusedBorderColor = PrimaryDark,
                                unfocusedBorderColor = OnSurfaceDark.copy(alpha = 0.3f)
                            )
                        )
                    }
                }
            }
            
            // The button below performs no checks of its own. viewModel::login decides what
            // happens with the current name, company and phone, and success reaches this screen
            // only through the loginSuccess collector above.
            Spacer(Modifier.height(32.dp))
            
            // Gradient button
            GradientButton(
                text = "ابدأ الآن",
                onClick = viewModel::login,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(60.dp),
                gradientColors = listOf(GradientStart, GradientEnd)
            )
            
            // The footer is the last item in the scrolling column, so on short screens it is
            // reached by scrolling rather than being pinned to the bottom.
            Spacer(Modifier.height(16.dp))
            
            // Footer text
            Text(
                text = "جميع الحقوق محفوظة © 2026",
                style = MaterialTheme.typography.bodySmall,
                fontWeight = FontWeight.Normal,
                color = OnSurfaceDark.copy(alpha = 0.4f)
            )
        }
    }
}
