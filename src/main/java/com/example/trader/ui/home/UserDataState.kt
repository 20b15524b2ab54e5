/*
 * Models the three outcomes of loading a user: still loading, a loaded User, or an error message.
 */
package com.example.trader.ui.home

import com.example.trader.data.user.User

sealed class UserDataState {
    object Loading : UserDataState()
    data class Success(val user: User) : UserDataState()
    data class Error(val message: String) : UserDataState()
}
