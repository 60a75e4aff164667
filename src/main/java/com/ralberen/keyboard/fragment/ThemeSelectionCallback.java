/*
 * Contract that a theme grid host offers for its preview dialog, its dialog dismissal and its
 * edit-mode toggle.
 */
package com.ralberen.keyboard.fragment;

import com.ralberen.keyboard.dbentity.CustomThemeEntity;

public interface ThemeSelectionCallback {
  public boolean isDialogShowing();

  public void dismissDialog();

  public boolean isEditMode();

  public void toggleEditMode();

  public void showPreviewDialog(CustomThemeEntity theme);
}
