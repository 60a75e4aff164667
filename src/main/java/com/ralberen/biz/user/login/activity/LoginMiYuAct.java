/*
 * Runs a login screen where the user signs in by phone number and SMS code, or through the Weixin
 * or QQ login helpers. onCreate wires the views and may prefill the phone number from the SIM once
 * phone-state permission is granted. It also reports which page led here. The click handler makes
 * every login and SMS button wait for the privacy checkbox. Phone and code are read into fields
 * that the presenter calls and the retry path reuse. The presenter answers through the LoginView
 * callbacks, which can show a captcha or a confirmation dialog and resubmit. Each successful path
 * ends in onLoginSuccess, which publishes a login event and closes the screen.
 */
package com.ralberen.biz.user.login.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ishumei.sdk.captcha.SmCaptchaWebView;
import com.ralberen.keyboard.core.AccountLimitDialog;
import com.ralberen.keyboard.core.AndromedaEventManager;
import com.ralberen.keyboard.core.BindCheckHelper;
import com.ralberen.keyboard.core.BindChoiceHelper;
import com.ralberen.keyboard.core.CaptchaDialog;
import com.ralberen.keyboard.core.LoginContract;
import com.ralberen.keyboard.core.LoginEventBundles;
import com.ralberen.keyboard.core.LoginPresenter;
import com.ralberen.keyboard.core.LoginTypeRecorder;
import com.ralberen.keyboard.core.EventTracker;
import com.ralberen.keyboard.core.PermissionTipPopup;
import com.ralberen.keyboard.core.QqHelper;
import com.ralberen.keyboard.core.ThirdLoginCallback;
import com.ralberen.keyboard.core.ThirdLoginManager;
import com.ralberen.keyboard.core.UrlConstants;
import com.ralberen.keyboard.core.WeixinHelper;
import com.ralberen.biz.R;
import com.ralberen.biz.bean.PageActiveInfoBean;
import com.ralberen.biz.user.account.bean.LoginInfo;
import com.ralberen.biz.utils.UserStateHelper;
import com.ralberen.keyboard.activity.WebBaseMiYuAct;
import com.cyralin.llibrary.base.BaseLibraryActivity;
import com.cyralin.llibrary.constant.Constants;
import com.cyralin.llibrary.permission.PermissionCallback;
import com.cyralin.llibrary.permission.PermissionConstants;
import com.cyralin.llibrary.permission.PermissionManager;
import com.cyralin.llibrary.permission.PermissionUtils;
import com.cyralin.llibrary.utils.AppContextUtils;
import com.cyralin.llibrary.utils.ToastUtils;
import com.cyralin.llibrary.utils.cache.CacheHelper;
import com.cyralin.llibrary.utils.cache.CacheUtils;
import com.cyralin.llibrary.utils.text.StringUtils;
import com.cyralin.llibrary.view.CommonDialog;
import com.cyralin.llibrary.view.SmsCodeTextView;

/**
 * 登录页面
 */
public class LoginMiYuAct extends BaseLibraryActivity implements View.OnClickListener, LoginContract.LoginView {

    /**
     * Intent extra keys written by startActivity and read back in initViews; both sides must use
     * the same constants.
     */
    private static final String EXTRA_FROM_WHERE_KEY = "extra_from_where";
    private static final String EXTRA_NEED_TO_ACTIVE_KEY = "extra_need_to_active";

