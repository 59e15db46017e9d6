/*
 * Derives three contact categories from the debt, invoice and friend flows and shows them as a
 * list, each with an icon, a description and a count. customerCategories does all the counting in
 * a combined flow. CustomerCategoriesScreen only draws the plain list it is given, not the flow.
 */
package com.example.hagy.presentation.groups

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Contacts
import androidx.compose.material.icons.filled.LocalShipping
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.semantics
import com.example.hagy.domain.model.DebtType
import com.example.hagy.domain.model.InvoiceType
import com.example.hagy.domain.repository.DebtRepository
import com.example.hagy.domain.repository.FriendRepository
import com.example.hagy.domain.repository.InvoiceRepository
import com.example.hagy.ui.theme.AccentBlue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

/**
 * Categories computed from what is stored: customers (names on sales invoices or OWING debts),
 * suppliers (names on purchase invoices or OWED debts) and all saved contacts, each counting
 * distinct trimmed names.
 */
fun customerCategories(
    debtRepository: DebtRepository,
    invoiceRepository: InvoiceRepository,
    friendRepository: FriendRepository
): Flow<List<CustomerCategory>> = combine(
    debtRepository.getAllDebts(), invoiceRepository.getAllInvoices(), friendRepository.getAllFriends()
) { debts, invoices, friends ->
    fun names(type: DebtType, invoiceType: InvoiceType) =
        (debts.filter { it.type == type }.map { it.personName } +
            invoices.filter { it.type == invoiceType }.map { it.customerName }).map { it.trim() }.toSet().size
    // names joins the matching debt person names and invoice customer names, trims each and counts
    // the distinct ones, so a person on both a debt and an invoice counts once. Debts for "X " and
    // an invoice for "X" count 1, but "x" and "X" count 2 because the comparison is
    // case-sensitive. Contacts are trimmed and de-duplicated the same way. combine emits a new
    // list whenever any of the three flows emits, once all three have emitted.
    listOf(
        CustomerCategory("العملاء", "أسماء على فواتير المبيعات أو ديون لك", Icons.Filled.Person, Color(0xFF4CAF50),
            names(DebtType.OWING, InvoiceType.SALES)),
        CustomerCategory("الموردون", "أسماء على فواتير المشتريات أو ديون عليك", Icons.Filled.LocalShipping, Color(0xFFFF9800),
            names(DebtType.OWED, InvoiceType.PURCHASE)),
        CustomerCategory("كل جهات الاتصال", "جهات الاتصال المحفوظة", Icons.Filled.Contacts, AccentBlue,
            friends.map { it.name.trim() }.toSet().size)
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CustomerCategoriesScreen(categories: List<CustomerCategory>, onBack: () -> Unit) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = CustomerCategoriesScreenSingletons.titleText,
                navigationIcon = { IconButton(onClick = onBack, content = CustomerCategoriesScreenSingletons.backIcon) }
            )
        }
    ) { padding ->
        LazyColumn(Modifier.fillMaxSize().padding(padding)) {
            // With no key, each row is tracked by its position in categories.
            items(categories) { category ->
                ListItem(
                    headlineContent = { Text(category.name) },
                    supportingContent = { Text(category.description) },
                    leadingContent = { Icon(category.icon, contentDescription = null, tint = category.color) },
                    trailingContent = { Text("${category.customerCount}", style = MaterialTheme.typography.titleLarge) },
                    modifier = Modifier.semantics(mergeDescendants = true) {}
                )
            }
        }
    }
}
