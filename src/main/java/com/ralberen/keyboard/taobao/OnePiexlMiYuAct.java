package com.ralberen.keyboard.taobao;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * A one-pixel, see-through activity that the keyboard starts to leave the input method for a
 * shopping search of a word (the candidate bar's search button): it opens the search page and
 * closes at once.
 */
public class OnePiexlMiYuAct extends Activity {

    private static final String EXTRA_KEYWORD = "keyword";
    private static final String EXTRA_SOURCE = "source";
    private static final String SEARCH_URL = "https://s.taobao.com/search?q=";

    /**
     * Opens the search for the keyword; source tells which entry asked (4: the candidate bar).
     */
    public static void startActivityToTbByUrl(Context context, String keyword, int source) {
        Intent intent = new Intent(context, OnePiexlMiYuAct.class);
        intent.putExtra(EXTRA_KEYWORD, keyword);
        intent.putExtra(EXTRA_SOURCE, source);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.START | Gravity.TOP);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        params.width = 1;
        params.height = 1;
        window.setAttributes(params);

        String keyword = getIntent().getStringExtra(EXTRA_KEYWORD);
        if (keyword != null) {
            Intent search = new Intent(Intent.ACTION_VIEW, Uri.parse(SEARCH_URL + Uri.encode(keyword)));
            search.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(search);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
