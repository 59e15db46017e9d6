/*
 * Declares each navigation destination as a singleton carrying a route pattern in which {name}
 * marks an argument. Destinations that take arguments add helper functions that fill those
 * placeholders to build a concrete route string. Free-text values go through Uri.encode so that
 * spaces, "&" or "/" cannot break the route.
 */
package com.example.hagy.presentation.navigation

/**
 * Navigation Destinations
 */
sealed class Screen(val route: String) {
    object Dashboard : Screen("dashboard")
    object DebtList : Screen("debt_list")
    /**
     * The id fills the path segment as is, so any Long, even a negative one, produces a route.
     */
    object DebtDetail : Screen("debt_detail/{debtId}") {
        fun passId(debtId: Long) = "debt_detail/$debtId"
    }

    object AddEditDebt : Screen("add_edit_debt?debtId={debtId}&personName={personName}") {
        /**
         * With the defaults this gives "add_edit_debt?debtId=-1". A name "a b" appends
         * "&personName=a%20b".
         */
        fun passId(debtId: Long = -1L, personName: String? = null) = buildString {
            append("add_edit_debt?debtId=$debtId")
            if (personName != null) append("&personName=${android.net.Uri.encode(personName)}")
        }
    }

    object QuickAdd : Screen("quick_add")
    object Reports : Screen("reports")
    object Splash : Screen("splash")
    object Auth : Screen("auth")
    object Invoice : Screen("invoice_screen?customerName={customerName}&invoiceType={invoiceType}&invoiceId={invoiceId}") {
        /**
         * Only the non-null arguments are appended, so with all three null the route is the bare
         * "invoice_screen" with no "?". Type "sale" with id 5 gives
         * "invoice_screen?invoiceType=sale&invoiceId=5".
         */
        fun passName(name: String? = null, type: String? = null, invoiceId: Long? = null) = buildString {
            append("invoice_screen")
            val params = mutableListOf<String>()
            if (name != null) params.add("customerName=${android.net.Uri.encode(name)}")
            if (type != null) params.add("invoiceType=${android.net.Uri.encode(type)}")
            if (invoiceId != null) params.add("invoiceId=$invoiceId")
            if (params.isNotEmpty()) append("?${params.joinToString("&")}")
        }
    }
    object InvoiceTemplates : Screen("invoice_templates")
    object InvoiceList : Screen("invoice_list")
    object InvoiceDetail : Screen("invoice_detail/{invoiceId}") {
        fun passId(id: Long) = "invoice_detail/$id"
    }
    object Groups : Screen("groups")
    object Friends : Screen("friends")
    object Notifications : Screen("notifications")
    object CustomerStatement : Screen("customer_statement/{customerId}") {
        fun passId(customerId: Long) = "customer_statement/$customerId"
    }
    object ItemLedger : Screen("item_ledger/{productName}") {
        /**
         * The name fills a path segment, and Uri.encode turns "/" into %2F so a name containing a
         * slash stays one segment.
         */
        fun passName(name: String) = "item_ledger/${android.net.Uri.encode(name)}"
    }
    object Inventory : Screen("inventory")
    object StatementList : Screen("statement_list")
    object About : Screen("about")
}
