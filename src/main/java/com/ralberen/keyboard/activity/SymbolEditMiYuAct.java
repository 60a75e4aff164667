/*
 * Keeps three static symbol lists, shared by the whole process, that fill on first read, plus a
 * screen that edits them. One index, 0, 1 or 2, ties together the EditSymbolType ordinal, the
 * FILES entry, the DEFAULTS row and the list, so their orders must stay aligned. save writes the
 * file and then clears and reloads the list, so readers get the stored, trimmed form. editing and
 * editSymbolType are static so other code can read them without the screen.
 */
package com.ralberen.keyboard.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.cyralin.llibrary.utils.ContextUtils;
import com.ralberen.keyboard.activity.base.BaseActivity;
import com.ralberen.keyboard.core.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The user's symbol lists of the keyboard's symbol column: Chinese (the pinyin keyboards), English,
 * and digital (the custom symbols). Each list lives in {@code files/edit_symbol_data_<cn|en|digital>.dat},
 * one symbol a line (the files the backup saves; a restore clears the lists, so they are read
 * again); without a file the built-in list is used. The screen edits one list at a time, one
 * symbol a line; while it is open the keyboard shows the edited list's symbols.
 */
public class SymbolEditMiYuAct extends BaseActivity {

    /**
     * Ordinals index FILES, DEFAULTS and listOf. The radio button ids are ordinal + 1.
     */
    public enum EditSymbolType {
        EDIT_SYMBOL_CN, EDIT_SYMBOL_EN, EDIT_SYMBOL_DIGITAL
    }

    static final String[] FILES = {"edit_symbol_data_cn.dat", "edit_symbol_data_en.dat", "edit_symbol_data_digital.dat"};
    static final String[][] DEFAULTS = {
            {"，", "。", "？", "！", "、", "：", "；", "……", "“", "”", "（", "）", "～", "@"},
            {",", ".", "?", "!", ":", ";", "'", "\"", "(", ")", "-", "_", "/", "@"},
            {"+", "-", "*", "/", "=", "%", ".", ",", "(", ")", "#", "@", ":", "~"},
    };

    /**
     * An empty list means not loaded yet, which load relies on.
     */
    private static final ArrayList<String> symbolsCn = new ArrayList<>();
    private static final ArrayList<String> symbolsEn = new ArrayList<>();
    private static final ArrayList<String> symbolsDigital = new ArrayList<>();

    private static boolean editing;
    /**
     * Static, so the screen reopens on the type last chosen in this process.
     */
    private static EditSymbolType editSymbolType = EditSymbolType.EDIT_SYMBOL_CN;

    private EditText editText;

    // ---- the lists ----

    public static ArrayList<String> getSymbolsCn() {
        // Returns the shared list itself, so a change by a caller changes what every reader sees.
        return load(symbolsCn, 0);
    }

    public static ArrayList<String> getSymbolsEn() {
        return load(symbolsEn, 1);
    }

    public static ArrayList<String> getSymbolsDigital() {
        return load(symbolsDigital, 2);
    }

    public static ArrayList<String> getPinyinSymbols() {
        return getSymbolsCn();
    }

    public static ArrayList<String> getEnglishSymbols() {
        return getSymbolsEn();
    }

    public static ArrayList<String> getCustomSymbols() {
        return getSymbolsDigital();
    }

    /** The user saved a Chinese list of their own. */
    public static boolean isPinyinSymbolEnabled() {
        Context context = ContextUtils.getContext();
        // Only the file's presence counts. With no context the answer is false.
        return context != null && new File(context.getFilesDir(), FILES[0]).exists();
    }

    /** The edit screen is open. */
    public static boolean isEditing() {
        return editing;
    }

    /** The keyboard starts on the edit screen: it shows the edited list's symbols. */
    public static boolean isSymbolEdited() {
        return editing;
    }

    public static EditSymbolType getEditSymbolType() {
        return editSymbolType;
    }

