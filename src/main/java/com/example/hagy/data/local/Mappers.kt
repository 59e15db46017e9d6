/*
 * Converts each Room entity to its domain model and back, with one function pair per table,
 * copying every field unchanged.
 */
package com.example.hagy.data.local

import com.example.hagy.domain.model.Debt
import com.example.hagy.domain.model.Invoice
import com.example.hagy.domain.model.InvoicePayment
import com.example.hagy.domain.model.Payment
import com.example.hagy.domain.model.Product

/**
 * Arguments are positional, so both constructors must keep this field order. Swapping two fields
 * of the same type, such as title and personName, would still compile and silently exchange their
 * values.
 */
fun DebtEntity.toDomain() = Debt(id, title, amount, type, status, personName, phoneNumber, date, proofImagePath, proofAudioPath, groupId)
fun Debt.toEntity() = DebtEntity(id, title, amount, type, status, personName, phoneNumber, date, proofImagePath, proofAudioPath, groupId)

fun PaymentEntity.toDomain() = Payment(id, debtId, amount, date, note, paymentMethod)
fun Payment.toEntity() = PaymentEntity(id, debtId, amount, date, note, paymentMethod)

fun InvoiceEntity.toDomain() = Invoice(id, customerName, customerPhone, items, date, isConvertedToDebt, type)
fun Invoice.toEntity() = InvoiceEntity(id, customerName, customerPhone, items, date, isConvertedToDebt, type)

fun InvoicePaymentEntity.toDomain() = InvoicePayment(id, invoiceId, amount, date, note, paymentMethod)
fun InvoicePayment.toEntity() = InvoicePaymentEntity(id, invoiceId, amount, date, note, paymentMethod)

/**
 * The id passes through in both directions, so a model read from the database maps back to the
 * same row key.
 */
fun ProductEntity.toDomain() = Product(id, name, purchasePrice, sellingPrice, stockQuantity)
fun Product.toEntity() = ProductEntity(id, name, purchasePrice, sellingPrice, stockQuantity)
