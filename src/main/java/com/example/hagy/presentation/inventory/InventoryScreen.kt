/*
 * Shows inventory figures and products from several view model flows and sends every change back
 * to the view model. One local state, editing, names at most one product and field under edit. The
 * matching card shows EditRow, whose save calls updateProductPrices or updateStockQuantity and
 * then clears editing. The product list is filtered here by the search text the view model holds,
 * and the ledger button hands a route to onNavigate.
 */
package com.example.hagy.presentation.inventory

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
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.hagy.R
import com.example.hagy.domain.model.Product
import com.example.hagy.presentation.navigation.Screen

/** What the edit dialog changes: the selling price or the stock. */
private enum class EditField { PRICE, STOCK }

/**
 * The inventory's figures, the low-stock products and the products filtered by the search text,
 * each with price and stock edits, a reorder and its ledger. onNavigate receives a route of [Screen].
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun InventoryScreen(
    viewModel: InventoryViewModel,
    onNavigate: (String) -> Unit
) {
    val products by viewModel.products.collectAsState()
    val totalProfit by viewModel.totalProfit.collectAsState()
    val lowStock by viewModel.lowStockProducts.collectAsState()
    val inventoryValue by viewModel.inventoryValue.collectAsState()
    val query by viewModel.searchQuery.collectAsState()
    // Keyed on the collected states, so the body reads them and takes the analytics again whenever one changes.
    val analytics = remember(products, lowStock, inventoryValue, totalProfit) { viewModel.getInventoryAnalytics() }
    val currency = stringResource(R.string.currency)
    // Holding the product together with the field means that opening another edit replaces the
    // current one, so at most one card shows an edit row; null means no edit is open.
    var editing by remember { mutableStateOf<Pair<Product, EditField>?>(null) }

    Scaffold(
        topBar = { TopAppBar(title = { Text(stringResource(R.string.inventory), fontWeight = FontWeight.Bold) }) }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            item {
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(16.dp)) {
                        Text("قيمة المخزون: $inventoryValue $currency", fontWeight = FontWeight.Bold)
                        Text("إجمالي الربح: $totalProfit $currency")
                        Text("عدد المنتجات: ${analytics.totalProducts}")
                        Text("منخفضة المخزون: ${analytics.lowStockProducts}")
                        Text("نفد مخزونها: ${analytics.outOfStockProducts}")
                        Text("مخزون جيد: ${analytics.healthyStockProducts}")
                    }
                }
            }
            // The low-stock card appears only when that list is non-empty. Its button calls
            // generatePurchaseOrders with no product, unlike each card's reorder button, which
            // passes its product to createPurchaseOrder.
            if (lowStock.isNotEmpty()) item {
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(16.dp)) {
                        Text("منتجات منخفضة المخزون", fontWeight = FontWeight.Bold)
                        lowStock.forEach { Text("${it.name}: ${it.stockQuantity}") }
                        Button(onClick = { viewModel.generatePurchaseOrders() }) { Text("إنشاء أوامر الشراء") }
                    }
                }
            }
            item {
                OutlinedTextField(
                    value = query,
                    onValueChange = viewModel::onSearchQueryChange,
                    label = { Text("بحث عن منتج") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
            }
            // The query is trimmed and matched as a case-insensitive substring of the name. A
            // blank query trims to "", which every name contains, so all products show. For the
            // query " ab ", a product named "Tab" matches.
            val shown = products.filter { it.name.contains(query.trim(), ignoreCase = true) }
            if (shown.isEmpty()) item { Text("لا توجد منتجات") }
            items(shown, key = { it.id }) { product ->
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(12.dp)) {
                        Text(product.name, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                        Text("المخزون: ${product.stockQuantity}")
                        Text("سعر الشراء: ${product.purchasePrice} $currency")
                        Text("سعر البيع: ${product.sellingPrice} $currency")
                        // Matching by id rather than by the Product instance keeps the edit row
                        // open when the products flow emits a fresh copy of the same product.
                        val edit = editing?.takeIf { it.first.id == product.id }
                        // Save calls the view model and then sets editing to null, which removes
                        // the row; cancel only clears editing.
                        if (edit != null) EditRow(product, edit.second, onCancel = { editing = null }, onSave = {
                            if (edit.second == EditField.PRICE) viewModel.updateProductPrices(product, it)
                            else viewModel.updateStockQuantity(product, it)
                            editing = null
                        })
                        FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                            TextButton(onClick = { editing = product to EditField.PRICE }) { Text("تعديل السعر") }
                            TextButton(onClick = { editing = product to EditField.STOCK }) { Text("تعديل الكمية") }
                            TextButton(onClick = { viewModel.createPurchaseOrder(product) }) { Text("إعادة طلب") }
                            TextButton(onClick = { onNavigate(Screen.ItemLedger.passName(product.name)) }) { Text("سجل الحركة") }
                        }
                    }
                }
            }
        }
    }
}

/** Edits the selling price or the stock in place; saves only a number of zero or more. */
@Composable
private fun EditRow(product: Product, field: EditField, onSave: (Double) -> Unit, onCancel: () -> Unit) {
    // Keyed on product id and field, the text restarts from the product's current value whenever
    // the edit moves to another product or field.
    var text by remember(product.id, field) {
        mutableStateOf((if (field == EditField.PRICE) product.sellingPrice else product.stockQuantity).toString())
    }
    // value is null for anything that is not a number of zero or more: "3.5" gives 3.5, while
    // "-1", "abc" and an empty field give null, which disables save.
    val value = text.toDoubleOrNull()?.takeIf { it >= 0 }
    Column {
        OutlinedTextField(
            value = text,
            onValueChange = { text = it },
            label = { Text(if (field == EditField.PRICE) "سعر البيع الجديد" else "الكمية الجديدة") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        Row {
            // The non-null assertion holds because the button is enabled only while value is not
            // null.
            TextButton(enabled = value != null, onClick = { onSave(value!!) }) { Text(stringResource(R.string.save)) }
            TextButton(onClick = onCancel) { Text("إلغاء") }
        }
    }
}
