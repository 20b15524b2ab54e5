/*
 * Writes two fixed payment-method records, one of type crypto and one of type bank, into Firestore
 * under admin/paymentMethods/methods, and stamps both with the same UTC time. The two writes run
 * one after the other, and each is awaited before the next starts. Any exception from either write
 * is caught and printed, so the caller never sees a failure.
 */
package com.example.trader.ui.home

import com.google.firebase.firestore.FirebaseFirestore
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.tasks.await

suspend fun uploadPaymentMethodsToFirebase() {
    try {
        // Upload payment methods to Firestore
        val firestore = FirebaseFirestore.getInstance()
        // format current timestamp
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault())
        // Setting UTC makes the formatted clock time agree with the literal 'Z' suffix in the
        // pattern.
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        // Both maps share this one timestamp, so createdAt and updatedAt are equal in both
        // records.
        val timestamp = sdf.format(Date())

        val binancePaymentMethod = mapOf(
            "id" to "binance",
            "name" to "Binance",
            "type" to "crypto",
            "logoRes" to "binance_logo",
            "network" to "BEP20 (Binance Smart Chain)",
            "depositAddress" to "0x0000000000000000000000000000000000000000",
            "accountHolderName" to null,
            "isActive" to true,
            "minAmount" to 10.0,
            "maxAmount" to 100000.0,
            "description" to "USDT deposits via Binance Smart Chain",
            "order" to 1,
            "createdAt" to timestamp,
            "updatedAt" to timestamp
        )

        val customPaymentMethod = mapOf(
            "id" to "custom",
            "name" to "Custom Payment",
            "type" to "bank",
            "logoRes" to "paybee_icon",
            "network" to "Mobile Payment",
            "depositAddress" to "00000000000",
            "accountHolderName" to "Business Account",
            "isActive" to true,
            "minAmount" to 10.0,
            "maxAmount" to 50000.0,
            "description" to "Custom payment method (Easypaisa, JazzCash, etc)",
            "order" to 2,
            "createdAt" to timestamp,
            "updatedAt" to timestamp
        )

        // Upload Binance payment method
        firestore.collection("admin").document("paymentMethods").collection("methods")
            .document("binance")
            .set(binancePaymentMethod)
            .await()

        // Upload Custom payment method
        firestore.collection("admin").document("paymentMethods").collection("methods")
            .document("custom")
            .set(customPaymentMethod)
            .await()

        // This line runs only after both set() calls have finished. set() without merge replaces
        // any existing document with that ID, so running this again overwrites the records rather
        // than duplicating them.
        println("Payment methods uploaded successfully to Firebase!")
    } catch (e: Exception) {
        // If the first write throws, the second is never tried. If the second throws, the first
        // record stays stored.
        println("Error uploading payment methods: ${e.message}")
    }
}
