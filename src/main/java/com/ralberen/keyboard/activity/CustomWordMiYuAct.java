/*
 * Manages the user's custom word list on one screen. onCreate binds the list view to a local copy
 * of CustomWordManager's words; every add, edit or delete goes through the manager and then
 * refills that copy with loadWords. editingWord switches the screen between add mode and edit
 * mode: while it is set, the submit button reads as finish and onClick updates that word instead
 * of adding one. A successful submit, or deleting the word being edited, puts the screen back in
 * add mode. The static open and hasInput flags are read from outside the screen; onResume and
 * onPause set and clear them, and the edit box's watcher keeps hasInput current.
 */
package com.ralberen.keyboard.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralberen.keyboard.CustomWordManager;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.bean.CustomWord;
import com.ralberen.keyboard.util.ContentUtil;
import com.ralberen.keyboard.util.DrawableUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * "My custom words": the list of {@link CustomWordManager}'s words, an edit box to add one (the
 * keyboard may open the screen with a keyword in it, extra "key"), a tap on a word to change it and
 * its delete button to remove it. While the screen is open the keyboard offers no private-word
 * popup, and while its edit box holds text no add-word popup. (A plain Activity: the callers'
 * static {@link #isShowing()} can't sit beside BaseActivity's isShowing().)
 */
public class CustomWordMiYuAct extends Activity implements View.OnClickListener {

    /**
     * Cap on the edit box length, kept by the text watcher: a 35-character paste keeps only its
     * first 30 characters and shows the limit toast.
     */
    private static final int MAX_WORD_LENGTH = 30;

    /**
     * Static so callers can read them without an instance of the screen; only onResume, onPause
     * and the text watcher write them.
     */
    private static boolean open;
    private static boolean hasInput;

    /**
     * The adapter's backing list; loadWords refills this same list in place, so the adapter never
     * needs a new one.
     */
    private final List<CustomWord> words = new ArrayList<>();
    private ArrayAdapter<CustomWord> adapter;
    private EditText wordEdit;
    private TextView wordCountView;
    private Button submitButton;
    /**
     * The word being changed, or null in add mode; delete compares it by reference with the
     * removed word.
     */
    private CustomWord editingWord;

    /** The screen is open. */
    public static boolean isOpen() {
        return open;
    }

    /** The screen is open and its edit box holds text. */
    public static boolean isShowing() {
        return open && hasInput;
    }

    /** The list has room for another word. */
    public static boolean canAddCustomWord() {
        CustomWordManager manager = CustomWordManager.getInstance();
        // True while the count is below the manager's limit; onClick checks it only in add mode,
        // since an edit does not grow the list.
        return manager.getCount() < manager.getMaxCount();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_word);
        ListView listView = (ListView) findViewById(R.id.custom_word_list_id);
        wordCountView = (TextView) findViewById(R.id.text_word_count);
        wordEdit = (EditText) findViewById(R.id.custom_word_edit);
        submitButton = (Button) findViewById(R.id.bt_submit_id);
        submitButton.setText(R.string.add);
        submitButton.setOnClickListener(this);

        adapter = new ArrayAdapter<CustomWord>(this, R.layout.custom_word_list_item, words) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused when given. The click listeners below are set again on
                // every call, so a reused row acts on the word it now shows, not the one it showed
                // before.
                View view = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.custom_word_list_item, parent, false);
                // Final so that both click listeners capture this row's word.
                final CustomWord word = getItem(position);
                ((TextView) view.findViewById(R.id.custom_word_item_content_id)).setText(word.getContent());
                view.findViewById(R.id.custom_word_item_delete_id).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        delete(word);
                    }
                });
                view.findViewById(R.id.custom_word_item_edit_id).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startEdit(word);
                    }
                });
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on the row body enters edit mode, the same as the row's edit button.
                startEdit(words.get(position));
            }
        });

        wordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Deleting inside afterTextChanged runs the watcher again. The second pass finds
                // the length within the limit, so it only updates hasInput and the count.
                if (s.length() > MAX_WORD_LENGTH) {
                    s.delete(MAX_WORD_LENGTH, s.length());
                    DrawableUtils.showToast(CustomWordMiYuAct.this,
                            String.format(getString(R.string.feedback_limmit), MAX_WORD_LENGTH + ""), Toast.LENGTH_SHORT);
                }
                // Runs on every change, including the setText calls in onCreate, startEdit, delete
                // and onClick, so hasInput always follows what the box holds.
                hasInput = s.length() > 0;
                wordCountView.setText(getString(R.string.custom_word_length, "" + s.length(), MAX_WORD_LENGTH + ""));
            }
        });
        // A keyword handed in by the caller is prefilled. setText runs the watcher, so the keyword
        // is also trimmed to 30 characters and counted.
        String key = getIntent().getStringExtra("key");
        wordEdit.setText(key == null ? "" : key);
        // Must follow the adapter's creation, because loadWords notifies the adapter.
        loadWords();
    }

    @Override
    protected void onResume() {
        super.onResume();
        open = true;
        // onPause cleared the flag, so it is recomputed from whatever text was left in the box.
        hasInput = wordEdit.length() > 0;
    }

    @Override
    protected void onPause() {
        super.onPause();
        open = false;
        // With the screen paused, neither flag may stay raised for callers to read.
        hasInput = false;
    }

    private void loadWords() {
        words.clear();
        words.addAll(CustomWordManager.getInstance().getAllWords());
        adapter.notifyDataSetChanged();
    }

    private void startEdit(CustomWord word) {
        // Only the reference is kept; the new text reaches the manager on submit through
        // updateWord.
        editingWord = word;
        wordEdit.setText(word.getContent());
        // Puts the cursor after the loaded text so the user can type on at its end.
        wordEdit.setSelection(wordEdit.length());
        submitButton.setText(R.string.finish);
    }

    private void delete(CustomWord word) {
        // The manager removes the word by its content string, not by the object.
        CustomWordManager.getInstance().removeWord(word.getContent());
        // If the removed word was being edited, the screen leaves edit mode so that a later submit
        // cannot update a word that is gone.
        if (editingWord == word) {
            editingWord = null;
            submitButton.setText(R.string.add);
            wordEdit.setText("");
        }
        loadWords();
        DrawableUtils.showToast(this, getString(R.string.delete_succeed), Toast.LENGTH_SHORT);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.bt_submit_id) {
            return;
        }
        // The checks run in order: empty box, then empty after ContentUtil.sanitize, then one
        // character or fewer, then the limit for new words. Each failure shows its own toast and
        // leaves the text in place.
        String text = wordEdit.getText().toString();
        if (text.length() == 0) {
            DrawableUtils.showToast(this, getString(R.string.please_input), Toast.LENGTH_SHORT);
            return;
        }
        text = ContentUtil.sanitize(text);
        if (text.length() == 0) {
            DrawableUtils.showToast(this, getString(R.string.invalid_please_input), Toast.LENGTH_SHORT);
            return;
        }
        // After sanitizing, a single character such as "a" is rejected and two or more pass.
        if (text.length() <= 1) {
            DrawableUtils.showToast(this, getString(R.string.short_input), Toast.LENGTH_SHORT);
            return;
        }
        CustomWordManager manager = CustomWordManager.getInstance();
        // The limit is checked only when adding, so a full list can still have its words edited.
        if (editingWord == null && !canAddCustomWord()) {
            DrawableUtils.showToast(this, String.format(getString(R.string.feedback_limmit),
                    manager.getMaxCount() + ""), Toast.LENGTH_SHORT);
            return;
        }
        boolean done;
        if (editingWord != null) {
            // A false result from either call is reported to the user as an existing word.
            done = manager.updateWord(editingWord, text);
        } else {
            // The new word's type comes from ContentUtil.getType on the sanitized text, not on the
            // raw input.
            done = manager.addWord(new CustomWord(0, text, ContentUtil.getType(text)));
        }
        if (!done) {
            DrawableUtils.showToast(this, getString(R.string.word_existed), Toast.LENGTH_SHORT);
            return;
        }
        // editingWord is still set at this point, so the toast can tell an edit from an add before
        // the reset below.
        DrawableUtils.showToast(this, editingWord != null ? getString(R.string.edit_succeed)
                : getString(R.string.add_custom_word_success, text), Toast.LENGTH_SHORT);
        // Back to add mode with an empty box; the list is reloaded last so it shows the manager's
        // new state.
        editingWord = null;
        submitButton.setText(R.string.add);
        wordEdit.setText("");
        loadWords();
    }
}
