package com.ralberen.keyboard.marquee.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.ralberen.keyboard.core.EventTracker
import com.ralberen.keyboard.core.LoginHelper
import com.ralberen.keyboard.core.MarqueeConstants
import com.ralberen.keyboard.core.MarqueeDataHelper
import com.ralberen.keyboard.core.MarqueeUploadBean
import com.ralberen.biz.utils.StatusBarUtils
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.base.BaseActivity
import com.ralberen.keyboard.util.DefaultInputMethodUtil
import com.cyralin.llibrary.utils.ScreenUtils
import com.cyralin.llibrary.utils.ToastUtils
import org.json.JSONObject
import kotlin.math.abs

class SplitBarrageMiYuAct : BaseActivity(),View.OnClickListener{

    private val mDataHelper =
        MarqueeDataHelper()

    /**
     * Holds the five inputs in display order; the index of each field is the JSON key used when
     * saving and restoring its line.
     */
    private val mEtArray = ArrayList<EditText>()

    override fun onCreate(savedInstanceState: Bundle?) {
        StatusBarUtils.setStatusBarColor(this, R.color.marquee_title_bg_color)

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_split_barrage)

        mEtArray.add(findViewById(R.id.et_line_1))
        mEtArray.add(findViewById(R.id.et_line_2))
        mEtArray.add(findViewById(R.id.et_line_3))
        mEtArray.add(findViewById(R.id.et_line_4))
        mEtArray.add(findViewById(R.id.et_line_5))

        // Watchers are attached before filterData calls setText, so restored lines update their
        // counters and can re-enable the go button.
        mEtArray.forEach {
            addOnClickListener(it)
            addTextWatch(it)
            addFocusChangeListener(it)
        }

        // Starts disabled; afterTextChanged enables it again as soon as any field holds text.
        disableGoPre()

