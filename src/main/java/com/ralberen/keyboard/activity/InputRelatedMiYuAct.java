package com.ralberen.keyboard.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.brinotro.chocolateime.Engine;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.base.BaseActivity;
import com.ralberen.keyboard.fragment.BaseMiYuFragment;
import com.ralberen.keyboard.fragment.ExpressionAllMiYuFragment;
import com.ralberen.keyboard.fragment.IMEThemeMiYuFragment;
import com.ralberen.keyboard.fragment.LexiconMiYuFragment;
import com.ralberen.keyboard.util.SettingsStore;

/**
 * The keyboard-look host that the keyboard, the web pages and the settings open on a page
 * ("intent_extra_index"): 0 the themes, 1 the emoji and expressions, 2 the input settings (a list
 * of the keyboard's settings screens, the geek settings first, the fuzzy pinyin pairs, the theme
 * page and my skins), 3 the lexicons of a category
 * ("lexicon_cid", "lexicon_type": 2 for the regional ones). "ime_theme_select_index" picks the tab
 * of the theme page.
 */
public class InputRelatedMiYuAct extends BaseActivity {

    public static final String EXTRA_INDEX = "intent_extra_index";
    public static final String EXTRA_THEME_TAB = "ime_theme_select_index";

    private static final int PAGE_THEME = 0;
    private static final int PAGE_EMOJI = 1;
    private static final int PAGE_INPUT_SETTINGS = 2;
    private static final int PAGE_LEXICON = 3;

    public static final String EXTRA_LEXICON_CID = "lexicon_cid";
    public static final String EXTRA_LEXICON_TYPE = "lexicon_type";

    /** The lexicon categories of the server: the common ones and the regional ones. */
    private static final String LEXICON_CID_COMMON = "1";
    private static final String LEXICON_CID_AREA = "2";

    /**
     * The input settings page: its titles and the screens they open (null: the fuzzy pinyin
     * choice, the theme page or a lexicon page).
     */
    private String[] settingTitles() {
        return new String[] {"极客设置", "纠错与按键偏移", "模糊音", "场景词", "通讯录词库", "按键声音与振动",
                getString(R.string.title_activity_tool_sort), "自定义词", "符号编辑", "场景词备份与恢复", "皮肤", "我的皮肤",
                "词库", "地区词库"};
    }
    private static final Class<?>[] SETTING_SCREENS = {GeekMiYuAct.class,
            QwertyInputCorrectMiYuAct.class, null, SceneSensitiveMiYuAct.class, ContactsLoadClearMiYuAct.class,
            SoundSettingMiYuAct.class, ToolSortMiYuAct.class, CustomWordMiYuAct.class, SymbolEditMiYuAct.class,
            SceneImportExportMiYuAct.class, null, MyThemeMiYuAct.class, null, null};
    private static final int SETTING_FUZZY = 2;
    private static final int SETTING_THEMES = 10;

    /**
     * The fuzzy pinyin pairs and their bits in pinyin_fuzzy_value (the engine's fuzzy flags): the
     * initials in the low byte, the finals in the next; all of them make 7967.
     */
    private static final String[] FUZZY_PAIRS = {"z = zh", "c = ch", "s = sh", "n = l", "f = h",
            "an = ang", "en = eng", "in = ing", "ian = iang", "uan = uang"};
    private static final int[] FUZZY_BITS = {1, 1 << 1, 1 << 2, 1 << 3, 1 << 4,
            1 << 8, 1 << 9, 1 << 10, 1 << 11, 1 << 12};

    private final BaseMiYuFragment[] fragments = new BaseMiYuFragment[2];
    private int containerId;
    private ListView settingsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        containerId = View.generateViewId();
        container.setId(containerId);
        setContentView(container);
        openPage(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        openPage(intent);
    }

