package com.ralberen.keyboard.util.log

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.inputmethodservice.InputMethodService
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.preference.PreferenceManager
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import com.ralberen.keyboard.KeyboardLayoutInfo

/**
 * The keyboard service's companion for what runs beside the typing: a worker thread for slow
 * jobs (engine data, statistics), the counts of the current input session (letters, special
 * keys, commits, characters committed), whether the keyboard is showing, and the dialogs that the
 * keyboard shows in its own window.
 */
class LatinIMEShadowImpl private constructor() {

    /** Hears the user choose to go on in a dialog of the keyboard. */
    interface ClickCallback {
        fun click()
    }

    companion object {
        private const val KEY_USER_EXP_IMPROVE = "user_exp_improve_plans_swtich"
        private const val KEY_SOUND_ON = "sound_on"

        @Volatile
        private var instance: LatinIMEShadowImpl? = null

        @JvmStatic
        fun getInstance(): LatinIMEShadowImpl =
            instance ?: synchronized(this) { instance ?: LatinIMEShadowImpl().also { instance = it } }
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    private var workerThread: HandlerThread? = null
    private var worker: Handler? = null

    /** A dialog of the keyboard that must not be shown twice at once. */
    var exclusiveDialog: Dialog? = null

    /** Set while the location permission tip or the super VIP video dialog shows over the keyboard. */
    var isLocationPermissionTipsShowing = false
    var isSuperVipVideoReceiveDialog = false

    private var keyboardShowing = false
    private var portraitFolding = false
    private var editorInfo: EditorInfo? = null
    private var goldTaskView: View? = null
    private var soundOn = false

    /** Counts of the current input session. */
    private var letterKeys = 0
    private var specialKeys = 0
    private var commits = 0
    private var committedChars = 0
    private var sessionStart = 0L
    private var sessionEnd = 0L
    private var lastCandidateIndex = -1
    private var gestures = 0

    /** The tool strip shows: the session's time runs only then. */
    private var timerEnabled = true
    private var timerStart = 0L
    private var timerTotal = 0L

    // ---- threads ----

    /** Starts the worker thread (done on first use too). */
    @Synchronized
    fun initPlayThread() {
        if (workerThread == null) {
            val thread = HandlerThread("keyboard-worker")
            thread.start()
            workerThread = thread
            worker = Handler(thread.looper)
        }
    }

    /** Runs the job later on the main thread, after the work already queued there. */
    fun post(runnable: Runnable) {
        mainHandler.post(runnable)
    }

    /** Runs a slow job on the worker thread (null: the service's unset job, posted as a no-op). */
    fun postTask(runnable: Runnable?) {
        initPlayThread()
        worker?.post(runnable)
    }

    /** The service ends: the worker stops and the keyboard's dialog closes. */
    @Synchronized
    fun release() {
        workerThread?.quitSafely()
        workerThread = null
        worker = null
        exclusiveDialog?.let { if (it.isShowing) it.dismiss() }
        exclusiveDialog = null
        goldTaskView = null
        keyboardShowing = false
    }

    // ---- configuration and window ----

    fun clearCaches() {
        reset()
        editorInfo = null
    }

    fun onConfigChanged(config: Configuration) {
        isPortraitFoldingScreen(config)
    }

    /** Whether the screen is a wide one (a folding phone opened) held in portrait. */
    fun isPortraitFoldingScreen(config: Configuration): Boolean {
        portraitFolding = config.orientation == Configuration.ORIENTATION_PORTRAIT && config.smallestScreenWidthDp >= 600
        return portraitFolding
    }

    fun onStartInputView(attribute: EditorInfo?, restarting: Boolean, container: View?) {
        editorInfo = attribute
        if (!restarting) {
            reset()
        }
    }

    /** The layout as last seen: a wide screen held in portrait, the keyboard showing. */
    fun getLayoutInfo(): KeyboardLayoutInfo = KeyboardLayoutInfo(portraitFolding, keyboardShowing)

    /** The editor of the current input (null before the first one). */
    fun getEditorInfo(): EditorInfo? = editorInfo

    fun onKeyboardShown(context: Context) {
        keyboardShowing = true
    }

    fun isKeyBoardShowing(): Boolean = keyboardShowing

    /**
     * Whether the screen is a wide one held in portrait: of [config], or (null) of the last
     * configuration seen.
     */
    fun isConfigActive(config: Configuration?): Boolean =
        if (config != null) isPortraitFoldingScreen(config) else portraitFolding

    /** How far the composing popup moves right: none, it starts where the keyboard starts. */
    fun getPopupOffset(): Int = 0

    fun setTimerEnabled(enabled: Boolean) {
        if (enabled == timerEnabled) return
        val now = System.currentTimeMillis()
        if (enabled) {
            timerStart = now
        } else if (timerStart != 0L) {
            timerTotal += now - timerStart
            timerStart = 0L
        }
        timerEnabled = enabled
    }

    fun onWindowHide() {
        onWindowHide(false)
    }

    fun onWindowHide(finishingInput: Boolean) {
        keyboardShowing = false
        if (finishingInput) {
            onInputEndTime()
        }
    }

    fun onWindowHidden() {
        keyboardShowing = false
        exclusiveDialog?.let { if (it.isShowing) it.dismiss() }
    }

    fun setGoldTaskView(view: View?) {
        goldTaskView = view
    }

    /** Re-reads the settings the logger keeps (the key sound). */
    fun reloadSettings() {
        val context = appContext() ?: return
        soundOn = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_SOUND_ON, false)
    }

