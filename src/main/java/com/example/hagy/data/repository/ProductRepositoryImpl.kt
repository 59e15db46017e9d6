/*
 * Implements ProductRepository by forwarding each call to ProductDao. Rows become Product models
 * on the way out, and models become rows on the way in.
 */
package com.example.hagy.data.repository

import com.example.hagy.data.local.ProductDao
import com.example.hagy.data.local.toDomain
import com.example.hagy.data.local.toEntity
import com.example.hagy.domain.model.Product
import com.example.hagy.domain.repository.ProductRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class ProductRepositoryImpl(
    private val dao: ProductDao
) : ProductRepository {

    /**
     * The list is remapped on every emission, so each database change yields a fresh list of
     * models.
     */
    override fun getAllProducts(): Flow<List<Product>> =
        dao.getAllProducts().map { list -> list.map { it.toDomain() } }

    override suspend fun getProductByName(name: String): Product? =
        dao.getProductByName(name)?.toDomain()

    /**
     * Returns the DAO's row id. Because the insert replaces on conflict, a product with an
     * existing id overwrites that row.
     */
    override suspend fun addProduct(product: Product): Long =
        dao.insertProduct(product.toEntity())

    override suspend fun updateProduct(product: Product) =
        dao.updateProduct(product.toEntity())

    override suspend fun updateStock(name: String, amount: Double) =
        dao.updateStock(name, amount)

    override suspend fun getProductById(id: Long): Product? =
        dao.getProductById(id)?.toDomain()
}
