/*
 * Lists the friends the view model exposes and lets the user search, add, delete and import
 * contacts. The search text and the friend list are view model states. The name and phone being
 * typed are local and are cleared after each add. Importing first requests READ_CONTACTS through
 * an activity result launcher and calls the view model only when the permission is granted.
 */
package com.example.hagy.presentation.friends

import android.Manifest
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Contacts
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.example.hagy.R
import com.example.hagy.presentation.components.HagyTextField

/** Saved contacts: search, add, delete, import from the device; a row opens that friend's statement. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FriendsScreen(
    viewModel: FriendsViewModel,
    onOpenStatement: (Long) -> Unit,
    onBack: () -> Unit
) {
    val friends by viewModel.friends.collectAsState()
    val query by viewModel.searchQuery.collectAsState()
    var name by remember { mutableStateOf("") }
    var phone by remember { mutableStateOf("") }
    // The context is captured during composition so the permission callback can pass it to the
    // import.
    val context = LocalContext.current
    // The contacts are read only once the host grants READ_CONTACTS.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) viewModel.importAllContactsFromDevice(context)
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.friends)) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "رجوع") }
                },
                actions = {
                    IconButton(onClick = { permissionLauncher.launch(Manifest.permission.READ_CONTACTS) }) {
                        // The button launches the READ_CONTACTS request. Once the permission is
                        // held, each later tap gets granted back at once and runs the import
                        // again.
                        Icon(Icons.Filled.Contacts, contentDescription = stringResource(R.string.import_contacts))
                    }
                }
            )
        }
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The field shows the view model's query and sends each change back to it. The list
            // below is the view model's friends state and is not filtered here.
            HagyTextField(
                value = query,
                onValueChange = viewModel::onSearchQueryChange,
                label = "بحث",
                leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) }
            )
            HagyTextField(value = name, onValueChange = { name = it }, label = stringResource(R.string.name))
            HagyTextField(
                value = phone,
                onValueChange = { phone = it },
                label = stringResource(R.string.phone_number),
                keyboardType = KeyboardType.Phone
            )
            // Name and phone are trimmed before addFriend, and the fields are cleared right after
            // the call whatever its outcome. The button is disabled while the name is blank, but
            // an empty phone is allowed.
            Button(
                onClick = {
                    viewModel.addFriend(name.trim(), phone.trim())
                    name = ""
                    phone = ""
                },
                enabled = name.isNotBlank(),
                modifier = Modifier.fillMaxWidth()
            ) { Text(stringResource(R.string.add_friend)) }
            // weight(1f) gives the list the height left under the fields and button, so only the
            // list scrolls.
            LazyColumn(Modifier.weight(1f)) {
                // Keys are the friend ids. The delete icon removes that friend, and a tap anywhere
                // else on the row hands its id to onOpenStatement.
                items(friends, key = { it.id }) { friend ->
                    ListItem(
                        headlineContent = { Text(friend.name) },
                        supportingContent = { Text(friend.phoneNumber) },
                        trailingContent = {
                            IconButton(onClick = { viewModel.deleteFriend(friend) }) {
                                Icon(Icons.Filled.Delete, contentDescription = "${stringResource(R.string.delete)} ${friend.name}")
                            }
                        },
                        modifier = Modifier.clickable { onOpenStatement(friend.id) }
                    )
                }
            }
        }
    }
}
