/*
 * Room entity classes, one per table. Each starts with id 0, which Room treats as unset on insert
 * and replaces with a generated key.
 */
package com.example.hagy.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.example.hagy.domain.model.DebtStatus
import com.example.hagy.domain.model.DebtType
import com.example.hagy.domain.model.InvoiceItem
import com.example.hagy.domain.model.InvoiceType

/**
 * One table per domain model; enums are stored by name and invoice items through [Converters].
 */
@Entity(tableName = "debts")
data class DebtEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val title: String,
    val amount: Double,
    val type: DebtType,
    val status: DebtStatus,
    val personName: String,
    val phoneNumber: String?,
    val date: Long,
    val proofImagePath: String?,
    val proofAudioPath: String?,
    val groupId: Long?
)

/**
 * debtId holds the id of a debts row, and it is the column PaymentDao filters and deletes by.
 */
@Entity(tableName = "payments")
data class PaymentEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val debtId: Long,
    val amount: Double,
    val date: Long,
    val note: String?,
    val paymentMethod: String
)

/**
 * isConvertedToDebt is a plain flag column; the invoice stores no link to a debts row.
 */
@Entity(tableName = "invoices")
data class InvoiceEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val customerName: String,
    val customerPhone: String?,
    val items: List<InvoiceItem>,
    val date: Long,
    val isConvertedToDebt: Boolean,
    val type: InvoiceType
)

/**
 * invoiceId holds the id of an invoices row, and InvoicePaymentDao filters, sums and deletes by
 * it.
 */
@Entity(tableName = "invoice_payments")
data class InvoicePaymentEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val invoiceId: Long,
    val amount: Double,
    val date: Long,
    val note: String?,
    val paymentMethod: String
)

/**
 * Stock is a Double, so fractional quantities are possible, and ProductDao.updateStock adds to it
 * with plain arithmetic.
 */
@Entity(tableName = "products")
data class ProductEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val purchasePrice: Double,
    val sellingPrice: Double,
    val stockQuantity: Double
)

/**
 * Unlike a debt's phoneNumber, a friend's phone number is not nullable.
 */
@Entity(tableName = "friends")
data class FriendEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val phoneNumber: String
)
