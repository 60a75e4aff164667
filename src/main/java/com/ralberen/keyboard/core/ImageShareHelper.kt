package com.ralberen.keyboard.core

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.text.TextUtils
import com.bumptech.glide.Glide
import com.cyralin.llibrary.utils.ContextUtils
import com.cyralin.llibrary.utils.text.StringUtils
import java.io.File

class ImageShareHelper(var context: Context?) {
    //相册根目录
    var basePhotoPath = ""

    //获取相册路径
    fun getPhotoPath(): String {
        // Once a directory has been resolved, it is reused without touching storage again.
        if (!TextUtils.isEmpty(
                basePhotoPath
            )
        ) {
            return basePhotoPath
        }
        // 对应/storage/emulated/0/Android/data/你的应用包名/files/Pictures路径
        try {
            // Prefers the app-specific Pictures directory. If getExternalFilesDir returns null,
            // basePhotoPath stays empty and the fallback below is not tried.
            var appPicturesDir = ContextUtils.getContext().getExternalFilesDir(
                Environment.DIRECTORY_PICTURES
            )
            if (null != appPicturesDir) {
                basePhotoPath = appPicturesDir.getAbsolutePath() + File.separator
                val pathDir = File(
                    basePhotoPath
                )
                if (!pathDir.exists()) {
                    pathDir.mkdirs()
                }
            }
        } catch (e: Exception) {
            // Only an exception from the first attempt leads to the shared public Pictures
            // directory.
            var externalStorageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES
            )
            if (null != externalStorageDir) {
                basePhotoPath = externalStorageDir.getAbsolutePath() + File.separator
                val pathDir = File(
                    basePhotoPath
                )
                if (!pathDir.exists()) {
                    pathDir.mkdirs()
                }
            }
        }
        return basePhotoPath
    }

    /**
     * 保存图片到本地相册中
     */
    fun downFileToPhoto(images: List<String>?): Boolean {
        try {
            // Becomes true as soon as any one image is copied; later failures do not reset it.
            var isSave = false
            var photoPath = getPhotoPath()
            if (images != null) {
                for (i in images.indices) {
                    // get() waits for the Glide download to finish, so this blocks the calling
                    // thread until the cached file is available.
                    val file = Glide
                        .with(context ?: ContextUtils.getAppContext())
                        .load(images[i]) //传入String类型的图片地址
                        .downloadOnly(100, 100) //设置的宽高
                        .get()
                    val filename: String = getFileName(images[i])
                    val path: String = photoPath + filename
                    //把原始网络图片拷贝到设置的文件路径下
                    val isCopy: Boolean = FileUtils.copyFile(file!!.absolutePath, path)
                    // A failed copy skips the MediaStore insert and the scan for that image only.
                    if (isCopy) {
                        MediaStore.Images.Media.insertImage(
                            ContextUtils.getAppContext()
                                .getContentResolver(), path, filename, null
                        )
                        isSave = true
                        // Asks the media scanner to scan the photo directory, so the new copy
                        // shows up in gallery apps.
                        ContextUtils.getAppContext().sendBroadcast(
                            Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.parse("file://" + photoPath)
                            )
                        )
                    }
                }
            }
            return isSave
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    //图片分享
    fun sharePic(images: List<String>?): ArrayList<Uri>? {
        // The returned list is never null. With no try block here, exceptions from the download
        // reach the caller.
        var imageUris = ArrayList<Uri>()
        if (images != null) {
            for (i in images.indices) {
                var file = Glide
                    .with(context ?: ContextUtils.getAppContext())
                    .load(images[i]) //传入String类型的图片地址
                    .downloadOnly(100, 100) //设置的宽高
                    .get()
                var filename = getFileName(images[i])
                var path = AppPaths.getPicDir() + filename
                //把原始网络图片拷贝到设置的文件路径下
                FileUtils.copyFile(file!!.absolutePath, path)
                var shareFile = File(path)
                // With a null context the file is still copied, but no URI is added for it.
                if (shareFile.exists() && null != context) {
                    var contentUri = getFileUri(context!!, shareFile)
                    if (null != contentUri) imageUris.add(contentUri)
                }
            }
        }
        return imageUris
    }

    fun getFileUri(context: Context, file: File?): Uri? {
        if (null == file) {
            return null
        }
        var contentUri: Uri?
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            contentUri = Uri.fromFile(file)
        } else {
            // The authority is the package name plus ".fileprovider", and a provider with that
            // authority has to be declared by the app.
            contentUri = FileProvider.getUriForFile(
                context,
                context.packageName + ".fileprovider",
                file
            )
            var contentResolver = context.contentResolver
            if (null == contentUri || TextUtils.isEmpty(contentUri.toString())) {
                return contentUri
            }
            // FileProvider derives the type from the file extension; for example, cat.png gives
            // image/png, so its URI is then replaced by a MediaStore one.
            var type = contentResolver.getType(contentUri)
            if (null == type || TextUtils.isEmpty(type)) {
                return contentUri
            }
            if (type.startsWith("image/")) {
                contentUri = getImageContentUri(context, file)
            }
        }
        return contentUri
    }

    /**
     * 旧版本媒体库
     */
    fun getImageContentUri(context: Context, file: File?): Uri? {
        if (null == file) {
            return null
        }
        var uri: Uri? = null
        val cursor: Cursor?
        val cr = context.contentResolver
        val filePath = file.absolutePath
        val projection = arrayOf(MediaStore.Images.Media._ID)
        // Looks for an existing gallery row whose DATA column equals the file's absolute path.
        cursor = cr.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            projection,
            MediaStore.Images.Media.DATA + "=? ",
            arrayOf(filePath),
            null
        )
        if (cursor != null && cursor.moveToFirst()) {
            val id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID))
            val baseUri = Uri.parse("content://media/external/images/media")
            uri = Uri.withAppendedPath(baseUri, "" + id)
        } else {
            // With no matching row, a new row holding only the path is inserted if the file
            // exists; otherwise the result is null.
            if (file.exists()) {
                val values = ContentValues()
                values.put(MediaStore.Images.Media.DATA, filePath)
                uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            }
        }
        cursor?.close()
        return uri
    }

    private fun getFileName(pathandname: String): String {
        if (StringUtils.isEmpty(pathandname)) return ""
        val start = pathandname.lastIndexOf("/") + 1
        return if (pathandname.length > start) pathandname.substring(start) else ""
    }
}