        findViewById<ImageView>(R.id.iv_add_barrage).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_go_view).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_home).setOnClickListener(this)

        // The line number is passed to isUnlocked as a string key, here "4".
        if(LoginHelper.isVip() || mDataHelper.isUnlocked(4.toString())){
            findViewById<TextView>(R.id.tv_4).visibility = View.VISIBLE
            findViewById<EditText>(R.id.et_line_4).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_num_4).visibility = View.VISIBLE
        }

        if(LoginHelper.isVip() || mDataHelper.isUnlocked(5.toString())){
            findViewById<TextView>(R.id.tv_5).visibility = View.VISIBLE
            findViewById<EditText>(R.id.et_line_5).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_num_5).visibility = View.VISIBLE
        }

        // With both extra lines showing there is nothing left to reveal, so the add button is
        // hidden.
        if(findViewById<EditText>(R.id.et_line_5).visibility == View.VISIBLE && findViewById<EditText>(R.id.et_line_4).visibility == View.VISIBLE){
            findViewById<ImageView>(R.id.iv_add_barrage).visibility = View.GONE
        }

        filterData()

        /**
         * 进入一级页
         */
        EventTracker.getInstance().track("50000005", "page", "show")
    }

    override fun onResume() {
        super.onResume()
        // Re-checked on every resume, so returning from the input-method picker takes effect. If
        // this keyboard is not the default, the fields get TYPE_NULL, and a tap reaches the click
        // listener that opens the picker.
        if(DefaultInputMethodUtil.isDefaultInputMethod()){
            mEtArray.forEach {
                it.setInputType(InputType.TYPE_CLASS_TEXT)
            }
        }else{
            mEtArray.forEach {
                it.setInputType(InputType.TYPE_NULL)
            }
        }
    }

    private fun filterData() {

        //使用保存的数据进行回显
        val jsonObject = mDataHelper.loadLines()
        if(jsonObject != null){
            for(i in 0 until 5){
                // optString gives an empty string for a missing key, so a field with no saved
                // entry is set to empty text.
                val str = jsonObject.optString(i.toString()) ?: continue
                // Only the field whose index equals i receives the text for key i.
                mEtArray.forEachIndexed { index, editText ->
                    if(index == i) {
                        editText.setText(str)
                    }
                }
            }

            //光标移动至行尾
            val len = findViewById<EditText>(R.id.et_line_1).text?.toString()?.length ?: 0
            if(len > 0){
                findViewById<EditText>(R.id.et_line_1).setSelection(len)
            }
        }



    }

    private fun activeGoPre() {
        findViewById<TextView>(R.id.tv_go_view).setBackgroundResource(R.drawable.bg_marquee_goto_pre_enable)
        findViewById<TextView>(R.id.tv_go_view).setTextColor(Color.WHITE)
        findViewById<TextView>(R.id.tv_go_view).isEnabled = true

    }

    private fun disableGoPre() {
        findViewById<TextView>(R.id.tv_go_view).setBackgroundResource(R.drawable.bg_marquee_goto_pre)
        findViewById<TextView>(R.id.tv_go_view).setTextColor(resources.getColor(R.color.coror_aaaaaa))
        findViewById<TextView>(R.id.tv_go_view).isEnabled = false
    }

    /**
     * 只允许快速点击一次
     */
    private var clickTime = 0L

    override fun onClick(v: View?) {
        when (v?.id){
            R.id.iv_add_barrage -> {
                EventTracker.getInstance().track("50000007", "entry", "click")
                doUnlock()
            }
            R.id.tv_go_view -> {
                // A click within 1000 ms of the last accepted one is dropped. For example, after
                // an accepted click at t=5000, a click at 5600 is ignored and one at 6100 goes
                // through. abs also drops clicks when the clock has moved back by less than a
                // second.
                if(abs(System.currentTimeMillis() - clickTime) < 1000){
                    return
                }
                clickTime = System.currentTimeMillis()
                // Only non-empty lines go into selected, in order, while the JSON keeps all five.
                // For example, "a", "", "b", "", "" gives selected ["a","b"] and a JSON entry for
                // every index.
                val selected = ArrayList<String>(5)

                val jsonObject = JSONObject()
                mEtArray.forEachIndexed { index, editText ->
                    val str = editText.text?.toString()
                    jsonObject.put(index.toString(), str ?: "")
                    if(str != null && str.isNotEmpty()){
                        selected.add(str)
                    }
                }

                // The lines are saved before the legality result arrives, whatever that result
                // turns out to be.
                mDataHelper.saveLines(jsonObject.toString())

                // The lines are joined with no separator, so "ab" and "cd" are checked together as
                // "abcd".
                mDataHelper.checkInputLegal(selected.joinToString(separator = ""),object: MarqueeDataHelper.CheckInputLegalCallback {
                    override fun callback(isLegal: Boolean, input: String?) {
                        // The check answers through a callback that may arrive after the activity
                        // is gone; in that case no UI work is done.
                        if(isDestroy()){
                            return
                        }
                        if(isLegal){
                            uploadCustomLog(selected)
                            ScreenUtils.hideSoftInput(this@SplitBarrageMiYuAct)
                            val intent = Intent(this@SplitBarrageMiYuAct, SplitBarrageDetailMiYuAct::class.java)
                            // The list is passed as a Serializable ArrayList under "items".
                            intent.putExtra("items", selected)
                            startActivity(intent)
                        } else {
                            ToastUtils.showToast("您输入的文字包含敏感词，请重试")

                            // All five fields are cleared, including hidden ones. Through the
                            // watchers this resets each counter to "0/10" and disables the go
                            // button.
                            clearData(findViewById(R.id.et_line_1))
                            clearData(findViewById(R.id.et_line_2))
                            clearData(findViewById<EditText>(R.id.et_line_3))
                            clearData(findViewById<EditText>(R.id.et_line_4))
                            clearData(findViewById<EditText>(R.id.et_line_5))
                        }
                    }
                })


                /**
                 * 点击一级页
                 */
                EventTracker.getInstance().track("50000006", "entry", "click")
            }
            R.id.iv_home -> {
                finish()
            }
        }
    }

    private fun uploadCustomLog(list: ArrayList<String>) {
        val bean =
            MarqueeUploadBean()
        bean.setType(MarqueeConstants.MARQUEE_ROLLING)
        // The lines are joined with "#", so ["a","b"] becomes "a#b".
        bean.setContent(list.joinToString("#"))
    }

    private fun doUnlock() {
        if(findViewById<TextView>(R.id.tv_4).visibility == View.GONE){
            findViewById<TextView>(R.id.tv_4).visibility = View.VISIBLE
            findViewById<EditText>(R.id.et_line_4).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_num_4).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_5).visibility = View.VISIBLE
            findViewById<EditText>(R.id.et_line_5).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_num_5).visibility = View.VISIBLE

            findViewById<ImageView>(R.id.iv_add_barrage).visibility = View.GONE
        }
    }


    private fun clearData(et: EditText?) {
        if(et != null){
            et.setText("")
        }
    }

    private fun addFocusChangeListener(et: EditText) {
        et.onFocusChangeListener = object : View.OnFocusChangeListener{
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                // Acts only when a field loses focus. Only that field's text is checked, and only
                // that field is cleared if it is rejected.
                if(hasFocus || v == null) return
                val editText = (v as EditText)
                val str = editText.text?.toString()
                if(!str.isNullOrEmpty()){
                    mDataHelper.checkInputLegal(str,object: MarqueeDataHelper.CheckInputLegalCallback{
                        override fun callback(isLegal: Boolean, input: String?) {
                            if(!isLegal){
                                ToastUtils.showToast("您输入的文字包含敏感词，请重试")

                                editText.setText(null)
                            }
                        }

                    })
                }
            }
        }
    }

    private fun addOnClickListener(et: EditText) {
        et.setOnClickListener {
            // Tapping a field opens the input-method picker, which is how the user can switch
            // input methods while the fields are TYPE_NULL.
            DefaultInputMethodUtil.showPicker(this)
        }
    }

    private fun addTextWatch(et: EditText) {
        et.addTextChangedListener(object : TextWatcher{

            override fun afterTextChanged(s: Editable?) {
                if(s == null) return

                // The counter shows the current length against 10, for example "7/10". This code
                // only displays the limit and does not cut the text.
                val str = "${s.length}/10"
                // The watched field is matched by equality against each looked-up input to pick
                // its counter.
                when(et){
                    findViewById<EditText>(R.id.et_line_1) -> {
                        findViewById<TextView>(R.id.tv_num_1).text = str
                    }
                    findViewById<EditText>(R.id.et_line_2) -> {
                        findViewById<TextView>(R.id.tv_num_2).text = str
                    }
                    findViewById<EditText>(R.id.et_line_3) -> {
                        findViewById<TextView>(R.id.tv_num_3).text = str
                    }
                    findViewById<EditText>(R.id.et_line_4) -> {
                        findViewById<TextView>(R.id.tv_num_4).text = str
                    }
                    findViewById<EditText>(R.id.et_line_5) -> {
                        findViewById<TextView>(R.id.tv_num_5).text = str
                    }
                }

                // The button is disabled only when all five fields are empty, whether or not they
                // are visible.
                if(etIsEmpty(findViewById(R.id.et_line_1)) && etIsEmpty(findViewById(R.id.et_line_2)) && etIsEmpty(findViewById(R.id.et_line_3))
                    && etIsEmpty(findViewById(R.id.et_line_4)) && etIsEmpty(findViewById(R.id.et_line_5))){
                    disableGoPre()
                    return
                }

                activeGoPre()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

    }

    private fun etIsEmpty(et: EditText): Boolean {
        // A field with null text counts as empty.
        return (et.text?.length ?: 0) == 0
    }

}
