package com.ralberen.keyboard.util

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.provider.MediaStore
import com.ralberen.keyboard.core.AppPaths
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

/** Saves made pictures: as a JPEG in the app's picture folder, then into the phone's album. */
object PictureSaver {

    /** Writes the bitmap as a JPEG (quality 0–100) named [name]; null when it can't be written. */
    fun saveBitmap(bitmap: Bitmap?, name: String, quality: Int): File? {
        if (bitmap == null || bitmap.isRecycled) {
            return null
        }
        return try {
            val dir = File(AppPaths.getPicDir())
            if (!dir.exists()) {
                dir.mkdirs()
            }
            val file = File(dir, name)
            FileOutputStream(file).use { out ->
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
                    return null
                }
            }
            file
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /** Copies the picture into the album (MediaStore images); false when it fails. */
    fun saveToAlbum(context: Context, file: File): Boolean {
        return try {
            val values = ContentValues()
            values.put(MediaStore.Images.Media.DISPLAY_NAME, file.name)
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                ?: return false
            context.contentResolver.openOutputStream(uri)?.use { out ->
                FileInputStream(file).use { it.copyTo(out) }
            } ?: return false
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
}
