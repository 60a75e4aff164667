/*
 * Runs a two-step keyboard setup screen: the user first picks a Chinese and an English input type,
 * then a keyboard skin, and the choices are written to SettingsStore. onCreate checks which
 * settings are still missing, loads thumbnail drawables and wires the listeners in initViews. A
 * MSG_LAYOUT message, sent by loadEnDrawables and again by the first global layout of selectText,
 * makes the handler measure the screen and fill the grids, jump straight to the skin step, or
 * finish. The skin step reuses cnInputGrid, cnItems and cnAdapter, and the firstStep flag decides
 * what clicks on the grids and on the next button do.
 */
package com.ralberen.keyboard.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralberen.keyboard.core.EventTracker;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.base.BaseActivity;
import com.ralberen.keyboard.ConfirmDialog;
import com.ralberen.keyboard.MiYuIMEService;
import com.ralberen.keyboard.theme.ThemeManager;
import com.ralberen.keyboard.util.DrawableUtils;
import com.ralberen.keyboard.util.SettingsStore;
import com.ralberen.keyboard.core.StartupManager;
import com.cyralin.llibrary.manager.EncryptManager;

import java.util.ArrayList;
import java.util.List;

public class CNInputModeMiYuAct extends BaseActivity {
    /**
     * Caches the child views of one inflated grid cell so recycled cells skip findViewById; stored
     * as the cell view's tag.
     */
    static class ViewHolder {
        ImageView icon;
        RadioButton radio;
        TextView text;
    }
    
    /**
     * 输入类型类
     */
    class InputModeItem {
        public Drawable drawable;
        public boolean selected;
        public String label;
    }
    
    /**
     * Adapter shared by both grids; it reads the list it was given directly, so callers rebuild
     * that list in place and then call notifyDataSetChanged.
     */
    private class InputModeAdapter extends BaseAdapter {
        private ArrayList<InputModeItem> items;
        private LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        
        public InputModeAdapter(ArrayList<InputModeItem> items) {
            this.items = items;
        }
        
        /**
         * Only replaces the reference; the grid is not refreshed until notifyDataSetChanged is
         * called.
         */
        public void setItems(ArrayList<InputModeItem> items) {
            this.items = items;
        }
        
        @Override
        public int getCount() {
            return items.size();
        }
        
        @Override
        public Object getItem(int position) {
            return items.get(position);
        }
        
        @Override
        public long getItemId(int position) {
            // The position doubles as the id because lists are rebuilt whole and never reordered.
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            View view = null;
            
            if (convertView == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.cn_input_mode_item, null);
                
                AbsListView.LayoutParams lp = null;
                // In landscape each cell's height is a percentage of the usable screen height,
                // e.g. contentHeight 1000 gives 1000 * 19 / 100 = 190 pixels. contentHeight is set
                // by the MSG_LAYOUT handler, which runs before any adapter exists.
                if (DrawableUtils.isLandscape(appContext)) {
                    lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, contentHeight * itemHeightPercent / 100);
                    view.setLayoutParams(lp);
                }
                
