/*
 * Hosts the whole Compose UI: the activity applies the theme and navigation host, then checks for
 * an app update in the background. HagyNavHost builds the navigation graph. It starts at a splash
 * route that picks Auth or Dashboard from the stored login flag, and it builds each destination's
 * ViewModel from the repositories held by HagyApplication. Route arguments reach a ViewModel
 * through a SavedStateHandle made from the back stack entry, or the destination reads them itself,
 * as the statement and ledger screens do. A bottom bar shows only on the five section routes and
 * switches between them while Dashboard stays at the bottom of the stack.
 */
package com.example.hagy

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ReceiptLong
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.example.hagy.data.remote.UpdateChecker
import com.example.hagy.presentation.about.AboutScreen
import com.example.hagy.presentation.auth.AuthScreen
import com.example.hagy.presentation.auth.AuthViewModel
import com.example.hagy.presentation.components.AppLogo
import com.example.hagy.presentation.components.BottomNavItem
import com.example.hagy.presentation.components.ScreenTransitions
import com.example.hagy.presentation.dashboard.AddEditDebtScreen
import com.example.hagy.presentation.dashboard.AddEditDebtViewModel
import com.example.hagy.presentation.dashboard.DashboardScreen
import com.example.hagy.presentation.dashboard.DashboardViewModel
import com.example.hagy.presentation.friends.FriendsScreen
import com.example.hagy.presentation.friends.FriendsViewModel
import com.example.hagy.presentation.groups.CustomerCategoriesScreen
import com.example.hagy.presentation.groups.customerCategories
import com.example.hagy.presentation.invoice.InvoiceScreen
import com.example.hagy.presentation.invoice.InvoiceViewModel
import com.example.hagy.presentation.invoice.detail.InvoiceDetailScreen
import com.example.hagy.presentation.invoice.detail.InvoiceDetailViewModel
import com.example.hagy.presentation.invoice.list.InvoiceListScreen
import com.example.hagy.presentation.invoice.list.InvoiceListViewModel
import com.example.hagy.presentation.invoice.templates.InvoiceTemplatesScreen
import com.example.hagy.presentation.invoice.templates.InvoiceTemplatesViewModel
import com.example.hagy.presentation.inventory.InventoryScreen
import com.example.hagy.presentation.inventory.InventoryViewModel
import com.example.hagy.presentation.inventory.ItemLedgerScreen
import com.example.hagy.presentation.inventory.ItemLedgerViewModel
import com.example.hagy.presentation.dashboard.DebtDetailScreen
import com.example.hagy.presentation.dashboard.DebtDetailViewModel
import com.example.hagy.presentation.debt.DebtListScreen
import com.example.hagy.presentation.debt.DebtListViewModel
import com.example.hagy.presentation.navigation.Screen
import com.example.hagy.presentation.notifications.NotificationsScreen
import com.example.hagy.presentation.notifications.NotificationsViewModel
import com.example.hagy.presentation.quickadd.QuickAddScreen
import com.example.hagy.presentation.quickadd.QuickAddViewModel
import com.example.hagy.presentation.statement.CustomerStatementScreen
import com.example.hagy.presentation.statement.CustomerStatementViewModel
import com.example.hagy.presentation.statement.StatementListScreen
import com.example.hagy.presentation.statement.StatementViewModel
import com.example.hagy.presentation.statement.friendIdForName
import com.example.hagy.presentation.reports.ReportsScreen
import com.example.hagy.presentation.reports.ReportsViewModel
import com.example.hagy.ui.theme.GradientEnd
import com.example.hagy.ui.theme.GradientStart
import com.example.hagy.ui.theme.HagyTheme
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws ClassCastException unless the manifest names HagyApplication as the
        // application class. Every screen's ViewModel draws its repositories from it.
        val app = application as HagyApplication
        setContent { HagyTheme { HagyNavHost(app) } }
        // Runs in lifecycleScope, so it is cancelled when the activity is destroyed and starts
        // again on every onCreate, including after a configuration change. A null result from
        // checkForUpdate shows no dialog.
        lifecycleScope.launch {
            UpdateChecker.checkForUpdate(this@MainActivity)?.let {
                UpdateChecker.showUpdateDialog(this@MainActivity, it)
            }
        }
    }
}