    private EditText codeEdit;
    private EditText phoneEdit;
    private TextView loginButton;
    private View clearPhoneView;
    /**
     * Mode passed to validateInput for a full login; validateInput checks the SMS code only when
     * its argument equals this value, so a login checks the code.
     */
    private int loginMode = 0;
    private String captchaResult;
    private boolean captchaPassed;
    private RelativeLayout captchaLayout;
    private SmCaptchaWebView captchaWebView;
    private Dialog captchaDialog;
    int counter = 0;
    /**
     * Mode used when only sending an SMS code: because it differs from loginMode (1 vs 0),
     * validateInput skips the code check and only validates the phone number.
     */
    private int SMS_MODE = 1;
    private ImageView agreementFlag;
    /**
     * Sent with every phone login; it becomes "1" once the user confirms the error-96 dialog and
     * stays "1" for later attempts on this screen.
     */
    private String verifyType = "0";
    private boolean pendingFlag;
    private View protocolFlag;
    private SmsCodeTextView smsCodeView;
    private boolean policyChecked;
    private ImageView policyIcon;
    private TextView policyText;
    private String phone, smsCode;
    private LoginPresenter loginPresenter;
    private int needActive = 0;
    /**
     * Set by the bind/login choice made when sending the SMS code; submitLogin and resubmitLogin
     * then call bindLogin instead of login while bind checking is enabled.
     */
    private boolean wechatBindMode;
    private String fromWhere = "";

