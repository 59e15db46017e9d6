/*
 * Room type converters that turn a list of invoice items into one JSON array string and back
 * again.
 */
package com.example.hagy.data.local

import androidx.room.TypeConverter
import com.example.hagy.domain.model.InvoiceItem
import org.json.JSONArray
import org.json.JSONObject

/**
 * Invoice items are kept in one column as a JSON array; a missing sellingPrice stays absent.
 */
class Converters {
    @TypeConverter
    fun itemsToJson(items: List<InvoiceItem>): String = JSONArray().apply {
        items.forEach { item ->
            put(JSONObject().apply {
                put("description", item.description)
                // JSONObject rejects a NaN or infinite price with a JSONException, so such an item
                // cannot be stored.
                put("price", item.price)
                put("quantity", item.quantity)
                item.sellingPrice?.let { put("sellingPrice", it) }
            })
        }
    }.toString()

    @TypeConverter
    fun jsonToItems(json: String): List<InvoiceItem> {
        // Malformed text, or an object missing description, price or quantity, throws
        // JSONException instead of yielding a partial list.
        val array = JSONArray(json)
        return (0 until array.length()).map { i ->
            val o = array.getJSONObject(i)
            InvoiceItem(
                description = o.getString("description"),
                price = o.getDouble("price"),
                quantity = o.getInt("quantity"),
                sellingPrice = if (o.has("sellingPrice")) o.getDouble("sellingPrice") else null
            )
        }
    }
}
