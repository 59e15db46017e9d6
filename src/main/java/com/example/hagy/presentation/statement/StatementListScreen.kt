/*
 * Shows a search field over a scrolling list of names from StatementViewModel, and resolves a name
 * to a friend id through the repository. The field writes through onSearchQueryChange, and the
 * list shows whatever activeAccounts emits; tapping a name hands the plain string to onOpenName.
 * friendIdForName looks the name up first and adds a friend only when the lookup gives null,
 * returning what addFriend returns.
 */
package com.example.hagy.presentation.statement

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.hagy.data.local.FriendEntity
import com.example.hagy.domain.repository.FriendRepository
import com.example.hagy.presentation.components.HagyTextField

/** The names found on debts and invoices; a name opens that person's statement. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StatementListScreen(
    viewModel: StatementViewModel,
    onOpenName: (String) -> Unit,
    onBack: () -> Unit
) {
    val accounts by viewModel.activeAccounts.collectAsState()
    val query by viewModel.searchQuery.collectAsState()
    Scaffold(
        topBar = {
            TopAppBar(
                title = listTitle,
                navigationIcon = { IconButton(onClick = onBack, content = listBackIcon) }
            )
        }
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).padding(16.dp)) {
            HagyTextField(
                value = query,
                onValueChange = viewModel::onSearchQueryChange,
                label = "بحث",
                leadingIcon = listSearchIcon
            )
            // weight(1f) gives the list the height left under the search field, so the list
            // scrolls on its own while the field stays put.
            LazyColumn(Modifier.weight(1f)) {
                // Names are the list items and have no keys, so equal names show as separate rows
                // that open the same statement.
                items(accounts) { name ->
                    ListItem(headlineContent = { Text(name) }, modifier = Modifier.clickable { onOpenName(name) })
                }
            }
        }
    }
}

/** The id of the friend with this name; when none has it, one is stored with an empty phone first. */
suspend fun friendIdForName(repository: FriendRepository, name: String): Long =
    repository.getFriendByName(name)?.id ?: repository.addFriend(FriendEntity(name = name, phoneNumber = ""))
