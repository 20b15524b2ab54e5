/*
 * Four singleton states; the profile screen reacts only to PermissionDenied.
 */
package com.example.trader.ui.profile

sealed class PermissionState {
    object Idle : PermissionState()
    object RequestingPermission : PermissionState()
    object PermissionGranted : PermissionState()
    object PermissionDenied : PermissionState()
}
