// Stand-in for Cloud Firestore's document reference (see FirebaseFirestore.kt).
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class DocumentReference internal constructor(private val firestore: FirebaseFirestore, val path: String) {
    val id: String
        get() = path.substringAfterLast('/')

    fun collection(collectionPath: String): CollectionReference = CollectionReference(firestore, "$path/$collectionPath")

    fun get(): Task<DocumentSnapshot> = Tasks.forResult(snapshot())

    /** Replaces the whole document; a data class is stored as its properties. */
    fun set(data: Any): Task<Void> {
        @Suppress("UNCHECKED_CAST")
        val fields = DataMapper.toStored(data) as Map<String, Any?>
        return firestore.write(path) { fields }
    }

    fun update(field: String, value: Any?): Task<Void> = update(mapOf(field to value))

    fun update(fields: Map<String, Any?>): Task<Void> = firestore.write(path) { current ->
        current ?: throw FirebaseFirestoreException("No document to update: $path", FirebaseFirestoreException.Code.NOT_FOUND)
        // A dotted field name stays one top-level key here; Firestore's update reads dots as a
        // path into nested maps.
        current + fields.mapValues { DataMapper.toStored(it.value) }
    }

    fun addSnapshotListener(listener: EventListener<DocumentSnapshot>): ListenerRegistration {
        var last: Any? = Unit
        return firestore.listen {
            val data = firestore.read(path)
            if (last != data) {
                last = data
                listener.onEvent(DocumentSnapshot(id, data), null)
            }
        }
    }

    private fun snapshot() = DocumentSnapshot(id, firestore.read(path))
}
