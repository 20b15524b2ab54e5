/*
 * Creates an AppContainerImpl in onCreate and exposes it as container; reading container earlier
 * throws UninitializedPropertyAccessException.
 */
package com.example.trader

import android.app.Application
import com.example.trader.di.AppContainer
import com.example.trader.di.AppContainerImpl

class TraderApplication : Application() {

    lateinit var container: AppContainer

    override fun onCreate() {
        super.onCreate()
        container = AppContainerImpl()
    }
}