/**
 * The five section routes, in bar order. HagyNavHost also uses this list to decide whether the bar
 * is shown at all, so a route added here gains the bar. All items use the same gradient pair.
 */
private val bottomNavItems = listOf(
    BottomNavItem(Screen.Dashboard.route, Icons.Filled.Home, R.string.dashboard, listOf(GradientStart, GradientEnd)),
    BottomNavItem(Screen.DebtList.route, Icons.Filled.AccountBalanceWallet, R.string.debts, listOf(GradientStart, GradientEnd)),
    BottomNavItem(Screen.InvoiceList.route, Icons.AutoMirrored.Filled.ReceiptLong, R.string.invoices, listOf(GradientStart, GradientEnd)),
    BottomNavItem(Screen.Inventory.route, Icons.Filled.Inventory, R.string.inventory, listOf(GradientStart, GradientEnd)),
    BottomNavItem(Screen.Reports.route, Icons.Filled.BarChart, R.string.reports, listOf(GradientStart, GradientEnd))
)

/** The main sections; the selected one is drawn on its gradient. */
@Composable
private fun BottomBar(navController: NavHostController, currentRoute: String?) {
    NavigationBar {
        bottomNavItems.forEach { item ->
            val selected = currentRoute == item.route
            // Selection compares the exact route of the top destination. The Material indicator is
            // made transparent below, so the gradient box behind the icon is the only selection
            // mark.
            NavigationBarItem(
                selected = selected,
                onClick = {
                    navController.navigate(item.route) {
                        // Pops everything above Dashboard before pushing the tab, so tabs never
                        // pile up. Going Dashboard, Debts, Invoices leaves the stack as Dashboard,
                        // Invoices, and Back from any tab returns to Dashboard.
                        popUpTo(Screen.Dashboard.route)
                        // Tapping the tab already on screen does not push a second copy of it.
                        launchSingleTop = true
                    }
                },
                icon = {
                    Box(
                        if (selected) Modifier.background(Brush.horizontalGradient(item.gradientColors), SelectedItemShape)
                        else Modifier
                    ) {
                        // White shows on the gradient. Color.Unspecified applies no tint, so an
                        // unselected icon draws in the vector's own colour. The label beside the
                        // icon names the item, so the icon has no content description.
                        Icon(item.icon, contentDescription = null, tint = if (selected) Color.White else Color.Unspecified)
                    }
                },
                label = { Text(stringResource(item.labelResId)) },
                colors = NavigationBarItemDefaults.colors(indicatorColor = Color.Transparent)
            )
        }
    }
}

/**
 * A fifty percent corner radius, so the gradient behind a selected icon is a pill with fully round
 * ends.
 */
private val SelectedItemShape = RoundedCornerShape(50)

/**
 * Builds the navigation graph. Each destination creates its ViewModel on first composition through
 * a factory fed with app's repositories. That ViewModel is scoped to the destination's back stack
 * entry, so it survives recomposition and rotation and is cleared when the entry is popped.
 */
