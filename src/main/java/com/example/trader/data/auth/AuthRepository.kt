/*
 * Defines the authentication and user-profile operations the app depends on, with user records
 * addressed by a Firebase user uid. Each suspend operation hands back a Flow of Result, so callers
 * collect the flow and branch on success or failure.
 */
package com.example.trader.data.auth

import com.example.trader.data.user.User
import com.google.firebase.Timestamp
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseUser
import kotlinx.coroutines.flow.Flow
import kotlin.Result

interface AuthRepository {
    suspend fun login(email: String, password: String): Flow<Result<AuthResult>>
    suspend fun register(username: String, email: String, password: String, referralCode: String?): Flow<Result<AuthResult>>
    suspend fun sendPasswordReset(email: String): Flow<Result<Unit>>
    /**
     * Unlike the other members, this and logout are plain calls that return directly, without a
     * Flow.
     */
    fun getCurrentUser(): FirebaseUser?
    suspend fun getUserDetails(uid: String): Flow<Result<User>>
    suspend fun updateUserBalance(uid: String, newBalance: Double): Flow<Result<Unit>>
    suspend fun updateUserInvestment(uid: String, newTotalInvestment: Double): Flow<Result<Unit>>
    suspend fun claimDailyReward(uid: String, newBalance: Double, claimTime: Timestamp): Flow<Result<Unit>>
    suspend fun updateUsername(uid: String, username: String): Flow<Result<Unit>>
    suspend fun updateFcmToken(uid: String, token: String): Flow<Result<Unit>>
    fun logout()
}
