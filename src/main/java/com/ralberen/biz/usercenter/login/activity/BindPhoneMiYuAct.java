/*
 * Lets a user bind a phone number to the current account in two steps, each one a request to the
 * presenter. The caller passes a callback name to start, which travels in the intent. A click
 * checks the phone number first. It then asks for an SMS code or binds with the entered code. Each
 * request first shows a progress dialog, and every LoginView callback below dismisses it. A
 * successful bind publishes EVENT_BIND_PHONE carrying the callback name and closes the screen.
 */
package com.ralberen.biz.usercenter.login.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.cyralin.llibrary.base.BaseLibraryActivity;
import com.cyralin.llibrary.utils.ToastUtils;
import com.cyralin.llibrary.utils.text.StringUtils;
import com.cyralin.llibrary.view.SmsCodeTextView;
import com.ralberen.biz.R;
import com.ralberen.keyboard.core.AndromedaEventManager;
import com.ralberen.keyboard.core.LoginContract;
import com.ralberen.keyboard.core.LoginPresenter;

/**
 * Binds a phone number to the signed-in (WeChat or QQ) account: the number gets an SMS code, and
 * the code binds it. It shares the login screen's layout, without the third-party buttons.
 */
public class BindPhoneMiYuAct extends BaseLibraryActivity implements View.OnClickListener, LoginContract.LoginView {

    /**
     * Intent key under which start stores the callback, read back in onPhoneLoginSuccess.
     */
    private static final String EXTRA_CALLBACK = "extra_callback";
    /** Published once the phone is bound; its data's "callback" is the one start was given. */
    public static final String EVENT_BIND_PHONE = "event_type_bind_phone";

    private EditText phoneEdit;
    private EditText codeEdit;
    private SmsCodeTextView smsCodeView;
    private LoginPresenter presenter;

    /** callback names what asked for the binding (a web page's function or "loginSuccess"). */
    public static void start(Context context, String callback) {
        Intent intent = new Intent(context, BindPhoneMiYuAct.class);
        intent.putExtra(EXTRA_CALLBACK, callback);
        // Needed because the given context may not be an Activity, and Android refuses a plain
        // start from such a context without a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_layout);
        // The presenter gets this activity, which hears its results through the LoginView methods
        // below.
        presenter = new LoginPresenter(this, this);
        phoneEdit = (EditText) findViewById(R.id.ed_phone);
        codeEdit = (EditText) findViewById(R.id.ed_code);
        smsCodeView = (SmsCodeTextView) findViewById(R.id.tv_sendSms);
        findViewById(R.id.iv_login_qq).setVisibility(View.GONE);
        findViewById(R.id.iv_login_weixin).setVisibility(View.GONE);
        smsCodeView.setOnClickListener(this);
        findViewById(R.id.tv_login).setOnClickListener(this);
        findViewById(R.id.im_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Read before the branches, so the send and bind buttons both need a valid number, while
        // close works whatever was typed.
        String phone = phoneEdit.getText().toString();
        if (id == R.id.im_close) {
            finishSelf();
        } else if (!StringUtils.isMobileNumber(phone)) {
            ToastUtils.showRes(R.string.input_phone);
        } else if (id == R.id.tv_sendSms) {
            showDialog();
            // "bind" tells the SMS request what the code is for.
            presenter.sendSmsCode(phone, "bind");
        } else if (id == R.id.tv_login) {
            String code = codeEdit.getText().toString();
            // Checked before showDialog, so an empty code never leaves a dialog open with no
            // request behind it.
            if (TextUtils.isEmpty(code)) {
                ToastUtils.showRes(R.string.input_code);
                return;
            }
            showDialog();
            presenter.bindLogin(phone, code, 1);
        }
    }

    @Override
    public void onSmsCodeSent(String msg) {
        dismissDialog();
        // The resend countdown starts only once a code has been sent.
        smsCodeView.startCountdown();
    }

    @Override
    public void onPhoneLoginSuccess(String msg) {
        dismissDialog();
        ToastUtils.showRes(R.string.bind_success);
        Bundle data = new Bundle();
        // The callback string from start is handed back unchanged (null if none was given), so the
        // listener knows which asker to answer.
        data.putString("callback", getIntent().getStringExtra(EXTRA_CALLBACK));
        AndromedaEventManager.Companion.get().publishEvent(EVENT_BIND_PHONE, data);
        finishSelf();
    }

    @Override
    public void onPhoneLoginFailed(String errorCode, String errorMsg) {
        dismissDialog();
        // An empty message shows nothing; the screen stays open for another try.
        if (!TextUtils.isEmpty(errorMsg)) {
            ToastUtils.show(errorMsg);
        }
    }
}