    /**
     * The new-task flag lets callers without an Activity context, such as the application context,
     * start this screen; fromWhere and needActive travel as extras.
     */
    public static void startActivity(Context context, String fromWhere, int needActive) {
        Intent intent = new Intent(context, LoginMiYuAct.class);
        intent.putExtra(EXTRA_FROM_WHERE_KEY, fromWhere);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_NEED_TO_ACTIVE_KEY, needActive);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_layout);
        // The presenter must exist before any click can reach it, and initViews must run before
        // reportPageActive because it fills fromWhere from the intent.
        loginPresenter = new LoginPresenter(this, this);
        initViews();
        // 读取手机号
        requestPhonePermission();
        // Runs last so fromWhere is already read from the intent; an empty or missing source skips
        // the report.
        reportPageActive();
    }
    //主动上报激活的页面
    private void reportPageActive() {
        // Sends an activation record from the caller's page to "login" only when the caller named
        // a source page.
        if (!TextUtils.isEmpty(fromWhere)) {
            PageActiveInfoBean activeInfoBean = new PageActiveInfoBean();
            activeInfoBean.urlfrom = fromWhere;
            activeInfoBean.urlto = "login";
            EventTracker.getInstance().trackPageActive(activeInfoBean);
        }
    }



    /**
     * Tip popup created lazily by permissionDialogTask; both permission callbacks dismiss it if it
     * is showing.
     */
    private PermissionTipPopup permissionDialog = null;
    void requestPhonePermission() {
        // On Android Q and later the whole prompt and phone-number prefill are skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) return;
        long lastTime = CacheHelper.getLong(AppContextUtils.getContext(), Constants.REQUEST_PHONE_PERMISSION_LAST_TIME, 0L);
        long current = System.currentTimeMillis();
        // 48 × 3600 × 1000 = 172,800,000 ms, small enough for int arithmetic; the request runs
        // only when more than this has passed since the stored time, and a missing timestamp
        // defaults to 0, so the first visit always asks.
        long twoDays = 48 * 3600 * 1000;
        if ((current - lastTime) > twoDays) {
            // The timestamp is saved before the request, so a denial also counts and the prompt
            // waits another two days.
            CacheHelper.putLong(AppContextUtils.getContext(), Constants.REQUEST_PHONE_PERMISSION_LAST_TIME, System.currentTimeMillis());

            // 权限弹窗也要延迟弹出
            AppContextUtils.getMainHandler().postDelayed(permissionDialogTask, 200);

            // The tip is posted 200 ms ahead; if the system answers sooner, removeCallbacks in
            // either callback cancels it before it ever shows.
            PermissionManager.getInstance()
                    .request(this, PermissionConstants.PermissionGroups.PHONE_STATE_PERMISSIONS_ALT, new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            if (permissionDialog != null && permissionDialog.isShowing()) {
                                permissionDialog.dismiss();
                            }
                            AppContextUtils.getMainHandler().removeCallbacks(permissionDialogTask);
                            readPhoneNumber();
                        }

                        @Override
                        public void onDenied() {
                            if (permissionDialog != null && permissionDialog.isShowing()) {
                                permissionDialog.dismiss();
                            }
                            AppContextUtils.getMainHandler().removeCallbacks(permissionDialogTask);
                        }
                    });
        }
    }

    @SuppressLint("MissingPermission")
    private void readPhoneNumber() {
        try {
            // Exceptions from the telephony service are swallowed, so a failure simply leaves the
            // phone field as it was.
            TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            String phone = "";
            if (PermissionUtils.hasPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE})) {
                phone = tm.getLine1Number();
            }
            // Numbers shorter than 11 characters are ignored; longer ones keep only their last 11
            // characters, so a 3-character country prefix plus 11 digits (14 characters) becomes
            // substring(3, 14).
            if (TextUtils.isEmpty(phone) || phone.length() < 11) return;
            phone = phone.substring(phone.length() - 11, phone.length());
            // The trimmed value is written to the field only if it passes the mobile-number check,
            // which also fires the text watcher and enables the login button.
            if (StringUtils.isMobileNumber(phone))
                phoneEdit.setText(phone);
        } catch (Exception e) {

        }
    }

    private void initViews() {
        // A missing fromWhere extra leaves the field null, which TextUtils.isEmpty in
        // reportPageActive treats like empty.
        needActive = getIntent().getIntExtra(EXTRA_NEED_TO_ACTIVE_KEY, 0);
        fromWhere = getIntent().getStringExtra(EXTRA_FROM_WHERE_KEY);
        policyIcon = (ImageView) findViewById(R.id.iv_readed);
        policyText = (TextView) findViewById(R.id.tv_yd);
        loginButton = (TextView) findViewById(R.id.tv_login);
        agreementFlag = (ImageView) findViewById(R.id.new_agreement_flag);
        protocolFlag = findViewById(R.id.new_protocol_flag);
        smsCodeView = (SmsCodeTextView) findViewById(R.id.tv_sendSms);
        phoneEdit = (EditText) findViewById(R.id.ed_phone);
        codeEdit = (EditText) findViewById(R.id.ed_code);
        clearPhoneView = findViewById(R.id.iv_edit_close);
        policyIcon.setOnClickListener(this);
        policyText.setOnClickListener(this);
        findViewById(R.id.im_close).setOnClickListener(this);
        findViewById(R.id.tv_login).setOnClickListener(this);
        clearPhoneView.setOnClickListener(this);
        smsCodeView.setOnClickListener(this);
        findViewById(R.id.iv_login_qq).setOnClickListener(this);
        findViewById(R.id.iv_login_weixin).setOnClickListener(this);
        findViewById(R.id.ed_phone).setOnClickListener(this);
        findViewById(R.id.tv_readed_protocol).setOnClickListener(this);
        findViewById(R.id.tv_readed_agreement).setOnClickListener(this);
        findViewById(R.id.account_limit_hint).setOnClickListener(this);
        findViewById(R.id.layout_error_reload).setOnClickListener(this);

        // Restores the checkbox from the process cache before any login button can be pressed, so
        // checkPolicyAccepted sees the saved choice.
        loadPolicyState();
        // Red dots mark updated terms; failures while reading those states are only logged and the
        // dots keep their layout visibility.
        try {
            agreementFlag.setVisibility(UserStateHelper.getInstance().isAgreementUpdated(this) ? View.VISIBLE : View.GONE);
            protocolFlag.setVisibility(UserStateHelper.getInstance().isProtocolUpdated(this) ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        phoneEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                // The login button is clickable only at exactly 11 characters; 10 or 12 characters
                // disable it again, and the isClickable check avoids resetting the background when
                // it is already disabled.
                if (sequence.length() == 11) {
                    if (null != loginButton) {
                        loginButton.setClickable(true);
                        loginButton.setBackgroundResource(R.drawable.shape_login_btn_bg_enable);
                    }
                } else {
                    if (null != loginButton && loginButton.isClickable()) {
                        loginButton.setClickable(false);
                        loginButton.setBackgroundResource(R.drawable.shape_login_btn_bg_disable);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear icon stays INVISIBLE rather than GONE, so the layout keeps its space
                // when the field is empty.
                clearPhoneView.setVisibility(TextUtils.isEmpty(editable) ? View.INVISIBLE : View.VISIBLE);
            }
        });
    }

    private void submitLogin() {
        // validateInput also copies phone and smsCode into fields, which the presenter call here
        // and resubmitLogin read.
        if (validateInput(loginMode)) {
            if (wechatBindMode && BindCheckHelper.getInstance(this).isBindEnabled()) {
                loginPresenter.bindLogin(phone, smsCode, 1);
            } else {
                loginPresenter.login(phone, smsCode, captchaResult, verifyType);
            }
        }
    }

    /**
     * Returns false after showing a toast for an empty or malformed phone number; the SMS code is
     * required only when the mode argument equals loginMode.
     */
    boolean validateInput(int loginMode) {
        phone = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShort(this, StringUtils.getString(R.string.input_phone));
            return false;
        }
        if (!StringUtils.isMobileNumber(phone)) {
            ToastUtils.showShort(this, StringUtils.getString(R.string.input_phone_err));
            return false;
        }
        if (loginMode == this.loginMode) {
            smsCode = codeEdit.getText().toString();
            if (TextUtils.isEmpty(smsCode)) {
                ToastUtils.showShort(this, StringUtils.getString(R.string.input_code));
                return false;
            }
        }
        return true;
    }

    private void initCaptchaDialog() {
        // The captcha dialog reports its data here; non-empty data is kept in captchaResult, which
        // later phone logins send, and the dialog closes once the result arrives.
        captchaDialog = new CaptchaDialog(this, R.style.WeslyDialog, new CaptchaDialog.OnCaptchaListener() {
            @Override
            public void onCaptchaResult(String cdata) {
                captchaPassed = true;
                if (captchaPassed && !TextUtils.isEmpty(cdata)) {
                    captchaResult = cdata;
                }
                if (captchaPassed) {
                    dismissCaptchaDialog();
                }
            }
        });
    }

    private void dismissCaptchaDialog() {
        if (captchaDialog != null && captchaDialog.isShowing()) {
            captchaDialog.dismiss();
        }
    }

    @Override
    public void onSmsCodeSent(String msg) {
        dismissDialog();
        smsCodeView.startCountdown();
    }

    @Override
    public void onPhoneLoginSuccess(String msg) {
        // Marks in the cache that the visitor check has been done, before the shared success
        // handling runs.
        CacheHelper.putBoolean(this, "Business_key_is_judged_visitor", true);
        dismissDialog();
        if (TextUtils.isEmpty(msg)) {
            ToastUtils.show("登录成功");
        } else {
            ToastUtils.show(msg);
        }
        onLoginSuccess();
    }

    @Override
    public void onPhoneLoginFailed(String errorCode, String errorMsg) {
        dismissDialog();
        // Code "20" clears the entered SMS code and shows the captcha dialog; the captcha result
        // is then sent with the next login attempt.
        if ("20".equals(errorCode)) {
            if (captchaWebView == null) {
                initCaptchaDialog();
            }
            codeEdit.setText("");
            captchaDialog.show();
        } else if ("96".equals(errorCode)) {
            CommonDialog dialog = new CommonDialog(this);
            dialog.create();
            dialog.setContent(errorMsg);
            dialog.setTitleVisibility(View.GONE);
            dialog.setConfirmText("确定");
            dialog.setCancelText("取消");
            dialog.setIcon((Drawable) null);
            dialog.updateLayout();
            dialog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
                @Override
                public void onClick(int id) {
                    if (id == com.cyralin.novellibrary.R.id.text_left) {
                        dialog.closeDialog();
                    } else if (id == com.cyralin.novellibrary.R.id.text_right) {
                        dialog.closeDialog();
                        verifyType = "1";
                        resubmitLogin();
                    }
                }
            });
            dialog.showDialog();
        } else if (!TextUtils.isEmpty(errorMsg)) {
            ToastUtils.show(errorMsg);
        }
    }

    private void resubmitLogin() {
        // Retries with the phone and code saved by the last validateInput, choosing bindLogin or
        // login by the same rule as submitLogin.
        if (wechatBindMode && BindCheckHelper.getInstance(this).isBindEnabled()) {
            loginPresenter.bindLogin(phone, smsCode, 1);
            showDialog();
        } else {
            // While the captcha layout is visible, a retry goes out only after the captcha has
            // passed and shows no progress dialog; otherwise it shows the error toast.
            if (null != captchaLayout && captchaLayout.getVisibility() == View.VISIBLE) {
                if (captchaPassed) {
                    loginPresenter.login(phone, smsCode, captchaResult, verifyType);
                } else {
                    ToastUtils.showRes(R.string.captcha_error);
                }
            } else {
                loginPresenter.login(phone, smsCode, captchaResult, verifyType);
                showDialog();
            }
        }
    }

    /**
     * Shows the progress dialog first so both outcomes and the not-installed branch must dismiss
     * it; login type 2 is passed to ThirdLoginManager.
     */
    private void loginWithWeixin() {
        showDialog();
        WeixinHelper weixinHelper = WeixinHelper.getInstance(LoginMiYuAct.this);
        if (weixinHelper.isInstalled()) {
            ThirdLoginManager.getInstance().login(LoginMiYuAct.this, 2, new ThirdLoginCallback() {
                @Override
                public void onLoginFailed(int errorType, int errorCode, String msg) {
                    LoginMiYuAct.this.dismissDialog();
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.show(msg);
                    }
                }

                @Override
                public void onLoginSucceeded(LoginInfo loginInfo) {
                    ToastUtils.show("登录成功");
                    onLoginSuccess();
                }
            });
        } else {
            dismissDialog();
            ToastUtils.showRes(R.string.no_install_weixin);
        }
    }

    /**
     * Same flow as loginWithWeixin, but it checks QqHelper for installation and passes login type
     * 3.
     */
    private void loginWithQq() {
        showDialog();
        QqHelper qqPresenter = QqHelper.getInstance(LoginMiYuAct.this);
        if (qqPresenter.isInstalled()) {
            ThirdLoginManager.getInstance().login(LoginMiYuAct.this, 3, new ThirdLoginCallback() {
                @Override
                public void onLoginFailed(int errorType, int errorCode, String msg) {
                    LoginMiYuAct.this.dismissDialog();
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.show(msg);
                    }
                }

                @Override
                public void onLoginSucceeded(LoginInfo loginInfo) {
                    ToastUtils.show("登录成功");
                    onLoginSuccess();
                }
            });
        } else {
            dismissDialog();
            ToastUtils.showRes(R.string.no_install_qq);
        }
    }

    /**
     * Shared end of every successful login: it builds the event bundle from needActive and
     * fromWhere, records login type 3, and publishes "event_type_user_login".
     */
    private void onLoginSuccess() {
        Bundle data = LoginEventBundles.create(needActive, fromWhere);
        LoginTypeRecorder.getInstance().setLoginType(3);
        AndromedaEventManager.Companion.get().publishEvent("event_type_user_login", data);
        // The screen is finished before the progress dialog is dismissed.
        finishSelf();
        dismissDialog();
    }

    void loadPolicyState() {
        // The checkbox state lives in the process cache under "selecte_privacy_policy" and
        // defaults to unchecked.
        policyChecked = CacheUtils.getProcessBoolean(this, "selecte_privacy_policy", false);
        policyIcon.setImageResource(policyChecked ? R.drawable.read_policy_icon : R.drawable.unread_policy_icon);
    }

    void togglePolicy() {
        // Flips the checkbox, updates its icon and writes the new value back, so a reopened screen
        // restores it.
        policyChecked = !policyChecked;
        policyIcon.setImageResource(policyChecked ? R.drawable.read_policy_icon : R.drawable.unread_policy_icon);
        CacheUtils.putProcessBoolean(this, "selecte_privacy_policy", policyChecked);
    }

    @Override
    public void onClick(View view) {
        // Tapping a terms link clears its update dot and marks it read only if the dot was
        // showing, then opens the terms page.
        int id = view.getId();
        if (id == R.id.tv_readed_protocol) {
            if (protocolFlag.getVisibility() == View.VISIBLE) {
                protocolFlag.setVisibility(View.GONE);
                UserStateHelper.getInstance().markProtocolRead(LoginMiYuAct.this);
            }
            WebBaseMiYuAct.startActivity(LoginMiYuAct.this, getResources().getString(R.string.user_protocol), UrlConstants.USER_PROTOCOL_URL);
        } else if (id == R.id.tv_readed_agreement) {
            if (agreementFlag.getVisibility() == View.VISIBLE) {
                agreementFlag.setVisibility(View.GONE);
                UserStateHelper.getInstance().markAgreementRead(LoginMiYuAct.this);
            }
            WebBaseMiYuAct.startActivity(LoginMiYuAct.this, getString(R.string.user_agreement), UrlConstants.USER_AGREEMENT_URL);
        } else if (id == R.id.iv_edit_close) {
            phoneEdit.setText("");
        } else if (id == R.id.iv_readed || id == R.id.tv_yd) {
            togglePolicy();
        } else if (id == R.id.account_limit_hint) {
            showAccountLimitDialog();
        } else if (id == R.id.im_close) {
            finishSelf();
        } else if (id == R.id.iv_login_qq) {
            // Each login button stops here with a toast until the privacy checkbox is ticked.
            if (!checkPolicyAccepted()) return;
            loginWithQq();
        } else if (id == R.id.iv_login_weixin) {
            if (!checkPolicyAccepted()) return;
            loginWithWeixin();
        } else if (id == R.id.tv_login) {
            if (!checkPolicyAccepted()) return;
            submitLogin();
        } else if (id == R.id.tv_sendSms) {
            // validateInput runs first, so an invalid phone shows its toast before the policy
            // toast; it also stores the phone number that sendSmsCode sends.
            if (validateInput(SMS_MODE) && checkPolicyAccepted()) {
                sendSmsCode();
            }
        }
    }

    /**
     * With bind checking enabled, the user picks bind or login before the code is sent, and that
     * choice sets wechatBindMode for the later submit; otherwise a "login" code is sent directly.
     */
    private void sendSmsCode() {
        if (BindCheckHelper.getInstance(this).isBindEnabled()) {
            new BindChoiceHelper().showChoice(this, phone, 1, new BindChoiceHelper.Callback() {
                @Override
                public void onBind() {
                    wechatBindMode = true;
                    loginPresenter.sendSmsCode(phone, "bind");
                }

                @Override
                public void onLogin() {
                    wechatBindMode = false;
                    loginPresenter.sendSmsCode(phone, "login");
                }

                @Override
                public void onCancel() {
                    dismissDialog();
                }
            });
        } else {
            loginPresenter.sendSmsCode(phone, "login");
        }
    }

    void showAccountLimitDialog() {
        AccountLimitDialog dialog = new AccountLimitDialog(this);
        dialog.show();
    }

    /**
     * Shows a toast when the box is unchecked and returns the current checkbox state.
     */
    boolean checkPolicyAccepted() {
        if (!policyChecked) {
            ToastUtils.show("请勾选服务协议");
        }
        return policyChecked;
    }

    /**
     * Runs 200 ms after the permission request unless a callback cancels it, and skips showing the
     * popup if the activity is already destroyed by then.
     */
    private Runnable permissionDialogTask = new Runnable() {
        @Override
        public void run() {
            if (isDestroy()) {
                return;
            }
            permissionDialog = new PermissionTipPopup(LoginMiYuAct.this);
            View view = findViewById(android.R.id.content);
            if (permissionDialog != null) {
                permissionDialog.showTip(view, "小章鱼将获取您的设备信息，以帮助您安全登录，不授权该权限不影响您使用APP其他功能");
            }
        }
    };

}
