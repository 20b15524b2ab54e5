// Stand-in for Firebase Authentication, which no registry here serves: accounts live in memory
// for as long as the process runs. Only the members that the app calls are here.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseException
import java.util.UUID

open class FirebaseAuthException(val errorCode: String, message: String) : FirebaseException(message)

class FirebaseAuth private constructor() {
    private class Account(val user: FirebaseUser, val password: String)

    private val accounts = mutableMapOf<String, Account>()

    @Volatile
    var currentUser: FirebaseUser? = null
        private set

    /**
     * The task is already complete when returned, so callbacks run at once; the Firebase client
     * completes it only after the service answers.
     */
    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> = synchronized(this) {
        val key = email.trim().lowercase()
        when {
            !EMAIL.matches(key) -> fail("ERROR_INVALID_EMAIL", "The email address is badly formatted.")
            password.length < 6 -> fail("ERROR_WEAK_PASSWORD", "The given password is invalid. [ Password should be at least 6 characters ]")
            key in accounts -> fail("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account.")
            else -> {
                val user = FirebaseUser(UUID.randomUUID().toString().replace("-", "").take(28), key)
                accounts[key] = Account(user, password)
                currentUser = user
                Tasks.forResult(AuthResult(user))
            }
        }
    }

    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> = synchronized(this) {
        val account = accounts[email.trim().lowercase()]
        when {
            account == null -> fail("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier. The user may have been deleted.")
            account.password != password -> fail("ERROR_WRONG_PASSWORD", "The password is invalid or the user does not have a password.")
            else -> {
                currentUser = account.user
                Tasks.forResult(AuthResult(account.user))
            }
        }
    }

    /** Sends nothing: a known address succeeds, an unknown one fails as the service does. */
    fun sendPasswordResetEmail(email: String): Task<Void> = synchronized(this) {
        if (email.trim().lowercase() in accounts) Tasks.forResult(null)
        else fail("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier. The user may have been deleted.")
    }

    fun signOut() {
        currentUser = null
    }

    private fun <T> fail(code: String, message: String): Task<T> = Tasks.forException(FirebaseAuthException(code, message))

    companion object {
        private val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}
