package com.example.hagy.presentation.invoice.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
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
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.example.hagy.R
import com.example.hagy.domain.model.InvoiceType
import com.example.hagy.presentation.components.HagyTextField
import com.example.hagy.util.WhatsAppHelper
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * One invoice with its items, totals and payments. onEdit receives the invoice id.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun InvoiceDetailScreen(
    viewModel: InvoiceDetailViewModel,
    onBack: () -> Unit,
    onEdit: (Long) -> Unit
) {
    val invoice by viewModel.invoice
    val payments by viewModel.payments
    val totalPaid by viewModel.totalPaid
    val remaining by viewModel.remainingAmount
    val companyName by viewModel.userCompanyName.collectAsState()
    val userPhone by viewModel.userPhoneNumber.collectAsState()
    val currency = stringResource(R.string.currency)
    val dateFormat = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())

    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    var paymentAmount by remember { mutableStateOf("") }

    LaunchedEffect(Unit) {
        viewModel.eventFlow.collect {
            paymentAmount = ""
            snackbarHostState.showSnackbar("تمت إضافة الدفعة")
        }
    }

    Scaffold(
        snackbarHost = { SnackbarHost(snackbarHostState) },
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.invoice_detail)) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "رجوع")
                    }
                },
                actions = {
                    val current = invoice
                    if (current != null) {
                        IconButton(onClick = { onEdit(current.id) }) {
                            Icon(Icons.Filled.Edit, contentDescription = "تعديل")
                        }
                        IconButton(onClick = {
                            scope.launch {
                                val phone = viewModel.getCustomerPhoneNumber(current.customerName)
                                    .ifBlank { current.customerPhone.orEmpty() }
                                if (phone.isBlank()) {
                                    snackbarHostState.showSnackbar("لا يوجد رقم هاتف للعميل")
                                    return@launch
                                }
                                val message = buildString {
                                    appendLine("🧾 *${context.getString(R.string.invoice)} #${current.id}*")
                                    appendLine("👤 ${current.customerName}")
                                    appendLine("📅 ${dateFormat.format(Date(current.date))}")
                                    appendLine("━━━━━━━━━━━━━━━")
                                    current.items.forEach {
                                        appendLine("• ${it.description}: ${it.quantity} × ${it.price} = ${it.price * it.quantity} $currency")
                                    }
                                    appendLine("━━━━━━━━━━━━━━━")
                                    appendLine("💰 ${context.getString(R.string.total)}: ${current.totalAmount} $currency")
                                    appendLine("✅ ${context.getString(R.string.paid)}: $totalPaid $currency")
                                    appendLine("⏳ ${context.getString(R.string.remaining)}: $remaining $currency")
                                    appendLine("━━━━━━━━━━━━━━━")
                                    append(listOfNotNull(companyName, userPhone).filter { it.isNotBlank() }.joinToString(" - "))
                                }
                                WhatsAppHelper.sendDirectToPhone(context, phone, message)
                            }
                        }) {
                            Icon(Icons.AutoMirrored.Filled.Send, contentDescription = stringResource(R.string.share_whatsapp))
                        }
                    }
                }
            )
        }
    ) { padding ->
        val current = invoice
        if (current != null) LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            item {
                Column {
                    Text("${stringResource(R.string.invoice_number)}: ${current.id}", fontWeight = FontWeight.Bold)
                    Text(current.customerName, style = MaterialTheme.typography.titleLarge)
                    Text(
                        "${dateFormat.format(Date(current.date))} · " +
                            if (current.type == InvoiceType.SALES) "مبيعات" else "مشتريات"
                    )
                }
            }
            item { Text(stringResource(R.string.items), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold) }
            items(current.items) { item ->
                Card(Modifier.fillMaxWidth()) {
                    Row(Modifier.padding(12.dp)) {
                        Text(item.description, Modifier.weight(1f), fontWeight = FontWeight.Bold)
                        Text("${item.quantity} × ${item.price} = ${item.price * item.quantity} $currency")
                    }
                }
            }
            item {
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(12.dp)) {
                        Text("${stringResource(R.string.total)}: ${current.totalAmount} $currency", fontWeight = FontWeight.Bold)
                        Text("${stringResource(R.string.paid)}: $totalPaid $currency")
                        Text("${stringResource(R.string.remaining)}: $remaining $currency")
                    }
                }
            }
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    HagyTextField(
                        value = paymentAmount,
                        onValueChange = { paymentAmount = it },
                        label = stringResource(R.string.amount),
                        modifier = Modifier.weight(1f),
                        keyboardType = KeyboardType.Decimal
                    )
                    Button(
                        onClick = { paymentAmount.toDoubleOrNull()?.let { viewModel.addPayment(it, null) } },
                        enabled = (paymentAmount.toDoubleOrNull() ?: 0.0) > 0,
                        modifier = Modifier.padding(top = 8.dp)
                    ) {
                        Text(stringResource(R.string.add_payment))
                    }
                }
            }
            item { Text(stringResource(R.string.payment_history), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold) }
            if (payments.isEmpty()) item { Text(stringResource(R.string.no_payments)) }
            items(payments, key = { it.id }) { payment ->
                Card(Modifier.fillMaxWidth()) {
                    Row(Modifier.padding(12.dp)) {
                        Column(Modifier.weight(1f)) {
                            Text(dateFormat.format(Date(payment.date)))
                            payment.note?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                        }
                        Text("${payment.amount} $currency · ${payment.paymentMethod}")
                    }
                }
            }
        }
    }
}
