/*
 * An abstract callback that BaseMiYuDialog calls through convertView to fill in its views through
 * a ViewHolder. It is Parcelable with no state: writeToParcel writes nothing, and CREATOR rebuilds
 * an anonymous subclass whose convertView does nothing, so a restored listener has no binding
 * behavior.
 */
package com.ralberen.keyboard.splash.view;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 在 BaseMiYuDialog 中绑定视图的回调
 */

public abstract class ViewConvertListener implements Parcelable {

    protected abstract void convertView(ViewHolder holder, final BaseMiYuDialog dialog);

    protected ViewConvertListener(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<ViewConvertListener> CREATOR = new Creator<ViewConvertListener>() {
        @Override
        public ViewConvertListener createFromParcel(Parcel in) {
            return new ViewConvertListener(in) {
                @Override
                protected void convertView(ViewHolder holder, BaseMiYuDialog dialog) {
                }
            };
        }

        @Override
        public ViewConvertListener[] newArray(int size) {
            return new ViewConvertListener[size];
        }
    };
}
