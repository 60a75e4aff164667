/*
 * A concrete BaseMiYuDialog built fluently: newInstance plus setters that return this, chained as
 * PermissionTipsMYAct does before show. Layout and animation ids are stored in inherited fields
 * and handed back through the getters, and an optional ViewConvertListener fills in the inflated
 * views. The listener is written to the saved-state Bundle as a Parcelable and read back in
 * onCreate, so it survives recreation.
 */
package com.ralberen.keyboard.splash.view;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;

public class Dialog extends BaseMiYuDialog {

    /**
     * Null is allowed; onViewConvert then leaves the views untouched.
     */
    private ViewConvertListener listener;

    public static Dialog newInstance() {
        return new Dialog();
    }

    @Override
    public int getAnimStyle() {
        return animStyle;
    }

    @Override
    public int getLayoutId() {
        return layoutId;
    }

    @Override
    public void onViewConvert(ViewHolder viewHolder, BaseMiYuDialog dialog) {
        if (listener != null) {
            listener.convertView(viewHolder, dialog);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restored only on recreation; a fresh instance keeps whatever setConvertListener set.
            listener = savedInstanceState.getParcelable("listener");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared with the view, so onViewConvert does nothing after this until a listener is set
        // or restored.
        listener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("listener", listener);
    }

    public Dialog setConvertListener(ViewConvertListener convertListener) {
        this.listener = convertListener;
        return this;
    }

    public Dialog setLayoutId(@LayoutRes int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public Dialog setAnimStyle(@StyleRes int animStyle) {
        this.animStyle = animStyle;
        return this;
    }
}
