/*
 * Builds the app's repositories lazily, so each is created once per container instance on first
 * access. Both repositories share the single Firestore instance held below.
 */
package com.example.trader.di

import com.example.trader.data.auth.AuthRepository
import com.example.trader.data.auth.AuthRepositoryImpl
import com.example.trader.data.notification.NotificationRepository
import com.example.trader.data.notification.NotificationRepositoryImpl
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore

class AppContainerImpl : AppContainer {
    /**
     * Shared by both repositories, so Firestore is first fetched only when the first repository is
     * built.
     */
    private val firestore by lazy {
        FirebaseFirestore.getInstance()
    }
    
    override val authRepository: AuthRepository by lazy {
        AuthRepositoryImpl(
            auth = FirebaseAuth.getInstance(),
            firestore = firestore
        )
    }
    
    override val notificationRepository: NotificationRepository by lazy {
        NotificationRepositoryImpl(
            firestore = firestore
        )
    }
}
