package com.ralberen.keyboard;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.inputmethodservice.InputMethodService;
import android.os.Handler;
import android.os.MessageQueue;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.widget.ListView;

import com.brinotro.chocolateime.Engine;
import com.ralberen.keyboard.core.GifListener;
import com.ralberen.biz.bean.GifInfoBean;
import com.ralberen.keyboard.activity.CustomWordMiYuAct;
import com.ralberen.keyboard.util.DrawableUtils;
import com.ralberen.keyboard.util.SettingsStore;
import com.ralberen.keyboard.core.CloudSwitch;
import com.ralberen.keyboard.core.MoneyFormatter;
import com.ralberen.keyboard.core.ComposingManager;
import com.ralberen.keyboard.core.CandidateTracker;
import com.cyralin.llibrary.constant.SwitchConfig;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Observer;
import java.util.Set;

public class MiYuIMEService extends InputMethodService implements SharedPreferences.OnSharedPreferenceChangeListener, GifListener,
        ConfigConstants, CustomKeyboardView.KeyboardActionListener, CustomKeyboardView.KeyListener, Observer {
    public static final int CJK_END = 40879;
    public static final int MODE_DEFAULT = 1;
    public static final String CHINESE_OR_LETTER_PATTERN = "[\\u4e00-\\u9faf,a-z,A-Z]+";
    public static int activeMode;
    public static final int CJK_START = 19968;
    public static final int REQUEST_CODE = 2083;
    public static final int VISIBLE_CANDIDATE_LIMIT = 5;
    public static final int MODE_NUMERIC = 2;
    public static final int CODE_NONE = 0;
    public static final int MAX_SUGGESTIONS = 10;
    private static List<String> candidateWords = new ArrayList();
    private static boolean autoSelectFirst = true;
    public static boolean fullScreen = false;
    public static EmojiManager currentLayout = EmojiManager.getInstance();
    public static boolean isLongPressing = false;
    public static boolean emailFlag = false;
    public static int lastCommitLength = 0;
    public static int composingOffset2 = 0;
    public static int selectionEnd = 0;
    public static int composingLength = 0;
    private boolean composing;
    private boolean autoCommit;
    private CandidateView candidateView;
    private boolean isMoveMode;
    private boolean composing3;
    private boolean isEmailField;
    private boolean isFullKeyboard;
    private int apostropheCode;
    private boolean candidateViewVisible;
    private ConfirmDialog dialog;
    private int bottomInset2;
    private LatinKeyboardView keyboardView;
    private int clickCount;
    private String contactInfo;
    public boolean forceEnglish;
    private List<ContactDataLoader.Contact> contactMatches; // 联系人匹配
    private StringBuilder composingBuffer = new StringBuilder();
    private ComposingBuffer inputBuffer = new ComposingBuffer();
    private boolean enabled = true;
    private int candidateCount2 = 0;
    private int activeBufferIndex = -1;
    private ComposingBuffer secondaryBuffer = new ComposingBuffer();
    private ComposingBuffer altState = new ComposingBuffer();
    private ComposingBuffer backupComposition = new ComposingBuffer();
    private int selectionOffset = 0;
    private ArrayList<Integer> candidateOffsets;
    private boolean autoSplitEnabled;
    private ArrayList<Integer> apostropheIndices;
    private boolean autoCapsEnabled;
    private int anchorOffset;
    protected Engine engine;
    private boolean emojiTrimPending;
    private int emojiIndex;
    private boolean isCapsLocked;
    public PinyinSuggestion keyboardController;
    Set<String> moveCursorWords;
    private boolean isCommitOnSpace;
    Handler uiHandler;

    abstract class GifRunnable implements Runnable {
        public GifInfoBean gifInfo;
        public boolean active;

        public void setGifInfo(GifInfoBean gifInfo) {
            this.gifInfo = gifInfo;
        }

        public void setActive(boolean active) {
            this.active = active;
        }
    }

    abstract class GifIdleHandler implements MessageQueue.IdleHandler {
        public GifInfoBean gifInfo;
        public boolean pending;

        public void setGifInfo(GifInfoBean gifInfo) {
            this.gifInfo = gifInfo;
        }

        public void setPending(boolean pending) {
            this.pending = pending;
        }
    }

    public interface ServiceListener {
        void onServiceCreated(MiYuIMEService service);

        void onServiceAttached(MiYuIMEService service);
    }

    private class KeyboardPosition {
        int left;
        int top;
        int right;
        int bottom;
    }

    private class KeyboardPadding {
        int left;
        int top;
        int right;
        int bottom;
    }

    /**
     * 按选中词的编码重建输入缓冲区
     * @return 选中词的编码，无法处理时为 null
     */
    public String commitWord(String selectedCandidate) {
        if (autoSplitEnabled) {
            return null;
        }
        String encodedSelection = presetDataVersion.encode(selectedCandidate);
        if (encodedSelection == null) { // 确认当前词有编码
            return null;
        }
        int candidateIndex = engine.getWordId(encodedSelection);
        if (candidateIndex < 0) {
            return null;
        }
        if (ComposingManager.getInstance().isRunning()) {
            ComposingManager.getInstance().stop();
        }
        int selectionLength = selectionOffset;
        int queryLength = selectedCandidate.length();
        int endIndex = selectionOffset + queryLength;
        String queryText = candidateProvider.lookup(encodedSelection);
        if (queryText != null && queryText.length() > 0) { // 有候选词
            int[] ints = {-1};
            ArrayList<Integer> orginalIndex = new ArrayList<>(apostropheIndices);
            ArrayList<Integer> codeIndex = new ArrayList<>(candidateOffsets);
            ComposingBuffer oldBuffer = inputBuffer;
            inputBuffer = new ComposingBuffer();
            secondaryBuffer.clear();
            inputBuffer.setMaxLength(65535);
            secondaryBuffer.setMaxLength(65535);
            apostropheIndices.clear();
            if (autoSelectFirst) {
                resetTimings(true);
            }
            int index = 0;
            while (index < selectionLength) {
                inputBuffer.append(oldBuffer.getText().charAt(index), oldBuffer.getCodes(index));
                apostropheIndices.add(orginalIndex.get(index));
                if (autoSelectFirst) {
                    recordTiming(codeIndex.get(index));
                }
                index++;
            }
            index = 0;
            while (index < queryText.length()) {
                inputBuffer.append(queryText.charAt(index), ints);
                apostropheIndices.add(0);
                if (autoSelectFirst) {
                    recordTiming(0);
                }
                if (activeBufferIndex >= 0) {
                    secondaryBuffer.append(queryText.charAt(index), ints);
                }
                index++;
            }
            char nextChar = '\u0000';
            if (endIndex < oldBuffer.getText().length() - 1) {
                nextChar = oldBuffer.getText().charAt(endIndex);
            }
            if (nextChar != apostropheCode) {
                inputBuffer.append(apostropheCode, ints);
                if (activeBufferIndex >= 0) {
                    secondaryBuffer.append(apostropheCode, ints);
                }
                apostropheIndices.add(2);
                if (autoSelectFirst) {
                    recordTiming(0);
                }
            }
            while (endIndex < oldBuffer.getText().length()) {
                inputBuffer.append(oldBuffer.getText().charAt(endIndex), oldBuffer.getCodes(endIndex));
                apostropheIndices.add(orginalIndex.get(endIndex));
                if (autoSelectFirst) {
                    recordTiming(codeIndex.get(endIndex));
                }
                if (activeBufferIndex >= 0) {
                    secondaryBuffer.append(oldBuffer.getText().charAt(endIndex), oldBuffer.getCodes(endIndex));
                }
                endIndex++;
            }
        }
        if (shouldShowPredictions()) {
            setPendingText(encodedSelection);
        }
        reloadInput(true);
        return encodedSelection;
    }

    public void processInput(String input) {
        boolean matchEnglish = !(isEnglishAllowed(true) || isPredictionLocked());
        boolean found = isInDictionary(input, matchEnglish);
        if (found) {
            reloadInput(matchEnglish);
        }
    }

    /**
     * 删除自定义词的确认框，偶数位置不可删除
     * @param selectedIndex 候选词位置
     */
    public void showDeleteDialog(final int selectedIndex) {
        dialog = new ConfirmDialog(this);
        dialog.setTitle(R.string.delete);
        dialog.setMessage(R.string.confirm_delete);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                if (selectedIndex % 2 == 0) {
                    DrawableUtils.showToast(MiYuIMEService.this, getString(R.string.delete_fail), 0);
                } else {
                    saveSuggestion(selectedIndex - 1);
                    updateSuggestions(true);
                    switchKeyboard(getCurrentKeyboardMode());
                    DrawableUtils.showToast(MiYuIMEService.this, getString(R.string.delete_succeed), 0);
                }
            }
        });
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setWindowToken(keyboardView.getWindowToken());
        dialog.show();
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public String[] getMenuItems(int itemType) {
        List items = new ArrayList();
        List menuData;
        switch (itemType) {
            case 0:
                items.add(String.format(getString(R.string.insert_date), new Object[]{Integer.valueOf(Calendar.getInstance().get(1)), Integer.valueOf(Calendar.getInstance().get(2) + 1), Integer.valueOf(Calendar.getInstance().get(5))}));
                items.add(String.format(getString(R.string.insert_time), new Object[]{Integer.valueOf(Calendar.getInstance().get(11)), Integer.valueOf(Calendar.getInstance().get(12))}));
                menuData = CustomWordManager.getInstance().getCommonWords();
                break;
            case 1:
                menuData = CustomWordManager.getInstance().getWords(itemType);
                break;
            case 2:
                menuData = CustomWordManager.getInstance().getWords(itemType);
                break;
            default:
                menuData = null;
        }
        if (menuData != null) {
            items.addAll(menuData);
            if (CustomWordManager.getInstance().getCount() < CustomWordManager.getInstance().getMaxCount()) {
                items.add("-add-custom-word-flag-");
            }
            String[] itemsArray = new String[items.size()];
            items.toArray(itemsArray);
            return itemsArray;
        }
        return null;
    }

    public void saveSuggestion(int selectedIndex) {
        List<CharSequence> suggestions = candidateView.getSuggestions();
        if (suggestions == null || selectedIndex >= suggestions.size()) {
            return;
        }
        CustomWordManager.getInstance().removeWord(((CharSequence) suggestions.get(selectedIndex)).toString());
    }

    public boolean isSpecialInputType2() {
        return this.candidateCount2 >= 23 && this.candidateCount2 <= 26;
    }

    public static int getPinyinFuzzyValue() {
        return SettingsStore.getInt("pinyin_fuzzy_value", 0);
    }

    private void clearComposing() {
        if (this.composingBuffer.length() > 0) {
            this.composingBuffer.setLength(0);
            this.inputBuffer.clear();
            this.altState.clear();
            this.backupComposition.clear();
            candidateView.setSuggestions(null, false, false, false);
        }
    }

    public static String getPackageVersion(String packageName) {
        PackageManager pm = AppContext.context.getPackageManager();
        try {
            PackageInfo packInfo = pm.getPackageInfo(packageName, 0);
            if (packInfo != null) {
                return packInfo.versionName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    public void handleBackspace2() {
        anchorOffset = 0;
        onKey(-5, (int[]) null);
    }

    public boolean deleteOrCancel() {
        boolean isDelete = true;
        if (composing3) {
            onKey(-125, (int[]) null);
            isDelete = false;
        } else {
            onKey(-5, (int[]) null);
        }
        return isDelete;
    }

    public void handleSpecialKey() {
        handleKeyCode(-206);
        setKeyboardShown(true);
        switchKeyboard((currentLayout.isEnabled()) ? 27 : 28);
    }

    public boolean isKeyboardShown() {
        return isCapsLocked;
    }

    public void setKeyboardShown(boolean isCapsLocked) {
        if ((this.isCapsLocked) && (!isCapsLocked)) {
            currentLayout.reset();
        }
        this.isCapsLocked = isCapsLocked;
    }

    public void deleteAndReset() {
        onKey(-5, (int[]) null);
        setKeyboardShown(true);
    }

    public void reset() {
        handleSpecialKey();
    }

    private void killProcess() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public String getSurroundingText() {
        String text = "";
        try {
            InputConnection inputConnection = getCurrentInputConnection();
            if (inputConnection != null) {
                CharSequence beforeText = inputConnection.getTextBeforeCursor(65534, 0);
                if (beforeText != null) {
                    text = beforeText.toString();
                }
                CharSequence afterText = inputConnection.getTextAfterCursor(65534, 0);
                if (afterText != null) {
                    text += afterText.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * custom word activity
     * @param source  来源
     * @param key     关键词
     */
    public void openCustomWordActivity(int source, String key) {
        Intent intent = new Intent(this, CustomWordMiYuAct.class);
        intent.putExtra("key", key);
        String flag = "all";
        if ((source == 1) || ((source < 0) && ((isUrlType()) || (isEmailType2())))) {
            flag = "email";
        } else if ((source == 2) || ((source < 0) && ((isEmailType()) || (isUrlField())))) {
            flag = "url";
        }
        intent.putExtra("from", flag);
        intent.addFlags(805306368);
        startActivity(intent);
    }

    public void openCustomWord(String key) {
        openCustomWordActivity(-1, key);
    }

    public boolean isUrlType() {
        return candidateCount2 == 25;
    }

    public boolean isEmailType() {
        return candidateCount2 == 26;
    }

    private void refreshCandidates4() {
        this.composing = (isChineseTraditional2(true)) || (this.autoCapsEnabled);
    }

    public boolean isComposing2() {
        return this.composing;
    }

    public boolean shouldShowPredictions() {
        if ((!isComposing2()) || (isFullKeyboard)) {
            return false;
        }
        if (isPredictionLocked()) {
            return false;
        }
        int mode = SettingsStore.getPredictionMode();
        switch (mode) {
            case 0:
                return CloudSwitch.isEnabled();
            case 1:
                return isCommitOnSpace;
        }
        return false;
    }

    public void showNumToMoneyDialog(String smsText) {
        contactInfo = MoneyFormatter.format(smsText);
        if ((contactInfo == null) || (contactInfo.length() == 0)) {
            return;
        }
        dialog = new ConfirmDialog(this);
        dialog.setTitleText(getResources().getString(R.string.numtomoney));
        dialog.setMessageText(contactInfo, getResources().getColor(R.color.key_text_color_switch_on_for_silver_background));
        dialog.setPositiveButton(R.string.insert, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                handleCharInput(contactInfo);
                contactInfo = null;
            }
        });
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                contactInfo = null;
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                if (candidateView != null) {
                    candidateView.invalidate();
                }
            }
        });
        dialog.setWindowToken(keyboardView.getWindowToken());
        dialog.show();
    }

    public String getPendingText() {
        return contactInfo;
    }

    public void onCandidateTracked(CandidateTracker.Update update) {
        if ((candidateView != null) && (update != null)) {
            candidateView.highlightCandidate(update.getCandidate(), true);
        }
    }

    public void showContactDialog(String input) {
        contactInfo = input;
        if ((contactInfo == null) || (contactInfo.length() == 0)) {
            return;
        }
        contactMatches = ContactDataLoader.getInstance().query(contactInfo);
        if ((contactMatches == null) || (contactMatches.size() == 0)) {
            contactInfo = null;
            DrawableUtils.showToast(getApplicationContext(), getString(R.string.query_contact_fail_hint), 0);
            return;
        }
        View view = AppContext.layoutInflater.inflate(R.layout.contact_info, null);
        ContactInfoAdapter adapter = new ContactInfoAdapter(contactMatches);
        ListView dialogListView = ((ListView) view.findViewById(R.id.contact_info_list_id));
        dialogListView.setAdapter(adapter);
        dialogListView.setDivider(new ColorDrawable(DrawableUtils.adjustColor(getResources().getColor(R.color.divider_line_color))));
        dialogListView.setDividerHeight(1);
        dialog = new ConfirmDialog(this);
        dialog.setTitleText(contactInfo);
        dialog.setContentView(view);
        dialog.setPositiveButton(R.string.insert, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String inputText = formatContacts(contactMatches, contactInfo);
                contactInfo = null;
                handleCharInput(inputText);
            }
        });
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                contactInfo = null;
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                if (candidateView != null) {
                    candidateView.invalidate();
                }
            }
        });
        dialog.setWindowToken(keyboardView.getWindowToken());
        dialog.show();
        if (candidateView.getShowContactInfo()) {
            candidateView.setIsShowContactInfo(false);
            onContactInfoHidden();
        }
    }

    public boolean isDialogShowing() {
        return (dialog != null) && (dialog.isShowing());
    }

    private String formatContacts(List<ContactDataLoader.Contact> matches, String content) {
        StringBuilder contactInfoBuilder = new StringBuilder();
        if (matches == null) {
            return content;
        }
        boolean hasContact = false;
        for (int i = 0; i < matches.size(); i++) {
            if (((ContactDataLoader.Contact) matches.get(i)).isSelected()) {
                hasContact = true;
                if ((i == 0) && (CandidateView.showContactName)) {
                    contactInfoBuilder.append(((ContactDataLoader.Contact) matches.get(i)).getName());
                }
                contactInfoBuilder.append(" ");
                for (int j = 0; j < ((ContactDataLoader.Contact) matches.get(i)).getFieldCount(); j++) {
                    ContactDataLoader.Contact.Field infoItem = ((ContactDataLoader.Contact) matches.get(i)).getField(j);
                    if (infoItem.isSelected()) {
                        contactInfoBuilder.append(infoItem.getLabel());
                        contactInfoBuilder.append(":");
                        contactInfoBuilder.append(infoItem.getValue());
                        contactInfoBuilder.append(" ");
                    }
                }
            }
        }
        if (hasContact) {
            return contactInfoBuilder.toString();
        }
        return content;
    }

    public int getCandidateCount2() {
        return candidateWords.size();
    }

    public static synchronized boolean isKeyboardActive() {
        //返回是否显示键盘
        if (isScreenOff()) {
            return false;
        }
        return !SwitchConfig.mKeyboardIsClosed;
    }

    private void setScreenOff(boolean screenOff) {
        SwitchConfig.mScreenOff = screenOff;
        if (!SwitchConfig.mScreenOff) {
            setPopupVisible(true);
        }
    }

    private static boolean isScreenOff() {
        //返回是否熄屏
        return SwitchConfig.mScreenOff;
    }

    public void resetClickCount() {
        this.clickCount = 0;
    }

    public void resetLongPressCount() {
        bottomInset2 = 0;
    }

    public Bitmap loadBitmap(int code, int outputId) {
        Bitmap gifBitmap = DrawableUtils.getBitmap(code, outputId);
        if (gifBitmap == null) {
            scheduleRefresh2();
        } else {
            emojiIndex = 0;
        }
        return gifBitmap;
    }

    public void scheduleRefresh2() {
        if (!emojiTrimPending) {
            emojiTrimPending = true;
            uiHandler.removeMessages(24);
            uiHandler.sendMessage(uiHandler.obtainMessage(24));
        }
    }
}
