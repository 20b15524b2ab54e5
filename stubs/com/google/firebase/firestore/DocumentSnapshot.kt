// Stand-in for Cloud Firestore's document snapshot (see FirebaseFirestore.kt).
package com.google.firebase.firestore

import com.google.firebase.Timestamp

class DocumentSnapshot internal constructor(val id: String, val data: Map<String, Any?>?) {
    fun exists(): Boolean = data != null

    fun get(field: String): Any? = data?.get(field)

    fun getString(field: String): String? = get(field) as String?

    fun getDouble(field: String): Double? = (get(field) as Number?)?.toDouble()

    fun getLong(field: String): Long? = (get(field) as Number?)?.toLong()

    fun getBoolean(field: String): Boolean? = get(field) as Boolean?

    fun getTimestamp(field: String): Timestamp? = get(field) as Timestamp?

    /** Fills a class with a no-argument constructor from the stored fields; null if missing. */
    fun <T> toObject(valueType: Class<T>): T? = data?.let { DataMapper.toObject(it, valueType) }
}
