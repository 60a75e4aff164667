/*
 * Fetches theme background images into the cache kept by ThemeCacheManager and decodes cached
 * files into drawables. Both load methods run their check-then-download work as a task on
 * BackgroundExecutor and invoke the listener callbacks from inside that task. getDiskCachedBitmap
 * finds an image only after a load has put the file in the cache; otherwise it returns null.
 */
package com.ralberen.keyboard.theme

import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.ralberen.keyboard.theme.drawables.NetWorkDrawableBuilder
import com.cyralin.llibrary.utils.AppUtil
import com.cyralin.llibrary.utils.BackgroundExecutor
import java.io.File

class CustomThemeBgImgLoader {

	companion object {

		private val DEFAULT_WIDTH = 540

		private val DEFAULT_HEIGHT = 960

		fun loadImge(url: String, onloadBgListener: NetWorkDrawableBuilder.OnloadBgListener?) {
			BackgroundExecutor.getInstance().execute {
				// A URL that is already cached reports success without downloading again.
				if (ThemeCacheManager.isCached(url)) {
					onloadBgListener?.onSuccess()
				} else {
					val success = ThemeCacheManager.downloadToCache(url)
					if (success) {
						onloadBgListener?.onSuccess()
					} else {
						onloadBgListener?.onFail()
					}
				}
			}
		}

		fun loadImgWithProgress(url: String, onProgressListener: OnProgressListener) {
			BackgroundExecutor.getInstance().execute {
				if (ThemeCacheManager.isCached(url)) {
					onProgressListener.onComplete()
				} else {
					val success = ThemeCacheManager.downloadToCacheWithProgress(url, onProgressListener)
					if (success) {
						onProgressListener.onComplete()
					} else {
						onProgressListener.onFail()
					}
				}
			}
		}

		fun getDiskCachedBitmap(url: String): Drawable? {
			val cacheFilePath = ThemeCacheManager.getCacheFilePath(url)
			val options = BitmapFactory.Options()
			// The first decode reads only the dimensions, so the sample size can be chosen before
			// any pixels are allocated.
			options.inJustDecodeBounds = true
			val cacheFile = File(cacheFilePath)
			if (cacheFile.exists()) {
				BitmapFactory.decodeFile(cacheFile.absolutePath, options)
				options.inJustDecodeBounds = false
				// For example, a 2160x3840 image gets a sample size of 2 and decodes as 1080x1920.
				options.inSampleSize = reSizeDrawable(options.outWidth, options.outHeight)
				val bitmap = BitmapFactory.decodeFile(cacheFile.absolutePath, options)
				if (bitmap != null) {
					return BitmapDrawable(AppUtil.getContext().resources, bitmap)
				}
			}
			return null
		}

		// Doubles the sample size until the image fits within twice the default dimensions.
		fun reSizeDrawable(width: Int, height: Int): Int {
			// The comparison is strict, so an image of exactly 1080x1920 keeps a sample size of 1.
			var sampleSize = 1
			while (width / sampleSize > DEFAULT_WIDTH * 2 || height / sampleSize > DEFAULT_HEIGHT * 2) {
				sampleSize *= 2
			}
			return sampleSize
		}

		fun removeCache(url: String?) {
			ThemeCacheManager.removeFromCache(url)
		}
	}

	/**
	 * Progress values come from downloadToCacheWithProgress, which receives this listener, while
	 * the loader itself reports completion and failure.
	 */
	interface OnProgressListener {
		fun onProgress(progress: Int)

		fun onComplete()

		fun onFail()
	}
}
