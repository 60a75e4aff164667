/*
 * Builds a full-screen, non-cancelable consent dialog with four clickable document links and
 * agree/reject buttons, and forwards each action to optional listeners. The builder's create()
 * inflates the layout, wires the buttons, applies spans to two text views, logs a show event and
 * returns the dialog. The caller then shows it with show() or with showWithToken() to attach it to
 * another window. The VIP flag must be set before create(), because create() chooses the logged
 * event id from it. Listeners are read only when a click happens. Every link tap calls onAgree,
 * opens a page and dismisses.
 */
package com.ralberen.keyboard.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralberen.keyboard.core.AgreementUrls;
import com.ralberen.keyboard.core.EventTracker;
import com.ralberen.keyboard.activity.WebBaseMiYuAct;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.PrivacyDetailMiYuAct;
import com.cyralin.llibrary.utils.text.StringUtils;

public class PrivacyPolicyDialog extends Dialog {
    public PrivacyPolicyDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public PrivacyPolicyDialog(Context context) {
        super(context);
    }

    /**
     * Attaches the dialog to the window owning the token instead of its own context's window.
     * show() runs while the window is non-focusable, and that flag is cleared right after so the
     * dialog can take focus; FLAG_ALT_FOCUSABLE_IM stays set. Any exception, such as the window
     * manager rejecting the token, is printed and the dialog is not shown.
     */
    public void showWithToken(IBinder token) {
        try {
            Window window = getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.token = token;

            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG; //附属对话框,只能显示在token对应的窗口上
            window.setAttributes(lp);
            window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            show();
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Holds the views found in create(), the listeners and the VIP flag; the spans and click
     * listener below all dismiss the builder's dialog field, which only exists after create().
     */
    public static class PrivacyPolicyDialogBuilder {
        private Context context;
        private PrivacyPolicyDialog dialog;
        private RelativeLayout rootLayout;
        private TextView policyTextView;
        private TextView agreeButton;
        private TextView rejectButton;
        private TextView experienceTextView;
        private OnAgreeListener agreeListener;
        private OnCancelListener cancelListener;
        private OnExitListener exitListener;
        private View view;
        /**
         * Selects between two event ids in every tracking call this builder makes.
         */
        private boolean isVipUser;

        public void setOnCancelListener(OnCancelListener cancelListener){
            this.cancelListener = cancelListener;
        }

        public void setOnAgreeListener(OnAgreeListener agreeListener){
            this.agreeListener = agreeListener;
        }

        public void setOnExitListener(OnExitListener exitListener){
            this.exitListener = exitListener;
        }

        public void setVipUser(boolean isVipUser){
            this.isVipUser = isVipUser;
        }

        public PrivacyPolicyDialogBuilder(Context context) {
            this.context = context;
        }

        /**
         * Field initializers run during construction, so both colors are resolved when the builder
         * is created. highlightColor tints part of the experience text; linkColor paints all four
         * link spans.
         */
        int highlightColor =
                StringUtils.getColor(R.color.color_FFB516);
        int linkColor =
                StringUtils.getColor(R.color.btn_comm_blue);
        /**
         * Each link span paints its text in linkColor with no underline. On click it calls onAgree
         * first, then opens its page, then dismisses.
         */
        ClickableSpan userProtocolSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(linkColor);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                if(agreeListener!=null){
                    agreeListener.onAgree();
                }
                WebBaseMiYuAct.startActivity(context,
                        StringUtils.getString(R.string.user_agreement)
                        , AgreementUrls.USER_AGREEMENT);
                dialog.dismiss();
            }
        };

        ClickableSpan userAgreementSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(linkColor);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                if(agreeListener!=null){
                    agreeListener.onAgree();
                }
                WebBaseMiYuAct.startActivity(context,
                        StringUtils.getString(R.string.user_protocol)
                        , AgreementUrls.USER_PROTOCOL);
                dialog.dismiss();
            }

        };

        ClickableSpan childrenProtocolSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(linkColor);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                if(agreeListener!=null){
                    agreeListener.onAgree();
                }
                WebBaseMiYuAct.startActivity(context,
                        StringUtils.getString(R.string.children_user_protocol)
                        , AgreementUrls.CHILDREN_PROTOCOL);
                dialog.dismiss();
            }

        };

        ClickableSpan privacyPolicySpan = new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(linkColor);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                if(agreeListener!=null){
                    agreeListener.onAgree();
                }
                // Unlike the other three links, which go through WebBaseMiYuAct with a title and
                // URL, the privacy link opens PrivacyDetailMiYuAct with an explicit Intent.
                Intent intent = new Intent(context, PrivacyDetailMiYuAct.class);
                context.startActivity(intent);
                dialog.dismiss();
            }

        };

        /**
         * Only the agree and reject ids have cases. The root layout and the policy text view are
         * registered too, which makes them clickable, so their taps are consumed with no action.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    // On agree, the event is logged first, then onClickCancleButton is called,
                    // then the dialog is dismissed.
                    case R.id.agree:
                        EventTracker.getInstance().track(isVipUser ? "80000016" : "80000013", "page", "click");
                        if(cancelListener!=null){
                            cancelListener.onClickCancleButton();
                        }
                        dialog.dismiss();
                        break;
                    // Reject dismisses first, so the exit listener runs after the dialog is gone;
                    // the event is logged last.
                    case R.id.reject:
                        dialog.dismiss();
                        if (exitListener != null) {
                            exitListener.onClickExitButton();
                        }
                        EventTracker.getInstance().track(isVipUser ? "80000017" : "80000014", "page", "click");
                        break;
                }
            }
        };

        /**
         * Every call inflates a fresh view and replaces the builder's dialog field, so the spans
         * and buttons act on the most recently created dialog.
         */
        public PrivacyPolicyDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.dialog_ime_privacy_policy_layout, null);
            rootLayout = (RelativeLayout) view.findViewById(R.id.rl_privacy_policy_view);
            policyTextView = (TextView) view.findViewById(R.id.tv_privacy_policy_context_top);
            agreeButton = (TextView) view.findViewById(R.id.agree);
            rejectButton = (TextView) view.findViewById(R.id.reject);
            experienceTextView = (TextView) view.findViewById(R.id.experience_content3);
            agreeButton.setOnClickListener(clickListener);
            rejectButton.setOnClickListener(clickListener);
            rootLayout.setOnClickListener(clickListener);
            policyTextView.setOnClickListener(clickListener);
            dialog = new PrivacyPolicyDialog(context, R.style.WeslyDialog);
            dialog.setContentView(view);
            // With both cancel paths disabled, back and outside taps do nothing; only the buttons
            // or links close it.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            // Must run after the findViewById calls above, since it writes into policyTextView and
            // experienceTextView.
            setupSpans();
            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // MATCH_PARENT in both directions makes the window fill the screen.
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(lp);
            // The show event is logged here at creation time, not when the dialog is actually
            // displayed.
            EventTracker.getInstance().track(isVipUser ? "80000015" : "80000012", "page", "show");
            return dialog;
        }

        /**
         * The four link spans use fixed, back-to-back character ranges of experience_content1:
         * 42–48, 48–54, 54–66 and 66–72. They must match the resource wording, and a string
         * shorter than 72 characters makes setSpan throw IndexOutOfBoundsException.
         */
        private void setupSpans() {
            String sourceString = StringUtils.getString(R.string.experience_content1);
            SpannableStringBuilder spannableBuilder =
                    new SpannableStringBuilder(sourceString);
            spannableBuilder.setSpan(userAgreementSpan, 42, 48,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableBuilder.setSpan(userProtocolSpan, 48, 54,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableBuilder.setSpan(childrenProtocolSpan, 54, 66,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableBuilder.setSpan(privacyPolicySpan, 66, 72,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            policyTextView.setText(spannableBuilder);
            // LinkMovementMethod is what routes taps to the ClickableSpans. The transparent
            // highlight removes the pressed-link background.
            policyTextView.setMovementMethod(LinkMovementMethod.getInstance());
            policyTextView.setHighlightColor(Color.TRANSPARENT);

            String content = StringUtils.getString(R.string.experience_content3);
            SpannableStringBuilder spannableStringBuilderAddad =
                    new SpannableStringBuilder(content);
            // Colors characters 37 to 58 of experience_content3 with highlightColor; this range
            // has the same length dependency as the link offsets.
            spannableStringBuilderAddad.setSpan(
                    new ForegroundColorSpan(highlightColor), 37,
                    58,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            experienceTextView.setText(spannableStringBuilderAddad);
        }

        /**
         * These three listener interfaces are optional; every call site checks for null first.
         */
        public interface OnExitListener{
            void onClickExitButton();
        }

        public interface OnAgreeListener{
            void onAgree();
        }

        public interface OnCancelListener{
            void onClickCancleButton();
        }
    }

}
