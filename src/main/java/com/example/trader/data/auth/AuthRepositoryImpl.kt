/*
 * Wraps Firebase Auth and the users Firestore collection behind the AuthRepository calls. Each
 * one-shot call is a cold flow that awaits a Task and emits one Result, so nothing runs until the
 * flow is collected. Its catch turns a thrown exception into a failure or hands it to a named
 * error function. Live reads wrap a snapshot listener in a callbackFlow, and the listener is
 * removed when the collector goes away. Registration writes the user document first, then appends
 * the new uid to a referrer's list when a code was used.
 */
package com.example.trader.data.auth

import com.example.trader.data.user.User
import com.google.firebase.Timestamp
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.tasks.await
import java.time.LocalDate

/**
 * Accounts live in Firebase Auth and each user's data in the Firestore document users/<uid>.
 */
class AuthRepositoryImpl(
    private val auth: FirebaseAuth,
    val firestore: FirebaseFirestore
) : AuthRepository {

    /**
     * Every per-user read and write goes through this path, users/<uid>.
     */
    private fun userDocument(uid: String) = firestore.collection("users").document(uid)

    override suspend fun login(email: String, password: String): Flow<Result<AuthResult>> = flow {
        emit(Result.success(auth.signInWithEmailAndPassword(email, password).await()))
    }.catch { emit(Result.failure(it)) }

    /**
     * Creates the account, then users/<uid> with a referral code of its own. A used code that
     * belongs to a user adds the new uid to that user's referredUsers.
     */
    override suspend fun register(
        username: String,
        email: String,
        password: String,
        referralCode: String?
    ): Flow<Result<AuthResult>> = flow {
        // Each step awaits before the next. If the document write or the referral update fails
        // after this line, the Auth account already exists and a failure is still emitted.
        val result = auth.createUserWithEmailAndPassword(email, password).await()
        val uid = result.user!!.uid
        // Null, empty and whitespace-only codes all become an empty string, which both marks no
        // referral and is stored as usedReferralCode.
        val usedCode = referralCode?.trim().orEmpty()
        userDocument(uid).set(
            User(
                uid = uid,
                username = username.trim(),
                email = email.trim(),
                usedReferralCode = usedCode,
                ownReferralCode = newReferralCode()
            )
        ).await()
        if (usedCode.isNotEmpty()) {
            // Finds at most one user whose ownReferralCode equals the code; no match leaves the
            // registration successful with no referrer updated.
            val referrer = firestore.collection("users")
                .whereEqualTo("ownReferralCode", usedCode)
                .limit(1)
                .get()
                .await()
                .documents
                .firstOrNull()
            referrer?.toObject(User::class.java)?.let { owner ->
                userDocument(referrer.id).update("referredUsers", owner.referredUsers + uid).await()
            }
        }
        emit(Result.success(result))
    }.catch { emit(Result.failure(it)) }

    override suspend fun sendPasswordReset(email: String): Flow<Result<Unit>> = flow {
        auth.sendPasswordResetEmail(email).await()
        emit(Result.success(Unit))
    }.catch { emit(Result.failure(it)) }

    override fun getCurrentUser(): FirebaseUser? = auth.currentUser

    /**
     * Emits the user again each time the document changes, until the collector stops.
     */
    override suspend fun getUserDetails(uid: String): Flow<Result<User>> = callbackFlow {
        // A listener error wins over any snapshot. A snapshot of a missing document gives a
        // NoSuchElementException failure without closing the flow.
        val registration = userDocument(uid).addSnapshotListener { snapshot, error ->
            val user = snapshot?.toObject(User::class.java)
            trySend(
                when {
                    error != null -> Result.failure(error)
                    user != null -> Result.success(user)
                    else -> Result.failure(NoSuchElementException("User details not found"))
                }
            )
        }
        // Keeps the flow open until the collector cancels, then detaches the listener.
        awaitClose { registration.remove() }
    }

    /**
     * Failures go to updateUserBalanceError rather than being emitted here.
     */
    override suspend fun updateUserBalance(uid: String, newBalance: Double): Flow<Result<Unit>> = flow {
        userDocument(uid).update("balance", newBalance).await()
        emit(Result.success(Unit))
    }.catch { updateUserBalanceError(it) }

    override suspend fun updateUserInvestment(uid: String, newTotalInvestment: Double): Flow<Result<Unit>> = flow {
        updateUserInvestmentFlow(newTotalInvestment, this@AuthRepositoryImpl, uid)
    }.catch { updateUserInvestmentError(it) }

    /**
     * One update call sets all three fields in a single write. The date is the device's local date
     * in ISO yyyy-MM-dd form.
     */
    override suspend fun claimDailyReward(uid: String, newBalance: Double, claimTime: Timestamp): Flow<Result<Unit>> = flow {
        userDocument(uid).update(
            mapOf(
                "balance" to newBalance,
                "lastRewardClaimTime" to claimTime,
                "lastDailyRewardDate" to LocalDate.now().toString()
            )
        ).await()
        emit(Result.success(Unit))
    }.catch { emit(Result.failure(it)) }

    override suspend fun updateUsername(uid: String, username: String): Flow<Result<Unit>> = flow {
        userDocument(uid).update("username", username).await()
        emit(Result.success(Unit))
    }.catch { updateUsernameError(it) }

    override suspend fun updateFcmToken(uid: String, token: String): Flow<Result<Unit>> = flow {
        userDocument(uid).update("fcmToken", token).await()
        emit(Result.success(Unit))
    }.catch { updateFcmTokenError(it) }

    override fun logout() {
        auth.signOut()
    }

    /**
     * Eight characters, each drawn at random from the 36 letters A to Z and digits 0 to 9.
     */
    private fun newReferralCode(): String {
        val chars = ('A'..'Z') + ('0'..'9')
        return (1..8).map { chars.random() }.joinToString("")
    }
}
