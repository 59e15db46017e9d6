package com.example.hagy.data.local

import androidx.room.RoomDatabase

/**
 * Room generates the subclass and implements each DAO accessor below.
 */
abstract class AppDatabase : RoomDatabase() {
    abstract val debtDao: DebtDao
    abstract val paymentDao: PaymentDao
    abstract val productDao: ProductDao
    abstract val invoiceDao: InvoiceDao
    abstract val friendDao: FriendDao
    abstract val invoicePaymentDao: InvoicePaymentDao
}
