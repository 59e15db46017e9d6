/*
 * Shows a quick-add form for a debt: a person name with friend suggestions, an amount, a note and
 * a debt-type choice. Field values live in the view model: each edit goes through its change
 * callback, and the screen re-reads the value on recomposition. Saving only calls saveDebt. The
 * result comes back through eventFlow, either as a snackbar message or as a saved debt. A saved
 * debt triggers a WhatsApp reminder and then onBack, so the screen closes after the message is
 * handed off.
 */
package com.example.hagy.presentation.quickadd

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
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
import com.example.hagy.domain.model.Debt
import com.example.hagy.domain.model.DebtType
import com.example.hagy.presentation.components.HagyTextField
import com.example.hagy.util.WhatsAppHelper

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun QuickAddScreen(
    viewModel: QuickAddViewModel,
    onBack: () -> Unit
) {
    // Delegated reads of view-model state, so any change from the on...Change callbacks recomposes
    // this screen with the new value.
    val personName by viewModel.personName
    val amount by viewModel.amount
    val description by viewModel.description
    val debtType by viewModel.debtType
    // Starts as an empty list until the flow first emits, so no suggestions can appear before
    // friends have loaded.
    val friends by viewModel.friends.collectAsState(initial = emptyList())

    val context = LocalContext.current
    val snackbarHostState = remember { SnackbarHostState() }

    // Keyed on Unit, so collection starts once when the screen enters composition and is not
    // restarted by recompositions; it is cancelled when the screen leaves.
    LaunchedEffect(Unit) {
        viewModel.eventFlow.collect { event ->
            when (event) {
                is QuickAddViewModel.UiEvent.ShowSnackbar -> {
                    // showSnackbar suspends until the snackbar is dismissed or times out, so later
                    // events wait in collect until it returns.
                    snackbarHostState.showSnackbar(event.message)
                }
                is QuickAddViewModel.UiEvent.DebtSaved -> {
                    // onBack is passed as the completion callback, so navigation back happens only
                    // after the reminder has been handed to WhatsApp.
                    sendWhatsAppReminder(context, event.debt, event.phoneNumber, onBack)
                }
            }
        }
    }

    Scaffold(
        snackbarHost = { SnackbarHost(snackbarHostState) },
        topBar = {
            TopAppBar(
                title = { Text(text = stringResource(R.string.quick_add_title)) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                }
            )
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Recomputed only when the typed name or the friend list changes. A blank name gives
            // no matches. Otherwise matching is a case-insensitive substring test, so typing "an"
            // matches a friend named "Dana".
            val filteredFriends = remember(personName, friends) {
                if (personName.isBlank()) emptyList() 
                else friends.filter { it.name.contains(personName, ignoreCase = true) }
            }
            
            // Local UI state only; the view model never sees whether the suggestion menu is open.
            var expanded by remember { mutableStateOf(false) }

            // Also gated on matches, so the box never reports itself open while there are no items
            // to show.
            ExposedDropdownMenuBox(
                expanded = expanded && filteredFriends.isNotEmpty(),
                onExpandedChange = { expanded = it },
                modifier = Modifier.fillMaxWidth()
            ) {
                // Every keystroke reopens the menu, so suggestions come back after a selection or
                // dismissal closed it.
                HagyTextField(
                    value = personName,
                    onValueChange = { 
                        viewModel.onPersonNameChange(it)
                        expanded = true
                    },
                    label = stringResource(R.string.person_name),
                    modifier = Modifier.menuAnchor()
                )

                if (filteredFriends.isNotEmpty()) {
                    ExposedDropdownMenu(
                        expanded = expanded,
                        onDismissRequest = { expanded = false }
                    ) {
                        // Picking a friend writes their name through the view model, which
                        // re-filters the list. The chosen name still matches itself, so the list
                        // stays non-empty, but expanded=false keeps the menu hidden.
                        filteredFriends.forEach { friend ->
                            DropdownMenuItem(
                                text = { 
                                    Column {
                                        Text(text = friend.name, fontWeight = FontWeight.Bold)
                                        // The phone line is drawn only for friends who have a
                                        // non-blank number.
                                        if (friend.phoneNumber.isNotBlank()) {
                                            Text(
                                                text = friend.phoneNumber,
                                                style = MaterialTheme.typography.labelSmall
                                            )
                                        }
                                    }
                                },
                                onClick = {
                                    viewModel.onPersonNameChange(friend.name)
                                    expanded = false
                                }
                            )
                        }
                    }
                }
            }

            // KeyboardType.Number only picks the on-screen keyboard; the text still reaches
            // onAmountChange as a raw string.
            HagyTextField(
                value = amount,
                onValueChange = { viewModel.onAmountChange(it) },
                label = stringResource(R.string.amount),
                keyboardType = KeyboardType.Number
            )

            HagyTextField(
                value = description,
                onValueChange = { viewModel.onDescriptionChange(it) },
                label = stringResource(R.string.note)
            )

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Both chips read the same debtType, so at most one is highlighted. Each click
                // sets its own type rather than toggling it off.
                FilterChip(
                    selected = debtType == DebtType.OWING,
                    onClick = { viewModel.onDebtTypeChange(DebtType.OWING) },
                    label = { Text(stringResource(R.string.person_owing_me)) },
                    modifier = Modifier.weight(1f)
                )
                FilterChip(
                    selected = debtType == DebtType.OWED,
                    onClick = { viewModel.onDebtTypeChange(DebtType.OWED) },
                    label = { Text(stringResource(R.string.i_owe_person)) },
                    modifier = Modifier.weight(1f)
                )
            }

            // Takes up the remaining height, which pins the save button to the bottom of the
            // column.
            Spacer(modifier = Modifier.weight(1f))

            // Does nothing but request the save; validation feedback and success both arrive later
            // through eventFlow.
            Button(
                onClick = { viewModel.saveDebt() },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp),
                shape = MaterialTheme.shapes.large
            ) {
                Text(text = stringResource(R.string.save))
            }
        }
    }
}

// Builds the debt reminder, sends it straight to the given phone via WhatsApp, then calls onSent.
fun sendWhatsAppReminder(
    context: Context,
    debt: Debt,
    phone: String,
    onSent: () -> Unit
) {
    // Every appendLine ends with a newline, so each entry becomes its own line in the chat. The
    // asterisks are WhatsApp's markers for bold text.
    val message = buildString {
        appendLine("📋 *تذكير بدين جديد - NOVA APPS*")
        appendLine("━━━━━━━━━━━━━━━")
        appendLine("👤 *الاسم:* ${debt.personName}")
        appendLine("📝 *البيان:* ${debt.title}")
        // The amount is rendered with its default string form, followed by the currency label from
        // resources.
        appendLine("💰 *المبلغ:* ${debt.amount} ${context.getString(R.string.currency)}")
        appendLine("━━━━━━━━━━━━━━━")
        appendLine("شكراً لتعاملكم معنا - بواسطة NOVA APPS 🙏")
    }
    WhatsAppHelper.sendDirectToPhone(context, phone, message)
    // Runs as soon as sendDirectToPhone returns, with no check of whether the message was actually
    // sent.
    onSent()
}
