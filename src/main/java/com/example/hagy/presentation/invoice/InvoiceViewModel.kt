/*
 * Holds the state of an invoice form that creates a new invoice or edits a stored one, and writes
 * it through the invoice, friend, payment and product repositories. The constructor reads
 * navigation arguments from SavedStateHandle. A positive id selects edit mode and loads the stored
 * invoice; otherwise the customer and type are prefilled. The screen reads the Compose State
 * fields and calls the change, friend and item methods, and addItem checks sales quantities
 * against product stock. saveInvoice validates the form and stores the invoice and customer; for
 * new invoices only, it also moves stock and records the opening payment, reporting every outcome
 * through eventFlow.
 */
package com.example.hagy.presentation.invoice

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.hagy.data.local.FriendEntity
import com.example.hagy.domain.model.Invoice
import com.example.hagy.domain.model.InvoiceItem
import com.example.hagy.domain.model.InvoicePayment
import com.example.hagy.domain.model.InvoiceType
import com.example.hagy.domain.model.Product
import com.example.hagy.domain.repository.FriendRepository
import com.example.hagy.domain.repository.InvoicePaymentRepository
import com.example.hagy.domain.repository.InvoiceRepository
import com.example.hagy.domain.repository.ProductRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class InvoiceViewModel(
    private val invoiceRepository: InvoiceRepository,
    private val friendRepository: FriendRepository,
    private val invoicePaymentRepository: InvoicePaymentRepository,
    private val productRepository: ProductRepository,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * Stops overlapping runs of saveInvoice. It is a plain var, read and written on the main
     * thread by saveInvoice and its coroutine. It is reset after every validation failure or
     * exception but stays true after InvoiceSaved, so later calls on this instance return at once.
     */
    private var _isSaving = false

    /**
     * One-off messages to the screen, sent through eventFlow rather than kept as state.
     */
    sealed class UiEvent {

        data class ValidationError(
            val message: String
        ) : UiEvent()
        /**
         * available is a Double, as stock quantities are; in edit mode it includes the saved
         * invoice's quantity.
         */
        data class InsufficientStock(val productName: String, val available: Double, val requested: Int) : UiEvent()
        object InvoiceSaved : UiEvent()
    }

    private val _customerName = mutableStateOf("")

    val customerName: State<String> = _customerName

    private val _customerPhone = mutableStateOf("")

    val customerPhone: State<String> = _customerPhone

    private val _items = mutableStateOf<List<InvoiceItem>>(emptyList())

    val items: State<List<InvoiceItem>> = _items

    private val _invoiceType = mutableStateOf(InvoiceType.SALES)

    val invoiceType: State<InvoiceType> = _invoiceType

    private val _paidAmount = mutableStateOf("")
    val paidAmount: State<String> = _paidAmount

    /**
     * Default payment method string; it is only used for the payment that saveInvoice records for
     * a new invoice with a paid amount above zero.
     */
    private val _paymentMethod = mutableStateOf("نقدي")
    val paymentMethod: State<String> = _paymentMethod

    private val _showFriendSuggestions = mutableStateOf(false)
    val showFriendSuggestions: State<Boolean> = _showFriendSuggestions

    /**
     * Has no replay or buffer, so an event emitted while the screen is not collecting is lost.
     */
    private val _eventFlow = MutableSharedFlow<UiEvent>()
    val eventFlow = _eventFlow.asSharedFlow()

    val friends: Flow<List<FriendEntity>> = friendRepository.getAllFriends()

    /**
     * Collects the repository flow while the screen subscribes and keeps it for 5 seconds after
     * the last subscriber leaves; until the first emission the value is an empty list.
     */
    val products: StateFlow<List<Product>> = productRepository.getAllProducts()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    private val _showProductSuggestions = mutableStateOf(false)
    val showProductSuggestions: State<Boolean> = _showProductSuggestions

    private val _isEditMode = mutableStateOf(false)
    val isEditMode: State<Boolean> = _isEditMode
    /**
     * Lets an edited invoice be saved with its stored date rather than the save time; the default
     * is only used if the invoice does not load.
     */
    private var _originalInvoiceDate = System.currentTimeMillis()
    /**
     * Id of the invoice being edited; it stays 0 in create mode.
     */
    private var _editingInvoiceId = 0L

    init {
        // A missing argument becomes -1, so only a positive id selects edit mode.
        val invoiceId = savedStateHandle.get<Long>("invoiceId") ?: -1L
        
        if (invoiceId > 0L) {
            // Edit mode is set before the load finishes, even if no invoice with this id is found;
            // the fields then keep their defaults.
            _isEditMode.value = true
            _editingInvoiceId = invoiceId
            viewModelScope.launch {
                // Paid amount and payment method are not loaded, so in edit mode they start empty
                // and at the default.
                val invoice = invoiceRepository.getInvoiceById(invoiceId)
                if (invoice != null) {
                    _customerName.value = invoice.customerName
                    _customerPhone.value = invoice.customerPhone ?: ""
                    _items.value = invoice.items
                    _invoiceType.value = invoice.type
                    _originalInvoiceDate = invoice.date
                }
            }
        } else {
            // In create mode, a non-empty name argument prefills the customer and then, in the
            // background, the phone of a stored friend with that name if it has a non-blank phone.
            savedStateHandle.get<String>("customerName")?.let {
                if (it.isNotEmpty()) {
                    _customerName.value = it
                    viewModelScope.launch {
                        val friend = friendRepository.getFriendByName(it)
                        if (friend != null && friend.phoneNumber.isNotBlank()) {
                            _customerPhone.value = friend.phoneNumber
                        }
                    }
                }
            }

            savedStateHandle.get<String>("invoiceType")?.let {
                // An unknown type name makes valueOf throw; the exception is swallowed and the
                // type stays SALES.
                try {
                    _invoiceType.value = InvoiceType.valueOf(it)
                } catch (e: Exception) { }
            }
        }
    }

    fun onCustomerNameChange(
        value: String
    ) {
        _customerName.value = value
        _showFriendSuggestions.value = value.isNotBlank()
        // A new name clears the phone, so a phone from a friend chosen earlier is not kept for a
        // different customer; dismissFriendSuggestions or selectFriend can fill it again.
        _customerPhone.value = ""
    }

    fun dismissFriendSuggestions() {
        _showFriendSuggestions.value = false
        viewModelScope.launch {
            // Looks up a phone only when none was typed or selected and a name is present, so a
            // phone the user entered is never replaced.
            if (_customerPhone.value.isBlank() && _customerName.value.isNotBlank()) {
                val friend = friendRepository.getFriendByName(_customerName.value)
                if (friend != null && friend.phoneNumber.isNotBlank()) {
                    _customerPhone.value = friend.phoneNumber
                }
            }
        }
    }

    fun selectFriend(friend: FriendEntity) {
        _customerName.value = friend.name
        // Copies the phone even when it is blank, unlike the lookup paths, which ignore blank
        // phones.
        _customerPhone.value = friend.phoneNumber
        _showFriendSuggestions.value = false
    }

    fun onInvoiceTypeChange(
        type: InvoiceType
    ) {
        _invoiceType.value = type
    }

    fun onCustomerPhoneChange(
        value: String
    ) {
        _customerPhone.value = value
    }

    fun onPaidAmountChange(value: String) {
        _paidAmount.value = value
    }

    fun onPaymentMethodChange(value: String) {
        _paymentMethod.value = value
    }

    /**
     * Adds or merges a line asynchronously. For sales of a known product it first checks stock and
     * may emit InsufficientStock, leaving the list unchanged; purchases and unknown product names
     * skip the check.
     */
    fun addItem(
        description: String,
        price: Double,
        quantity: Int,
        sellingPrice: Double? = null
    ) {
        viewModelScope.launch {
            if (_invoiceType.value == InvoiceType.SALES) {
                val product = productRepository.getProductByName(description)
                if (product != null) {
                    // Counts every line with this description, whatever its price, so split lines
                    // share one stock limit.
                    val alreadyInInvoice = _items.value
                        .filter { it.description == description }
                        .sumOf { it.quantity }
                    
                    // Example: stock 10, 3 already on the invoice, and adding 8 gives 11 > 10, so
                    // InsufficientStock(name, 10.0, 11) is emitted.
                    val totalRequested = quantity + alreadyInInvoice
                    var availableStock = product.stockQuantity
                    
                    if (_isEditMode.value) {
                        val originalInvoice = invoiceRepository.getInvoiceById(_editingInvoiceId)
                        val originalQty = originalInvoice?.items
                            ?.filter { it.description == description }
                            ?.sumOf { it.quantity } ?: 0
                        // Adds the saved invoice's quantity for this description to the available
                        // stock. Those lines are still in _items, so they are also in
                        // totalRequested. Example: stock 10 and a saved quantity of 4, with 8 more
                        // added, requests 12 against 14 and passes.
                        availableStock += originalQty
                    }

                    if (availableStock < totalRequested) {
                        _eventFlow.emit(UiEvent.InsufficientStock(product.name, availableStock, totalRequested))
                        return@launch
                    }
                }
            }

            val currentItems = _items.value.toMutableList()
            // Lines merge only when description, price and selling price all match; the same
            // product at another price becomes a separate line.
            val existingItemIndex = currentItems.indexOfFirst { it.description == description && it.price == price && it.sellingPrice == sellingPrice }
            
            if (existingItemIndex != -1) {
                val existingItem = currentItems[existingItemIndex]
                currentItems[existingItemIndex] = existingItem.copy(quantity = existingItem.quantity + quantity)
                _items.value = currentItems
            } else {
                _items.value = _items.value + InvoiceItem(description, price, quantity, sellingPrice)
            }
        }
    }

    /**
     * index must lie within the current list, or removeAt throws; no stock check or event happens
     * here.
     */
    fun removeItem(
        index: Int
    ) {
        val updated = _items.value.toMutableList()

        updated.removeAt(index)

        _items.value = updated
    }

    fun selectProduct(product: Product) {
    }

    /**
     * Checks run in order and stop at the first failure with a ValidationError. Past them, the
     * invoice and customer are stored, followed, for new invoices only, by stock changes and the
     * opening payment.
     */
    fun saveInvoice() {
        if (_isSaving) return
        _isSaving = true
        
        viewModelScope.launch {
            try {
                // Uses each line's price, not its sellingPrice, times its quantity; an empty list
                // gives 0.
                val total = _items.value.sumOf { it.price * it.quantity }
                // Text that does not parse as a number counts as 0.0, so an empty field passes the
                // paid-amount checks.
                val amountPaid = _paidAmount.value.toDoubleOrNull() ?: 0.0

                if (_items.value.isEmpty()) {
                    _eventFlow.emit(UiEvent.ValidationError("يجب إضافة صنف واحد على الأقل"))
                    _isSaving = false
                    return@launch
                }
                if (_customerName.value.isBlank()) {
                    _eventFlow.emit(UiEvent.ValidationError("يجب إدخال اسم العميل"))
                    _isSaving = false
                    return@launch
                }
                if (total <= 0) {
                    _eventFlow.emit(UiEvent.ValidationError("المبلغ الإجمالي يجب أن يكون أكبر من صفر"))
                    _isSaving = false
                    return@launch
                }
                if (amountPaid < 0) {
                    _eventFlow.emit(UiEvent.ValidationError("المبلغ المدفوع يجب أن يكون صفر أو أكبر"))
                    _isSaving = false
                    return@launch
                }
                // Example: with a total of 150.0, a paid amount of "200" fails here, while "150"
                // passes and is recorded in full.
                if (amountPaid > total) {
                    _eventFlow.emit(UiEvent.ValidationError("المبلغ المدفوع لا يمكن أن يكون أكبر من الإجمالي"))
                    _isSaving = false
                    return@launch
                }

                val invoiceId: Long
                // Editing keeps the id and original date; creating passes id 0 and takes the id
                // returned by insertInvoice for the payment below.
                if (_isEditMode.value) {
                    val updatedInvoice = Invoice(
                        id = _editingInvoiceId,
                        customerName = _customerName.value,
                        customerPhone = _customerPhone.value,
                        items = _items.value,
                        date = _originalInvoiceDate,
                        isConvertedToDebt = false,
                        type = _invoiceType.value
                    )
                    invoiceRepository.updateInvoice(updatedInvoice)
                    invoiceId = _editingInvoiceId
                } else {
                    val newInvoice = Invoice(
                        id = 0L,
                        customerName = _customerName.value,
                        customerPhone = _customerPhone.value,
                        items = _items.value,
                        date = System.currentTimeMillis(),
                        isConvertedToDebt = false,
                        type = _invoiceType.value
                    )
                    invoiceId = invoiceRepository.insertInvoice(newInvoice)
                }

                // Save the customer as a friend, or update the stored phone number
                val existingFriend = friendRepository.getFriendByName(_customerName.value)
                // A blank phone never overwrites a stored one, but a new friend is added even when
                // the phone is blank.
                if (existingFriend == null) {
                    friendRepository.addFriend(FriendEntity(name = _customerName.value, phoneNumber = _customerPhone.value))
                } else if (_customerPhone.value.isNotBlank() && existingFriend.phoneNumber != _customerPhone.value) {
                    friendRepository.addFriend(existingFriend.copy(phoneNumber = _customerPhone.value))
                }

                // Stock, prices and the opening payment change only when creating; saving an edit
                // touches none of them.
                if (!_isEditMode.value) {
                    // Update product stock and prices for each item
                    _items.value.forEach { item ->
                        val product = productRepository.getProductByName(item.description)
                        if (_invoiceType.value == InvoiceType.PURCHASE) {
                            // Without an explicit selling price, a purchase sets it to 20% above
                            // the purchase price; for example, 50.0 gives 60.0.
                            val newSellingPrice = item.sellingPrice ?: (item.price * 1.2)
                            if (product != null) {
                                // Each purchase line overwrites the product's purchase and selling
                                // price and adds its quantity to stock; lines that share a
                                // description are applied one after another.
                                productRepository.updateProduct(product.copy(
                                    purchasePrice = item.price,
                                    sellingPrice = newSellingPrice,
                                    stockQuantity = product.stockQuantity + item.quantity
                                ))
                            } else {
                                // A purchase of an unknown name creates the product, with the
                                // line's quantity as its stock.
                                productRepository.addProduct(Product(
                                    name = item.description,
                                    purchasePrice = item.price,
                                    sellingPrice = newSellingPrice,
                                    stockQuantity = item.quantity.toDouble()
                                ))
                            }
                        } else {
                            if (product != null) {
                                // Sales lower stock by the line quantity through a negative delta;
                                // names with no product are skipped.
                                productRepository.updateStock(item.description, -item.quantity.toDouble())
                            }
                        }
                    }

                    // Record the amount paid at creation as a payment
                    if (amountPaid > 0) {
                        val payment = InvoicePayment(
                            0L,
                            invoiceId = invoiceId,
                            amount = amountPaid,
                            date = System.currentTimeMillis(),
                            note = "دفعة عند إنشاء الفاتورة",
                            paymentMethod = _paymentMethod.value
                        )
                        invoicePaymentRepository.insertPayment(payment)
                    }
                }

                // On success _isSaving stays true, and the screen learns of the save through
                // InvoiceSaved.
                _eventFlow.emit(UiEvent.InvoiceSaved)
            } catch (e: Exception) {
                // Any exception allows saving again and shows its message; writes made before the
                // failure are not undone here.
                _isSaving = false
                _eventFlow.emit(UiEvent.ValidationError("حدث خطأ: ${e.message}"))
            }
        }
    }

    /**
     * Runs the same save as saveInvoice, which stores isConvertedToDebt as false.
     */
    fun convertToDebt() {
        saveInvoice()
    }
}