@Composable
fun HagyNavHost(app: HagyApplication) {
    val navController = rememberNavController()
    // Observed as state, so each navigation recomposes the scaffold and updates currentRoute, and
    // with it the bar's visibility and selection.
    val backStackEntry by navController.currentBackStackEntryAsState()
    // For destinations with arguments, this is the pattern the destination was registered with,
    // not the filled-in path. Such routes therefore never equal a section route, and the bar stays
    // hidden on them.
    val currentRoute = backStackEntry?.destination?.route
    // The scaffold's padding is applied to the NavHost, so content does not sit under the bar when
    // the bar is shown.
    Scaffold(
        bottomBar = { if (bottomNavItems.any { it.route == currentRoute }) BottomBar(navController, currentRoute) }
    ) { padding ->
        NavHost(
            navController = navController,
            startDestination = Screen.Splash.route,
            modifier = Modifier.padding(padding),
            enterTransition = { ScreenTransitions.slideInFromRight },
            exitTransition = { ScreenTransitions.slideOutToLeft },
            popEnterTransition = { ScreenTransitions.slideInFromLeft },
            popExitTransition = { ScreenTransitions.slideOutToRight }
        ) {
            // The start destination. It shows only the logo until the login flag arrives, then
            // replaces itself.
            composable(Screen.Splash.route) {
                // Navigates from composition once the flag is read, so the back stack changes on
                // the main thread.
                val loggedIn by app.authRepository.isLoggedIn.collectAsState(initial = null)
                // Keyed on the flag, so the effect restarts whenever the flag changes. The null
                // initial value means the flag has not been read yet, and the effect returns
                // without navigating.
                LaunchedEffect(loggedIn) {
                    val next = when (loggedIn) { true -> Screen.Dashboard; false -> Screen.Auth; null -> return@LaunchedEffect }
                    // The inclusive pop removes Splash itself, so Back from Dashboard or Auth
                    // leaves the app instead of returning to the logo.
                    navController.navigate(next.route) { popUpTo(Screen.Splash.route) { inclusive = true } }
                }
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { AppLogo() }
            }
            composable(Screen.Auth.route) {
                val viewModel: AuthViewModel = viewModel(factory = viewModelFactory {
                    initializer { AuthViewModel(app.authRepository) }
                })
                // AuthScreen's callback leads to Dashboard. The inclusive pop removes Auth, so
                // Back does not reopen the form.
                AuthScreen(viewModel) {
                    navController.navigate(Screen.Dashboard.route) { popUpTo(Screen.Auth.route) { inclusive = true } }
                }
            }
            composable(Screen.About.route) {
                AboutScreen(onBack = { navController.popBackStack() })
            }
            composable(Screen.Dashboard.route) {
                val viewModel: DashboardViewModel = viewModel(factory = DashboardViewModelFactory(app))
                // Dashboard hands over whole route strings, and they are navigated to as they are,
                // without the pop rules the bottom bar applies.
                DashboardScreen(viewModel, onNavigate = { navController.navigate(it) })
            }
            // Both arguments are optional. With no debtId the ViewModel receives -1, and
            // personName stays null unless it is given.
            composable(
                Screen.AddEditDebt.route,
                arguments = listOf(
                    navArgument("debtId") { type = NavType.LongType; defaultValue = -1L },
                    navArgument("personName") { type = NavType.StringType; nullable = true; defaultValue = null }
                )
            ) {
                val viewModel: AddEditDebtViewModel = viewModel(factory = viewModelFactory {
                    // Calling createSavedStateHandle inside the initializer fills the handle from
                    // this back stack entry's arguments. That is how debtId and personName reach
                    // the ViewModel.
                    initializer { AddEditDebtViewModel(app.debtRepository, app.friendRepository, createSavedStateHandle()) }
                })
                AddEditDebtScreen(viewModel, onBack = { navController.popBackStack() })
            }
            composable(Screen.QuickAdd.route) {
                val viewModel: QuickAddViewModel = viewModel(factory = viewModelFactory {
                    initializer { QuickAddViewModel(app.debtRepository, app.friendRepository) }
                })
                QuickAddScreen(viewModel, onBack = { navController.popBackStack() })
            }
            composable(Screen.Friends.route) {
                val viewModel: FriendsViewModel = viewModel(factory = viewModelFactory {
                    initializer { FriendsViewModel(app.friendRepository) }
                })
                // A friend's id goes straight into the statement route, and Back simply pops this
                // screen.
                FriendsScreen(
                    viewModel,
                    onOpenStatement = { navController.navigate(Screen.CustomerStatement.passId(it)) },
                    onBack = { navController.popBackStack() }
                )
            }
            composable(Screen.StatementList.route) {
                val viewModel: StatementViewModel = viewModel(factory = viewModelFactory {
                    initializer { StatementViewModel(app.debtRepository, app.invoiceRepository) }
                })
                // The scope is tied to this destination's composition, so leaving the screen
                // cancels a name lookup that has not yet navigated.
                val scope = rememberCoroutineScope()
                StatementListScreen(
                    viewModel,
                    onOpenName = { name ->
                        // On Dispatchers.Main, so navigation runs on the main thread after the Room calls.
                        scope.launch(Dispatchers.Main) {
                            // friendIdForName suspends while it resolves the tapped name to a
                            // friend id, and that id fills the statement route's customerId.
                            navController.navigate(Screen.CustomerStatement.passId(friendIdForName(app.friendRepository, name)))
                        }
                    },
                    onBack = { navController.popBackStack() }
                )
            }
            // customerId has no default, so every navigation here must fill it, as passId does.
            composable(
                Screen.CustomerStatement.route,
                arguments = listOf(navArgument("customerId") { type = NavType.LongType })
            ) { entry ->
                val customerId = entry.arguments?.getLong("customerId")
                // This ViewModel takes no SavedStateHandle. The customer is found here and passed
                // to the screen instead.
                val viewModel: CustomerStatementViewModel = viewModel(factory = viewModelFactory {
                    initializer {
                        CustomerStatementViewModel(
                            app.debtRepository, app.invoiceRepository, app.friendRepository,
                            app.authRepository, app.invoicePaymentRepository, app.paymentRepository
                        )
                    }
                })
                // remember keeps one Flow across recompositions, so collectAsState does not
                // resubscribe on each frame. The list is empty until the first emission arrives.
                val friends by remember { app.friendRepository.getAllFriends() }.collectAsState(initial = emptyList())
                // The screen appears only once a friend with this id is in the list. An unknown
                // id, a null argument or the empty initial list leaves the destination blank.
                friends.find { it.id == customerId }?.let { customer ->
                    CustomerStatementScreen(viewModel, customer, onBack = { navController.popBackStack() })
                }
            }
            composable(Screen.Groups.route) {
                // Remembered for the same reason as the friend list, since a fresh Flow on every
                // recomposition would restart collection. The screen gets a plain list that starts
                // empty.
                val categories by remember {
                    customerCategories(app.debtRepository, app.invoiceRepository, app.friendRepository)
                }.collectAsState(initial = emptyList())
                CustomerCategoriesScreen(categories, onBack = { navController.popBackStack() })
            }
            // All three arguments are optional. The same route therefore serves a new invoice and,
            // through InvoiceDetail's edit action, an existing one by invoiceId.
            composable(
                Screen.Invoice.route,
                arguments = listOf(
                    navArgument("customerName") { type = NavType.StringType; nullable = true; defaultValue = null },
                    navArgument("invoiceType") { type = NavType.StringType; nullable = true; defaultValue = null },
                    navArgument("invoiceId") { type = NavType.LongType; defaultValue = -1L }
                )
            ) {
                val viewModel: InvoiceViewModel = viewModel(factory = InvoiceViewModelFactory(app))
                InvoiceScreen(viewModel, onBack = { navController.popBackStack() })
            }
            composable(Screen.InvoiceList.route) {
                val viewModel: InvoiceListViewModel = viewModel(factory = InvoiceListViewModelFactory(app))
                InvoiceListScreen(viewModel, onNavigate = { navController.navigate(it) })
            }
            // invoiceId is required, and it reaches the ViewModel through the SavedStateHandle
            // built below.
            composable(
                Screen.InvoiceDetail.route,
                arguments = listOf(navArgument("invoiceId") { type = NavType.LongType })
            ) {
                val viewModel: InvoiceDetailViewModel = viewModel(factory = viewModelFactory {
                    initializer {
                        InvoiceDetailViewModel(
                            app.invoiceRepository, app.friendRepository, app.authRepository,
                            app.invoicePaymentRepository, createSavedStateHandle()
                        )
                    }
                })
                // Editing reopens the invoice form with this invoice's id and leaves the detail
                // screen on the stack beneath it.
                InvoiceDetailScreen(
                    viewModel,
                    onBack = { navController.popBackStack() },
                    onEdit = { navController.navigate(Screen.Invoice.passName(invoiceId = it)) }
                )
            }
            composable(Screen.InvoiceTemplates.route) {
                val viewModel: InvoiceTemplatesViewModel = viewModel(factory = InvoiceTemplatesViewModelFactory())
                InvoiceTemplatesScreen(viewModel, onBack = { navController.popBackStack() })
            }
            composable(Screen.Inventory.route) {
                val viewModel: InventoryViewModel = viewModel(factory = InventoryViewModelFactory(app))
                InventoryScreen(viewModel, onNavigate = { navController.navigate(it) })
            }
            // productName has no default and is not nullable, so every navigation here must supply
            // it. A null from the arguments bundle still becomes an empty string below.
            composable(
                Screen.ItemLedger.route,
                arguments = listOf(navArgument("productName") { type = NavType.StringType })
            ) { entry ->
                // Navigation hands the path argument over decoded.
                val productName = entry.arguments?.getString("productName").orEmpty()
                // Keying by product name gives each product its own ViewModel instead of reusing
                // one built for another name. The factory receives the same name.
                val viewModel: ItemLedgerViewModel =
                    viewModel(key = "ledger_$productName", factory = ItemLedgerViewModelFactory(app, productName))
                ItemLedgerScreen(viewModel, onBack = { navController.popBackStack() })
            }
            composable(Screen.Reports.route) {
                val viewModel: ReportsViewModel = viewModel(factory = viewModelFactory {
                    initializer {
                        ReportsViewModel(app.debtRepository, app.invoiceRepository, app.productRepository,
                            app.invoicePaymentRepository, app.paymentRepository)
                    }
                })
                // Reports gets no navigation callbacks, so leaving it goes through the bottom bar
                // or Back.
                ReportsScreen(viewModel)
            }
            composable(Screen.Notifications.route) {
                val viewModel: NotificationsViewModel = viewModel(factory = viewModelFactory {
                    initializer { NotificationsViewModel(app.debtRepository, app.invoiceRepository, app.productRepository) }
                })
                // Notifications can both pop itself and open other routes, which it hands over as
                // strings.
                NotificationsScreen(viewModel, onBack = { navController.popBackStack() }, onNavigate = { navController.navigate(it) })
            }
            composable(Screen.DebtList.route) {
                val viewModel: DebtListViewModel = viewModel(factory = viewModelFactory {
                    initializer { DebtListViewModel(app.debtRepository) }
                })
                // Tapping a debt opens its detail by id. This is a plain push, so Back returns to
                // the list.
                DebtListScreen(viewModel, onDebtClick = { navController.navigate(Screen.DebtDetail.passId(it)) })
            }
            composable(
                Screen.DebtDetail.route,
                arguments = listOf(navArgument("debtId") { type = NavType.LongType })
            ) {
                // The SavedStateHandle carries the required debtId argument of this entry.
                val viewModel: DebtDetailViewModel = viewModel(factory = viewModelFactory {
                    initializer {
                        DebtDetailViewModel(app.debtRepository, app.paymentRepository, app.friendRepository, app.authRepository, createSavedStateHandle())
                    }
                })
                // Editing reuses the add-or-edit form and fills only debtId, so personName keeps
                // its null default.
                DebtDetailScreen(
                    viewModel,
                    onBack = { navController.popBackStack() },
                    onEdit = { navController.navigate(Screen.AddEditDebt.passId(it)) }
                )
            }
        }
    }
}