    private static ArrayList<String> listOf(int index) {
        // Any index other than 0 or 1 gives the digital list.
        return index == 0 ? symbolsCn : index == 1 ? symbolsEn : symbolsDigital;
    }

    /** Fills an empty list from its file, or from the built-in symbols. */
    private static synchronized ArrayList<String> load(ArrayList<String> list, int index) {
        // A loaded list is returned as it is. A file changed outside save is not read again until
        // the list is cleared.
        if (!list.isEmpty()) {
            return list;
        }
        Context context = ContextUtils.getContext();
        File file = context == null ? null : new File(context.getFilesDir(), FILES[index]);
        if (file != null && file.exists()) {
            String text = FileUtils.readFile(file.getPath());
            if (text != null) {
                // Example: the text "，\r\n。\n\n" gives ["，", "。"], because trim drops the \r and
                // blank lines are skipped.
                for (String line : text.split("\n")) {
                    if (!TextUtils.isEmpty(line.trim())) {
                        list.add(line.trim());
                    }
                }
            }
        }
        // No file, unreadable text or only blank lines all fall back to the built-in row. The list
        // is therefore never empty after load, so the file is not read again.
        if (list.isEmpty()) {
            list.addAll(Arrays.asList(DEFAULTS[index]));
        }
        return list;
    }

    /** Stores a list (one symbol a line) and makes it the current one. */
    static synchronized boolean save(Context context, int index, List<String> symbols) {
        StringBuilder sb = new StringBuilder();
        for (String symbol : symbols) {
            // Example: [" @ ", "", "#"] is written as "@\n#\n".
            if (!TextUtils.isEmpty(symbol.trim())) {
                sb.append(symbol.trim()).append('\n');
            }
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(context.getFilesDir(), FILES[index]));
            out.write(sb.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            // On failure the in-memory list is left as it was.
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
        listOf(index).clear();
        // Reloading means an all-blank save writes an empty file, and the list falls back to the
        // defaults. For index 0 isPinyinSymbolEnabled is still true, because the file exists.
        load(listOf(index), index);
        return true;
    }

    // ---- the screen ----

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        RadioGroup types = new RadioGroup(this);
        types.setOrientation(RadioGroup.HORIZONTAL);
        String[] titles = {"中文", "English", "123"};
        for (int i = 0; i < titles.length; i++) {
            RadioButton button = new RadioButton(this);
            // Ids 1 to 3 keep the ids positive; the listener subtracts 1 to get the ordinal.
            button.setId(i + 1);
            button.setText(titles[i]);
            types.addView(button);
        }
        editText = new EditText(this);
        editText.setMinLines(8);
        Button save = new Button(this);
        save.setText("保存");
        root.addView(types);
        root.addView(editText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(save);
        setContentView(root);
        initActionbar("编辑符号", false, true, 0, null);

        types.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                editSymbolType = EditSymbolType.values()[checkedId - 1];
                showList();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lines are split on "\n" only; save trims each one and drops the blank ones.
                List<String> symbols = Arrays.asList(editText.getText().toString().split("\n"));
                if (save(SymbolEditMiYuAct.this, editSymbolType.ordinal(), symbols)) {
                    // After a save the text is shown again in its stored form: trimmed, or the
                    // defaults when nothing was left.
                    showList();
                } else {
                    Toast.makeText(SymbolEditMiYuAct.this, "保存失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The checked-change listener is already attached, so this check fills the text box with
        // the current type's list.
        types.check(editSymbolType.ordinal() + 1);
    }

    private void showList() {
        StringBuilder sb = new StringBuilder();
        for (String symbol : load(listOf(editSymbolType.ordinal()), editSymbolType.ordinal())) {
            sb.append(symbol).append('\n');
        }
        // trim drops the trailing newline the loop added.
        editText.setText(sb.toString().trim());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // editing is true only while this screen is resumed.
        editing = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        editing = false;
    }
}
