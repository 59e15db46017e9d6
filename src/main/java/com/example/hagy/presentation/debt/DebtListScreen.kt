/*
 * Renders the debts the view model exposes and sends the search text and filter choice back to it.
 * The screen does no filtering itself, so the list shows whatever the view model derives from
 * those two states. A row tap hands the debt id to onDebtClick, and the delete icon calls
 * deleteDebt directly.
 */
package com.example.hagy.presentation.debt

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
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
import com.example.hagy.presentation.components.HagyTextField
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** All debts, searched by title, name or phone and filtered by type; a row opens its detail. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DebtListScreen(
    viewModel: DebtListViewModel,
    onDebtClick: (Long) -> Unit
) {
    val debts by viewModel.debts.collectAsState()
    val query by viewModel.searchQuery.collectAsState()
    val filter by viewModel.filterType.collectAsState()
    val currency = stringResource(R.string.currency)
    // The fixed pattern with Locale.US keeps each row's date in the same form and digits whatever
    // the device's locale.
    val dateFormat = SimpleDateFormat("yyyy/MM/dd", Locale.US)

    Scaffold(
        topBar = { TopAppBar(title = { Text(stringResource(R.string.debts), fontWeight = FontWeight.Bold) }) }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Each keystroke goes to onSearchQueryChange, and the field shows the query the view
            // model holds. Typed text therefore appears only once that state updates.
            item { HagyTextField(query, viewModel::onSearchQueryChange, "بحث") }
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The selected chip is the one equal to the collected filterType. ALL uses a
                    // literal label, while the other two use string resources.
                    listOf(
                        DebtFilterType.ALL to "الكل",
                        DebtFilterType.OWING to stringResource(R.string.person_owing_me),
                        DebtFilterType.OWED to stringResource(R.string.i_owe_person)
                    ).forEach { (type, label) ->
                        FilterChip(
                            selected = filter == type,
                            onClick = { viewModel.onFilterTypeChange(type) },
                            label = { Text(label) }
                        )
                    }
                }
            }
            // An empty result shows the no-debts message as its own item, whether there are no
            // debts at all or none match.
            if (debts.isEmpty()) item { Text(stringResource(R.string.no_debts)) }
            // Keys are the debt ids, so each row keeps its identity across updates; the ids must
            // be unique within the list.
            items(debts, key = { it.id }) { debt ->
                Card(Modifier.fillMaxWidth().clickable { onDebtClick(debt.id) }) {
                    Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                        // weight(1f) on the text column pushes the amount and the delete icon to
                        // the end of the row.
                        Column(Modifier.weight(1f)) {
                            Text(debt.title, fontWeight = FontWeight.Bold)
                            Text(debt.personName, style = MaterialTheme.typography.bodySmall)
                            Text(dateFormat.format(Date(debt.date)), style = MaterialTheme.typography.bodySmall)
                        }
                        Text("${debt.amount} $currency")
                        IconButton(onClick = { viewModel.deleteDebt(debt) }) {
                            Icon(Icons.Filled.Delete, contentDescription = "${stringResource(R.string.delete)} ${debt.title}")
                        }
                    }
                }
            }
        }
    }
}
