/*
 * Shows the user's custom words as a list in a confirm dialog, with tabs for all words, email, URL
 * and recommended private words; tapping an entry sends it to the input service as the composing
 * word and closes the dialog. Callers run showAddDialog, which sets the buttons and calls reload;
 * reload picks the starting tab and draws the list and the tab colours. The tab handler, the list
 * click handler, the add button and the tab highlighting all read the shared filterType field, so
 * the most recently selected tab decides what each of them does.
 */
package com.ralberen.keyboard.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.ConfirmDialog;
import com.ralberen.keyboard.MiYuIMEService;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.CustomWordMiYuAct;
import com.ralberen.keyboard.manage.KeyBoardPopupWindowManager;
import com.ralberen.keyboard.theme.ThemeManager;
import com.ralberen.keyboard.util.DrawableUtils;
import com.ralberen.keyboard.util.SettingsStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class CustomWordDialog extends ConfirmDialog implements View.OnClickListener {

    /**
     * Input service taken from the global holder when the dialog is built; it supplies the word
     * lists, inserts the chosen word and opens the custom word screen.
     */
    private MiYuIMEService service;
    private Context context;
    private LinearLayout customWordLayout;
    private static final int PORTRAIT_WIDTH = DrawableUtils.dpToPx(312);
    private static final int LANDSCAPE_WIDTH = DrawableUtils.dpToPx(192);
    private TextView allText;
    private TextView emailText;
    private TextView urlText;
    private TextView recommendText;
    /**
     * Words currently shown; the list click handler indexes into it, so it must stay in the same
     * order as the adapter's rows.
     */
    private List<String> words;
    /**
     * Active tab: 0 all, 1 email, 2 URL, or recommendType.
     */
    private int filterType = 0;
    // filter value of the recommended private words tab
    private final int recommendType = 0xff;
    private LinearLayout recommendLayout;
    private ImageView recommendFlag;
    /**
     * Read once in the constructor; it does not change while the dialog exists, and it is ignored
     * on the recommended tab.
     */
    private boolean canAdd = false;

    /**
     * Both constructors read the service and canAdd when the dialog is built, so a later change to
     * either is not seen by this dialog.
     */
    public CustomWordDialog(Context context) {
        super(context);
        this.context = context;
        this.service = AppContext.serviceHolder.getService();
        canAdd = CustomWordMiYuAct.canAddCustomWord();
    }

    public CustomWordDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        this.service = AppContext.serviceHolder.getService();
        canAdd = CustomWordMiYuAct.canAddCustomWord();
    }

    /**
     * Binds the tab views and sends their clicks to onClick; the recommended tab appears only when
     * private words are enabled, and its "new" badge follows a stored setting.
     */
    @Override
    protected void initViews() {
        super.initViews();

        customWordLayout = (LinearLayout) findViewById(R.id.layout_custom_word);

        //private word recommend
        recommendLayout = (LinearLayout) findViewById(R.id.custom_word_recommend);
        recommendFlag =  (ImageView)findViewById(R.id.custom_word_recommend_icon_flag);
        recommendText = (TextView) findViewById(R.id.textview_custom_word_recommend);
        if(KeyBoardPopupWindowManager.Companion.getInstance().checkPrivateWordEnable()){
            recommendLayout.setVisibility(View.VISIBLE);
        }else{
            recommendLayout.setVisibility(View.GONE);
        }

        allText = (TextView) findViewById(R.id.custom_word_all);
        emailText = (TextView) findViewById(R.id.custom_word_email);
        urlText = (TextView) findViewById(R.id.custom_word_url);

        customWordLayout.setVisibility(View.VISIBLE);

        recommendLayout.setOnClickListener(this);
        allText.setOnClickListener(this);
        emailText.setOnClickListener(this);
        urlText.setOnClickListener(this);
        updateRecommendFlag();
    }

    /**
     * Shows the badge while the KEY_NEW_RECOMMEND_PRIVATE_WORD setting is true; onClick calls this
     * again after clearing the setting.
     */
    private void updateRecommendFlag(){
        if(SettingsStore.getBoolean(SettingsStore.KEY_NEW_RECOMMEND_PRIVATE_WORD, false)){
            recommendFlag.setVisibility(View.VISIBLE);
        }else{
            recommendFlag.setVisibility(View.GONE);
        }
    }
    /**
     * The header is formatted with an empty shortcut. The add button is greyed when canAdd is
     * false, Cancel just cancels the dialog, and reload fills the content.
     */
    public void showAddDialog() {
        String shortcut = "";
        setHeaderText(context.getString(R.string.what_shortcut_list, shortcut));

        updatePositiveButton(!canAdd);

        setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        reload();
    }

    /**
     * Passing -1 picks the tab automatically: 1 (email) when the service reports isSpaceHandled,
     * otherwise 0. Any other value becomes the active tab. When the source returns null or no
     * items, the content is left as it was.
     */
    public void refreshList(int filterType) {
        if (filterType != -1) {
            this.filterType = filterType;
        } else if (service.isSpaceHandled()) {
            this.filterType = 1;
        } else {
            this.filterType = 0;
        }
        String[] items;
        // This test uses the parameter, not the field, so only an explicit request for
        // recommendType loads the private word list; an automatic choice (-1) always asks the
        // service.
        if(filterType == recommendType) {
            items = KeyBoardPopupWindowManager.Companion.getInstance().getPrivateWord();
         } else {
            items = service.getMenuItems(this.filterType);
        }

        if (items != null && items.length > 0) {
            // The previous list is emptied before a new list is made from the items.
            if (words != null) {
                words.clear();
            }
            words = new ArrayList<String>(Arrays.asList(items));
            // A trailing entry equal to the "-add-custom-word-flag-" marker is dropped, so it is
            // never shown or inserted. The list is not empty here, so get(size - 1) is safe.
            if (words.get(words.size() - 1).equals("-add-custom-word-flag-")) {
                words.remove(words.size() - 1);
            }

            // If the marker was the only item, the list is now empty and the else branch shows a
            // "none" message in place of the list.
            if (words.size() > 0) {
                ListView lv = (ListView) AppContext.layoutInflater.inflate(R.layout.list_view, null);
                lv.setAdapter(new WordAdapter(words));
                Drawable divider = new ColorDrawable(DrawableUtils.resolveColor(0x33b2b2b2));
                Drawable emptyBg = ThemeManager.emptyBackground;
                DrawableUtils.applyThemeFilter(emptyBg);
                lv.setSelector(emptyBg);
                lv.setDivider(divider);
                lv.setDividerHeight(1);
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                              @Override
                                              public void onItemClick(AdapterView<?> adapterView, View view, int pos, long arg3) {
                                                  String word;

                                                  // in the full list the first two entries are today's date and the current time
                                                  if (CustomWordDialog.this.filterType == 0) {
                                                      switch (pos) {
                                                          case 0:
                                                              // Calendar.MONTH counts from 0, so January gives 0
                                                              // and the +1 turns it into 1 for display.
                                                              word = String.format(context.getResources().getString(R.string.standard_date), Calendar.getInstance()
                                                                      .get(Calendar.YEAR), (Calendar.getInstance().get(Calendar.MONTH) + 1), Calendar.getInstance().get(
                                                                      Calendar.DAY_OF_MONTH));
                                                              break;
                                                          case 1:
                                                              word = String.format(context.getResources().getString(R.string.standard_time), Calendar.getInstance()
                                                                      .get(Calendar.HOUR_OF_DAY), (Calendar.getInstance().get(Calendar.MINUTE)));
                                                              break;
                                                          default:
                                                              word = words.get(pos);
                                                              break;
                                                      }
                                                  } else {
                                                      word = words.get(pos);
                                                  }
                                                  // The word becomes the service's composing text; the
                                                  // dialog closes only if it is still showing.
                                                  service.updateComposingWord(word);

                                                  if (isShowing()) {
                                                      cancel();
                                                  }
                                              }

                                          }
                );

                // The content width depends on orientation at the time of the refresh: 312dp in
                // portrait and 192dp in landscape.
                setCustomContent(lv,
                        context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? PORTRAIT_WIDTH : LANDSCAPE_WIDTH);

            } else {
                // The empty-state message names the tab: no type for "all", email or URL for tabs
                // 1 and 2; on the recommended tab the text stays empty.
                final int dialogTextColor = DrawableUtils.resolveColor(ThemeManager.dialogMessageColor);
                TextView tv = new TextView(context);
                tv.setTextColor(dialogTextColor);

                String w = "";
                switch (this.filterType) {
                    case 0:
                        w = context.getString(R.string.custom_word_is_none, "");
                        break;
                    case 1:
                        w = context.getString(R.string.custom_word_is_none, context.getString(R.string.input_type_email));
                        break;
                    case 2:
                        w = context.getString(R.string.custom_word_is_none, context.getString(R.string.input_type_url));
                        break;
                    default:
                        break;
                }

                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                tv.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                tv.setGravity(Gravity.CENTER);
                tv.setText(w);
                setCustomContent(tv,
                        context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? PORTRAIT_WIDTH : LANDSCAPE_WIDTH);
            }
        }
    }

    /** The add button opens the custom word screen on the current tab; disabled it is greyed. */
    private void updatePositiveButton(boolean disabled) {
        // The listener reads the filterType field when the button is clicked, so the custom word
        // screen opens on whichever tab is active then, not on the tab from when the button was
        // set.
        setPositiveButton(context.getResources().getString(R.string.add_custom_word), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                service.openCustomWordActivity(filterType, "");
            }
        }, disabled);
    }

    /**
     * Chooses the starting tab through refreshList(-1), then highlights it; the colours must
     * follow the refresh because the refresh sets filterType.
     */
    public void reload() {
        refreshList(-1);
        updateTextColors();
    }

    /**
     * Each tab click sets filterType, resets the add button, and then repaints the tab colours and
     * the list for the new tab.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.custom_word_all:
                filterType = 0;
                updatePositiveButton(!canAdd);
                break;
            case R.id.custom_word_email:
                filterType = 1;
                updatePositiveButton(!canAdd);
                break;
            case R.id.custom_word_url:
                filterType = 2;
                updatePositiveButton(!canAdd);
                break;
            case R.id.custom_word_recommend:
                // The first visit to the recommended tab clears its stored "new" keys. If no other
                // new flags remain, all of them are cleared, a local broadcast tells other views
                // to update their hints, and the badge is hidden.
                if (SettingsStore.getBoolean("new_recommend_private_word", false)) {
                    SettingsStore.removeKey("new_recommend_private_word");

                    SettingsStore.removeKey("private_word_entry_new_flag");
                    if (!SettingsStore.hasNewFlag()) {
                        SettingsStore.clearNewFlags();
                    }
                    AppContext.sendLocalBroadcast("android.intent.action.ACTION_VIEW_UPDATE_FOR_NEW_HINT");
                    updateRecommendFlag();
                }
                // On the recommended tab the add button is always enabled, whatever canAdd is.
                updatePositiveButton(false);
                filterType = recommendType;
                break;
            default:
                break;
        }
        updateTextColors();
        // Passing the tab explicitly means recommendType loads the private words rather than the
        // service's menu items.
        refreshList(filterType);

    }

    /**
     * Puts every tab back to the default colour and then gives only the active tab the accent
     * colour; a filterType outside the four known values leaves all tabs in the default colour.
     */
    private void updateTextColors() {
        final int defaultTextColor = DrawableUtils.resolveColor(ThemeManager.dialogDefaultTextColor);
        final int hintColor = DrawableUtils.resolveColor(ThemeManager.dialogAccentColor);

        recommendText.setTextColor(defaultTextColor);
        allText.setTextColor(defaultTextColor);
        emailText.setTextColor(defaultTextColor);
        urlText.setTextColor(defaultTextColor);

        switch (filterType) {
            case 0:
                allText.setTextColor(hintColor);
                break;
            case 1:
                emailText.setTextColor(hintColor);
                break;
            case 2:
                urlText.setTextColor(hintColor);
                break;
            case recommendType:
                recommendText.setTextColor(hintColor);
                break;

            default:
                break;
        }
    }

    /**
     * Adapter over the word list it is given; the row position is used as the item id.
     */
    private class WordAdapter extends BaseAdapter {
        List<String> words;

        private WordAdapter(List<String> words) {
            this.words = words;
        }

        @Override
        public int getCount() {
            return words.size();
        }

        @Override
        public Object getItem(int position) {
            return words.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Follows the view-holder pattern: a row is inflated once and its TextView is cached in
         * the tag, so recycled rows only get new text and colour.
         */
        @Override
        public View getView(int position, View childView, ViewGroup parent) {
            TextHolder holder;
            if(childView == null){
                childView = AppContext.layoutInflater.inflate(R.layout.custom_word_dialog_text, parent, false);
                holder = new TextHolder();
                holder.text = (TextView) childView.findViewById(R.id.tv);
                childView.setTag(holder);
            }else{
                holder = (TextHolder) childView.getTag();
            }

            // The colour is resolved for each row, so a theme change shows on rows bound after it.
            final int dialogTxtColor = DrawableUtils.resolveColor(ThemeManager.dialogMessageColor);
            holder.text.setTextColor(dialogTxtColor);
            holder.text.setText(words.get(position));

            return childView;
        }

    }

    /**
     * Caches the row's TextView so recycled rows skip findViewById.
     */
    private static class TextHolder {
        TextView text;
    }
}
