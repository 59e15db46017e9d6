/*
 * Shows one customer's account statement and can send it as text. The screen asks the view model
 * to load the statement, then renders a summary card, a tab row that filters the history, and a
 * list of transaction cards. It shows a progress spinner while the statement is still null.
 * ModernTransactionItem and shareWhatsApp each read the same four Transaction subtypes to pick an
 * amount and a title. The share button is wired in the top bar and does nothing until a statement
 * exists. The balance shown on screen and the one in the message both come from totalOwed minus
 * totalOwing.
 */
package com.example.hagy.presentation.statement

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ReceiptLong
import androidx.compose.material.icons.automirrored.filled.TrendingUp
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.hagy.R
import com.example.hagy.data.local.FriendEntity
import com.example.hagy.domain.model.DebtType
import com.example.hagy.domain.model.InvoiceType
import com.example.hagy.presentation.components.ModernCard
import com.example.hagy.ui.theme.GradientStart
import com.example.hagy.util.WhatsAppHelper
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Screen entry point; the caller supplies the view model, the customer to load and the back
 * action, and this function keeps only the filter tab choice as its own state.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CustomerStatementScreen(
        viewModel: CustomerStatementViewModel,
        customer: FriendEntity,
        onBack: () -> Unit
) {
    // Delegated read of the view model's statement state; it is null until loading finishes, and
    // that null selects the spinner branch at the bottom of the Scaffold content.
    val statement by viewModel.statement
    val context = LocalContext.current
    // The same year/month/day formatter in the device's default locale is passed down to every
    // transaction card and to the share message, so dates look the same in both.
    val dateFormat = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())

    // Starts loading on first composition and again whenever the customer's name changes; a new
    // customer object with the same name does not restart the effect.
    LaunchedEffect(customer.name) { viewModel.loadCustomerStatement(customer) }

    // The top bar holds the back and share actions; the content lambda receives the Scaffold
    // padding so the body does not slide under the bar.
    Scaffold(
            topBar = {
                TopAppBar(
                        title = {
                            Text("كشف حساب: ${customer.name}", fontWeight = FontWeight.Bold)
                        },
                        navigationIcon = {
                            IconButton(onClick = onBack) {
                                Icon(Icons.AutoMirrored.Filled.ArrowBack, null)
                            }
                        },
                        actions = {
                            val companyName by viewModel.userCompanyName.collectAsState("")
                            val userPhone by viewModel.userPhoneNumber.collectAsState("")

                            IconButton(
                                    onClick = {
                                        statement?.let {
                                            // Runs only once a statement is loaded; the collected
                                            // company name and phone fall back to empty strings,
                                            // and an empty company name makes the message use its
                                            // shorter footer.
                                            shareWhatsApp(
                                                    it,
                                                    customer,
                                                    context,
                                                    dateFormat,
                                                    companyName ?: "",
                                                    userPhone ?: ""
                                            )
                                        }
                                    }
                            ) { customerShareIcon() }
                        },
                        colors =
                                TopAppBarDefaults.topAppBarColors(
                                        containerColor = GradientStart,
                                        navigationIconContentColor = Color.White,
                                        titleContentColor = Color.White,
                                        actionIconContentColor = Color.White
                                )
                )
            }
    ) { padding ->
        statement?.let { stmt ->
            Column(modifier = Modifier.fillMaxSize().padding(padding)) {
                // Header summary card
                ModernCard(
                        modifier = Modifier.fillMaxWidth().padding(16.dp),
                        gradientColors =
                                listOf(
                                        MaterialTheme.colorScheme.primaryContainer,
                                        MaterialTheme.colorScheme.surfaceVariant
                                )
                ) {
                    // Inner column of the summary card, holding the identity row on top and the
                    // balance row below.
                    Column(modifier = Modifier.padding(24.dp)) {
                        // Identity row: an avatar circle next to the customer's name and phone as
                        // stored in the loaded statement, not on the passed customer object.
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // Customer Avatar / Icon
                            Box(
                                    modifier =
                                            Modifier.size(48.dp)
                                                    .clip(CircleShape)
                                                    .background(
                                                            MaterialTheme.colorScheme
                                                                    .onPrimaryContainer
                                                                    .copy(alpha = 0.1f)
                                                    ),
                                    contentAlignment = Alignment.Center
                            ) {
                                // Decorative icon with a null content description, drawn in the
                                // card's foreground color on a faint circle of that same color.
                                Icon(
                                        Icons.Default.Person,
                                        null,
                                        tint = MaterialTheme.colorScheme.onPrimaryContainer
                                )
                            }

                            Spacer(Modifier.width(16.dp))

                            // Name over phone; the phone uses the container foreground color at
                            // reduced alpha so it reads as secondary text.
                            Column {
                                Text(
                                        text = stmt.customerName,
                                        style = MaterialTheme.typography.titleLarge,
                                        fontWeight = FontWeight.Bold
                                )
                                Text(
                                        text = stmt.customerPhone,
                                        style = MaterialTheme.typography.bodyMedium,
                                        color = MaterialTheme.colorScheme.onPrimaryContainer
                                                .copy(alpha = 0.7f)
                                )
                            }
                        }

                        // Separates the identity row from the balance row.
                        Spacer(Modifier.height(24.dp))

                        // Balance Info Row
                        Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween
                        ) {
                            // Left column shows totalOwed alone, before anything is subtracted.
                            Column {
                                Text(
                                        "إجمالي الدين",
                                        style = MaterialTheme.typography.labelMedium,
                                        color = MaterialTheme.colorScheme.onPrimaryContainer
                                                .copy(alpha = 0.7f)
                                )
                                // Amount and currency are joined as plain string interpolation, so
                                // the number appears in Kotlin's default toString form with no
                                // grouping or rounding.
                                Text(
                                        "${stmt.totalOwed} ${stringResource(R.string.currency)}",
                                        style = MaterialTheme.typography.titleLarge,
                                        fontWeight = FontWeight.ExtraBold
                                )
                            }
                            // Right column shows the net balance, aligned to the end.
                            Column(horizontalAlignment = Alignment.End) {
                                // Net balance. Example: totalOwed 500 and totalOwing 200 give 300;
                                // totalOwed 100 and totalOwing 250 give -150.
                                val balance = stmt.totalOwed - stmt.totalOwing
                                Text(
                                        "الرصيد النهائي",
                                        style = MaterialTheme.typography.labelMedium,
                                        color = MaterialTheme.colorScheme.onPrimaryContainer
                                                .copy(alpha = 0.7f)
                                )
                                // A zero or positive balance uses the theme error color, and a
                                // negative one uses the fixed color literal; shareWhatsApp uses
                                // the same zero cut-off to choose its label.
                                Text(
                                        "$balance ${stringResource(R.string.currency)}",
                                        style = MaterialTheme.typography.titleLarge,
                                        fontWeight = FontWeight.ExtraBold,
                                        color =
                                                if (balance >= 0) MaterialTheme.colorScheme.error
                                                else Color(0xFF4CAF50)
                                        )
                            }
                        }
                    }
                }

                // The filter is remembered inside the non-null statement branch, so it starts at
                // ALL and resets to ALL whenever that branch leaves composition, for example if
                // the statement becomes null again.
                var filterType by remember { mutableStateOf(TransactionType.ALL) }

                // History filter
                val transactions =
                        stmt.transactions.filter { transaction ->
                            when (filterType) {
                                // ALL keeps every transaction, so the filtered list is the full
                                // list in the statement's order.
                                TransactionType.ALL -> true
                                // Each case tests the runtime subtype; the filter never looks at
                                // amounts or dates.
                                TransactionType.INVOICE -> transaction is InvoiceTransaction
                                TransactionType.DEBT -> transaction is DebtTransaction
                                // The payments tab merges both payment kinds, so a payment on an
                                // invoice and a payment on a debt both appear here.
                                TransactionType.PAYMENT ->
                                        transaction is PaymentTransaction ||
                                                transaction is DebtPaymentTransaction
                            }
                        }

                // Filter Tabs
                Surface(
                        modifier = Modifier.fillMaxWidth(),
                        color = MaterialTheme.colorScheme.background,
                        shadowElevation = 2.dp
                ) {
                    // The selected index is the enum ordinal, which matches the tab position only
                    // because the tabs below are built from values() in declaration order;
                    // reordering the enum moves tabs and selection together.
                    ScrollableTabRow(
                            selectedTabIndex = filterType.ordinal,
                            containerColor = Color.Transparent,
                            edgePadding = 16.dp,
                            indicator = { tabPositions ->
                                if (filterType.ordinal < tabPositions.size) {
                                    // The indicator is drawn only when the selected ordinal has a
                                    // measured tab position, which avoids an out-of-range index
                                    // into tabPositions.
                                    TabRowDefaults.SecondaryIndicator(
                                            Modifier.tabIndicatorOffset(
                                                    tabPositions[filterType.ordinal]
                                            ),
                                            color = MaterialTheme.colorScheme.primary
                                    )
                                }
                            },
                            divider = {}
                    ) {
                        // One tab per enum constant; the label when below has no else branch, so
                        // adding a constant forces a label here.
                        TransactionType.values().forEach { type ->
                            Tab(
                                    selected = filterType == type,
                                    onClick = { filterType = type },
                                    text = {
                                        Text(
                                                text =
                                                        when (type) {
                                                            // Fixed Arabic labels; the selected tab is drawn
                                                            // bold using the same equality test as the selected
                                                            // flag.
                                                            TransactionType.ALL -> "الكل"
                                                            TransactionType.INVOICE -> "الفواتير"
                                                            TransactionType.DEBT -> "الديون"
                                                            TransactionType.PAYMENT -> "المدفوعات"
                                                        },
                                                fontWeight =
                                                        if (filterType == type) FontWeight.Bold
                                                        else FontWeight.Normal,
                                                style = MaterialTheme.typography.titleSmall
                                        )
                                    }
                            )
                        }
                    }
                }

                // History List
                LazyColumn(
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        contentPadding = PaddingValues(vertical = 16.dp),
                        modifier = Modifier.weight(1f).fillMaxWidth().padding(horizontal = 16.dp)
                ) {
                    // Filtering can leave nothing, for example choosing the debt tab for a
                    // customer with only invoices, so a single placeholder row replaces the list.
                    if (transactions.isEmpty()) {
                        // The placeholder is one lazy item with a fixed height, so the centered
                        // text sits near the top of the list area.
                        item {
                            Box(
                                    modifier = Modifier.fillMaxWidth().height(200.dp),
                                    contentAlignment = Alignment.Center
                            ) {
                                Text(
                                        "لا يوجد معاملات في هذا القسم",
                                        color = MaterialTheme.colorScheme.onSurfaceVariant
                                )
                            }
                        }
                    } else {
                        // Rows are addressed by index into the filtered list, so they follow its
                        // order; no keys are given.
                        items(transactions.size) { index ->
                            ModernTransactionItem(transactions[index], dateFormat)
                        }
                    }
                }
            }
        }
                ?: Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
    }
}

