/*
 * Renders the form for adding or editing a debt, reading every field from AddEditDebtViewModel
 * state and sending each edit back through its change handlers. A local showCamera flag switches
 * the whole screen between the form and a full-screen CameraCapture; the captured image's path
 * goes to the view model and the form returns. Results flow one way from the view model's
 * eventFlow: a save event calls onBack and a snackbar event shows its message. The person field
 * filters the friends list by the typed name and offers matches in a dropdown, which is also gated
 * by the view model's suggestion flag.
 */
package com.example.hagy.presentation.dashboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Done
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.example.hagy.R
import com.example.hagy.domain.model.DebtType
import com.example.hagy.presentation.components.HagyTextField

/**
 * The opt-in covers the experimental Material 3 components used below, such as
 * ExposedDropdownMenuBox.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AddEditDebtScreen(
    viewModel: AddEditDebtViewModel,
    onBack: () -> Unit
) {
    // These are delegated reads of view model State objects, so any change to one of these fields
    // recomposes this screen with the new value.
    val title by viewModel.title
    val amount by viewModel.amount
    val personName by viewModel.personName
    val debtType by viewModel.debtType
    val proofImagePath by viewModel.proofImagePath

    val context = LocalContext.current

    // --- CAMERA STATE ---
    var showCamera by remember { mutableStateOf(false) }

    // 1. Permission Launcher (Request Permission Immediately)
    // This launcher exists just to prompt the user. We launch it when the button is clicked.
    val permissionLauncher = androidx.activity.compose.rememberLauncherForActivityResult(
        androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        permissions[android.Manifest.permission.CAMERA] ?: false
    }

    // 2. Check: Are we showing the Camera?
    if (showCamera) {
        // Only the URI's path component, not the full URI string, is handed to onImageCaptured.
        // Clearing showCamera afterwards makes the next recomposition draw the form again, and
        // closing does the same without storing anything.
        com.example.hagy.presentation.components.CameraCapture(
            onImageCaptured = { uri ->
                viewModel.onImageCaptured(uri.path ?: "")
                showCamera = false
            },
            onClose = {
                showCamera = false
            }
        )
        // Because of this early return nothing below is composed while the camera shows. The
        // snackbar host state and the LaunchedEffect leave composition, so collection of eventFlow
        // is cancelled and starts anew when the form reappears.
        return // Stop here, don't draw the form
    }

    // --- NORMAL FORM UI ---
    val snackbarHostState = remember { SnackbarHostState() }

    // Keying on Unit starts the collector once each time the form enters composition, so
    // recompositions caused by typing do not restart it.
    LaunchedEffect(Unit) {
        viewModel.eventFlow.collect { event ->
            when (event) {
                is AddEditDebtViewModel.UiEvent.SaveDebt -> {
                    // Navigation away happens only here, after the view model reports a save, not
                    // directly on the save button click.
                    onBack()
                }
                is AddEditDebtViewModel.UiEvent.ShowSnackbar -> {
                    // showSnackbar suspends until the snackbar is dismissed or times out, so the
                    // collector handles no further events until then.
                    snackbarHostState.showSnackbar(event.message)
                }
            }
        }
    }

    // The title wording follows viewModel.isEditing. The save button only calls saveDebt, whose
    // outcome arrives through the event collector above.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        text = if (!viewModel.isEditing) stringResource(R.string.add_debt) else stringResource(R.string.edit_debt),
                        fontWeight = FontWeight.Bold
                    )
                },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        // Cancel calls onBack directly, so unsaved input is left without going
                        // through the view model.
                        Icon(Icons.Default.Close, contentDescription = "Cancel")
                    }
                }
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        floatingActionButton = {
            FloatingActionButton(onClick = viewModel::saveDebt) {
                Icon(Icons.Default.Done, contentDescription = "Save")
            }
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Title & Amount
            HagyTextField(title, viewModel::onTitleChange, stringResource(R.string.title))
            // The Number keyboard type only shapes the on-screen keyboard; the amount stays a
            // string and is passed as typed to onAmountChange.
            HagyTextField(
                value = amount,
                onValueChange = viewModel::onAmountChange,
                label = stringResource(R.string.amount),
                keyboardType = KeyboardType.Number
            )

            // Autocomplete Friend Name Field ("Who is this for?")
            val friends by viewModel.friends.collectAsState(initial = emptyList())
            // friends starts as an empty list until the flow first emits, so no suggestions can
            // appear before then. showFriendSuggestions is a separate view model flag that also
            // gates the dropdown.
            val showSuggestions by viewModel.showFriendSuggestions

            var expanded by remember { mutableStateOf(false) }

            // Filter friends based on input
            val filteredFriends = remember(personName, friends) {
                // The result is remembered per personName and friends pair and recomputed only
                // when either changes. A blank name yields no matches, so an empty field never
                // opens the list. Otherwise the test is a case-insensitive substring match: typing
                // "an" matches both "Anna" and "Dan".
                if (personName.isBlank()) emptyList() else friends.filter {
                    it.name.contains(personName, ignoreCase = true)
                }
            }

            // The menu shows only when the flag is set and there are matches. onExpandedChange
            // does nothing, so tapping the field never toggles the menu; visibility follows only
            // view model state and the typed text.
            ExposedDropdownMenuBox(
                expanded = showSuggestions && filteredFriends.isNotEmpty(),
                onExpandedChange = { },
                modifier = Modifier.fillMaxWidth()
            ) {
                // menuAnchor makes this text field the anchor the dropdown is positioned against.
                HagyTextField(
                    value = personName,
                    onValueChange = viewModel::onPersonNameChange,
                    label = stringResource(R.string.person_name),
                    modifier = Modifier.menuAnchor()
                )

                if (filteredFriends.isNotEmpty()) {
                    // onDismissRequest re-sends the current name to onPersonNameChange instead of
                    // hiding the menu locally, so whether it closes depends on how the view model
                    // then sets showFriendSuggestions.
                    ExposedDropdownMenu(
                        expanded = showSuggestions && filteredFriends.isNotEmpty(),
                        onDismissRequest = { viewModel.onPersonNameChange(personName) },
                    ) {
                        // Picking an entry only calls selectFriend; any change to the field text
                        // or the list comes back through view model state.
                        filteredFriends.forEach { friend ->
                            DropdownMenuItem(
                                text = { Text(friend.name) },
                                onClick = {
                                    viewModel.selectFriend(friend)
                                }
                            )
                        }
                    }
                }
            }

            // Debt Type Selection (Owing vs Owed)
            Text(stringResource(R.string.debt_type), style = MaterialTheme.typography.titleMedium)
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // The two chips act as a single-choice toggle. Each chip is selected only when
                // debtType equals its value, clicking one sets that value through
                // onDebtTypeChange, and weight(1f) splits the row width equally.
                FilterChip(
                    selected = debtType == DebtType.OWING,
                    onClick = { viewModel.onDebtTypeChange(DebtType.OWING) },
                    label = {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Text(stringResource(R.string.person_owing_me), fontWeight = FontWeight.Bold)
                            Text("They owe me", style = MaterialTheme.typography.labelSmall)
                        }
                    },
                    modifier = Modifier.weight(1f)
                )
                FilterChip(
                    selected = debtType == DebtType.OWED,
                    onClick = { viewModel.onDebtTypeChange(DebtType.OWED) },
                    label = {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Text(stringResource(R.string.i_owe_person), fontWeight = FontWeight.Bold)
                            Text("I owe them", style = MaterialTheme.typography.labelSmall)
                        }
                    },
                    modifier = Modifier.weight(1f)
                )
            }

            // spacedBy(16.dp) also applies on both sides of this spacer, so the gap before the
            // proof title is 16 + 16 + 16 = 48dp.
            Spacer(modifier = Modifier.height(16.dp))

            // Proof Section
            Text(
                text = stringResource(R.string.proof),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold
            )

            // Only the presence of a proof path is shown; the image itself is not previewed.
            if (proofImagePath != null) {
                Text("✅ Image Attached", color = MaterialTheme.colorScheme.primary)
            }

            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Camera button
                OutlinedButton(
                    onClick = {
                        // 1. Request Permission first (just to be safe)
                        permissionLauncher.launch(
                            arrayOf(android.Manifest.permission.CAMERA)
                        )
                        // 2. Open the camera screen right away, whatever the permission result
                        showCamera = true
                    },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // The icon has no content description because the "Take Photo" text next to it
                    // labels the button.
                    Icon(Icons.Default.CameraAlt, null)
                    Spacer(Modifier.width(8.dp))
                    Text("Take Photo")
                }
            }
        }
    }
}
