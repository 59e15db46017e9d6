/*
 * Collects the notification list and settings from NotificationsViewModel and renders both in one
 * LazyColumn, cards first and then a settings heading and one switch row per setting. Each card's
 * button first calls handleNotificationAction and then, depending on the type, turns the
 * notification's actionData into a route for onNavigate. Dismiss, clear all and switch changes
 * only call the view model, and the cards and switches change once its flows emit new values.
 */
package com.example.hagy.presentation.notifications

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.hagy.presentation.navigation.Screen
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The notifications with their action, dismiss and clear all, then a switch per setting. The action
 * opens the debt of a debt reminder and the inventory for low stock; onNavigate receives a route of
 * [Screen].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NotificationsScreen(
    viewModel: NotificationsViewModel,
    onBack: () -> Unit,
    onNavigate: (String) -> Unit
) {
    val notifications by viewModel.notifications.collectAsState()
    val settings by viewModel.notificationSettings.collectAsState()
    // The formatter is rebuilt on every recomposition and prints the epoch-millisecond timestamp
    // as year/month/day followed by 24-hour hours and minutes, in the device's default locale.
    val timeFormat = SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault())
    // Each triple holds the key sent to updateNotificationSetting, the shown label and the current
    // value, and the list order is the order of the switch rows.
    val switches = listOf(
        Triple("debtReminders", "تذكير الديون المستحقة", settings.debtReminders),
        Triple("paymentReminders", "تذكير الدفعات", settings.paymentReminders),
        Triple("lowStockAlerts", "تنبيهات المخزون المنخفض", settings.lowStockAlerts),
        Triple("dailySummary", "الملخص اليومي", settings.dailySummary),
        Triple("weeklyReports", "التقرير الأسبوعي", settings.weeklyReports)
    )

    Scaffold(
        topBar = {
            TopAppBar(
                title = notificationsTitle,
                navigationIcon = {
                    IconButton(onClick = onBack, modifier = Modifier.semantics { contentDescription = "رجوع" }) { backIcon() }
                },
                actions = { IconButton(onClick = viewModel::clearAllNotifications) { clearAllIcon() } }
            )
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // With no notifications a single message takes the place of the cards, and the
            // settings still follow.
            if (notifications.isEmpty()) item { Text("لا توجد إشعارات") }
            // No key is given, so rows are tracked by position; the test tag on each card is the
            // notification id.
            items(notifications) { notification ->
                Card(Modifier.fillMaxWidth().testTag(notification.id)) {
                    Row(Modifier.padding(12.dp)) {
                        Column(Modifier.weight(1f)) {
                            Text(notification.title, fontWeight = FontWeight.Bold)
                            Text(notification.message)
                            Text(timeFormat.format(Date(notification.timestamp)), style = MaterialTheme.typography.bodySmall)
                            // The button appears only for a non-empty actionLabel, and
                            // handleNotificationAction runs before any navigation.
                            if (notification.actionLabel.isNotEmpty()) TextButton(onClick = {
                                viewModel.handleNotificationAction(notification)
                                when (notification.type) {
                                    // actionData must parse as a Long: "42" navigates to
                                    // Screen.DebtDetail.passId(42), while "abc" gives null and
                                    // nothing opens, even though the action was already handled.
                                    NotificationType.DEBT_REMINDER ->
                                        notification.actionData.toLongOrNull()?.let { onNavigate(Screen.DebtDetail.passId(it)) }
                                    // Low stock always opens the inventory route and ignores
                                    // actionData; other types navigate nowhere.
                                    NotificationType.LOW_STOCK -> onNavigate(Screen.Inventory.route)
                                    else -> Unit
                                }
                            }) { Text(notification.actionLabel) }
                        }
                        IconButton(onClick = { viewModel.dismissNotification(notification.id) }) { closeIcon() }
                    }
                }
            }
            item { Text("الإعدادات", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold) }
            items(switches) { (key, label, checked) ->
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text(label, Modifier.weight(1f))
                    // The switch is driven by settings, so a toggle sends the key and the new
                    // value, and the switch flips only once the view model emits the changed
                    // settings.
                    Switch(checked = checked, onCheckedChange = { viewModel.updateNotificationSetting(key, it) })
                }
            }
        }
    }
}
