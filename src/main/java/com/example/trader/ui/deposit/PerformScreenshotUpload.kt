package com.example.trader.ui.deposit

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.util.UUID

/**
 * Reads the picked image through the content resolver and keeps it in the app's own storage; its
 * file URL is the screenshotUrl that the deposit request carries.
 */
internal suspend fun performScreenshotUpload(context: Context, uri: Uri, viewModel: DepositViewModel) {
    val state = viewModel._depositState
    try {
        // The directory and file work runs on the IO dispatcher. The state updates below run back
        // in the caller's context.
        val url = withContext(Dispatchers.IO) {
            val folder = File(context.filesDir, "deposit_screenshots").apply { mkdirs() }
            // A random UUID name gives each pick its own file, so a later pick never overwrites an
            // earlier one.
            val file = File(folder, "${UUID.randomUUID()}.img")
            // openInputStream can return null. That case becomes an exception so the catch reports
            // it like any other read failure.
            val input = context.contentResolver.openInputStream(uri)
                ?: throw IllegalStateException("The screenshot could not be read")
            // use closes both streams even when the copy throws.
            input.use { source -> file.outputStream().use { source.copyTo(it) } }
            Uri.fromFile(file).toString()
        }
        state.value = state.value.copy(
            screenshotUrl = url,
            isUploadingImage = false,
            successMessage = "Screenshot uploaded successfully"
        )
    } catch (e: Exception) {
        state.value = state.value.copy(
            isUploadingImage = false,
            errorMessage = "Failed to upload screenshot: ${e.message}"
        )
    }
}
