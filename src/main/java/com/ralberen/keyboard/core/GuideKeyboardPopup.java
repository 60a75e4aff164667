/*
 * Popup shown from the input method service. It inflates a guide layout and closes when either the
 * close button or the go button is clicked. The close click also sends a tracking event, but only
 * when entrySource is "2". initViews looks up the views once, and it must run before
 * setContentView because it creates contentView.
 */
package com.ralberen.keyboard.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralberen.keyboard.MiYuIMEService;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.view.PopupBase;

/**
 * <Pre>
 * 键盘引导弹窗
 * </Pre>
 */
public class GuideKeyboardPopup extends PopupBase implements View.OnClickListener{

    private TextView goButton;
    private ImageView guideImage;
    private TextView descriptionText;
    private TextView titleText;
    private RelativeLayout topLayout, topBackgroundLayout;
    private MiYuIMEService imeService;
    private ImageView topIcon;
    private View contentView;
    /**
     * Checked against "2" on close to decide whether to send the tracking event.
     */
    private String entrySource;

    public GuideKeyboardPopup(Context context, MiYuIMEService service, int width, int height, String entrySource) {
        super(context, service, width, height);

        this.imeService = service;
        this.entrySource = entrySource;
        initViews();
        // Resets animationStyle, which is inherited from PopupBase, to 0 before the content is
        // attached.
        animationStyle = 0;
        setContentView(contentView);
    }

    private void initViews() {
        // Inflated with a null parent, so the layout params on the XML root are not applied here.
        contentView = LayoutInflater.from(context).inflate(R.layout.popup_window_guide_key_board, null);
        topLayout = contentView.findViewById(R.id.rl_guide_keyboard_top);
        topIcon= contentView.findViewById(R.id.icon_guide_keyboard_top);//顶部图标
        titleText = contentView.findViewById(R.id.guide_keyboard_title);//标题
        descriptionText = contentView.findViewById(R.id.guide_keyboard_description);//说明
        guideImage = contentView.findViewById(R.id.iv_guide_keyboard);//引导图
        goButton = contentView.findViewById(R.id.tv_guide_keyboard_go);
        topBackgroundLayout = contentView.findViewById(R.id.rl_guide_keyboard_top_bg);
        contentView.findViewById(R.id.guide_keyboard_close).setOnClickListener(this);//关闭引导说明



        goButton.setOnClickListener(this);
    }

    /**
     * Nothing needs to be released when the popup is dismissed.
     */
    @Override
    public void onDismiss() {

    }

    /**
     * The close button and the go button both close the popup.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.guide_keyboard_close) {//关闭按钮
            if ("2".equals(entrySource)) {
                EventTracker.getInstance().track("30000505", "entry", "ppquliaoyindao", "", "close", "");
            }
            dismiss();
        } else if (id == R.id.tv_guide_keyboard_go) {//立即体验：关闭引导，回到键盘
            dismiss();
        }
    }
}
