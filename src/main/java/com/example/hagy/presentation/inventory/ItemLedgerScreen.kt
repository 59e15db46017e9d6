package com.example.hagy.presentation.inventory

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.hagy.R
import com.example.hagy.domain.model.InvoiceType
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The product's movements, newest first: date, sale or purchase, quantity, price and customer. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ItemLedgerScreen(
    viewModel: ItemLedgerViewModel,
    onBack: () -> Unit
) {
    val movements by viewModel.movements.collectAsState()
    val currency = stringResource(R.string.currency)
    val dateFormat = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("سجل الصنف: ${viewModel.productName}") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "رجوع")
                    }
                }
            )
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            if (movements.isEmpty()) item { Text("لا توجد حركات لهذا الصنف") }
            items(movements) { movement ->
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(12.dp)) {
                        Text(
                            if (movement.type == InvoiceType.SALES) "بيع" else "شراء",
                            fontWeight = FontWeight.Bold
                        )
                        Text("التاريخ: ${dateFormat.format(Date(movement.date))}")
                        Text("الكمية: ${movement.quantity}")
                        Text("السعر: ${movement.price} $currency")
                        Text("العميل: ${movement.customerName}")
                    }
                }
            }
        }
    }
}
