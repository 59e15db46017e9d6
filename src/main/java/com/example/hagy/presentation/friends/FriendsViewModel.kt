/*
 * Exposes the friends list for a screen by combining the repository's flow of all friends with a
 * search-query flow into a filtered StateFlow. Add, delete and import each launch a coroutine and
 * write through the repository, and the list refreshes through that repository flow. Device import
 * reads phone rows on the IO dispatcher and hands them to importContacts, which removes duplicates
 * before inserting.
 */
package com.example.hagy.presentation.friends

import android.content.Context
import android.provider.ContactsContract
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.hagy.data.local.FriendEntity
import com.example.hagy.domain.repository.FriendRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FriendsViewModel(
    private val repository: FriendRepository
) : ViewModel() {

    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery

    /**
     * A blank query returns every friend. Otherwise a friend matches on a case-insensitive name
     * prefix or a raw phone prefix, so "an" matches "Anna" but "555" misses a stored "(555)". The
     * upstream stays active five seconds after the last collector leaves, and the initial value is
     * an empty list.
     */
    val friends = combine(repository.getAllFriends(), _searchQuery) { allFriends, query ->
        if (query.isBlank()) {
            allFriends
        } else {
            allFriends.filter { friend ->
                friend.name.startsWith(query, ignoreCase = true) || friend.phoneNumber.startsWith(query)
            }
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    fun onSearchQueryChange(newQuery: String) {
        _searchQuery.value = newQuery
    }

    fun addFriend(name: String, phoneNumber: String) {
        viewModelScope.launch {
            repository.addFriend(FriendEntity(name = name, phoneNumber = phoneNumber))
        }
    }

    fun importContacts(contacts: List<Pair<String, String>>) {
        viewModelScope.launch {
            // first() takes a single snapshot, so friends added after it are not checked here.
            val currentFriends = repository.getAllFriends().first()
            // Numbers are compared as digits only, so "+1 555-0100" and "15550100" count as the
            // same.
            val existingNumbers = currentFriends.map { it.phoneNumber.filter { char -> char.isDigit() } }.toSet()
            val existingNames = currentFriends.map { it.name.trim().lowercase() }.toSet()

            // Skip contacts whose number or name already exists, then keep one contact per number
            val newContacts = contacts.filter { (name, number) ->
                val digitOnly = number.filter { it.isDigit() }
                // A number with no digits is dropped. distinctBy keeps the first row for each
                // digit string, so the input order decides which name is saved.
                digitOnly.isNotEmpty() && 
                digitOnly !in existingNumbers && 
                name.trim().lowercase() !in existingNames
            }.distinctBy { it.second.filter { c -> c.isDigit() } }

            // The original number text is stored, not its digits-only form, with one repository
            // call per contact.
            newContacts.forEach { (name, number) ->
                repository.addFriend(FriendEntity(name = name, phoneNumber = number))
            }
        }
    }

    fun importAllContactsFromDevice(context: Context) {
        viewModelScope.launch {
            val deviceContacts = withContext(Dispatchers.IO) {
                val contactsList = mutableListOf<Pair<String, String>>()
                val contentResolver = context.contentResolver
                // Rows come sorted by display name, and a contact with several numbers yields one
                // row per number.
                val cursor = contentResolver.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,
                    null,
                    null,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC"
                )
                cursor?.use { crs ->
                    val nameIndex = crs.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)
                    val phoneIndex = crs.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
                    // If either column is missing, no rows are read and the list stays empty.
                    if (nameIndex >= 0 && phoneIndex >= 0) {
                        while (crs.moveToNext()) {
                            val name = crs.getString(nameIndex)
                            val phone = crs.getString(phoneIndex)
                            if (name != null && phone != null) {
                                contactsList.add(Pair(name, phone))
                            }
                        }
                    }
                }
                contactsList
            }
            // importContacts launches its own coroutine, so this one finishes before the inserts
            // do.
            if (deviceContacts.isNotEmpty()) {
                importContacts(deviceContacts)
            }
        }
    }

    fun deleteFriend(friend: FriendEntity) {
        viewModelScope.launch {
            repository.deleteFriend(friend)
        }
    }
}
