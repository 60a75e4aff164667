/*
 * Records keyboard input timing and trace logs and writes them on BackgroundExecutor to files in a
 * "keyboardCountLog" directory under public external storage. The trace path is gated by
 * traceEnabled, which updateTraceSwitch reads from the cache: appendTimedLog stamps each message
 * and queues a write to keyboardDebug.txt, fed by saveNativeLogs and Logger. The timing path runs
 * in debug builds. setOnkey starts a timed input, and the compute methods append '#'-separated
 * records to the shared stringBuilder. flushInputLog later drains that builder into
 * inputkeyboardLog.txt.
 */
package com.ralberen.keyboard.util

import android.text.TextUtils
import android.util.Log
import com.brinotro.chocolateime.Engine
import com.ralberen.keyboard.core.FileUtils
import com.cyralin.llibrary.utils.AppUtil
import com.cyralin.llibrary.utils.BackgroundExecutor
import com.cyralin.llibrary.utils.cache.CacheUtils
import com.cyralin.llibrary.utils.text.StringUtils
import java.io.File

/**
 * The constructor is private, so instances come only from getInstance.
 */
class InputTraceRecorder private constructor() {

    companion object {
        /**
         * Defaults to false, so every trace method returns early until updateTraceSwitch turns it
         * on.
         */
        var traceEnabled: Boolean = false

        private var sInstance: InputTraceRecorder? = null

        fun getInstance(): InputTraceRecorder = ensureInstance()

        /**
         * Creates the recorder on the first call; later calls return that same instance.
         */
        private fun ensureInstance(): InputTraceRecorder {
            if (sInstance == null) {
                setInstance(InputTraceRecorder())
            }
            return sInstance!!
        }

        private fun setInstance(recorder: InputTraceRecorder) {
            sInstance = recorder
        }
    }

    /**
     * Start timestamps in milliseconds; each compute method subtracts its matching start from the
     * current time.
     */
    private var startTime = 0L
    private var startNativeTime = 0L
    private var startHandlerTime = 0L

    /**
     * Set by setOnkey and cleared by computeTime, so only the first computeTime after a qualifying
     * key records anything.
     */
    private var isKeyboardInput = false

    /**
     * Collects timing records until flushInputLog copies and empties it.
     */
    var stringBuilder: StringBuilder = StringBuilder()

    fun updateTraceSwitch() {
        try {
            // Reads the "user_trace_record" flag, default false, then passes it to the native
            // engine so it caches candidate logs.
            traceEnabled = CacheUtils.getBoolean(
                AppUtil.getAppContext(),
                "user_trace_record",
                false
            )
            Engine.setEnableCacheCandLogsNative(traceEnabled)
        } catch (throwable: Exception) {
            throwable.printStackTrace()
        }
    }

