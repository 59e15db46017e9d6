/*
 * Shows one debt from the view model's state and turns user actions into view model calls. A
 * LaunchedEffect listens to the view model's event flow: a deletion sends the user back, and an
 * added payment clears the form. The body draws nothing until state.debt is loaded, and the top
 * bar's edit and delete actions appear only then. The WhatsApp receipt is built from the same
 * state the screen shows, after a phone lookup.
 */
package com.example.hagy.presentation.dashboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.example.hagy.R
import com.example.hagy.domain.model.DebtStatus
import com.example.hagy.presentation.components.HagyTextField
import com.example.hagy.util.WhatsAppHelper
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * One debt with its payments: add a payment, set the status, edit, delete, and send a payment
 * receipt on WhatsApp to the person (the debt's phone, else the friend record's).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DebtDetailScreen(
    viewModel: DebtDetailViewModel,
    onBack: () -> Unit,
    onEdit: (Long) -> Unit
) {
    val state by viewModel.state
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val currency = stringResource(R.string.currency)
    // The fixed pattern and Locale.US keep dates in one form and digit set whatever the device's
    // locale. The same formatter serves both the receipt and the payment history.
    val dateFormat = SimpleDateFormat("yyyy/MM/dd", Locale.US)
    // The three form fields live only in this composition. method starts at the same literal that
    // the add button falls back to when the field is blank.
    var amount by remember { mutableStateOf("") }
    var note by remember { mutableStateOf("") }
    var method by remember { mutableStateOf("نقدي") }

    // Keyed on Unit, the collector starts once and is not restarted by recomposition; it is
    // cancelled when the screen leaves composition. PaymentAdded clears amount and note but keeps
    // the chosen method.
    LaunchedEffect(Unit) {
        viewModel.eventFlow.collect { event ->
            when (event) {
                DebtDetailViewModel.UiEvent.DebtDeleted -> onBack()
                DebtDetailViewModel.UiEvent.PaymentAdded -> { amount = ""; note = "" }
            }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.debt_details), fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "رجوع") }
                },
                actions = {
                    state.debt?.let { debt ->
                        IconButton(onClick = { onEdit(debt.id) }) { Icon(Icons.Filled.Edit, contentDescription = "تعديل") }
                        IconButton(onClick = viewModel::deleteDebt) {
                            Icon(Icons.Filled.Delete, contentDescription = stringResource(R.string.delete))
                        }
                    }
                }
            )
        }
    ) { padding ->
        val debt = state.debt ?: return@Scaffold
        // The guard just above leaves the body empty while state.debt is null, so everything from
        // here on uses debt without null checks.
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text(debt.title, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            Text(debt.personName)
            // Total paid and remaining come from state as they are; the screen computes neither.
            Text("${stringResource(R.string.amount)}: ${debt.amount} $currency")
            Text("${stringResource(R.string.total_paid)}: ${state.totalPaid} $currency")
            Text("${stringResource(R.string.remaining_amount)}: ${state.remainingAmount} $currency", fontWeight = FontWeight.Bold)

            Text(stringResource(R.string.status), style = MaterialTheme.typography.titleMedium)
            // The chip equal to debt.status is drawn as selected. A tap only asks the view model
            // to update, so the selection moves only when new state arrives.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                listOf(
                    DebtStatus.PENDING to R.string.pending,
                    DebtStatus.CONFIRMED to R.string.confirmed,
                    DebtStatus.PAID to R.string.paid
                ).forEach { (status, label) ->
                    FilterChip(
                        selected = debt.status == status,
                        onClick = { viewModel.updateStatus(status) },
                        label = { Text(stringResource(label)) }
                    )
                }
            }

            HagyTextField(amount, { amount = it }, stringResource(R.string.amount), keyboardType = KeyboardType.Number)
            HagyTextField(note, { note = it }, stringResource(R.string.note))
            HagyTextField(method, { method = it }, "طريقة الدفع")
            // An empty or unparsable amount is passed as 0.0, a blank note as null and a blank
            // method as the default. For amount "12.5", note "  " and method "" the call is
            // addPayment(12.5, null, default).
            Button(
                onClick = { viewModel.addPayment(amount.toDoubleOrNull() ?: 0.0, note.ifBlank { null }, method.ifBlank { "نقدي" }) },
                modifier = Modifier.fillMaxWidth()
            ) { Text(stringResource(R.string.add_payment)) }

            // The title is resolved during composition because stringResource cannot be called
            // inside the coroutine launched on click.
            val receiptTitle = stringResource(R.string.payment_receipt)
            OutlinedButton(
                onClick = {
                    scope.launch {
                        // The phone comes from the debt unless it is null or blank. Failing that
                        // it comes from the friend saved under the same person name, and failing
                        // that it is an empty string. The friend lookup runs inside the coroutine
                        // launched on the screen's scope.
                        val phone = debt.phoneNumber?.ifBlank { null }
                            ?: viewModel.friendRepository.getFriendByName(debt.personName)?.phoneNumber ?: ""
                        val message = buildString {
                            appendLine("🧾 *$receiptTitle*")
                            appendLine("👤 *الاسم:* ${debt.personName}")
                            appendLine("📝 *البيان:* ${debt.title}")
                            appendLine("💰 *المبلغ:* ${debt.amount} $currency")
                            // The first entry of state.payments is reported as the latest payment,
                            // so this line depends on the order the view model gives that list.
                            // With no payments the line is left out.
                            state.payments.firstOrNull()?.let { appendLine("✅ *آخر دفعة:* ${it.amount} $currency (${dateFormat.format(Date(it.date))})") }
                            appendLine("💵 *إجمالي المدفوع:* ${state.totalPaid} $currency")
                            appendLine("⏳ *المتبقي:* ${state.remainingAmount} $currency")
                            appendLine("━━━━━━━━━━━━━━━")
                            // The message ends with the user's company name and phone from state,
                            // with no line break after the phone.
                            appendLine(state.userCompanyName)
                            append(state.userPhoneNumber)
                        }
                        WhatsAppHelper.sendDirectToPhone(context, phone, message)
                    }
                },
                modifier = Modifier.fillMaxWidth()
            ) { Text(stringResource(R.string.share_whatsapp)) }

            Text(stringResource(R.string.payment_history), style = MaterialTheme.typography.titleMedium)
            // Both the empty message and the forEach run, and with no payments the forEach draws
            // nothing. The history is a plain loop inside the scrolling Column, not a lazy list.
            if (state.payments.isEmpty()) Text(stringResource(R.string.no_payments))
            state.payments.forEach { payment ->
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(12.dp)) {
                        Text("${payment.amount} $currency - ${payment.paymentMethod}", fontWeight = FontWeight.Bold)
                        Text(dateFormat.format(Date(payment.date)), style = MaterialTheme.typography.bodySmall)
                        payment.note?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                    }
                }
            }
        }
    }
}
