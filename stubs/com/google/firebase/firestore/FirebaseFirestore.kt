// Stand-in for Cloud Firestore, which no registry here serves: an in-memory document store for
// the process. Queries filter, order and limit; writes go through real Tasks; an update of a
// missing document fails; snapshot listeners hear every change on the main thread, as the real
// client delivers them. Only the members that the app calls are here.
package com.google.firebase.firestore

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseException
import java.util.concurrent.CopyOnWriteArrayList

class FirebaseFirestore private constructor() {
    private val documents = mutableMapOf<String, Map<String, Any?>>()
    private val listeners = CopyOnWriteArrayList<() -> Unit>()
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    fun collection(collectionPath: String): CollectionReference = CollectionReference(this, collectionPath)

    internal fun read(path: String): Map<String, Any?>? = synchronized(documents) { documents[path] }

    internal fun readCollection(collectionPath: String): List<Pair<String, Map<String, Any?>>> = synchronized(documents) {
        documents.filterKeys { it.substringBeforeLast('/') == collectionPath }
            .map { (path, data) -> path.substringAfterLast('/') to data }
            .sortedBy { it.first }
    }

    /**
     * Tasks come back already finished, unlike the real client, which completes them once the
     * write is acknowledged.
     */
    internal fun write(path: String, change: (Map<String, Any?>?) -> Map<String, Any?>?): Task<Void> {
        val error = synchronized(documents) {
            try {
                val data = change(documents[path])
                if (data != null) documents[path] = data
                null
            } catch (e: FirebaseFirestoreException) {
                e
            }
        }
        if (error != null) return Tasks.forException(error)
        listeners.forEach { mainHandler.post(it) }
        return Tasks.forResult(null)
    }

    /** [deliver] is asked at once and after each write; it reports only what changed. */
    internal fun listen(deliver: () -> Unit): ListenerRegistration {
        listeners.add(deliver)
        mainHandler.post(deliver)
        return ListenerRegistration { listeners.remove(deliver) }
    }

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance(): FirebaseFirestore = instance
    }
}

class FirebaseFirestoreException(message: String, val code: Code) : FirebaseException(message) {
    enum class Code { NOT_FOUND, INVALID_ARGUMENT }
}

fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}

fun interface ListenerRegistration {
    fun remove()
}
