/*
 * Room DAOs for debts, payments, invoices, invoice payments, friends and products. List queries
 * return Flows that emit again whenever their table changes, and single reads and writes are
 * suspend functions.
 */
package com.example.hagy.data.local

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

/**
 * Lists come newest first; SUM over no rows is null.
 */
@Dao
interface DebtDao {
    /**
     * Ties on date fall back to id, so rows with the same date keep a stable order, with the later
     * insert first.
     */
    @Query("SELECT * FROM debts ORDER BY date DESC, id DESC")
    fun getAllDebts(): Flow<List<DebtEntity>>

    /**
     * With REPLACE, inserting a debt whose id already exists deletes that row and writes the new
     * one. An id of 0 gets a freshly generated id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertDebt(debt: DebtEntity)

    @Update
    suspend fun updateDebt(debt: DebtEntity)

    @Delete
    suspend fun deleteDebt(debt: DebtEntity)

    @Query("SELECT * FROM debts WHERE id = :id")
    suspend fun getDebtById(id: Long): DebtEntity?
}

@Dao
interface PaymentDao {
    @Query("SELECT * FROM payments WHERE debtId = :debtId ORDER BY date DESC, id DESC")
    fun getPaymentsForDebt(debtId: Long): Flow<List<PaymentEntity>>

    /**
     * A plain insert, so a payment whose id already exists fails with a constraint error instead
     * of replacing the row.
     */
    @Insert
    suspend fun insertPayment(payment: PaymentEntity)

    @Delete
    suspend fun deletePayment(payment: PaymentEntity)

    /**
     * Removes every payment of one debt in a single statement. deleteDebt does not do this itself.
     */
    @Query("DELETE FROM payments WHERE debtId = :debtId")
    suspend fun deletePaymentsForDebt(debtId: Long)

    @Query("SELECT SUM(amount) FROM payments WHERE debtId = :debtId")
    suspend fun getTotalPaidForDebt(debtId: Long): Double?

    @Query("SELECT SUM(amount) FROM payments")
    fun getTotalPaidAll(): Flow<Double?>
}

@Dao
interface InvoiceDao {
    @Query("SELECT * FROM invoices ORDER BY date DESC, id DESC")
    fun getAllInvoices(): Flow<List<InvoiceEntity>>

    /**
     * Returns the row id of the written invoice, which is the generated one when id was 0.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertInvoice(invoice: InvoiceEntity): Long

    @Query("SELECT * FROM invoices WHERE id = :id")
    suspend fun getInvoiceById(id: Long): InvoiceEntity?

    @Delete
    suspend fun deleteInvoice(invoice: InvoiceEntity)

    @Update
    suspend fun updateInvoice(invoice: InvoiceEntity)
}

@Dao
interface FriendDao {
    /**
     * Ordered with SQLite's default binary collation, so names sort by character code, with
     * uppercase before lowercase.
     */
    @Query("SELECT * FROM friends ORDER BY name")
    fun getAllFriends(): Flow<List<FriendEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertFriend(friend: FriendEntity): Long

    @Delete
    suspend fun deleteFriend(friend: FriendEntity)

    /**
     * Names are not unique here. With duplicates, LIMIT 1 returns one matching row, and the query
     * does not fix which one.
     */
    @Query("SELECT * FROM friends WHERE name = :name LIMIT 1")
    suspend fun getFriendByName(name: String): FriendEntity?
}

@Dao
interface InvoicePaymentDao {
    @Query("SELECT * FROM invoice_payments WHERE invoiceId = :invoiceId ORDER BY date DESC, id DESC")
    fun getPaymentsForInvoice(invoiceId: Long): Flow<List<InvoicePaymentEntity>>

    @Insert
    suspend fun insertPayment(payment: InvoicePaymentEntity)

    @Delete
    suspend fun deletePayment(payment: InvoicePaymentEntity)

    @Query("DELETE FROM invoice_payments WHERE invoiceId = :invoiceId")
    suspend fun deletePaymentsForInvoice(invoiceId: Long)

    @Query("SELECT SUM(amount) FROM invoice_payments WHERE invoiceId = :invoiceId")
    suspend fun getTotalPaidForInvoice(invoiceId: Long): Double?

    @Query("SELECT SUM(amount) FROM invoice_payments")
    fun getTotalPaidAll(): Flow<Double?>
}

@Dao
interface ProductDao {
    @Query("SELECT * FROM products ORDER BY name")
    fun getAllProducts(): Flow<List<ProductEntity>>

    /**
     * The same single-row rule applies to product names. updateStock, by contrast, changes every
     * product that shares the name.
     */
    @Query("SELECT * FROM products WHERE name = :name LIMIT 1")
    suspend fun getProductByName(name: String): ProductEntity?

    @Query("SELECT * FROM products WHERE id = :id")
    suspend fun getProductById(id: Long): ProductEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertProduct(product: ProductEntity): Long

    /**
     * Matches by primary key, so a product whose id has no row writes nothing and raises no error.
     */
    @Update
    suspend fun updateProduct(product: ProductEntity)

    /** Adds amount to the stock of the product with that name; a negative amount lowers it. */
    @Query("UPDATE products SET stockQuantity = stockQuantity + :amount WHERE name = :name")
    suspend fun updateStock(name: String, amount: Double)
}
