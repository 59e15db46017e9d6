/*
 * Builds the home screen from the view model's state flow as one LazyColumn: an ad banner, two
 * total cards, a row of navigation chips, then the recent debts and recent invoices. Taps never
 * navigate on their own; they hand a route string to onNavigate. Delete icons call the view
 * model's deleteDebt or deleteInvoice directly. Every amount is shown as the number followed by
 * the currency resource.
 */
package com.example.hagy.presentation.dashboard

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.hagy.R
import com.example.hagy.domain.model.InvoiceType
import com.example.hagy.presentation.components.AdBanner
import com.example.hagy.presentation.navigation.Screen

/**
 * The two totals, the ways into the rest of the app, and the five most recent debts and invoices.
 * onNavigate receives a route of [Screen].
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun DashboardScreen(
    viewModel: DashboardViewModel,
    onNavigate: (String) -> Unit
) {
    // collectAsState recomposes the screen on each new state. The currency text is resolved once
    // here and reused in every amount string below.
    val state by viewModel.state.collectAsState()
    val currency = stringResource(R.string.currency)

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.dashboard), fontWeight = FontWeight.Bold) },
                actions = {
                    IconButton(onClick = { onNavigate(Screen.Notifications.route) }) {
                        Icon(Icons.Filled.Notifications, contentDescription = stringResource(R.string.notifications))
                    }
                    IconButton(onClick = { onNavigate(Screen.About.route) }) {
                        Icon(Icons.Filled.Info, contentDescription = stringResource(R.string.about))
                    }
                }
            )
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            item { AdBanner(modifier = Modifier.fillMaxWidth()) }
            // Each Modifier.weight(1f) gives one of the two totals an equal half of the row's
            // width.
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    TotalCard(stringResource(R.string.total_owed), "${state.totalOwed} $currency", Modifier.weight(1f))
                    TotalCard(stringResource(R.string.total_owing), "${state.totalOwing} $currency", Modifier.weight(1f))
                }
            }
            // FlowRow wraps the chips onto further lines when they don't fit on one. Each pair is
            // a label and the route its chip hands to onNavigate, so adding a destination means
            // adding one pair.
            item {
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    listOf(
                        stringResource(R.string.add_debt) to Screen.AddEditDebt.passId(),
                        stringResource(R.string.quick_add) to Screen.QuickAdd.route,
                        stringResource(R.string.add_invoice) to Screen.Invoice.passName(),
                        stringResource(R.string.friends) to Screen.Friends.route,
                        stringResource(R.string.groups) to Screen.Groups.route,
                        stringResource(R.string.statement) to Screen.StatementList.route,
                        "قوالب الفواتير" to Screen.InvoiceTemplates.route
                    ).forEach { (label, route) ->
                        AssistChip(onClick = { onNavigate(route) }, label = { Text(label) })
                    }
                }
            }
            item { SectionTitle(stringResource(R.string.recent_debts)) }
            // The empty message is added as its own item, and the items call that follows then
            // adds nothing.
            if (state.recentDebts.isEmpty()) item { Text(stringResource(R.string.no_debts)) }
            // Keys share one space across the whole LazyColumn. The "debt" and "invoice" prefixes
            // keep a debt and an invoice with the same id apart; for id 7 the keys are "debt7" and
            // "invoice7".
            items(state.recentDebts, key = { "debt${it.id}" }) { debt ->
                RecentRow(
                    title = debt.title,
                    subtitle = debt.personName,
                    amount = "${debt.amount} $currency",
                    onClick = { onNavigate(Screen.DebtDetail.passId(debt.id)) },
                    onDelete = { viewModel.deleteDebt(debt) }
                )
            }
            item { SectionTitle("أحدث الفواتير") }
            if (state.recentInvoices.isEmpty()) item { Text(stringResource(R.string.no_invoices)) }
            // Any type other than InvoiceType.SALES gets the second subtitle label. A tap opens
            // the invoice detail by its id.
            items(state.recentInvoices, key = { "invoice${it.id}" }) { invoice ->
                RecentRow(
                    title = invoice.customerName,
                    subtitle = if (invoice.type == InvoiceType.SALES) "مبيعات" else "مشتريات",
                    amount = "${invoice.totalAmount} $currency",
                    onClick = { onNavigate(Screen.InvoiceDetail.passId(invoice.id)) },
                    onDelete = { viewModel.deleteInvoice(invoice) }
                )
            }
        }
    }
}

/**
 * The caller's modifier carries the row weight, so the card's width is set by the surrounding Row.
 */
@Composable
private fun TotalCard(label: String, value: String, modifier: Modifier) {
    Card(modifier) {
        Column(Modifier.padding(16.dp)) {
            Text(label, style = MaterialTheme.typography.labelLarge)
            Text(value, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * The top padding adds a gap above each section, on top of the list's 8 dp spacing.
 */
@Composable
private fun SectionTitle(text: String) {
    Text(text, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 8.dp))
}

/**
 * The text column takes weight(1f), which pushes the amount and the delete button to the trailing
 * edge. Tapping the card and tapping the icon run separate callbacks. The icon's description
 * appends the title, so screen readers can tell one row's delete button from another's.
 */
@Composable
private fun RecentRow(title: String, subtitle: String, amount: String, onClick: () -> Unit, onDelete: () -> Unit) {
    Card(Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(title, fontWeight = FontWeight.Bold)
                Text(subtitle, style = MaterialTheme.typography.bodySmall)
            }
            Text(amount)
            IconButton(onClick = onDelete) {
                Icon(Icons.Filled.Delete, contentDescription = "${stringResource(R.string.delete)} $title")
            }
        }
    }
}
