/*
 * Full-screen dialog with a transparent background that shows a horizontal list of image
 * collections: a default-constructed ThemeBean first, then every theme ImageStorageManager holds
 * at construction time. The list is built once in the constructor, so themes stored later appear
 * only in a new instance. newInstance assigns the emoji after construction, so nothing in the
 * constructor can use it. Tapping the close icon, the dismiss area or outside the content
 * dismisses it.
 */
package com.ralberen.keyboard.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralberen.keyboard.R;
import com.ralberen.keyboard.ImageStorageManager;
import com.ralberen.keyboard.adapter.AddCollectionAdapter;
import com.ralberen.keyboard.emoji.bean.EmojiBean;
import com.ralberen.keyboard.emoji.bean.EmojiCategoryBean;

import java.util.ArrayList;
import java.util.List;

public class ImageCollectionDialog extends Dialog implements View.OnClickListener {

    private RecyclerView recyclerView;
    private EmojiBean emoji;
    private EditText inputText;
    private List<EmojiCategoryBean.ThemeBean> themes = new ArrayList<>();
    private AddCollectionAdapter adapter;
    private Activity activity;
    private ImageView closeView;
    private View dismissView;

    public static ImageCollectionDialog newInstance(Activity activity, EmojiBean emoji){
        ImageCollectionDialog dialog = new ImageCollectionDialog(activity);
        dialog.emoji = emoji;
        return dialog;
    }

    public ImageCollectionDialog(@android.support.annotation.NonNull Activity activity) {
        super(activity, R.style.Dialog_Fullscreen);
        this.activity = activity;
        View view = LayoutInflater.from(this.activity).inflate(R.layout.dialog_image_add_collection, null);
        // Must be requested before setContentView, since Android throws once content has been
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        bindViews(view);
        initList();

        configureWindow();
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    private void initList() {
        adapter = new AddCollectionAdapter(activity, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter's padding is truncated to whole pixels for the spacing between items.
        recyclerView.addItemDecoration(new AddCollectionAdapter.GridSpacingDecoration((int) adapter.getPadding()));
        // This blank entry takes position 0, so adapter positions run one ahead of the order
        // returned by getThemes.
        themes.add(new EmojiCategoryBean.ThemeBean());
        themes.addAll(ImageStorageManager.getInstance().getThemes());
        adapter.setData(themes);
        recyclerView.setAdapter(adapter);
    }

    private void bindViews(View view) {
        closeView = view.findViewById(R.id.close);
        closeView.setOnClickListener(this);
        recyclerView = view.findViewById(R.id.list);
        // These two are looked up on the dialog rather than the inflated view, which works only
        // because setContentView has already run.
        inputText = findViewById(R.id.input_text);
        dismissView = findViewById(R.id.dismiss_view);
        dismissView.setOnClickListener(this);
    }

    private void configureWindow(){
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }


    @Override
    public void onClick(View v) {
        // close falls through to dismiss_view, and both just dismiss.
        switch (v.getId()) {
            case R.id.close:
            case R.id.dismiss_view:
                dismiss();
        }
    }
}
