// Stand-in for Cloud Firestore's queries and collections (see FirebaseFirestore.kt).
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import kotlin.random.Random

open class Query internal constructor(
    internal val firestore: FirebaseFirestore,
    internal val collectionPath: String,
    private val filters: List<Pair<String, Any?>> = emptyList(),
    private val orders: List<Pair<String, Direction>> = emptyList(),
    private val limit: Long? = null
) {
    enum class Direction { ASCENDING, DESCENDING }

    fun whereEqualTo(field: String, value: Any?): Query =
        Query(firestore, collectionPath, filters + (field to DataMapper.toStored(value)), orders, limit)

    fun orderBy(field: String, direction: Direction = Direction.ASCENDING): Query =
        Query(firestore, collectionPath, filters, orders + (field to direction), limit)

    fun limit(limit: Long): Query = Query(firestore, collectionPath, filters, orders, limit)

    /**
     * The task is already complete when returned; Firestore's get normally completes after the
     * server responds.
     */
    fun get(): Task<QuerySnapshot> = Tasks.forResult(run())

    fun addSnapshotListener(listener: EventListener<QuerySnapshot>): ListenerRegistration {
        var last: Any? = Unit
        return firestore.listen {
            val snapshot = run()
            val current = snapshot.documents.map { it.id to it.data }
            if (last != current) {
                last = current
                listener.onEvent(snapshot, null)
            }
        }
    }

    private fun run(): QuerySnapshot {
        var rows = firestore.readCollection(collectionPath).filter { (_, data) ->
            filters.all { (field, value) -> data.containsKey(field) && DataMapper.compare(data[field], value) == 0 }
        }
        // As in Firestore, a document without an ordered field is left out.
        rows = rows.filter { (_, data) -> orders.all { data.containsKey(it.first) } }
        if (orders.isNotEmpty()) {
            // A stable sort keeps ties in ascending id order, because rows are read sorted by id;
            // Firestore breaks ties by document id in the direction of the last orderBy, so
            // descending ties come out the other way there.
            rows = rows.sortedWith { a, b ->
                orders.asSequence().map { (field, direction) ->
                    val order = DataMapper.compare(a.second[field], b.second[field])
                    if (direction == Direction.DESCENDING) -order else order
                }.firstOrNull { it != 0 } ?: 0
            }
        }
        limit?.let { rows = rows.take(it.toInt()) }
        return QuerySnapshot(rows.map { (id, data) -> DocumentSnapshot(id, data) })
    }
}

class CollectionReference internal constructor(firestore: FirebaseFirestore, path: String) : Query(firestore, path) {
    val id: String
        get() = collectionPath.substringAfterLast('/')

    fun document(): DocumentReference = document(autoId())

    fun document(documentPath: String): DocumentReference = DocumentReference(firestore, "$collectionPath/$documentPath")

    fun add(data: Any): Task<DocumentReference> {
        val reference = document()
        val write = reference.set(data)
        return if (write.isSuccessful) Tasks.forResult(reference) else Tasks.forException(write.exception!!)
    }

    private fun autoId(): String {
        val chars = ('A'..'Z') + ('a'..'z') + ('0'..'9')
        return (1..20).map { chars[Random.nextInt(chars.size)] }.joinToString("")
    }
}

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>) {
    val isEmpty: Boolean
        get() = documents.isEmpty()

    fun size(): Int = documents.size
}