                holder.radio = (RadioButton) view.findViewById(R.id.radiobtn_cn_input_mode_item);
                holder.text = (TextView) view.findViewById(R.id.text_radiobtn_cn_input_mode_item);
                holder.icon = (ImageView) view.findViewById(R.id.img_cn_input_mode_item);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) convertView.getTag();
            }
            
            InputModeItem item = items.get(position);
            if (item != null) {
                holder.text.setText(item.label);
                holder.radio.setChecked(item.selected);
                // A recycled view keeps its previous icon when the item has no drawable.
                if (item.drawable != null)
                    holder.icon.setImageDrawable(item.drawable);
            }
            
            if (item.selected) {
                view.setBackgroundResource(R.drawable.cn_input_mode_item_select_bg);
                holder.text.setTextColor(resources.getColor(R.color.white));
            } else {
                view.setBackgroundResource(R.drawable.cn_input_mode_item_noselect_bg);
                holder.text.setTextColor(resources.getColor(R.color.radio_text_color_cn_input_mode));
            }
            
            return view;
        }
    }
    
    /**
     * Percentage of contentHeight used as the height of a landscape grid cell.
     */
    private static final int itemHeightPercent = 19;
    private static final int maxModeCount = 4;
    private static final int MSG_LAYOUT = 3;
    private GridView cnInputGrid;
    private GridView enInputGrid;
    private TextView cnInputText;
    private TextView enInputText;
    private TextView nextText;
    private TextView selectText;
    private View rootView;
    private InputModeAdapter cnAdapter;
    private InputModeAdapter enAdapter;
    private ArrayList<InputModeItem> cnItems = new ArrayList<InputModeItem>();
    private ArrayList<InputModeItem> enItems = new ArrayList<InputModeItem>();
    private List<Drawable> cnDrawables = new ArrayList<Drawable>();
    private List<Drawable> enDrawables = new ArrayList<Drawable>();
    private List<Drawable> skinDrawables = new ArrayList<Drawable>();
    private Resources resources;
    
    private int statusOffset;
    private int contentHeight;
    private int screenWidth;
    private int itemSize;
    
    private ConfirmDialog loadingDialog;

    // 是否是中文输入法的选择
    private boolean firstStep = true;
    private static final int firstIndex=1;
    private static final int secondIndex=2;
    /**
     * Value stored under "ch_input_type"; defaults to the first Chinese mode, which matches
     * buildCnItems(0) selecting position 0.
     */
    private int selectedInputType = firstIndex;
    private int selectedEnType = 7;
    /**
     * Signature saved when the skin step is confirmed; changed by clicks on the skin grid.
     */
    private String selectedSkin = SettingsStore.getDefaultTheme();
    private Context appContext;
    private ScrollView scrollView;
    /**
     * True when "ch_input_type" has never been saved, so the input-type step must be shown.
     */
    private boolean needCnInput = false;

    // 是否需要设置皮肤
    private boolean needThemeSelect = false;
    private AsyncTask asyncTask;
    
    private static boolean layoutReady;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cn_input_mode);
    	IntentFilter homeFilter = new IntentFilter(EncryptManager.nativeBase64Decrypt("@004zF7WGD6Lo37LbNCjbNquzFTlfF6uiWTxh0T2H0ToQ0C2h96BnQ2xhl4h"));
        registerReceiver(homeKeyReceiver, homeFilter);
        
        appContext = CNInputModeMiYuAct.this;
        resources = getResources();
        try {
			needCnInput = !SettingsStore.hasKey("ch_input_type");
			needThemeSelect = !SettingsStore.hasKey("keyboard_theme_signature");
        	if(needCnInput){
        		// Drawables are loaded only for the input-type step; loadEnDrawables also queues
        		// the first MSG_LAYOUT, which the handler processes after onCreate returns.
        		loadCnDrawables();
                loadEnDrawables();
        	}
        	initViews();
        } catch (final Throwable e) {
            e.printStackTrace();
            this.finish();
        }
        StartupManager.getInstance().runStartup();
    }

	/**
	 * Sends a tracking event with fixed page and stage values; only the item id and event name
	 * vary.
	 */
	private void reportEvent(String item, String event) {
		EventTracker.getInstance().track(item, "page", "installing", "installing", "", event);
	}

    @Override
    protected void onResume() {
        super.onResume();
        reportEvent("20000502", "show");
    }
    
    /**
     * Finds the views, hides the English section when only the skin must be chosen, and installs
     * the listeners. Grid contents are filled later by the MSG_LAYOUT handler.
     */
    private void initViews() {
        if (!DrawableUtils.isLandscape(appContext)) {
            scrollView=(ScrollView) findViewById(R.id.scrollview_cn_input_mode);
            scrollView.smoothScrollTo(0, 0);
        }
        
        cnInputGrid = (GridView) findViewById(R.id.gridview_cn_input_mode);
        enInputGrid = (GridView) findViewById(R.id.gridview_en_input_mode);
        cnInputText = (TextView) findViewById(R.id.text_cn_input_cn);
        enInputText = (TextView) findViewById(R.id.text_cn_input_en);
        nextText = (TextView) findViewById(R.id.text_cn_input_mode_next);
        selectText = (TextView) findViewById(R.id.text_cn_input_mode_select);
        
        // With only the skin left to choose, the English label and grid are hidden and disabled,
        // so the Chinese grid alone is used for the skin list.
        if((!needCnInput) && needThemeSelect){
        	cnInputText.setVisibility(View.INVISIBLE);
        	enInputText.setVisibility(View.INVISIBLE);
        	enInputGrid.setVisibility(View.INVISIBLE);
        	enInputGrid.setEnabled(false);
        }
        nextText.setClickable(true);
        nextText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First press saves the current Chinese type (even if the user never tapped a
                // cell) and moves to the skin step. Second press saves the skin and leaves for the
                // guide or closes.
                if (firstStep) {
                    SettingsStore.setInt("ch_input_type", selectedInputType);
                    
                    if (!DrawableUtils.isLandscape(appContext) && null != scrollView) {
                        scrollView.smoothScrollTo(0, 0);
                    }
                    reportEvent("20000502", "click");
                    showThemeSelection();
                } else {
	                	reportEvent("20000503", "click");
	                SettingsStore.setKeyboardThemeSignature(selectedSkin);
	
                    // If the guide has never been shown, open it and finish with a custom
                    // transition. Otherwise open it again only when its saved display version is
                    // below 1, then finish.
                    if(!SettingsStore.hasKey("guide_function_display")) {
                        Intent iVoiceFloat= new Intent(CNInputModeMiYuAct.this, GuideFunctionMiYuAct.class);
                        startActivity(iVoiceFloat);
                        finish();
                        callOverridePendingTransition(false);
                    }
                    else {
                        if(SettingsStore.getInt("guide_function_display_version") < 1) {
                            Intent iBack = new Intent(CNInputModeMiYuAct.this, GuideFunctionMiYuAct.class);
                            startActivity(iBack);
                        }

                        finish();
                    }
                }
            }
        });
        
        cnInputGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                ViewHolder holder = (ViewHolder) view.getTag();
                holder.radio.setChecked(true);
                if (firstStep) {
                    buildCnItems(position);
                    cnAdapter.notifyDataSetChanged();
                    
                    // Grid positions do not map to type values in order: position 2 (handwriting)
                    // stores 4 and position 3 (stroke) stores 3. Each click saves the choice at
                    // once as well as on the next button.
                    switch (position) {
                        case 0:
                            SettingsStore.setInt("ch_input_type", firstIndex);
                            selectedInputType = firstIndex;
                            break;
                        case 1:
                            SettingsStore.setInt("ch_input_type", secondIndex);
                            selectedInputType = secondIndex;
                            break;
                        case 2:
                            SettingsStore.setInt("ch_input_type", 4);
                            selectedInputType = 4;
                            break;
                        case 3:
                            SettingsStore.setInt("ch_input_type", 3);
                            selectedInputType = 3;
                            break;
                    }
                } else {
                    // Position 2 selects the Google skin; positions 0, 1 and any other select the
                    // default built_in_octopus signature.
                    switch (position) {
                        case 0:
                            selectedSkin = "built_in_octopus";
                            break;
                        case 2:
                            selectedSkin = "built_in_google";
                            break;
                        default:
                            selectedSkin = "built_in_octopus";
                            break;
                    }
                    buildSkinItems(position);
                    cnAdapter.notifyDataSetChanged();
                    // Saves the skin right away and broadcasts the change so listeners can redraw
                    // without waiting for the next button.
                    applySkin(selectedSkin);
                    sendBroadcast(new Intent("android.intent.action.SKIN_THEME_SELECTION_CHANGED"));
                }
            }
        });
        
        enInputGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                ViewHolder holder = (ViewHolder) view.getTag();
                holder.radio.setChecked(true);
                if (firstStep) {
                    buildEnItems(position);
                    enAdapter.notifyDataSetChanged();
                    
                    // Position 0 stores English type 7 and position 1 stores 8. Clicks on the
                    // English grid are ignored once the skin step starts.
                    switch (position) {
                        case 0:
                            SettingsStore.setInt("en_input_type", 7);
                            selectedEnType = 7;
                            break;
                        case 1:
                            SettingsStore.setInt("en_input_type", 8);
                            selectedEnType = 8;
                            break;
                    }
                }
            }
        });
        
        // Grid cell heights depend on real screen measurements, so the grids are built only after
        // the first layout pass.
        selectText.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }
    
    /**
     * Switches the screen to skin choice: clears firstStep, hides the English part and refills the
     * Chinese grid with skin items, first one selected. A new adapter is attached because
     * cnAdapter is null when the input-type step was skipped.
     */
    private void showThemeSelection() {
        firstStep = false;
        selectText.setText(R.string.cn_input_mode_select_theme);
        cnInputText.setVisibility(View.INVISIBLE);
        enInputText.setVisibility(View.INVISIBLE);
        enInputGrid.setVisibility(View.INVISIBLE);
        enInputGrid.setEnabled(false);
        loadSkinDrawables();
        buildSkinItems(0);
        cnAdapter = new InputModeAdapter(cnItems);
        cnInputGrid.setAdapter(cnAdapter);
        
        reportEvent("20000503", "show");
    }
    
    /**
     * Saves the chosen signature and clears the service's static skinChanged flag.
     */
    private void applySkin(String skinSignature) {
        SettingsStore.setKeyboardThemeSignature(skinSignature);
        MiYuIMEService.skinChanged = false;
    }
    
    /**
     * Order must match buildCnItems: 9-key, 26-key, handwriting, stroke. The list size sets how
     * many Chinese cells are built.
     */
    private void loadCnDrawables() {
        cnDrawables.clear();
        Drawable imeDrawable9key = resources.getDrawable(R.drawable.thumb_cn_9key_def_theme);
        cnDrawables.add(imeDrawable9key);
        Drawable imeDrawable26key = resources.getDrawable(R.drawable.thumb_cn_26key_def_theme);
        cnDrawables.add(imeDrawable26key);
        Drawable imeDrawableHand = resources.getDrawable(R.drawable.thumb_cn_handwrite_def_theme);
        cnDrawables.add(imeDrawableHand);
        Drawable imeDrawableStroke = resources.getDrawable(R.drawable.cn_stroke_def_theme);
        cnDrawables.add(imeDrawableStroke);
    }
    
    /**
     * Two English thumbnails, 9-key then 26-key, matching buildEnItems. Ends by queueing
     * MSG_LAYOUT.
     */
    private void loadEnDrawables() {
        enDrawables.clear();
        Drawable imeDrawable9key = resources.getDrawable(R.drawable.thumb_en_9key_def_theme);
        enDrawables.add(imeDrawable9key);
        Drawable imeDrawable26key = resources.getDrawable(R.drawable.thumb_en_26key_def_theme);
        enDrawables.add(imeDrawable26key);
        
        handler.sendEmptyMessage(MSG_LAYOUT);
    }
    
    /**
     * Three thumbnails indexed by buildSkinItems; index 1 is loaded but the builder uses index 0
     * for that cell.
     */
    private void loadSkinDrawables() {
        skinDrawables.clear();
        Drawable imeDrawableDefaultTheme = resources.getDrawable(R.drawable.thumb_cn_9key_def_theme);
        skinDrawables.add(imeDrawableDefaultTheme);
        Drawable imeDrawableSogouTheme = resources.getDrawable(R.drawable.thumb_cn_9key_sogou_theme);
        skinDrawables.add(imeDrawableSogouTheme);
        Drawable imeDrawableGoogleTheme = resources.getDrawable(R.drawable.thumb_cn_9key_google_theme);
        skinDrawables.add(imeDrawableGoogleTheme);
    }
    
    /**
     * Rebuilds cnItems in place with one item per Chinese thumbnail, marking only the cell at
     * position as selected. A position outside 0..3 leaves every item unselected.
     */
    private void buildCnItems(int position) {
        cnItems.clear();
        
        for (int i = 0; i < cnDrawables.size(); i++) {
            InputModeItem inputItem = new InputModeItem();
            
            if (position == i) {
                inputItem.selected = true;
            } else {
                inputItem.selected = false;
            }
            
            switch (i) {
                case 0:
                    inputItem.label = getString(R.string.cn_input_mode_pinyin9);
                    inputItem.drawable = cnDrawables.get(0);
                    break;
                case 1:
                    inputItem.label = getString(R.string.cn_input_mode_pinyin26);
                    inputItem.drawable = cnDrawables.get(1);
                    break;
                case 2:
                    inputItem.label = getString(R.string.cn_input_mode_handwriting);
                    inputItem.drawable = cnDrawables.get(2);
                    break;
                case 3:
                    inputItem.label = getString(R.string.cn_input_mode_stroke);
                    inputItem.drawable = cnDrawables.get(3);
                    break;
            }
            cnItems.add(inputItem);
        }
    }
    
    /**
     * Rebuilds enItems in place with one item per English thumbnail; the handler calls it with 1,
     * so the 26-key cell starts selected.
     */
    private void buildEnItems(int position) {
        enItems.clear();
        
        for (int i = 0; i < enDrawables.size(); i++) {
            InputModeItem inputItem = new InputModeItem();
            
            if (position == i) {
                inputItem.selected = true;
            } else {
                inputItem.selected = false;
            }
            
            switch (i) {
                case 0:
                    inputItem.label = getString(R.string.cn_input_mode_en9);
                    inputItem.drawable = enDrawables.get(0);
                    break;
                case 1:
                    inputItem.label = getString(R.string.cn_input_mode_en26);
                    inputItem.drawable = enDrawables.get(1);
                    break;
            }
            enItems.add(inputItem);
        }
    }
    
    /**
     * Fills cnItems with skin items, overwriting the Chinese input-type list. Each label comes
     * from ThemeManager for the signature that position maps to, matching the skin click handler:
     * index 2 is Google, others the default skin.
     */
    private void buildSkinItems(int position) {
        cnItems.clear();
        
        for (int i = 0; i < skinDrawables.size(); i++) {
            InputModeItem inputItem = new InputModeItem();
            
            if (position == i) {
                inputItem.selected = true;
            } else {
                inputItem.selected = false;
            }
            String skinSignature = "built_in_octopus";
            switch (i) {
                case 0:
                    inputItem.drawable = skinDrawables.get(0);
                    break;
                case 2:
                    inputItem.drawable = skinDrawables.get(2);
                    skinSignature = "built_in_google";
                    break;
                default:
                    inputItem.drawable = skinDrawables.get(0);
                    break;
            }
            inputItem.label = ThemeManager.getSkinDisplayName(skinSignature);
            cnItems.add(inputItem);
        }
    }
    
    /**
     * Handles MSG_LAYOUT on the main thread, where this handler was created. It can arrive twice,
     * once from loadEnDrawables and once from the layout listener; each run rebuilds the lists and
     * sets new adapters.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            
            switch (msg.what) {
                case MSG_LAYOUT: {
                    if (null != loadingDialog && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    statusOffset = DrawableUtils.getStatusOffset(appContext, nextText);
                    contentHeight = DrawableUtils.getScreenSize(appContext)[1];
                    screenWidth = DrawableUtils.getScreenSize(appContext)[0];
                    
                    // Usable height is screen height minus the status offset measured against
                    // nextText, e.g. 1920 - 60 = 1860; getView uses this value for landscape
                    // cells.
                    contentHeight -= statusOffset;
                    if (DrawableUtils.isLandscape(appContext)) {
                        itemSize = Math.min(contentHeight, screenWidth);
                    } else {
                        itemSize = Math.max(contentHeight, screenWidth);
                    }
                    
                    // Chooses the step: input types if none are saved, else the skin if none is
                    // saved, else setup is done and the screen closes.
                    if(needCnInput){
	                    // Chinese grid starts on position 0 and English on position 1.
	                    buildCnItems(0);
	                    cnAdapter = new InputModeAdapter(cnItems);
	                    cnInputGrid.setAdapter(cnAdapter);
	                    
	                    buildEnItems(1);
	                    enAdapter = new InputModeAdapter(enItems);
	                    if (null != enInputGrid) {
	                        enInputGrid.setAdapter(enAdapter);
	                    }
                    }else if(needThemeSelect) {
                        showThemeSelection();
                    } else {
                        finish();
                    }
                    break;
                }
            }
        }
        
    };
    
    /**
     * Closes the setup screen when a broadcast with the registered action carries the reason extra
     * "homekey"; other reasons or a missing extra are ignored.
     */
    private final BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        final String SYSTEM_REASON = "reason";
        final String HOME_KEY_VALUE = "homekey";
        
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(EncryptManager.nativeBase64Decrypt("@004zF7WGD6Lo37LbNCjbNquzFTlfF6uiWTxh0T2H0ToQ0C2h96BnQ2xhl4h"))) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (reason != null && reason.equals(HOME_KEY_VALUE))
                    finish();
            }
        }
    };
    
    /**
     * Runs once: it removes itself on the first global layout so later layout passes do not resend
     * MSG_LAYOUT.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @SuppressWarnings("deprecation")
        @Override
        public void onGlobalLayout() {
            layoutReady = true;
            selectText.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
            handler.sendEmptyMessage(MSG_LAYOUT);
        }
    };
    
    @Override
    public void onDestroy() {
        if (null != homeKeyReceiver)
            try {
                unregisterReceiver(homeKeyReceiver);
            } catch (Exception e) {
            }
        
        super.onDestroy();
    }
    
}
