/*
 * Shows a bottom-anchored picker with camera, album and cancel buttons and reports the tapped
 * button as an int code to a single optional listener. Use it in this order: construct, call
 * create() to inflate the layout and build the Dialog, optionally set the cancel flags, then call
 * display(). Any button tap reports its code and then dismisses. Dismissing also drops the Dialog,
 * so create() must run again before the next display().
 */
package com.ralberen.keyboard.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.ralberen.keyboard.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 头像选择dialog
 * 拍照
 * 相册选取
 */
public class AvatarSelectorDialog {
    /**
     * Codes passed to OnSelectListener.onSelect: camera, album, and TYPE_OTHER for the cancel
     * button or any other view id.
     */
    public static final int TYPE_CAMERA = 1;
    public static final int TYPE_ALBUM = 2;
    public static final int TYPE_OTHER = 3;
    private Context context;
    /**
     * Read once in the constructor; its width sizes the dialog content in create().
     */
    private Display display;
    private Dialog dialog;
    private OnSelectListener selectListener;

    public AvatarSelectorDialog(Context context) {
        this.context = context;
        this.display = ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    /**
     * Builds a new Dialog on every call and wires all three buttons to the shared clickListener;
     * it returns this so the setters can be chained after it.
     */
    public AvatarSelectorDialog create(){
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_avatar_selector,null);
        view.findViewById(R.id.tv_camera).setOnClickListener(clickListener);
        view.findViewById(R.id.tv_album_selector).setOnClickListener(clickListener);
        view.findViewById(R.id.tv_selector_cancle).setOnClickListener(clickListener);
        // The minimum width and the layout params width both use the display width, so the sheet
        // spans the whole screen while its height wraps the content.
        view.setMinimumWidth(display.getWidth());
        dialog = new Dialog(context, R.style.bottom_dialog);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                (display.getWidth()), ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(view, layoutParams);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        return this;
    }

    /**
     * Both cancel setters act on the Dialog built by create(), so they must be called after it.
     */
    public AvatarSelectorDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public AvatarSelectorDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The cancel id falls through to default, so cancelling and any unexpected id both
            // report TYPE_OTHER.
            switch (v.getId()){
                case R.id.tv_album_selector:
                    notifySelected(TYPE_ALBUM);
                    break;
                case R.id.tv_camera:
                    notifySelected(TYPE_CAMERA);
                    break;
                case R.id.tv_selector_cancle:
                default:
                    notifySelected(TYPE_OTHER);
                    break;
            }
            // The listener runs before dismissal, so it is called while the dialog is still on
            // screen.
            dismiss();
        }

    };

    /**
     * Does nothing if create() was never called or the dialog was already dismissed.
     */
    public void display() {
        if (dialog != null) {
            dialog.show();
        }
    }

    public void dismiss(){
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        // Clearing the reference means this instance cannot be shown again until create() rebuilds
        // it.
        dialog = null;
    }

    public AvatarSelectorDialog setOnSelectListener(OnSelectListener selectListener){
        this.selectListener = selectListener;
        return this;
    }

    /**
     * The choice is dropped silently when no listener is set.
     */
    private void notifySelected(@SelectType int type){
        if(selectListener == null){
            return;
        }
        selectListener.onSelect(type);
    }

    /**
     * The annotation has no members and only source retention, so it documents the int codes but
     * is discarded at compile time and enforces nothing.
     */
    @Retention(RetentionPolicy.SOURCE) //注解范围只是在源码当中
    public @interface SelectType {}

    /**
     * 点击的回调事件
     */
    public interface OnSelectListener {
        void onSelect(@SelectType int type);
    }
}
