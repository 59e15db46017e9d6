/*
 * Builds the Room database when the process starts and gives each repository its DAO, keeping both
 * as properties on the Application object. These properties stay unset until onCreate has run.
 */
package com.example.hagy

import android.app.Application
import androidx.room.Room
import com.example.hagy.data.local.AppDatabase
import com.example.hagy.data.repository.AuthRepositoryImpl
import com.example.hagy.data.repository.DebtRepositoryImpl
import com.example.hagy.data.repository.FriendRepositoryImpl
import com.example.hagy.data.repository.InvoicePaymentRepositoryImpl
import com.example.hagy.data.repository.InvoiceRepositoryImpl
import com.example.hagy.data.repository.PaymentRepositoryImpl
import com.example.hagy.data.repository.ProductRepositoryImpl
import com.example.hagy.domain.repository.AuthRepository
import com.example.hagy.domain.repository.DebtRepository
import com.example.hagy.domain.repository.FriendRepository
import com.example.hagy.domain.repository.InvoicePaymentRepository
import com.example.hagy.domain.repository.InvoiceRepository
import com.example.hagy.domain.repository.PaymentRepository
import com.example.hagy.domain.repository.ProductRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class HagyApplication : Application() {

    // Database
    lateinit var db: AppDatabase

    // Repositories
    lateinit var debtRepository: DebtRepository
    /**
     * Reading any of these lateinit fields before onCreate has assigned them throws
     * UninitializedPropertyAccessException.
     */
    lateinit var authRepository: AuthRepository
    lateinit var paymentRepository: PaymentRepository
    lateinit var invoiceRepository: InvoiceRepository
    lateinit var friendRepository: FriendRepository
    lateinit var invoicePaymentRepository: InvoicePaymentRepository
    lateinit var productRepository: ProductRepository

    /**
     * With SupervisorJob, one failed child coroutine does not cancel the scope's other children;
     * work runs on the main thread unless it switches dispatcher.
     */
    private val applicationScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Because of fallbackToDestructiveMigration, a schema version change with no matching
     * migration drops and recreates the tables, so stored data is lost instead of the open
     * failing.
     */
    override fun onCreate() {
        super.onCreate()
        // Initialize Room Database
        db = Room.databaseBuilder(
            this,
            AppDatabase::class.java,
            "hagy_db"
        )
            .fallbackToDestructiveMigration()
            .build()
        // Each repository takes its DAO from db, so these assignments must come after the build
        // above; the auth repository reads from dataStore, not Room.
        debtRepository = DebtRepositoryImpl(db.debtDao)
        authRepository = AuthRepositoryImpl(dataStore)
        paymentRepository = PaymentRepositoryImpl(db.paymentDao)
        invoiceRepository = InvoiceRepositoryImpl(db.invoiceDao)
        friendRepository = FriendRepositoryImpl(db.friendDao)
        invoicePaymentRepository = InvoicePaymentRepositoryImpl(db.invoicePaymentDao)
        productRepository = ProductRepositoryImpl(db.productDao)

        applicationScope.launch {
        }
    }
}
