/*
 * A search bar for the phrase bullet popup, with a text field, a clear icon and a button that
 * switches between cancel and search. mStatus, an integer from 1 to 3, drives the button:
 * setStatus updates its label and selection, and the touch, click and text-change listeners call
 * setStatus. The host receives ISearchCallback events and can also drive the bar through addText,
 * delete, setTextAndSearch and setFocus. Every child view is looked up through findCachedView, and
 * clicks and touches send tracking ids chosen by mPageType.
 */
package com.ralberen.keyboard.keyboard.bulletphrase

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.core.FontUtils
import com.ralberen.keyboard.core.MathUtils
import com.ralberen.keyboard.core.PhraseSearchTracker
import com.ralberen.keyboard.R
import com.ralberen.keyboard.handwriting.HandwriteManager
import com.ralberen.keyboard.manage.KeyBoardPopupWindowManager
import com.ralberen.keyboard.util.ViewInflater
import com.cyralin.llibrary.utils.ToastUtils
import com.cyralin.llibrary.utils.text.StringUtils

class PhraseBulletSearchView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    /**
     * Receives search, cancel and touch events; until setSearchCallback runs, every callback call
     * is skipped.
     */
    private var mSearchCallback: ISearchCallback? = null

    // 1: 初始状态, 2: 输入框为空, 3: 输入框有内容
    private var mStatus = 1

    /**
     * Mirrors text pushed in through addText and delete and is emptied by clearText; keys typed
     * straight into the field do not change it.
     */
    private val mContent: StringBuilder = StringBuilder()

    /**
     * 页面类型
     */
    private var mPageType = 1

    private fun initView() {
        // Status 1 also clears both the field and mContent.
        setStatus(1)
    }

    private fun initEvent() {
        // 点击事件
        findCachedView<TextView>(R.id.tv_phrase_search_oprate)?.apply {
            this.setOnClickListener {
                // Statuses 1 and 2 act as cancel and close the popup, and status 3 runs a search.
                when (mStatus) {
                    1 -> {
                        mSearchCallback?.clickCancle()

                        // Any page type other than 1 or 2 sends an empty tracking id.
                        val id = when (mPageType) {
                            1 -> {
                                "80000151"
                            }
                            2 -> {
                                "80000156"
                            }
                            else -> {
                                ""
                            }
                        }
                        // 取消
                        EventTracker.getInstance().track(id, "entry",
                            "", "", "", "click")

                        KeyBoardPopupWindowManager.getInstance().hidePhraseBulletPopuWindow()
                    }
                    2 -> {
                        mSearchCallback?.clickCancle()
                        // Resets the bar first, which clears the text and drops focus before the
                        // popup is hidden.
                        setStatus(1)

                        val id = when (mPageType) {
                            1 -> {
                                "80000151"
                            }
                            2 -> {
                                "80000156"
                            }
                            else -> {
                                ""
                            }
                        }
                        // 取消
                        EventTracker.getInstance().track(id, "entry",
                            "", "", "", "click")

                        KeyBoardPopupWindowManager.getInstance().hidePhraseBulletPopuWindow()
                    }
                    3 -> {
                        // 搜索
                        PhraseSearchTracker.setSearchClick(true)

                        // Searches the field's current text rather than mContent, with
                        // isClickSearch true.
                        val text = findCachedView<EditText>(R.id.edit_phrase_search_input).text.toString()
                        mSearchCallback?.search(text, true)
                    }
                }

            }
        }
       findCachedView<EditText>(R.id.edit_phrase_search_input).apply {
           // Marks a touch on the field as a non-search-click interaction and opens the bar.
           this.setOnTouchListener { v, event ->

               if (HandwriteManager.getInstance().isHandwriteEnabled &&
                       HandwriteManager.getInstance().isFullScreenMode()) {
                   // In full-screen handwriting mode the touch is consumed and the field never
                   // gets it.
                   ToastUtils.show("请切换成其他输入方式")
                   return@setOnTouchListener true
               }

               PhraseSearchTracker.setSearchClick(false)
               // Status comes from mContent, so text typed directly into the field does not count
               // here.
               setStatus(if (mContent.length == 0) {
                   2
               } else {
                   3
               })

               mSearchCallback?.onTouch(true)
               val id = when (mPageType) {
                   1 -> {
                       "80000150"
                   }
                   2 -> {
                       "80000155"
                   }
                   else -> {
                       ""
                   }
               }
               EventTracker.getInstance().track(id, "entry",
                   "", "", "", "click")

               // Returning false lets the EditText handle the touch normally, such as placing the
               // cursor and taking focus.
               return@setOnTouchListener false
           }
       }
        // Clear icon: empties the text and returns to the empty-input status.
        findCachedView<ImageView>(R.id.iv_phrase_edit_close).setOnClickListener {
            clearText()
            setStatus(2)
            // 清空
            val id = when (mPageType) {
                1 -> {
                    "80000152"
                }
                2 -> {
                    "80000157"
                }
                else -> {
                    ""
                }
            }
            EventTracker.getInstance().track(id, "entry",
                "", "", "", "click")
        }
       // Runs on user typing and also on programmatic edits from clearText and addText, so status
       // and icon follow those edits as well.
       findCachedView<EditText>(R.id.edit_phrase_search_input).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                s?.apply {
                    setStatus(if (s.isEmpty()) {
                        2
                    } else {
                        3
                    })
                    val view = findCachedView<ImageView>(R.id.iv_phrase_edit_close)
                    // The clear icon is shown only while the field has text.
                    view.visibility = if (s.isEmpty()) {
                        GONE
                    } else {
                        VISIBLE
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }

    /**
     * Updates the button text and selection for the given status; only status 1 also clears text
     * and focus.
     */
    private fun setStatus(status: Int) {
        this.mStatus = status
        when (this.mStatus) {
            1 -> {
                clearText()
                findCachedView<EditText>(R.id.edit_phrase_search_input)?.clearFocus()
                findCachedView<TextView>(R.id.tv_phrase_search_oprate)?.setText("取消")
                findCachedView<TextView>(R.id.tv_phrase_search_oprate).isSelected = false
            }
            2 -> {
                findCachedView<TextView>(R.id.tv_phrase_search_oprate)?.setText("取消")
                findCachedView<TextView>(R.id.tv_phrase_search_oprate).isSelected = false
            }
            else -> {
                findCachedView<TextView>(R.id.tv_phrase_search_oprate)?.setText("搜索")
                findCachedView<TextView>(R.id.tv_phrase_search_oprate)?.apply {
                    val content: String? = findCachedView<EditText>(R.id.edit_phrase_search_input)?.text?.toString()
                    // In status 3 the button is selected only when the field actually contains
                    // text.
                    this.isSelected = !StringUtils.isEmpty(content)
                }
            }
        }
    }

    /**
     * The bar counts as open while the input field has focus.
     */
    fun isOpen(): Boolean {
        return findCachedView<EditText>(R.id.edit_phrase_search_input).isFocused
    }

    /**
     * Empty content is ignored. Otherwise the content replaces the text, and the search reports
     * isClickSearch false.
     */
    fun setTextAndSearch(content: String, needSearch: Boolean) {
        if (StringUtils.isEmpty(content)) {
            return
        }
        clearText()
        addText(content)
        if (needSearch) {
            mSearchCallback?.search(content, false)
        }
    }

    /**
     * Both branches append to mContent, while the field inserts at the cursor. For example, with
     * the cursor at 1 in "ab", inserting "x" gives "axb", and the new selection is min(3, 1+1)=2.
     */
    fun addText(content: String) {
        if (mContent.isEmpty()) {
            mContent.append(content)
        } else {
            mContent.append(content)
        }
        val index = findCachedView<EditText>(R.id.edit_phrase_search_input).selectionStart
        findCachedView<EditText>(R.id.edit_phrase_search_input).text.insert(index, content)
        findCachedView<EditText>(R.id.edit_phrase_search_input).setSelection(
            MathUtils.min(
            findCachedView<EditText>(R.id.edit_phrase_search_input).length(),
            index + content.length
        ))
    }

    /**
     * Does nothing while mContent is empty, even if the field has typed text.
     */
    fun delete() {
        if (mContent.isEmpty()) {
            return
        }
        val editt = findCachedView<EditText>(R.id.edit_phrase_search_input)
        val selection = editt.selectionStart
        // With the cursor at 3 this deletes the range [2,3). With the cursor at 0 the range is
        // [0,0) and nothing is removed.
        val deleteIndex = if (selection - 1 >= 0) selection - 1 else 0
        // mContent loses a character only when the cursor lies within its length.
        if (selection > 0 && selection <= mContent.length) {
            mContent.deleteCharAt(deleteIndex)
        }
        val editt2 = findCachedView<EditText>(R.id.edit_phrase_search_input)
        editt2.text.delete(deleteIndex, selection)
    }

    fun setFocus(isFocus: Boolean) {
        if (isFocus) {
            // Fakes an ACTION_DOWN 10px inside the field's top-left screen corner, so the touch
            // listener above runs its status, callback and tracking steps as if the user had
            // tapped.
            val location = IntArray(2)
            findCachedView<EditText>(R.id.edit_phrase_search_input)
                .getLocationOnScreen(location)
            // 模拟一次按下事件，让输入框获得焦点
            val event = MotionEvent.obtain(
                System.currentTimeMillis(),
                System.currentTimeMillis(),
                MotionEvent.ACTION_DOWN,
                location[0].toFloat() + 10f,
                location[1].toFloat() + 10f,
                0
            )
            findCachedView<EditText>(R.id.edit_phrase_search_input).dispatchTouchEvent(event)
            findCachedView<EditText>(R.id.edit_phrase_search_input).requestFocus()
        } else {
            findCachedView<EditText>(R.id.edit_phrase_search_input).clearFocus()
        }
    }

    /**
     * Both stores are emptied together. The setText call triggers the text watcher once it is
     * attached.
     */
    private fun clearText() {
        findCachedView<EditText>(R.id.edit_phrase_search_input).setText("")
        mContent.clear()
    }

    /**
     * Tells the host that the touch came from outside the bar, then drops focus if the field had
     * it.
     */
    fun handleCancel() {
        mSearchCallback?.onTouch(false)
        if (isOpen()) {
            findCachedView<EditText>(R.id.edit_phrase_search_input).clearFocus()
        }
    }

    fun setSearchCallback(searchCallback: ISearchCallback) {
        mSearchCallback = searchCallback
    }

    fun setPageType(pageType: Int) {
        this.mPageType = pageType
    }

    /**
     * Created lazily. A null lookup result is stored but looked up again on each call, because a
     * null entry counts as a miss.
     */
    private var viewCache: HashMap<Int, View?>? = null
    @Suppress("UNCHECKED_CAST")
    fun <T : View?> findCachedView(id: Int): T {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById<View>(id)
            viewCache!![id] = view
        }

        return view as T
    }

    /**
     * Later lookups go back to findViewById and cache the results again.
     */
    fun clearViewCache() {
        viewCache?.clear()
    }

    interface ISearchCallback {
        /**
         * isClickSearch is true for the search button and false for setTextAndSearch.
         */
        fun search(content: String, isClickSearch: Boolean)
        fun clickCancle()
        /**
         * isSelf is true for touches on the field and false for handleCancel.
         */
        fun onTouch(isSelf: Boolean)
    }

    init {
        // Inflation must come first, since every later lookup reads this layout.
        ViewInflater.getInflater().inflate(R.layout.phrase_bullet_search_layout, this)

        findCachedView<TextView>(R.id.tv_phrase_search_oprate)?.setTypeface(FontUtils.getTypeface(true))
        findCachedView<EditText>(R.id.edit_phrase_search_input)?.setTypeface(FontUtils.getTypeface(true))
        // initView runs before initEvent, so the initial clear happens before the text watcher is
        // attached and does not trigger it.
        initView()
        initEvent()
    }
}
