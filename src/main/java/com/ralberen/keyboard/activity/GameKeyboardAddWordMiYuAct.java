/*
 * Lets the user manage the phrases stored for one app package, and is launched from the input
 * method service. The phrases are read from PhraseRepository into a shared list that the adapter
 * displays, and the submit button either adds the typed text as a new phrase or writes it back
 * into the phrase being edited. Edit mode starts from a row's edit button, or from the
 * editPosition extra at launch; while it lasts the list is disabled, row button clicks are ignored
 * and the edited row is highlighted. The expandedStates array records which row shows its toolbar
 * and is rebuilt whenever the list changes size. A static flag reports whether the screen is in
 * the foreground.
 */
package com.ralberen.keyboard.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralberen.keyboard.core.PhraseRepository;
import com.ralberen.biz.bean.GameCommonBean;
import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.ConfirmDialog;
import com.ralberen.keyboard.MiYuIMEService;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.base.BaseActivity;
import com.ralberen.keyboard.bean.CustomWord;
import com.ralberen.keyboard.util.ContentUtil;
import com.ralberen.keyboard.util.DrawableUtils;

import java.util.ArrayList;
import java.util.List;

public class GameKeyboardAddWordMiYuAct extends BaseActivity implements View.OnClickListener {

	/**
	 * Upper bound on the phrase length; the text watcher cuts typed or pasted text back to this
	 * many characters.
	 */
	private static final int MAX_WORD_LENGTH = 30;
	private boolean blockEnter;
	private TextView wordCountView;
	private Button submitButton;
	private ListView wordListView;
	private WordAdapter wordAdapter;
	/**
	 * One flag per position in words, true when that row's toolbar is expanded; it must be resized
	 * whenever words changes size, or getView would index past its end.
	 */
	private boolean[] expandedStates;
	/**
	 * The same list instance is handed to the adapter, so loadWords refills it in place and
	 * notifyDataSetChanged is enough to redraw.
	 */
	private List<GameCommonBean.PhrasesBean> words = new ArrayList<GameCommonBean.PhrasesBean>();
	private EditText wordEdit;
	private InputMethodManager inputMethodManager;
	/**
	 * Scratch holder for the text being added or edited; saveEdit compares the new text against
	 * its content to decide whether the phrase changed.
	 */
	private CustomWord editingWord;
	private boolean isEditing = false;
	private GameCommonBean.PhrasesBean selectedPhrase;
	/**
	 * Opaque ARGB colour used for every row that is not being edited.
	 */
	private int normalBgColor = 0xffe2e2e2;
	/**
	 * Read from the application's resources when the field is initialised, so AppContext.instance
	 * must already exist before this activity is created.
	 */
	private int editBgColor = AppContext.instance.getResources().getColor(
			R.color.view_pager_bg);
	private String packageName;
	/**
	 * A negative value means the screen opens in add mode; zero or more names the row to edit at
	 * launch.
	 */
	private int editPosition = -1;

	/**
	 * Launches from the input method service's context, which is not an activity, so
	 * FLAG_ACTIVITY_NEW_TASK is needed; resumed is set early so isForeground reports true before
	 * onResume runs.
	 */
	public static void start(String packageName, int editPosition) {
		resumed = true;
		Intent intent = new Intent(MiYuIMEService.getInstance(),
				GameKeyboardAddWordMiYuAct.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("pkg", packageName);
		intent.putExtra("editPosition", editPosition);
		MiYuIMEService.getInstance().startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_word);
		initViews();
	}

