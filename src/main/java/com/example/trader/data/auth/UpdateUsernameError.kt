/*
 * Emits the given error as a failed Result for a username update.
 */
package com.example.trader.data.auth

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<Result<Unit>>.updateUsernameError(error: Throwable) {
    emit(Result.failure(error))
}
