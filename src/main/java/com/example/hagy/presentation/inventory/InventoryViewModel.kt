/*
 * Exposes inventory state for a screen as StateFlows: the product list, total profit from sales
 * invoices, low-stock items, stock value and a search query. Profit and stock metrics are filled
 * by long-running collectors started in init, so they hold their initial zero or empty values
 * until the repositories emit. Each mutating action writes a changed copy of a product through the
 * repository, then restarts the metrics collector, cancelling the previous one.
 * getInventoryAnalytics reads the flows' current values synchronously, so it reflects whatever
 * they last held.
 */
package com.example.hagy.presentation.inventory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.hagy.domain.model.InvoiceType
import com.example.hagy.domain.model.Product
import com.example.hagy.domain.repository.InvoiceRepository
import com.example.hagy.domain.repository.ProductRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class InventoryViewModel(
    private val productRepository: ProductRepository,
    private val invoiceRepository: InvoiceRepository
) : ViewModel() {

    /**
     * Upstream is collected only while there are subscribers and kept for 5000 ms after the last
     * one leaves; before the first emission the value is an empty list.
     */
    val products: StateFlow<List<Product>> = productRepository.getAllProducts()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    private val _totalProfit = MutableStateFlow(0.0)
    val totalProfit: StateFlow<Double> = _totalProfit.asStateFlow()

    private val _lowStockProducts = MutableStateFlow<List<Product>>(emptyList())
    val lowStockProducts: StateFlow<List<Product>> = _lowStockProducts.asStateFlow()

    private val _inventoryValue = MutableStateFlow(0.0)
    val inventoryValue: StateFlow<Double> = _inventoryValue.asStateFlow()

    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    /** The one metrics collector; each recalculation replaces it. */
    private var metricsCollector: Job? = null

    init {
        calculateProfit()
        calculateInventoryMetrics()
    }

    /**
     * combine pairs the latest invoices with the latest products, so profit is recomputed whenever
     * either source emits.
     */
    private fun calculateProfit() {
        viewModelScope.launch {
            combine(
                invoiceRepository.getAllInvoices(),
                productRepository.getAllProducts()
            ) { allInvoices, allProducts ->
                var profit = 0.0
                allInvoices.filter { it.type == InvoiceType.SALES }.forEach { invoice ->
                    invoice.items.forEach { lineItem ->
                        val product = allProducts.find { it.name == lineItem.description }
                        if (product != null) {
                            val sellingPrice = lineItem.price
                            val costPrice = product.purchasePrice
                            // Example: sold at 12.0 with cost 8.0 and quantity 3 gives (12 - 8) *
                            // 3 = 12.0; a selling price below cost lowers the total.
                            val itemProfit = (sellingPrice - costPrice) * lineItem.quantity
                            profit += itemProfit
                        }
                    }
                }
                profit
            }.collect { totalProfit ->
                _totalProfit.value = totalProfit
            }
        }
    }

    private fun calculateInventoryMetrics() {
        // Cancelling first keeps a single collector writing the low-stock and value flows.
        metricsCollector?.cancel()
        metricsCollector = viewModelScope.launch {
            productRepository.getAllProducts().collect { allProducts ->
                // حساب المنتجات منخفضة المخزون (أقل من أو يساوي 5)
                _lowStockProducts.value = allProducts.filter { it.stockQuantity <= 5 }
                
                // حساب قيمة المخزون (الكمية * سعر البيع)
                _inventoryValue.value = allProducts.sumOf { 
                    it.stockQuantity * it.sellingPrice 
                }
            }
        }
    }

    /**
     * Only sellingPrice changes; every other field comes from the passed product, so an outdated
     * copy would overwrite newer stored values.
     */
    fun updateProductPrices(product: Product, sellingPrice: Double) {
        viewModelScope.launch {
            val updatedProduct = product.copy(
                sellingPrice = sellingPrice
            )
            productRepository.updateProduct(updatedProduct)
            calculateInventoryMetrics()
        }
    }

    fun onSearchQueryChange(query: String) {
        _searchQuery.value = query
    }

    fun createPurchaseOrder(product: Product) {
        viewModelScope.launch {
            // إنشاء أمر شراء تلقائي
            val reorderQuantity = 10 // عدد افتراضي للإعادة
            val updatedProduct = product.copy(
                stockQuantity = product.stockQuantity + reorderQuantity
            )
            productRepository.updateProduct(updatedProduct)
            calculateInventoryMetrics()
        }
    }

    fun generatePurchaseOrders() {
        viewModelScope.launch {
            // Uses the low-stock list as it stands when the coroutine runs; products are updated
            // one at a time in list order.
            val lowStockItems = _lowStockProducts.value
            lowStockItems.forEach { product ->
                // حساب الكمية المطلوبة بناءً على المخزون الحالي
                val reorderQuantity = when {
                    product.stockQuantity == 0.0 -> 20 // نفاد تام
                    product.stockQuantity <= 2 -> 15 // مخزون منخفض جداً
                    else -> 10 // مخزون منخفض
                }
                
                val updatedProduct = product.copy(
                    stockQuantity = product.stockQuantity + reorderQuantity
                )
                productRepository.updateProduct(updatedProduct)
            }
            calculateInventoryMetrics()
        }
    }

    /**
     * Replaces the stock with newQuantity outright instead of adding to it.
     */
    fun updateStockQuantity(product: Product, newQuantity: Double) {
        viewModelScope.launch {
            val updatedProduct = product.copy(stockQuantity = newQuantity)
            productRepository.updateProduct(updatedProduct)
            calculateInventoryMetrics()
        }
    }

    /**
     * Counts come from current StateFlow values, so products.value stays empty until a subscriber
     * has started its collection; stock above 5 and up to 10 counts as neither low nor healthy.
     */
    fun getInventoryAnalytics(): InventoryAnalytics {
        val allProducts = products.value

        return InventoryAnalytics(
            totalProducts = allProducts.size,
            lowStockProducts = lowStockProducts.value.size,
            inventoryValue = inventoryValue.value,
            estimatedProfit = totalProfit.value,
            outOfStockProducts = allProducts.count { it.stockQuantity == 0.0 },
            healthyStockProducts = allProducts.count { it.stockQuantity > 10 }
        )
    }
}
