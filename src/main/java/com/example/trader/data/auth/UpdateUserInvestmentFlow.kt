/*
 * Stores the new total investment and the VIP level derived from it on the user's Firestore
 * document, then emits success once the write completes.
 */
package com.example.trader.data.auth

import com.example.trader.data.user.VipLevels
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.tasks.await

internal suspend fun FlowCollector<Result<Unit>>.updateUserInvestmentFlow(
    newTotalInvestment: Double,
    repository: AuthRepositoryImpl,
    uid: String
) {
    // Both fields go in one update call, so level and total are written together.
    val updates = mapOf(
        "totalInvestment" to newTotalInvestment,
        "vipLevel" to VipLevels.getVipLevelByInvestment(newTotalInvestment).level
    )
    repository.firestore.collection("users").document(uid)
        .update(updates)
        .await()
    
    emit(Result.success(Unit))
}