/**
 * One history card: it derives an amount, sign, title, subtitle, icon and color from the
 * transaction's subtype, and it can expand to list an invoice's items.
 */
@Composable
fun ModernTransactionItem(transaction: Transaction, dateFormat: SimpleDateFormat) {
    // Expansion is remembered per composed card and starts collapsed.
    var expanded by remember { mutableStateOf(false) }
    // The when has no else branch, so it compiles only while these four cases cover every
    // Transaction subtype; a new subtype must be added here, in the other whens below and in
    // shareWhatsApp.
    val amount =
            when (transaction) {
                is InvoiceTransaction -> transaction.invoice.totalAmount
                is DebtTransaction -> transaction.debt.amount
                is PaymentTransaction -> transaction.payment.amount
                is DebtPaymentTransaction -> transaction.payment.amount
            }
    // Purchase invoices, debts of type OWING and both payment kinds count as positive. Sales
    // invoices and any other debt type count as negative.
    val isPositive =
            when (transaction) {
                is InvoiceTransaction -> transaction.invoice.type == InvoiceType.PURCHASE
                is DebtTransaction -> transaction.debt.type == DebtType.OWING
                is PaymentTransaction -> true
                is DebtPaymentTransaction -> true
            }

    // Invoice titles embed the invoice id. A debt payment uses its note, but a null or
    // whitespace-only note falls back to a fixed label.
    val title =
            when (transaction) {
                is InvoiceTransaction -> "فاتورة #${transaction.invoice.id}"
                is DebtTransaction -> transaction.debt.title
                is PaymentTransaction -> "دفعة فاتورة"
                is DebtPaymentTransaction ->
                        transaction.payment.note?.takeIf { it.isNotBlank() } ?: "دفعة دين"
            }

    // Any invoice type other than SALES gets the purchases label, and any debt type other than
    // OWING gets the second debt label.
    val subTitle =
            when (transaction) {
                is InvoiceTransaction ->
                        if (transaction.invoice.type == InvoiceType.SALES) "مبيعات"
                        else "مشتريات"
                is DebtTransaction ->
                        if (transaction.debt.type == DebtType.OWING) "دين لك" else "دين عليك"
                is PaymentTransaction -> "سداد فاتورة (${transaction.payment.paymentMethod})"
                is DebtPaymentTransaction -> "سداد دين (${transaction.payment.paymentMethod})"
            }

    // A distinct icon per subtype; the automirrored icons flip in right-to-left layouts.
    val icon =
            when (transaction) {
                is InvoiceTransaction -> Icons.AutoMirrored.Filled.ReceiptLong
                is DebtTransaction -> Icons.AutoMirrored.Filled.TrendingUp
                is PaymentTransaction -> Icons.Default.AccountBalanceWallet
                is DebtPaymentTransaction -> Icons.Default.Payments
            }

    // The color follows isPositive only, so the same color tints the icon box and the signed
    // amount.
    val statusColor =
            if (isPositive) Color(0xFF4CAF50) else MaterialTheme.colorScheme.error

    // An empty list for non-invoice transactions and for invoices whose item list is null or
    // empty; every expand decision below tests only this list.
    val invoiceItems =
            (transaction as? InvoiceTransaction)?.invoice?.items?.takeIf { it.isNotEmpty() }
                    ?: emptyList()

    // The click handler is passed only when there are items to show, so cards without items get a
    // null onClick and cannot toggle expansion.
    ModernCard(
            modifier = Modifier.fillMaxWidth(),
            onClick = if (invoiceItems.isNotEmpty()) ({ expanded = !expanded }) else null,
            elevation = 2f
    ) {
        // The card body: a header row, then the optional expand section.
        Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
            // The icon box, the weighted text column and the amount column share one row; the
            // weight lets the title take the space the other two leave.
            Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
            ) {
                // Tinted rounded box at low alpha behind the status-colored icon.
                Box(
                        modifier =
                                Modifier.size(40.dp)
                                        .clip(RoundedCornerShape(12.dp))
                                        .background(statusColor.copy(alpha = 0.1f)),
                        contentAlignment = Alignment.Center
                ) {
                    Icon(icon, null, tint = statusColor, modifier = Modifier.size(20.dp))
                }

                Spacer(Modifier.width(16.dp))

                // Title over subtitle; the weight keeps long titles from pushing the amount column
                // off the row.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                            text = title,
                            style = MaterialTheme.typography.titleMedium,
                            fontWeight = FontWeight.Bold,
                            color = MaterialTheme.colorScheme.onSurface
                    )
                    Text(
                            text = subTitle,
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }

                // Amount column aligned to the end, with the date under the signed amount.
                Column(horizontalAlignment = Alignment.End) {
                    // The sign comes from isPositive and is put before the raw amount. Example: a
                    // sales invoice of 120 shows -120.
                    val sign = if (isPositive) "+" else "-"
                    Text(
                            text = "$sign$amount ${stringResource(R.string.currency)}",
                            style = MaterialTheme.typography.titleMedium,
                            fontWeight = FontWeight.ExtraBold,
                            color = statusColor
                    )
                    // transaction.date is read as epoch milliseconds by java.util.Date and printed
                    // with the shared formatter.
                    Text(
                            text = dateFormat.format(Date(transaction.date)),
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }

            // This section exists only for invoices with items; the label text swaps between a
            // collapsed form that shows the item count and an expanded form.
            if (invoiceItems.isNotEmpty()) {
                Spacer(Modifier.height(8.dp))
                // Interactive Indicator
                Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically
                ) {
                    // Example: an invoice with 3 items shows the count 3 while collapsed.
                    Text(
                            text =
                                    if (expanded) "إخفاء التفاصيل 🔼"
                                    else "عرض أصناف الفاتورة (${invoiceItems.size}) 🔽",
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.primary,
                            fontWeight = FontWeight.SemiBold
                    )
                }

                // The divider and item rows are composed only while expanded, and a click on the
                // card flips the flag.
                if (expanded) {
                    Spacer(Modifier.height(8.dp))
                    // The divider separates the header from the item rows.
                    HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
                    Spacer(Modifier.height(8.dp))

                    // One row per item, in stored order, with no scrolling of its own; a long item
                    // list makes the card and the lazy row taller.
                    invoiceItems.forEach { item ->
                        Row(
                                modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Description with its quantity in parentheses after a multiplication
                            // sign.
                            Text(
                                    text = "• ${item.description} (×${item.quantity})",
                                    style = MaterialTheme.typography.bodySmall,
                                    fontWeight = FontWeight.Medium,
                                    color = MaterialTheme.colorScheme.onSurface
                            )
                            // The line total is computed here as quantity times price, not read
                            // from a stored field. Example: quantity 3 at price 4 shows 12.
                            Text(
                                    text =
                                            "${item.quantity * item.price} ${stringResource(R.string.currency)}",
                                    style = MaterialTheme.typography.bodySmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Builds a plain-text statement from an already loaded statement and hands it, with the customer's
 * phone number, to WhatsAppHelper.sendDirectToPhone; the function does not touch the view model or
 * any Compose state.
 */
fun shareWhatsApp(
        statement: CustomerStatement,
        customer: FriendEntity,
        context: Context,
        dateFormat: SimpleDateFormat,
        companyName: String,
        companyPhone: String
) {
    // Same formula as the on-screen balance. A zero or positive balance selects the first label.
    // Example: totalOwed 200 and totalOwing 350 give -150, which selects the second label, and abs
    // prints 150.
    val balance = statement.totalOwed - statement.totalOwing
    val balanceStatus = if (balance >= 0) "متبقي عليك" else "متبقي لك"

    // Raw multi-line template. Only the first 50 transactions, in statement order, are listed;
    // each line shows date, title and unsigned amount with no currency. The footer adds company
    // name and phone only when the name is non-empty, even if the phone is empty. The final trim
    // drops the blank first and last lines left by the template.
    val message =
            """
        📊 كشف حساب - ${context.getString(R.string.app_name)}
        👤 العميل: ${customer.name}
        📅 التاريخ: ${dateFormat.format(Date())}
        ------------------------------
        💰 الملخص المالي:
        إجمالي الفواتير والديون: ${statement.totalOwed} ${context.getString(R.string.currency)}
        إجمالي المدفوعات: ${statement.totalOwing} ${context.getString(R.string.currency)}
        💵 الحساب النهائي ($balanceStatus): ${kotlin.math.abs(balance)} ${context.getString(R.string.currency)}
        ------------------------------
        📋 كشف الحركات التفصيلي:
        ${statement.transactions.take(50).joinToString("\n") {
            val amount = when(it) {
                is InvoiceTransaction -> it.invoice.totalAmount
                is DebtTransaction -> it.debt.amount
                is PaymentTransaction -> it.payment.amount
                is DebtPaymentTransaction -> it.payment.amount
            }
            val title = when(it) {
                is InvoiceTransaction -> "فاتورة #${it.invoice.id}"
                is DebtTransaction -> it.debt.title
                is PaymentTransaction -> "دفعة فاتورة"
                is DebtPaymentTransaction -> it.payment.note?.takeIf { n -> n.isNotBlank() } ?: "دفعة دين"
            }
            "• ${dateFormat.format(Date(it.date))} | $title : $amount"
        }}
        ${if (companyName.isNotEmpty()) "\n------------------------------\n$companyName\n$companyPhone\nشكراً لتعاملكم معنا 🙏" else "\n------------------------------\nشكراً لتعاملكم معنا 🙏"}
    """
                    // Each line's indentation goes, the inserted transaction and footer lines too.
                    .lines().joinToString("\n") { it.trimStart() }.trim()

    // Sends to the phone number on the passed customer object, not the phone number stored in the
    // loaded statement.
    WhatsAppHelper.sendDirectToPhone(context, customer.phoneNumber, message)
}