    // ---- the input session ----

    /** A new input session: the counts start at 0. */
    fun reset() {
        letterKeys = 0
        specialKeys = 0
        commits = 0
        committedChars = 0
        sessionStart = 0L
        sessionEnd = 0L
        lastCandidateIndex = -1
        gestures = 0
        timerTotal = 0L
        timerStart = if (timerEnabled) System.currentTimeMillis() else 0L
    }

    private fun touch() {
        if (sessionStart == 0L) sessionStart = System.currentTimeMillis()
    }

    fun logLetterKey(primaryCode: Int) {
        touch()
        letterKeys++
    }

    fun logSpecialKey() {
        touch()
        specialKeys++
    }

    fun onKey(keyCode: Int, defaultChinese: Boolean, capsLock: Boolean, candidateView: View?, hasGifTag: Boolean) {
        touch()
        if (Character.isLetter(keyCode)) {
            letterKeys++
        } else {
            specialKeys++
        }
    }

    fun onCandidateClick(index: Int) {
        touch()
        lastCandidateIndex = index
    }

    fun logCandidateIndex(index: Int) {
        lastCandidateIndex = index
    }

    /** A suggestion word was committed. */
    fun logWord(word: String?) {
        if (word.isNullOrEmpty()) return
        touch()
        commits++
        committedChars += word.length
    }

    /** Candidate [index] is about to be committed. */
    fun onCouldCommitText(index: Int, text: CharSequence?, from: Int) {
        touch()
        lastCandidateIndex = index
        commits++
    }

    fun logKeyPress(voice: Boolean, commitsChar: Boolean, candidatesSuppressed: Boolean) {
        touch()
        if (commitsChar) letterKeys++ else specialKeys++
    }

    /** A handwriting gesture ended in state [gestureState]. */
    fun recordEvent(gestureState: Int) {
        touch()
        gestures++
    }

    fun logCandidateCommit(keyCode: Int, suggestions: List<CharSequence>?, wordFlags: List<Int>?) {
        touch()
        commits++
    }

    /** Text went into the editor: it is counted, and the count is recorded on the worker. */
    fun onInputContent(text: CharSequence?, codes: String?, candidateView: View?, candidateHeight: Int,
                       keyboardView: View?, context: Context?, container: View?) {
        if (text.isNullOrEmpty()) return
        touch()
        committedChars += text.length
        postTask(CharCountLogRunnable(text))
    }

    fun saveUpdateSelectionLog(composing: Boolean, movedBack: Boolean) {
        touch()
    }

    /** The input session ends: its counts go to the debug log. */
    fun onInputEndTime() {
        sessionEnd = System.currentTimeMillis()
        if (timerEnabled && timerStart != 0L) {
            timerTotal += sessionEnd - timerStart
            timerStart = sessionEnd
        }
        if (sessionStart != 0L) {
            Log.d("LatinIMEShadow", "session ${sessionEnd - sessionStart} ms: $letterKeys letters, " +
                    "$specialKeys other keys, $commits candidates (last $lastCandidateIndex), $committedChars chars, " +
                    "$gestures gestures, ${timerTotal} ms with tools")
        }
    }

    fun flush() {
        onInputEndTime()
    }

    // ---- dialogs ----

    /**
     * A feature for users in the user experience plan: with the plan on, the callback runs at once;
     * otherwise the keyboard asks to join the plan first, and joining runs it.
     */
    fun showImeUserExperienceDialog(service: InputMethodService, callback: ClickCallback, from: String) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(service)
        if (prefs.getBoolean(KEY_USER_EXP_IMPROVE, true)) {
            callback.click()
            return
        }
        exclusiveDialog?.let { if (it.isShowing) return }
        val token = service.window?.window?.attributes?.token ?: return
        val dialog = AlertDialog.Builder(service)
            .setMessage("此功能需要加入用户体验计划，是否加入并继续？")
            .setPositiveButton("加入并继续") { d, _ ->
                prefs.edit().putBoolean(KEY_USER_EXP_IMPROVE, true).apply()
                d.dismiss()
                callback.click()
            }
            .setNegativeButton("取消") { d, _ -> d.dismiss() }
            .create()
        dialog.window?.let {
            val params = it.attributes
            params.token = token
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG
            it.attributes = params
        }
        exclusiveDialog = dialog
        dialog.show()
    }

    private fun appContext(): Context? = try {
        Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context?
    } catch (e: Exception) {
        null
    }
}
