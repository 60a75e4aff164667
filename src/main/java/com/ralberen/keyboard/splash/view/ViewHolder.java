/*
 * Wraps a root view and caches child lookups by id in a SparseArray, so repeated lookups of the
 * same id search the hierarchy only once. Every setter goes through findView and then applies a
 * single property to the view it finds.
 */
package com.ralberen.keyboard.splash.view;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

public class ViewHolder {
    private SparseArray<View> views = new SparseArray<>();
    private View rootView;

    private ViewHolder(View rootView) {
        this.rootView = rootView;
    }

    public static ViewHolder of(View rootView){
        return new ViewHolder(rootView);
    }

    public View getRootView() {
        return rootView;
    }

    public <T extends View> T findView(int viewId){
        // A null from findViewById is cached too, but get returns null for it, so the next call
        // searches again. The cast is unchecked, so a wrong type fails only where the caller uses
        // the result.
        View view = views.get(viewId);
        if (view != null){
            return (T) view;
        }
        view = rootView.findViewById(viewId);
        views.put(viewId,view);
        return (T) view;
    }

    public void setBgColor(int viewId, int color){
        View view = findView(viewId);
        view.setBackgroundColor(color);
    }

    public void setBgResource(int viewId, int resourceId){
        View view = findView(viewId);
        view.setBackgroundResource(resourceId);
    }

    public void setClickListener(int viewId, View.OnClickListener listener){
        View view = findView(viewId);
        view.setOnClickListener(listener);
    }

    public void setTextRes(int viewId, int resourceId){
        // This setter and the two text setters below need the id of a TextView; any other view
        // type throws ClassCastException at this assignment.
        TextView textView = findView(viewId);
        textView.setText(resourceId);
    }

    public void setText2(int viewId, String text){
        TextView textView = findView(viewId);
        textView.setText(text);
    }

    public void setTextColor2(int viewId, int color){
        TextView textView = findView(viewId);
        textView.setTextColor(color);
    }

}
