/*
 * Turns fragment lifecycle and visibility callbacks into onShow and onHide hooks for subclasses,
 * and gives them helpers that forward toasts, tasks and progress bars to the host BaseActivity.
 * The attached flag is set in onAttach and cleared in onDetach, and it gates every helper so
 * nothing reaches the activity after detach. The visibleInLifecycle flag, set by onHiddenChanged,
 * gates the calls from onResume and onPause. setUserVisibleHint only updates userVisible and never
 * calls onShow or onHide.
 */
package com.ralberen.keyboard.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ralberen.keyboard.core.TaskRunner;
import com.ralberen.keyboard.activity.base.BaseActivity;
import com.ralberen.keyboard.util.DrawableUtils;

public class BaseMiYuFragment extends Fragment {

    /**
     * Mirrors the last setUserVisibleHint value and is kept apart from the onShow/onHide path.
     */
    protected boolean userVisible = false;
    private boolean attached = false;
    /**
     * False while the fragment is hidden through show/hide. For example, after
     * onHiddenChanged(true) calls onHide, a later onPause or onResume calls neither onHide nor
     * onShow until the fragment is shown again.
     */
    private boolean visibleInLifecycle = true;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            onUserVisible();
        } else {
            onUserInvisible();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        visibleInLifecycle = !hidden;
        onVisibilityChanged(!hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (visibleInLifecycle) {
            onVisibilityChanged(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (visibleInLifecycle) {
            onVisibilityChanged(false);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        attached = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        attached = false;
    }

    public void onUserVisible() {
        userVisible = true;
    }

    public void onUserInvisible() {
        userVisible = false;
    }

    /** Subclasses that override this call super, which tells onShow or onHide. */
    public void onVisibilityChanged(boolean visible) {
        if (visible) {
            onShow();
        } else {
            onHide();
        }
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public void onRefresh() {
    }

    public void onViewReady() {
    }

    public void onLazyLoad() {
    }

    /** The fragment's view; it throws while there is none (before onCreateView or after onDestroyView). */
    public final View requireView() {
        View view = getView();
        if (view == null) {
            throw new IllegalStateException("Fragment " + this + " has no view");
        }
        return view;
    }

    public boolean isAttached() {
        return attached;
    }

    /**
     * Resolves the string resource only when attached, since getString needs a host.
     */
    public void showToastById(int msgId, int duration) {
        if (attached) {
            DrawableUtils.showToast(getActivity(), getString(msgId), duration);
        }
    }

    public void showToast(String msg, int duration) {
        if (attached) {
            DrawableUtils.showToast(getActivity(), msg, duration);
        }
    }

    /**
     * The cast means a host that is not a BaseActivity throws ClassCastException; the method
     * returns null when there is no host.
     */
    public BaseActivity getBaseActivity() {
        return (BaseActivity) this.getActivity();
    }

    public void registerThread2(TaskRunner.Task r) {
        if (attached) {
            getBaseActivity().registerThread(r);
        }
    }

    public void showProgressBar(int messageId) {
        if (attached) {
            getBaseActivity().startProgressBar(messageId);
        }
    }

    public void showProgressBarWithTask(int messageId, TaskRunner.Task closeTask) {
        if (attached) {
            getBaseActivity().startProgressBar(messageId, closeTask);
        }
    }

    public void showProgressBarWithTaskOption(int messageId, TaskRunner.Task closeTask, boolean cancelable) {
        if (attached) {
            getBaseActivity().startProgressBar(messageId, closeTask, cancelable);
        }
    }

    public void hideProgressBar() {
        if (attached) {
            getBaseActivity().closeProgressBar();
        }
    }

    /**
     * Reports false instead of failing when no activity is attached.
     */
    public boolean isActivityShowing() {
        BaseActivity activity = getBaseActivity();
        return activity != null && activity.isShowing();
    }
}
