package com.ralberen.keyboard.util.task;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;

import com.cyralin.llibrary.utils.ContextUtils;
import com.ralberen.keyboard.R;

/**
 * The keyboard's reward tasks: whether a kind of task is switched on, and the gold task view of the
 * candidate bar (R.id.gold_task_view) that shows while the keyboard is up.
 * Kind 0 is the gold task (setting gold_task_switch, on unless switched off; SettingsStore.isGoldTaskOn).
 */
public class TaskScheduler {
    public static final int TASK_GOLD = 0;
    private static final String KEY_GOLD_TASK_SWITCH = "gold_task_switch";

    private static final TaskScheduler INSTANCE = new TaskScheduler();

    public static TaskScheduler getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled(int kind) {
        return kind == TASK_GOLD && PreferenceManager.getDefaultSharedPreferences(ContextUtils.getContext())
                .getBoolean(KEY_GOLD_TASK_SWITCH, true);
    }

    /**
     * Shows the task view of the candidate bar. bottomMargin is where the view sits, measured up
     * from the bottom of the keyboard; the view keeps its place in the bar.
     */
    public void showAt(int kind, Context context, View container, int bottomMargin) {
        if (!isEnabled(kind) || container == null) {
            return;
        }
        View taskView = container.findViewById(R.id.gold_task_view);
        if (taskView != null) {
            taskView.setVisibility(View.VISIBLE);
        }
    }

    /** The keyboard was shown or hidden; a hidden keyboard takes the task view away. */
    public void dispatchKeyboardState(boolean shown, View container) {
        if (shown || container == null) {
            return;
        }
        View taskView = container.findViewById(R.id.gold_task_view);
        if (taskView != null) {
            taskView.setVisibility(View.GONE);
        }
    }
}
