/*
 * Declares the Room database over six entity tables and exposes one DAO for each; Room generates
 * the implementation, including the abstract DAO getters.
 */
package com.example.hagy.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

@Database(
    entities = [
        DebtEntity::class, PaymentEntity::class, ProductEntity::class, InvoiceEntity::class,
        FriendEntity::class, InvoicePaymentEntity::class
    ],
    version = 1,
    exportSchema = false
)
/**
 * Registering Converters at database level makes its conversions available to every entity and DAO
 * listed here.
 */
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {
    abstract val debtDao: DebtDao
    abstract val paymentDao: PaymentDao
    abstract val productDao: ProductDao
    abstract val invoiceDao: InvoiceDao
    abstract val friendDao: FriendDao
    abstract val invoicePaymentDao: InvoicePaymentDao
}
