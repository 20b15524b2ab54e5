// Part of the Cloud Firestore stand-in (see FirebaseFirestore.kt): turns the app's objects into
// stored values (numbers widened to Long and Double, enums by name, objects as their fields) and
// back again for toObject.
package com.google.firebase.firestore

import com.google.firebase.Timestamp
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.Date

internal object DataMapper {
    /**
     * Arrays become lists here, while Firestore's mapper rejects arrays. Other objects are read
     * from every declared field, private ones included, whereas Firestore maps public getters and
     * fields.
     */
    fun toStored(value: Any?): Any? = when (value) {
        null, is String, is Boolean, is Timestamp -> value
        is Double, is Float -> value.toDouble()
        is Number -> value.toLong()
        is Enum<*> -> value.name
        is Date -> Timestamp(value)
        is Map<*, *> -> value.entries.associate { it.key.toString() to toStored(it.value) }
        is Iterable<*> -> value.map { toStored(it) }
        is Array<*> -> value.map { toStored(it) }
        else -> fieldsOf(value.javaClass).associate { it.name to toStored(it.get(value)) }
    }

    fun <T> toObject(data: Map<String, Any?>, type: Class<T>): T {
        val instance = type.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        for (field in fieldsOf(type)) {
            if (!data.containsKey(field.name)) continue
            val value = fromStored(data[field.name], field.genericType)
            if (value != null || !field.type.isPrimitive) field.set(instance, value)
        }
        return instance
    }

    private fun fromStored(value: Any?, type: Type): Any? {
        if (value == null) return null
        if (type is ParameterizedType) {
            val args = type.actualTypeArguments
            return when (value) {
                is List<*> -> value.map { fromStored(it, args[0]) }
                is Map<*, *> -> value.entries.associate { it.key to fromStored(it.value, args[1]) }
                else -> value
            }
        }
        val cls = type as? Class<*> ?: return value
        return when {
            cls == String::class.java -> value.toString()
            cls == Int::class.java || cls == Integer::class.java -> (value as Number).toInt()
            cls == Long::class.java || cls == java.lang.Long::class.java -> (value as Number).toLong()
            cls == Double::class.java || cls == java.lang.Double::class.java -> (value as Number).toDouble()
            cls == Float::class.java || cls == java.lang.Float::class.java -> (value as Number).toFloat()
            cls.isEnum -> cls.enumConstants.first { (it as Enum<*>).name == value }
            value is Map<*, *> && cls != Any::class.java && !Map::class.java.isAssignableFrom(cls) ->
                @Suppress("UNCHECKED_CAST") toObject(value as Map<String, Any?>, cls)
            else -> value
        }
    }

    /** Orders stored values as Firestore does within one type; numbers compare across Long and Double. */
    fun compare(a: Any?, b: Any?): Int = when {
        a is Number && b is Number -> a.toDouble().compareTo(b.toDouble())
        a is Timestamp && b is Timestamp -> a.compareTo(b)
        a is String && b is String -> a.compareTo(b)
        a is Boolean && b is Boolean -> a.compareTo(b)
        a == b -> 0
        else -> rank(a).compareTo(rank(b)).takeIf { it != 0 } ?: a.toString().compareTo(b.toString())
    }

    /**
     * Every type past strings shares rank 5 here and ties break on toString; Firestore ranks
     * bytes, references, geo points, arrays and maps apart and compares them by content.
     */
    private fun rank(value: Any?) = when (value) {
        null -> 0
        is Boolean -> 1
        is Number -> 2
        is Timestamp -> 3
        is String -> 4
        else -> 5
    }

    private fun fieldsOf(type: Class<*>) = type.declaredFields
        .filter { !Modifier.isStatic(it.modifiers) && !Modifier.isTransient(it.modifiers) && !it.isSynthetic }
        .onEach { it.isAccessible = true }
}
