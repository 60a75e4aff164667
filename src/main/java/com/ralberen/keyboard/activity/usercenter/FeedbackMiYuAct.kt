/*
 * Feedback form. The text box is capped at MAX_LENGTH characters and shows a live counter. The
 * submit button posts the trimmed content and contact to ApiUrls.FEEDBACK through HttpManager, and
 * a sending flag keeps at most one request in flight. Success thanks the user and closes the
 * screen; failure shows the server's message or a default.
 */
package com.ralberen.keyboard.activity.usercenter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.base.BaseActivity
import com.ralberen.keyboard.core.ApiUrls
import com.ralberen.keyboard.core.HttpCallback
import com.ralberen.keyboard.core.HttpManager
import com.cyralin.llibrary.utils.ToastUtils

/**
 * Feedback: the user writes what went wrong (at most [MAX_LENGTH] characters) and how to reach
 * them, and sends it to the server as the signed-in account. Reached from the account settings
 * (logged in) and the help page.
 */
class FeedbackMiYuAct : BaseActivity() {

    companion object {
        /**
         * Enforced by the input filter, which drops typed or pasted text past 200 characters; the
         * counter divides by the same value.
         */
        const val MAX_LENGTH = 200

        @JvmStatic
        fun startActivity(context: Context) {
            val intent = Intent(context, FeedbackMiYuAct::class.java)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    private var sending = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        initActionbar("意见反馈", false, true, 0, null)
        val etContent = findViewById<EditText>(R.id.et_feedback_content)
        val etContact = findViewById<EditText>(R.id.et_feedback_contact)
        val tvCount = findViewById<TextView>(R.id.tv_feedback_count)
        etContent.filters = arrayOf(InputFilter.LengthFilter(MAX_LENGTH))
        // Starts at "0/200" inside the feedback_limmit string and is rewritten after every edit,
        // so 37 characters show "37/200".
        tvCount.text = getString(R.string.feedback_limmit, "0/$MAX_LENGTH")
        etContent.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                tvCount.text = getString(R.string.feedback_limmit, "${s?.length ?: 0}/$MAX_LENGTH")
            }
        })
        findViewById<Button>(R.id.bt_feedback_submit).setOnClickListener {
            val content = etContent.text.toString().trim()
            // Content made only of spaces trims to empty and is rejected before any request is
            // made; the contact may be empty.
            if (content.isEmpty()) {
                ToastUtils.showToast("请填写反馈内容")
                return@setOnClickListener
            }
            // A tap while a request is in flight is ignored, so repeated taps send only once.
            if (sending) {
                return@setOnClickListener
            }
            sending = true
            val params = HashMap<String, String>()
            params["content"] = content
            params["contact"] = etContact.text.toString().trim()
            HttpManager.request(ApiUrls.FEEDBACK, params, object : HttpCallback<String>() {
                override fun onSuccess(result: String?) {
                    // Cleared before the isDestroy check, so a result that arrives after the
                    // screen closes still resets the flag.
                    sending = false
                    if (isDestroy) {
                        return
                    }
                    ToastUtils.showToast("感谢你的反馈")
                    finish()
                }

                override fun onFailure(code: String?, msg: String?) {
                    sending = false
                    if (isDestroy) {
                        return
                    }
                    // A null or empty server message falls back to the default text.
                    ToastUtils.showToast(if (msg.isNullOrEmpty()) "提交失败，请稍后再试" else msg)
                }
            })
        }
    }
}
