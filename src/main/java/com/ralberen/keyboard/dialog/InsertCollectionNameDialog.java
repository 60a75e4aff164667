/*
 * Asks for a new collection name of one to five characters and, on confirm, stores a new theme
 * under the next id from ImageStorageManager. The count is shown as the user types, and the insert
 * button is clickable only for lengths 1 to 5. When the host activity is GifBrowseMiYuAct, its
 * current emoji becomes the new collection's first item and cover image. After storing, it shows a
 * success toast, notifies the optional CollectionCallback and dismisses itself.
 */
package com.ralberen.keyboard.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ralberen.keyboard.core.CollectionCallback;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.ImageStorageManager;
import com.ralberen.keyboard.activity.GifBrowseMiYuAct;
import com.ralberen.keyboard.emoji.bean.EmojiBean;
import com.ralberen.keyboard.emoji.bean.EmojiCategoryBean;
import com.cyralin.llibrary.utils.AppUtils;
import com.cyralin.llibrary.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Random;

public class InsertCollectionNameDialog extends Dialog implements View.OnClickListener {

    private Activity activity;
    private EditText inputText;
    private TextView countText;
    private TextView insertButton;
    private View dismissView;

    public static InsertCollectionNameDialog newInstance(Activity activity){
        return new InsertCollectionNameDialog(activity);
    }

    public static InsertCollectionNameDialog newInstance(Activity activity, CollectionCallback callback){
        return new InsertCollectionNameDialog(activity, callback);
    }

    /**
     * Leaves callback null; use the two-argument constructor or factory to be told when a
     * collection is created.
     */
    public InsertCollectionNameDialog(@android.support.annotation.NonNull Activity activity) {
        super(activity, R.style.Dialog_Fullscreen);
        this.activity = activity;
        View view = LayoutInflater.from(this.activity).inflate(R.layout.dialog_browse_add_collection_insert_name, null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        bindViews(view);

        configureWindow();
    }

    private void bindViews(View view) {
        inputText = view.findViewById(R.id.input_text);
        if(getWindow() != null){
            // Asks for the soft keyboard to be shown whenever this window gets input focus; the
            // delayed focus request below gives it an editor to focus.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        // Focus is requested 200 ms later on the UI thread rather than during construction.
        inputText.postDelayed(new Runnable() {
            @Override
            public void run() {
                inputText.setFocusable(true);
                inputText.setFocusableInTouchMode(true);
                inputText.requestFocus();
            }
        },200);
        countText = view.findViewById(R.id.input_count);
        insertButton = view.findViewById(R.id.insert);
        insertButton.setOnClickListener(this);
        // Looked up on the dialog, which works because setContentView ran before bindViews.
        dismissView = findViewById(R.id.dismiss_view);
        dismissView.setOnClickListener(this);

        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(charSequence == null){
                    return;
                }
                // The counter shows length over the limit, e.g. "3/5" after three characters.
                countText.setText(charSequence.length() + "/5");
                // Over five characters disables and greys insert and shows a toast on every
                // further change. Empty input disables and greys it with no toast, and 1 to 5
                // enables it. Typing a sixth character gives "6/5" and a toast.
                if(charSequence.length() > 5){
                    insertButton.setClickable(false);
                    insertButton.setTextColor(AppUtils.getContext().getColor(R.color.color_cccccc));
                    ToastUtils.show("字数超出上限");
                }else if(charSequence.length()==0){
                    insertButton.setClickable(false);
                    insertButton.setTextColor(AppUtils.getContext().getColor(R.color.color_cccccc));
                }else {
                    insertButton.setClickable(true);
                    insertButton.setTextColor(AppUtils.getContext().getColor(R.color.color_common_btn));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // A View keeps one click listener, so this replaces the earlier setOnClickListener(this).
        // Insert clicks go to onInsertClick, not onClick. Setting a listener makes the view
        // clickable, so insert is made unclickable after it, until a name is typed.
        insertButton.setOnClickListener(view1 -> onInsertClick(view1));
        insertButton.setClickable(false);
    }

    /**
     * The name is taken as typed, without trimming, so a name of only spaces is accepted. The
     * theme starts with an empty emoji list, so outside GifBrowseMiYuAct it is stored with no
     * emojis and no image.
     */
    private void onInsertClick(View view) {
        EmojiCategoryBean.ThemeBean themeBean = new EmojiCategoryBean.ThemeBean();
        themeBean.id = ImageStorageManager.getInstance().nextId();
        themeBean.theme_name = inputText.getText().toString();
        themeBean.emojis = new ArrayList<>();
        if(activity instanceof GifBrowseMiYuAct){
            EmojiBean emoji = ((GifBrowseMiYuAct) activity).getCurrentBean();
            // The emoji is tagged with the new theme id before it is added, linking it to this
            // collection.
            emoji.tid = themeBean.id;
            themeBean.emojis.add(emoji);
            themeBean.image = emoji.image;
        }
        ImageStorageManager.getInstance().addTheme(themeBean);
        ToastUtils.show("合集创建成功");
        // Null when the one-argument constructor was used.
        if(callback != null){
            callback.onCollectionCreated();
        }
        dismiss();
    }

    private void configureWindow(){
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public InsertCollectionNameDialog(Activity activity, CollectionCallback callback){
        this(activity);
        // Assigned after this(activity) returns; the insert listener reads it only at click time,
        // so the late assignment still takes effect.
        this.callback = callback;
    }

    /**
     * Joins the current milliseconds with a zero-padded six-digit random number; for millis 5 and
     * random 42 the result is "5000042".
     */
    public static String generateId() {
        return String.format("%d%06d", System.currentTimeMillis(), new Random().nextInt(1000000));
    }

    private CollectionCallback callback;

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.dismiss_view:
                dismiss();
                break;
        }
    }
}
