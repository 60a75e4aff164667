/*
 * Shows the system clipboard's text as a single suggestion in the input method's candidate bar. A
 * flag gates the no-argument showClipboardContent. When the flag is set, that method reads the
 * first clip item; if the item has text, it passes the text to the other overload, which changes
 * the candidate state and, 20 ms later on the main thread, shows the text as the only candidate.
 * Empty text clears the flag and dismisses the candidate popup.
 */
package com.ralberen.keyboard.manage;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.CandidateView;
import com.ralberen.keyboard.MiYuIMEService;
import com.cyralin.llibrary.utils.ContextHolder;

import java.util.ArrayList;
import java.util.List;

public class ContractClipboardContentManager {

    private boolean mIsShowClipboardContent;
    private ClipboardManager mClipboardManager;
    /**
     * The instance returned by get, created on its first call.
     */
    private static ContractClipboardContentManager mManger;

    public boolean isShowClipboardContent() {
        return mIsShowClipboardContent;
    }

    public void setShowClipboardContent(boolean showClipboardContent) {
        mIsShowClipboardContent = showClipboardContent;
    }

    public static ContractClipboardContentManager get() {
        if (mManger == null) {
            synchronized (ContractClipboardContentManager.class) {
                mManger = new ContractClipboardContentManager();
            }
        }
        return mManger;
    }

    /**
     * Returns early when there is no service or candidate view. Otherwise it sets the flag to true
     * once the delayed show has been posted.
     */
    public void showClipboardContent(final CharSequence clipText, final MiYuIMEService service) {
        if (service == null
                || service.getCandidateView() == null) {
            return;
        }
        try {
            final List<CharSequence> suggestion = new ArrayList<>();
            suggestion.add(clipText);
            final CandidateView candidateView = service.getCandidateView();
            candidateView.setVisibility(View.VISIBLE);
            candidateView.setCandidateState(12);
            // This runs 20 ms later on the main handler, after the visibility and state change
            // above. It hides first, then shows the clip text as the single candidate.
            ContextHolder.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (candidateView != null) {
                            candidateView.requestHide();
                            candidateView.showCandidates(suggestion, false, true, false);
                            candidateView.queryCandidates("\u6765\u81ea\u526a\u8d34\u677f", 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 20);
            ContractClipboardContentManager.get().setShowClipboardContent(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showClipboardContent(final MiYuIMEService service) {
        try {
            // Does nothing until the other overload or setShowClipboardContent has set the flag.
            if (!mIsShowClipboardContent) {
                return;
            }
            if (!AppContext.isInitialized()) {
                return;
            }
            //获取剪切板的内容

            if (mClipboardManager == null) {
                // Fetched once from the application and reused on later calls.
                mClipboardManager = (ClipboardManager) ContextHolder.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
            }
            // A missing clip, or one with no items, throws here, and the catch below clears the
            // flag.
            ClipData myClip = mClipboardManager.getPrimaryClip();
            ClipData.Item item = myClip.getItemAt(0);
            CharSequence clipText = item.getText();
            if (!TextUtils.isEmpty(clipText)) {
                showClipboardContent(clipText, service);
            } else {
                setShowClipboardContent(false);
                service.getCandidateView().dismissCandidatePopupAsync();
            }

        } catch (Exception e) {
            mIsShowClipboardContent = false;
            e.printStackTrace();
        }
    }

}
