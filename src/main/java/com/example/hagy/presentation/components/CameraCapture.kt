/*
 * A composable that launches the system camera once and reports whether a photo was saved.
 */
package com.example.hagy.presentation.components

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.FileProvider
import java.io.File

/**
 * Takes one photo with the system camera into the app's files/images folder (shared with the
 * camera through the FileProvider of res/xml/file_paths). A taken photo reaches onImageCaptured as
 * a file Uri, so its path is the stored file's; a cancelled capture calls onClose.
 */
@Composable
fun CameraCapture(
    onImageCaptured: (Uri) -> Unit,
    onClose: () -> Unit
) {
    val context = LocalContext.current
    // Remembered so the file and its time-stamped name stay fixed for the composition. The camera
    // writes to the same path that is later reported.
    val file = remember {
        File(context.filesDir, "images").apply { mkdirs() }
            .let { File(it, "proof_${System.currentTimeMillis()}.jpg") }
    }
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { saved ->
        if (saved) onImageCaptured(Uri.fromFile(file)) else onClose()
    }
    // The Unit key launches the camera once each time this enters composition, and recomposition
    // does not relaunch it.
    LaunchedEffect(Unit) {
        // The authority must match the manifest's FileProvider declaration, or getUriForFile
        // throws IllegalArgumentException.
        launcher.launch(FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file))
    }
}
