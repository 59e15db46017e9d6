/*
 * Defines product storage reachable by name or by ID; the catalog streams as a Flow, and lookups,
 * additions, updates and stock changes suspend.
 */
package com.example.hagy.domain.repository

import com.example.hagy.domain.model.Product
import kotlinx.coroutines.flow.Flow

interface ProductRepository {
    fun getAllProducts(): Flow<List<Product>>
    suspend fun getProductByName(name: String): Product?
    suspend fun addProduct(product: Product): Long
    suspend fun updateProduct(product: Product)
    suspend fun updateStock(name: String, amount: Double)
    suspend fun getProductById(id: Long): Product?
}
