/*
 * Generic list fragment whose onCreateView returns whatever createContentView builds; as written,
 * that hook and createAdapter both return null. The adapter and listView fields are protected so
 * subclasses can hold them.
 */
package com.ralberen.keyboard.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralberen.keyboard.adapter.BaseGridAdapter;

public class SimpleListMiYuFragment<Adapter extends BaseGridAdapter> extends BaseMiYuFragment {

  protected Adapter adapter;
  protected ListView listView;

  /**
   * Returns a raw, unparameterized instance.
   */
  public static SimpleListMiYuFragment newInstance() {
    return new SimpleListMiYuFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return createContentView(inflater, container, savedInstanceState);
  }

  /**
   * Both visibility callbacks only forward to the base fragment.
   */
  @Override
  public void onUserVisible() {
    super.onUserVisible();
  }

  @Override
  public void onUserInvisible() {
    super.onUserInvisible();
  }

  protected BaseGridAdapter createAdapter() {
    return null;
  }

  protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return null;
  }
}