    fun saveNativeLogs(maxNum: Int) {
        try {
            if (!traceEnabled) return

            // Fixed 2000-slot buffer that Engine.getLogArray fills; unfilled slots stay null and
            // the isEmpty check skips them.
            val logBuffer = Array<String?>(2000) { null }
            Engine.getLogArray(logBuffer)
            val stringBuilder = StringBuffer()
            // The first line is maxNum; for example, maxNum 5 with entries "a" and "b" gives
            // "5\na\nb\n" before the time stamp is added.
            stringBuilder.append("$maxNum\n")
            for (logMsg in logBuffer) {
                if (!StringUtils.isEmpty(logMsg)) {
                    stringBuilder.append(logMsg).append("\n")
                }
            }
            appendTimedLog(stringBuilder.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun appendTimedLog(log: String?) {
        try {
            if (!traceEnabled) return

            // For example, "x" becomes "x,time  <millis>\n"; a null log becomes "null,time
            // <millis>\n".
            val content = log + ",time  " + System.currentTimeMillis() + "\n"
            val thread = WriteDebugLogTask(content)
            BackgroundExecutor.getInstance().execute(thread)
        } catch (throwable: Exception) {
            throwable.printStackTrace()
        }
    }

    fun setOnkey(key: Int) {
        if (!AppUtil.isDebug) return

        // Only letter keys 'a'..'z' and digit keys '1'..'9' start a timed input
        if (key in 97..122 || key in 49..57) {
            startTime = System.currentTimeMillis()
            isKeyboardInput = true
        } else {
            // Any other key cancels a pending timed input, so computeTime ignores it.
            isKeyboardInput = false
        }
    }

    fun setStartHandlerTime() {
        if (!AppUtil.isDebug) return
        startHandlerTime = System.currentTimeMillis()
    }

    fun computeHandlerTime(msg: String) {
        if (!AppUtil.isDebug) return

        if (isKeyboardInput) {
            stringBuilder.append("\n")
            // For example, msg "draw" after 12 ms appends "\nHandler:#draw#12#".
            stringBuilder.append("Handler:").append("#").append(msg).append("#").append(System.currentTimeMillis() - startHandlerTime).append("#")
        }
    }

    fun recordNativeStart() {
        if (!AppUtil.isDebug) return
        startNativeTime = System.currentTimeMillis()
    }

    fun computeNativeTime(msg: String) {
        stringBuilder.append("\n")
        // Same format with a "Native:" prefix; this method appends whenever it is called.
        stringBuilder.append("Native:").append("#").append(msg).append("#").append(System.currentTimeMillis() - startNativeTime).append("#")
    }

    fun computeTime(word: String) {
        if (!AppUtil.isDebug) return

        if (isKeyboardInput) {
            // When the composition is empty nothing is recorded, but the flag is still cleared
            // below.
            val pinyin = Engine.getInstance().getPinyinComposition()
            if (!TextUtils.isEmpty(pinyin)) {
                stringBuilder.append("\n")
                // For example, pinyin "ni", word "你" and 35 ms append "ni#你#35#".
                stringBuilder.append(pinyin).append("#").append(word).append("#").append(System.currentTimeMillis() - startTime).append("#")
            }
            // Clearing the flag limits each qualifying key press to at most one record.
            isKeyboardInput = false
        }
    }

    /**
     * Records the first candidate shown for the timed input (computeTime).
     */
    fun appendLog(word: String) {
        computeTime(word)
    }

    // The input log is only kept in debug builds; elsewhere any leftover file is removed
    fun deleteKeyboardLogFile() {
        // Returns early in debug builds, where the file is kept.
        if (AppUtil.isDebug) return

        val file = FileUtils.getExternalStoragePublicDirectory()
        // This is the same path that flushInputLog writes.
        val logFilePath = file.absoluteFile.absolutePath + File.separator + "keyboardCountLog" + File.separator + "inputkeyboardLog.txt"
        val logFile = File(logFilePath)
        if (logFile.exists()) {
            FileUtils.deleteFile(logFilePath)
        }
    }

    fun flushInputLog() {
        if (stringBuilder.length == 0) return

        // Takes a snapshot and clears the builder on the calling thread, so the background write
        // gets a fixed copy and new records start fresh.
        val content = stringBuilder.toString()
        stringBuilder.delete(0, stringBuilder.length)
        BackgroundExecutor.getInstance().execute(object : Runnable {
            override fun run() {
                val file = FileUtils.getExternalStoragePublicDirectory()
                val fileDir = file.absoluteFile
                val fileDirPath = FileUtils.createDirectory(
                    fileDir.absolutePath + File.separator + "keyboardCountLog"
                )
                val notesFile = fileDirPath.absolutePath + File.separator + "inputkeyboardLog.txt"
                FileUtils.writeFile(notesFile, content)
                // Also prints the content to logcat under the tag "ctc".
                Log.w("ctc", content)
            }
        })
    }

    /**
     * Writes one line to the debug log when tracing is on.
     */
    object Logger {
        @JvmStatic
        fun getInstance(): Logger = this

        fun log(msg: String) {
            // Goes through appendTimedLog, so messages are dropped while traceEnabled is false.
            InputTraceRecorder.getInstance().appendTimedLog(msg)
        }
    }

    /**
     * Runs on BackgroundExecutor, creating the keyboardCountLog directory before writing to
     * keyboardDebug.txt.
     */
    private class WriteDebugLogTask(private val content: String) : Runnable {
        override fun run() {
            val file = FileUtils.getExternalStoragePublicDirectory()
            val fileDir = file.absoluteFile
            val fileDirPath = FileUtils.createDirectory(
                fileDir.absolutePath + File.separator + "keyboardCountLog"
            )
            val notesFile = fileDirPath.absolutePath + File.separator + "keyboardDebug.txt"
            FileUtils.writeFile(notesFile, content)
        }
    }
}
