/*
 * Keeps the on-screen alert list and the alert settings as state flows that the UI observes. Two
 * long-running collectors rebuild the debt-overdue and low-stock alerts whenever their repository
 * data or their setting changes, and each one replaces only its own type in the shared list. Daily
 * summary and weekly report alerts are built once from the first snapshot of the invoices and
 * debts, then put at the front of the list. A set of dismissed ids stops the collectors from
 * adding those alerts again. Setting changes, dismissals, clearing, custom alerts and the manual
 * refresh all write to the same list.
 */
package com.example.hagy.presentation.notifications

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.hagy.domain.model.InvoiceType
import com.example.hagy.domain.repository.DebtRepository
import com.example.hagy.domain.repository.InvoiceRepository
import com.example.hagy.domain.repository.ProductRepository
import java.util.Calendar
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * The debt and product flows are collected for as long as the view model lives. The invoice flow
 * is only read once, through first, each time a report is built.
 */
class NotificationsViewModel(
    private val debtRepository: DebtRepository,
    private val invoiceRepository: InvoiceRepository,
    private val productRepository: ProductRepository
) : ViewModel() {

    /**
     * This is the one list every writer changes. Each writer reads the current value, builds a new
     * list and assigns it. Scheduled and custom alerts go in at index 0, and the collectors add
     * their alerts after the items they keep.
     */
    private val _notifications = MutableStateFlow<List<AppNotification>>(emptyList())
    val notifications: StateFlow<List<AppNotification>> = _notifications.asStateFlow()

    /**
     * Starts from the NotificationSettings defaults. The collectors watch debtReminders and
     * lowStockAlerts as they change, while the scheduled reports read dailySummary and
     * weeklyReports only once, when they are launched.
     */
    private val _notificationSettings = MutableStateFlow(NotificationSettings())
    val notificationSettings: StateFlow<NotificationSettings> = _notificationSettings.asStateFlow()

    /** Alerts that were dismissed or cleared; the collectors do not bring them back. */
    private val dismissedIds = mutableSetOf<String>()
    /**
     * Holds the two running collector jobs, so that a later call can cancel them before it starts
     * new ones. Without this, two collectors of the same kind would keep overwriting each other's
     * alerts.
     */
    private val alertCollectors = mutableListOf<Job>()

    /**
     * Both calls launch on viewModelScope, so neither one blocks construction. The scheduled
     * reports read the default settings, because no update can have happened yet.
     */
    init {
        loadNotifications()
        generateScheduledNotifications()
    }

    private fun loadNotifications() {
        viewModelScope.launch {
            // Generate initial notifications
            generateInitialNotifications()
        }
    }

    private fun generateInitialNotifications() {
        // Each collector below replaces its own kind's alerts on every emission from its
        // repository or its setting, and publishes a new list. A new call replaces the collectors.
        alertCollectors.forEach { it.cancel() }
        // Clearing after cancelling leaves only the jobs started below in the list.
        alertCollectors.clear()

        // Debt reminders
        alertCollectors += viewModelScope.launch {
            // collect keeps running until viewModelScope ends or a new call replaces it, so every
            // change to the debts reruns this filter.
            debtRepository.getAllDebts().combine(_notificationSettings.map { it.debtReminders }.distinctUntilChanged()) { debts, on ->
                if (on) debts else emptyList()
            }.collect { debts ->
                val notifs = _notifications.value.filter { it.type != NotificationType.DEBT_REMINDER }.toMutableList()
                // Integer division by 86,400,000 ms drops the fractional day. A debt dated 31.5
                // days ago gives 31, which is over 30 and is kept. One dated 30.9 days ago gives
                // 30 and is left out. A future date gives a negative number and is also left out.
                val overdueDebts = debts.filter { debt ->
                    val daysOverdue = (System.currentTimeMillis() - debt.date) / (24 * 60 * 60 * 1000)
                    daysOverdue > 30 // 30 days overdue
                }
                overdueDebts.forEach { debt ->
                    val notification = AppNotification(
                        id = "debt_${debt.id}",
                        title = "دين مستحق",
                        message = "دين ${debt.title} بقيمة ${debt.amount} مستحق منذ أكثر من 30 يوم",
                        type = NotificationType.DEBT_REMINDER,
                        timestamp = System.currentTimeMillis(),
                        actionLabel = "عرض التفاصيل",
                        actionData = debt.id.toString()
                    )
                    // The id depends only on the debt id, so it stays the same across emissions,
                    // and one dismissal keeps that debt's alert hidden for as long as the view
                    // model lives.
                    if (notification.id !in dismissedIds) notifs.add(notification)
                }
                // When debtReminders is off, combine passes an empty list, so this assignment
                // removes every debt alert.
                _notifications.value = notifs
            }
        }

        // Low stock alerts
        alertCollectors += viewModelScope.launch {
            productRepository.getAllProducts().combine(_notificationSettings.map { it.lowStockAlerts }.distinctUntilChanged()) { products, on ->
                if (on) products else emptyList()
            }.collect { products ->
                val notifs = _notifications.value.filter { it.type != NotificationType.LOW_STOCK }.toMutableList()
                // The test is at or below 5, so zero and negative stock also raise an alert.
                val lowStockProducts = products.filter { it.stockQuantity <= 5 }
                lowStockProducts.forEach { product ->
                    val notification = AppNotification(
                        id = "stock_${product.id}",
                        title = "المخزون منخفض",
                        message = "المنتج ${product.name} متبقي ${product.stockQuantity} فقط",
                        type = NotificationType.LOW_STOCK,
                        timestamp = System.currentTimeMillis(),
                        actionLabel = "إعادة طلب",
                        actionData = product.name
                    )
                    // Each product gets one stable id, so a dismissed product stays hidden even
                    // when its stock changes again.
                    if (notification.id !in dismissedIds) notifs.add(notification)
                }
                _notifications.value = notifs
            }
        }
    }

    private fun generateScheduledNotifications() {
        viewModelScope.launch {
            // Daily summary
            if (_notificationSettings.value.dailySummary) {
                // The settings are read once when this coroutine runs. Turning a report on later
                // goes through updateNotificationSetting instead.
                generateDailySummary()
            }

            // Weekly reports
            if (_notificationSettings.value.weeklyReports) {
                generateWeeklyReport()
            }
        }
    }

    private suspend fun generateDailySummary() {
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, 9) // 9 AM
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)

        val nextRun = calendar.timeInMillis
        // Once today's 9 AM has passed, the next run is tomorrow's.
        if (nextRun <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1)
        }

        // Today's new invoices and the debts overdue by the same 30-day rule as the reminders.
        val newInvoices = invoiceRepository.getAllInvoices().first().count { it.date >= startOfDay() }
        // This uses the same whole-day rule, above 30, as the debt collector. Because it reads the
        // time separately, a debt right at the boundary can be counted differently by the two.
        val overdue = debtRepository.getAllDebts().first().count { (System.currentTimeMillis() - it.date) / (24 * 60 * 60 * 1000) > 30 }
        // The id includes the current time, so every summary is a new alert, and dismissing an
        // earlier one does not hide the later ones.
        val notification = AppNotification(
            id = "daily_${System.currentTimeMillis()}",
            title = "ملخص يومي",
            message = "ملخص اليوم: $newInvoices فواتير جديدة، $overdue ديون مستحقة",
            type = NotificationType.DAILY_SUMMARY,
            timestamp = System.currentTimeMillis(),
            actionLabel = "عرض التفاصيل"
        )
        // The collectors only filter out their own two types, so this summary stays in the list
        // through their later rewrites.
        val currentList = _notifications.value.toMutableList()
        currentList.add(0, notification)
        _notifications.value = currentList
    }

    /** Midnight today, or of the first day of this week (by the default locale) when [weekStart]. */
    private fun startOfDay(weekStart: Boolean = false): Long = Calendar.getInstance().apply {
        // This moves to the locale's first weekday within the current week before setting
        // midnight. For example, with a Sunday-first locale on a Wednesday, the result is the
        // preceding Sunday at 00:00.
        if (weekStart) set(Calendar.DAY_OF_WEEK, firstDayOfWeek)
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    private suspend fun generateWeeklyReport() {
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY) // Monday
        calendar.set(Calendar.HOUR_OF_DAY, 9)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)

        // This week's sales total.
        val sales = invoiceRepository.getAllInvoices().first()
            .filter { it.type == InvoiceType.SALES && it.date >= startOfDay(weekStart = true) }.sumOf { it.totalAmount }
        // The message holds the sum of totalAmount for SALES invoices dated on or after the start
        // of the week, as computed just above.
        val notification = AppNotification(
            id = "weekly_${System.currentTimeMillis()}",
            title = "تقرير أسبوعي",
            message = "إجمالي الإيرادات هذا الأسبوع: $sales د.ل",
            type = NotificationType.WEEKLY_REPORT,
            timestamp = System.currentTimeMillis(),
            actionLabel = "عرض التقرير"
        )
        val currentList = _notifications.value.toMutableList()
        currentList.add(0, notification)
        _notifications.value = currentList
    }

    /**
     * Only the five listed names change a field, and any other name leaves the settings as they
     * were. Turning debtReminders or lowStockAlerts off needs no regeneration, because the running
     * collector sees the new value and clears its type.
     */
    fun updateNotificationSetting(setting: String, enabled: Boolean) {
        val currentSettings = _notificationSettings.value
        val newSettings = when (setting) {
            "debtReminders" -> currentSettings.copy(debtReminders = enabled)
            "weeklyReports" -> currentSettings.copy(weeklyReports = enabled)
            "dailySummary" -> currentSettings.copy(dailySummary = enabled)
            "lowStockAlerts" -> currentSettings.copy(lowStockAlerts = enabled)
            "paymentReminders" -> currentSettings.copy(paymentReminders = enabled)
            else -> currentSettings
        }
        _notificationSettings.value = newSettings

        // Regenerate notifications based on new settings
        if (enabled) {
            // When a setting is turned on, dailySummary and weeklyReports add a new report right
            // away. Every other name, including unknown names and paymentReminders, restarts both
            // collectors.
            when (setting) {
                "dailySummary" -> viewModelScope.launch { generateDailySummary() }
                "weeklyReports" -> viewModelScope.launch { generateWeeklyReport() }
                else -> generateInitialNotifications()
            }
        }
    }

    fun dismissNotification(notificationId: String) {
        val currentNotifications = _notifications.value.toMutableList()
        currentNotifications.removeAll { it.id == notificationId }
        // Recording the id is what stops the next collector emission from putting a data-based
        // alert back.
        dismissedIds.add(notificationId)
        _notifications.value = currentNotifications
    }

    fun clearAllNotifications() {
        // The data collectors keep running, but the cleared alerts count as dismissed, so the next
        // repository emission does not publish them again.
        _notifications.value.forEach { dismissedIds.add(it.id) }
        _notifications.value = emptyList()
    }

    /**
     * Every type, including the else branch, ends in dismissNotification. The actionData is not
     * used here.
     */
    fun handleNotificationAction(notification: AppNotification) {
        when (notification.type) {
            NotificationType.DEBT_REMINDER -> {
                dismissNotification(notification.id)
            }
            NotificationType.LOW_STOCK -> {
                dismissNotification(notification.id)
            }
            NotificationType.DAILY_SUMMARY -> {
                dismissNotification(notification.id)
            }
            NotificationType.WEEKLY_REPORT -> {
                dismissNotification(notification.id)
            }
            else -> {
                dismissNotification(notification.id)
            }
        }
    }

    // Adds a custom notification
    fun addCustomNotification(
        title: String,
        message: String,
        type: NotificationType,
        actionLabel: String = "",
        actionData: String = ""
    ) {
        // A custom alert of type DEBT_REMINDER or LOW_STOCK is removed when that type's collector
        // next emits, because the collector filters by type and not by id.
        val notification = AppNotification(
            id = "custom_${System.currentTimeMillis()}",
            title = title,
            message = message,
            type = type,
            timestamp = System.currentTimeMillis(),
            actionLabel = actionLabel,
            actionData = actionData
        )
        val currentNotifications = _notifications.value.toMutableList()
        currentNotifications.add(0, notification) // Add at the beginning
        _notifications.value = currentNotifications
    }

    // Regenerates the data-based and scheduled notifications
    fun checkAndGenerateNotifications() {
        // This restarts the collectors, cancelling the old ones, and launches the scheduled
        // reports again. So every call puts a fresh daily summary and weekly report at the front
        // when those settings are on.
        viewModelScope.launch {
            generateInitialNotifications()
            generateScheduledNotifications()
        }
    }
}
