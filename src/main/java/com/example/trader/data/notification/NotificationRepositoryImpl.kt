/*
 * Reads and updates a user's notifications in the notifications subcollection under their user
 * document. The list and the unread count are live: each wraps a snapshot listener in a
 * callbackFlow that detaches when collection stops. Status is stored as the enum name string. So
 * the unread query and both mark-as-read writes compare and write the text READ or UNREAD.
 */
package com.example.trader.data.notification

import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.tasks.await

/**
 * A user's notifications are the documents of users/<userId>/notifications.
 */
class NotificationRepositoryImpl(
    private val firestore: FirebaseFirestore
) : NotificationRepository {

    private fun notifications(userId: String) =
        firestore.collection("users").document(userId).collection("notifications")

    private fun unread(userId: String) =
        notifications(userId).whereEqualTo("status", NotificationStatus.UNREAD.name)

    /** Newest first, emitted again whenever the list changes. */
    override suspend fun getNotifications(userId: String): Flow<Result<List<Notification>>> = callbackFlow {
        val registration = notifications(userId)
            .orderBy("timestamp", Query.Direction.DESCENDING)
            .addSnapshotListener { snapshot, error ->
                if (error != null || snapshot == null) {
                    // A listener error, or a null snapshot with no error, becomes a failure; the
                    // flow stays open.
                    trySend(Result.failure(error ?: IllegalStateException("No notifications snapshot")))
                } else {
                    trySend(runCatching {
                        // Documents that map to null are dropped, and each kept one takes its id
                        // from the document id.
                        snapshot.documents.mapNotNull { it.toObject(Notification::class.java)?.copy(id = it.id) }
                    })
                }
            }
        awaitClose { registration.remove() }
    }

    override suspend fun markAsRead(userId: String, notificationId: String): Flow<Result<Unit>> = flow {
        notifications(userId).document(notificationId).update("status", NotificationStatus.READ.name).await()
        emit(Result.success(Unit))
    }.catch { emit(Result.failure(it)) }

    override suspend fun markAllAsRead(userId: String): Flow<Result<Unit>> = flow {
        // Reads the unread set once, then updates one document at a time. With none unread it
        // succeeds at once, and a failure midway leaves the earlier ones already read.
        unread(userId).get().await().documents.forEach { document ->
            notifications(userId).document(document.id).update("status", NotificationStatus.READ.name).await()
        }
        emit(Result.success(Unit))
    }.catch { emit(Result.failure(it)) }

    /** Emitted again whenever the number of unread notifications changes. */
    override suspend fun getUnreadCount(userId: String): Flow<Result<Int>> = callbackFlow {
        // The count is the number of documents matching the unread query.
        val registration = unread(userId).addSnapshotListener { snapshot, error ->
            trySend(if (snapshot != null) Result.success(snapshot.size()) else Result.failure(error ?: IllegalStateException()))
        }
        awaitClose { registration.remove() }
    }
}