    private void openPage(Intent intent) {
        int index = intent.getIntExtra(EXTRA_INDEX, PAGE_THEME);
        if (index == PAGE_INPUT_SETTINGS) {
            showInputSettings();
            return;
        }
        if (index == PAGE_LEXICON) {
            showLexicons(intent.getStringExtra(EXTRA_LEXICON_CID), intent.getStringExtra(EXTRA_LEXICON_TYPE));
            return;
        }
        if (index != PAGE_EMOJI) {
            index = PAGE_THEME;
        }
        if (settingsList != null && settingsList.getParent() != null) {
            ((FrameLayout) findViewById(containerId)).removeView(settingsList);
        }
        BaseMiYuFragment fragment = fragments[index];
        if (fragment == null) {
            fragment = index == PAGE_THEME ? IMEThemeMiYuFragment.newInstance() : ExpressionAllMiYuFragment.newInstance();
            fragments[index] = fragment;
        }
        if (index == PAGE_THEME && intent.hasExtra(EXTRA_THEME_TAB)) {
            ((IMEThemeMiYuFragment) fragment).setCurrentTab(intent.getIntExtra(EXTRA_THEME_TAB, 0));
        }
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commitNow();
    }

    /** The fragment of a page (0 themes, 1 emoji), or null when that page was not opened. */
    public Fragment getFragment(int index) {
        return index >= 0 && index < fragments.length ? fragments[index] : null;
    }

    private void showInputSettings() {
        Fragment shown = getSupportFragmentManager().findFragmentById(containerId);
        if (shown != null) {
            getSupportFragmentManager().beginTransaction().remove(shown).commitNow();
        }
        FrameLayout container = (FrameLayout) findViewById(containerId);
        if (settingsList == null) {
            settingsList = new ListView(this);
            settingsList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, settingTitles()));
            settingsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Class<?> screen = SETTING_SCREENS[position];
                    if (screen != null) {
                        startActivity(new Intent(InputRelatedMiYuAct.this, screen));
                    } else if (position == SETTING_FUZZY) {
                        showFuzzyPinyin();
                    } else if (position == SETTING_THEMES) {
                        startActivity(new Intent(InputRelatedMiYuAct.this, InputRelatedMiYuAct.class)
                                .putExtra(EXTRA_INDEX, PAGE_THEME));
                    } else {
                        boolean area = position == SETTING_SCREENS.length - 1;
                        startActivity(new Intent(InputRelatedMiYuAct.this, InputRelatedMiYuAct.class)
                                .putExtra(EXTRA_INDEX, PAGE_LEXICON)
                                .putExtra(EXTRA_LEXICON_CID, area ? LEXICON_CID_AREA : LEXICON_CID_COMMON)
                                .putExtra(EXTRA_LEXICON_TYPE, area ? "2" : "1"));
                    }
                }
            });
        }
        if (settingsList.getParent() == null) {
            container.addView(settingsList);
        }
    }

    /**
     * The fuzzy pinyin pairs to choose: the chosen ones are stored (pinyin_fuzzy_value, with
     * pinyin_fuzzy_state on while any is chosen) and handed to the engine.
     */
    private void showFuzzyPinyin() {
        final int[] value = {SettingsStore.getInt(SettingsStore.KEY_PINYIN_FUZZY_VALUE, 0)};
        boolean[] checked = new boolean[FUZZY_BITS.length];
        for (int i = 0; i < FUZZY_BITS.length; i++) {
            checked[i] = (value[0] & FUZZY_BITS[i]) != 0;
        }
        new AlertDialog.Builder(this).setTitle("模糊音")
                .setMultiChoiceItems(FUZZY_PAIRS, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        value[0] = isChecked ? value[0] | FUZZY_BITS[which] : value[0] & ~FUZZY_BITS[which];
                        SettingsStore.setInt(SettingsStore.KEY_PINYIN_FUZZY_VALUE, value[0]);
                        SettingsStore.setBoolean(SettingsStore.KEY_PINYIN_FUZZY_STATE, value[0] != 0);
                        Engine.setPinyinFuzzyFlags(value[0]);
                    }
                })
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** The lexicons of the category: a tap downloads one and enables it in the keyboard. */
    private void showLexicons(String cid, String type) {
        if (settingsList != null && settingsList.getParent() != null) {
            ((FrameLayout) findViewById(containerId)).removeView(settingsList);
        }
        LexiconMiYuFragment fragment = new LexiconMiYuFragment();
        Bundle args = new Bundle();
        args.putString("cid", cid == null ? LEXICON_CID_COMMON : cid);
        args.putString("type", type == null ? "1" : type);
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commitNow();
    }
}