	/**
	 * Shared by all instances. It is set by start and onResume and cleared by onPause, and also by
	 * initViews when the launch is rejected.
	 */
	private static boolean resumed;

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
	}

	public static boolean isForeground() {
		return resumed;
	}

	private void initViews() {
		packageName = getIntent().getStringExtra("pkg");
		editPosition = getIntent().getIntExtra("editPosition", -1);
		// Without a package there is no phrase list to show, so the screen closes and no longer
		// reports itself as foreground.
		if (TextUtils.isEmpty(packageName)) {
			resumed = false;
			finish();
			return;
		}
		initActionbar();
		editingWord = new CustomWord();
		wordListView = (ListView) findViewById(R.id.custom_word_list_id);
		wordCountView = (TextView) findViewById(R.id.text_word_count);
		wordCountView.setText("0/" + MAX_WORD_LENGTH);

		wordEdit = (EditText) findViewById(R.id.custom_word_edit);
		wordEdit.addTextChangedListener(new TextWatcher() {
			private int selectionStart;
			private int selectionEnd;
			private CharSequence text;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				text = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The selection is read before truncation so the cursor can be put back after
				// setText replaces the content.
				selectionStart = wordEdit.getSelectionStart();
				selectionEnd = wordEdit.getSelectionEnd();

				int length = text.length();
				wordCountView.setText(getString(R.string.custom_word_length,
						"" + length, MAX_WORD_LENGTH + ""));
				// Example: pasting text that brings the length to 35 deletes characters 30 to 34.
				// The setText call runs this watcher again, and that pass sees 30 characters, so
				// it does not truncate again.
				if (text.length() > MAX_WORD_LENGTH) {
					s.delete(MAX_WORD_LENGTH, text.length());
					int tempSelection = selectionStart;
					wordEdit.setText(s);
					wordEdit.setSelection(tempSelection);
					DrawableUtils.showToast(GameKeyboardAddWordMiYuAct.this,
							String.format(GameKeyboardAddWordMiYuAct.this
									.getString(R.string.feedback_limmit),
									MAX_WORD_LENGTH + ""), Toast.LENGTH_SHORT);
				}
			}
		});

		submitButton = (Button) findViewById(R.id.bt_submit_id);
		submitButton.setOnClickListener(this);
		wordAdapter = new WordAdapter(this, R.layout.custom_word_list_item,
				loadWords());
		wordListView.setAdapter(wordAdapter);
		wordListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 开始触摸滚动时清除焦点
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					View currentFocus = GameKeyboardAddWordMiYuAct.this
							.getCurrentFocus();
					if (currentFocus != null) {
						currentFocus.clearFocus();
					}
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		wordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Hides the keyboard before expanding or collapsing, so the toolbar is not hidden
				// behind it.
				inputMethodManager
						.hideSoftInputFromWindow(wordEdit.getWindowToken(), 0);
				toggleExpand(position);
			}
		});

		// Fetched after the listeners are attached; they only use it once a click arrives, by
		// which point it is set.
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// When a position was passed at launch, the screen opens directly in edit mode for that
		// row.
		if (editPosition >= 0) {
			selectedPhrase = wordAdapter.getItem(editPosition);
			wordEdit.setText(selectedPhrase.getLog());
			enterEditMode(selectedPhrase, editPosition);
		}
		// Refreshes the counter after any text was put in the box above, so the count matches the
		// box in both add and edit mode.
		wordCountView.setText(getString(R.string.custom_word_length, ""
				+ wordEdit.getText().length(), MAX_WORD_LENGTH + ""));
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// While blockEnter is true, Enter key events are consumed here and never reach the focused
		// view.
		if (blockEnter && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
			return true;
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Keeps at most one row expanded. Child i of the ListView shows adapter position
	 * getFirstVisiblePosition() + i; for example, with row 5 first on screen, tapping position 7
	 * flips child 2 and collapses every other visible child.
	 */
	private void toggleExpand(int position) {

		for (int i = 0; i < wordListView.getChildCount(); ++i) {
			View toolbar = wordListView.getChildAt(i).findViewById(
					R.id.toolbar);
			View indicator = wordListView.getChildAt(i).findViewById(
					R.id.custom_word_item_indicator_id);

			if (wordListView.getFirstVisiblePosition() + i != position) {
				if (toolbar.getVisibility() == View.VISIBLE) {
					toolbar.setVisibility(View.GONE);
					indicator
							.setBackgroundResource(R.drawable.indicator_expand);
				}
			}

			if (wordListView.getFirstVisiblePosition() + i == position) {
				toolbar.setVisibility(expandedStates[position] ? View.GONE
						: View.VISIBLE);
				expandedStates[position] = !expandedStates[position];
				indicator
						.setBackgroundResource(expandedStates[position] ? R.drawable.indicator_shrink
								: R.drawable.indicator_expand);
			}
		}
		// Rows that are off screen are not children, so their flags are cleared here as well;
		// getView reads these flags when those rows are bound again.
		for (int i = 0; i < expandedStates.length; i++) {
			if (i != position) {

				expandedStates[i] = false;
			}

		}
	}

	/**
	 * Refills the shared list from the repository. A null result leaves it empty, and all
	 * expansion flags reset to collapsed.
	 */
	private List<GameCommonBean.PhrasesBean> loadWords() {
		words.clear();
		List<GameCommonBean.PhrasesBean> phrases = PhraseRepository.getInstance().getPhrases(packageName);
		if (phrases != null) {
			words.addAll(phrases);
		}
		expandedStates = new boolean[words.size()];
		return words;
	}

	/**
	 * The phrase is removed from the repository by its text, but from the local list by object
	 * identity; the expansion flags are rebuilt because the size shrank.
	 */
	private void delete(GameCommonBean.PhrasesBean word) {
		PhraseRepository.getInstance().removePhrase(packageName, word.getLog());
		words.remove(word);
		expandedStates = new boolean[words.size()];
		wordAdapter.notifyDataSetChanged();
		DrawableUtils.showToast(GameKeyboardAddWordMiYuAct.this,
				getString(R.string.delete_succeed), Toast.LENGTH_SHORT);
	}

	/**
	 * The order of steps matters. isEditing is set before applyItemBackground, so that call
	 * disables every visible indicator, and the highlighted row is looked up only after
	 * setSelection has scrolled the list.
	 */
	private void enterEditMode(GameCommonBean.PhrasesBean word, int position) {
		if (word == null)
			return;
		wordAdapter.setSelected(position);
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(wordEdit, 0);
		isEditing = true;
		selectedPhrase = word;
		editingWord.setContent(word.getLog());
		wordEdit.setText(word.getLog());
		wordCountView.setText(getString(R.string.custom_word_length, ""
				+ wordEdit.getText().length(), MAX_WORD_LENGTH + ""));
		// Moves the cursor to the end of the loaded text so typing appends to it.
		CharSequence text = wordEdit.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, spanText.length());
		}
		wordListView.setSelection(position);
		wordListView.setEnabled(false);
		applyItemBackground(normalBgColor);
		// Converts the adapter position to a child index. This is null when the row is off screen,
		// and in that case getView applies the highlight when the row is bound, because
		// selectedPosition and isEditing match.
		View view = wordListView.getChildAt(position
				- wordListView.getFirstVisiblePosition());
		if (view != null)
			view.setBackgroundColor(editBgColor);
		submitButton.setText(R.string.finish);
	}

	/**
	 * Reverses enterEditMode. isEditing is cleared first, so applyItemBackground re-enables the
	 * indicators.
	 */
	private void exitEditMode() {
		isEditing = false;
		wordListView.setEnabled(true);
		submitButton.setText(R.string.add);
		applyItemBackground(normalBgColor);
		clearInput();
	}

	/**
	 * Paints only the rows now on screen; rows bound later take their colour from getView.
	 * Indicators are enabled only outside edit mode.
	 */
	private void applyItemBackground(int color) {
		for (int i = 0; i < wordListView.getChildCount(); ++i) {
			View child = wordListView.getChildAt(i);
			View view = child.findViewById(R.id.custom_word_item_indicator_id);
			if (view != null)
				view.setEnabled(!isEditing);
			child.setBackgroundColor(color);
		}
	}

	/**
	 * Stores the phrase in the repository only. Callers reload the list afterwards to show it.
	 */
	public void addWord(String content) {
		GameCommonBean.PhrasesBean phrase = GameCommonBean.PhrasesBean.create(content, 0);
		PhraseRepository.getInstance().addPhrase(packageName, phrase);
	}

	/**
	 * Rejects empty input, input that sanitizes to nothing, and input of a single character. The
	 * selected phrase is changed in place only when the sanitized text differs from what was
	 * loaded, and then the repository is saved and the list reloaded.
	 */
	private void saveEdit() {
		String text = wordEdit.getText().toString();
		if (text.length() == 0) {
			DrawableUtils
					.showToast(this, getString(R.string.please_input),
							Toast.LENGTH_SHORT);
			return;
		}
		text = ContentUtil.sanitize(text);
		if (text.length() == 0) {
			DrawableUtils.showToast(this,
					getString(R.string.invalid_please_input), Toast.LENGTH_SHORT);
			return;
		}
		if (text.length() <= 1) {
			DrawableUtils.showToast(this, getString(R.string.short_input),
					Toast.LENGTH_SHORT);
			return;
		}
		if (!editingWord.getContent().equals(text)) {
			editingWord.setContent(text);
			editingWord.setType(ContentUtil.getType(text));
			selectedPhrase.setLog(text);
		}
		// 修改结束
		isEditing = false;
		submitButton.setText(R.string.add);
		wordListView.setEnabled(true);
		applyItemBackground(normalBgColor);
		loadWords();
		wordAdapter.notifyDataSetChanged();
		PhraseRepository.getInstance().save();
		clearInput();
		selectedPhrase = null;
		DrawableUtils.showToast(GameKeyboardAddWordMiYuAct.this,
				getString(R.string.edit_succeed), Toast.LENGTH_SHORT);
	}

	/**
	 * Runs the same three checks as saveEdit. The new phrase goes to the repository with id -1 and
	 * the type derived from the text, and then the list is reloaded so it appears.
	 */
	private void addNewWord() {
		String text = wordEdit.getText().toString();
		if (text.length() == 0) {
			DrawableUtils
					.showToast(this, getString(R.string.please_input),
							Toast.LENGTH_SHORT);
			return;
		}
		text = ContentUtil.sanitize(text);
		if (text.length() == 0) {
			DrawableUtils.showToast(this,
					getString(R.string.invalid_please_input), Toast.LENGTH_SHORT);
			return;
		}
		if (text.length() <= 1) {
			DrawableUtils.showToast(this, getString(R.string.short_input),
					Toast.LENGTH_SHORT);
			return;
		}
		wordListView.setEnabled(true);
		editingWord.setId(-1);
		editingWord.setType(ContentUtil.getType(text));
		editingWord.setContent(text);
		addWord(editingWord.getContent());
		loadWords();
		clearInput();
		wordAdapter.notifyDataSetChanged();
		DrawableUtils.showToast(GameKeyboardAddWordMiYuAct.this,
				getString(R.string.success_save), Toast.LENGTH_SHORT);
	}

	/**
	 * Empties the box and resets the counter, which then reads 0 out of the maximum.
	 */
	private void clearInput() {
		if (wordEdit != null)
			wordEdit.setText("");
		wordCountView
				.setText(getString(R.string.custom_word_length, ""
						+ wordEdit.getText().length(), MAX_WORD_LENGTH + ""));
	}

	@Override
	public void onClick(View view) {
		// The single submit button serves both modes, chosen by isEditing.
		switch (view.getId()) {
			case R.id.bt_submit_id:
				if (isEditing) {
					saveEdit();
				} else {
					addNewWord();
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Shows the shared words list, using a ViewHolder cached on each row, and handles each row's
	 * expand, edit and delete buttons.
	 */
	class WordAdapter extends ArrayAdapter<GameCommonBean.PhrasesBean> {

		private List<GameCommonBean.PhrasesBean> words;
		private int selectedPosition;

		public WordAdapter(Context context, int textViewResourceId,
						   List<GameCommonBean.PhrasesBean> objects) {
			super(context, textViewResourceId, objects);
			words = objects;
			// Writes the outer expandedStates field so its length matches the list handed in.
			expandedStates = new boolean[words.size()];
		}

		/**
		 * Linear search by text, returning the first phrase whose text matches, or null when none
		 * does.
		 */
		public GameCommonBean.PhrasesBean findPhrase(String log) {
			for (GameCommonBean.PhrasesBean phrase : words) {
				if (phrase.getLog().equals(log)) {
					return phrase;
				}
			}
			return null;
		}

		public void setSelected(int selectedPosition) {
			this.selectedPosition = selectedPosition;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View contentView = null;
			ViewHolder viewHolder = null;
			if (null == convertView) {
				contentView = getLayoutInflater().inflate(
						R.layout.custom_word_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.toolbar = (LinearLayout) contentView
						.findViewById(R.id.toolbar);
				viewHolder.indicatorButton = (Button) contentView
						.findViewById(R.id.custom_word_item_indicator_id);
				viewHolder.contentView = (TextView) contentView
						.findViewById(R.id.custom_word_item_content_id);
				viewHolder.editButton = (Button) contentView
						.findViewById(R.id.custom_word_item_edit_id);
				viewHolder.deleteButton = (Button) contentView
						.findViewById(R.id.custom_word_item_delete_id);
				contentView.setTag(viewHolder);
			} else {
				contentView = convertView;
				viewHolder = (ViewHolder) contentView.getTag();

			}
			// The row being edited is always drawn highlighted and expanded. Other rows follow
			// expandedStates, and only in that branch are their edit and delete buttons
			// re-enabled.
			if (selectedPosition == position && isEditing) {
				contentView.setBackgroundColor(editBgColor);
				viewHolder.toolbar.setVisibility(View.VISIBLE);
				viewHolder.indicatorButton
						.setBackgroundResource(R.drawable.indicator_shrink);
			} else {
				contentView.setBackgroundColor(normalBgColor);
				viewHolder.toolbar
						.setVisibility(expandedStates[position] ? View.VISIBLE
								: View.GONE);
				viewHolder.indicatorButton
						.setBackgroundResource(expandedStates[position] ? R.drawable.indicator_shrink
								: R.drawable.indicator_expand);
				viewHolder.editButton.setEnabled(true);
				viewHolder.deleteButton.setEnabled(true);
			}
			viewHolder.contentView.setText(words.get(position).getLog());
			// 点击事件
			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// All row buttons are inert while a phrase is being edited.
					if (isEditing)
						return;
					switch (view.getId()) {
						case R.id.custom_word_item_delete_id:
							ConfirmDialog dialog = new ConfirmDialog(GameKeyboardAddWordMiYuAct.this);
							dialog.setTitle(R.string.delete);
							dialog.setMessage(R.string.confirm_delete);
							dialog.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											delete(words.get(position));
										}
									});
							dialog.setNegativeButton(R.string.cancel,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
							dialog.show();
							break;
						case R.id.custom_word_item_edit_id:
							enterEditMode(words.get(position), position);
							break;
						case R.id.custom_word_item_indicator_id:
							toggleExpand(position);
							break;
					}
				}
			};
			viewHolder.editButton.setOnClickListener(listener);
			viewHolder.deleteButton.setOnClickListener(listener);
			viewHolder.indicatorButton.setOnClickListener(listener);
			return contentView;
		}

	}

	/**
	 * Caches a row's child views in its tag, so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		public LinearLayout toolbar;
		public Button indicatorButton;
		public TextView contentView;
		public Button editButton;
		public Button deleteButton;
	}
}
