/*
 * Shows a grid of keyboard themes that are loaded in the background, opens a preview on tap and
 * deletes themes in an edit mode. Subclasses supply fetchThemes, which ThemeLoadTask runs through
 * TaskRunner; the completion callback passes the list to showThemes, which shows either the grid
 * or the empty/failed text. A load starts from onResume when the fragment is user-visible and from
 * onUserVisible when it is resumed, so either order of these two events starts it. The edit-mode
 * flag lives in the adapter and is honoured only when isMultiSelectable returns true; in edit mode
 * a tap goes through confirmDelete and then deleteTheme.
 */
package com.ralberen.keyboard.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.ralberen.keyboard.core.BaseTask;
import com.ralberen.keyboard.core.ThemeRepository;
import com.ralberen.keyboard.core.TaskRunner;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.adapter.ThemeGridAdapter;
import com.ralberen.keyboard.dbentity.CustomThemeEntity;
import com.ralberen.keyboard.ConfirmDialog;
import com.ralberen.keyboard.network.exception.ChocolateIMEException;
import com.ralberen.keyboard.theme.ThemeManager;
import com.ralberen.keyboard.util.DefaultInputMethodUtil;
import com.ralberen.keyboard.view.CommonLoadingView;
import com.ralberen.keyboard.view.OutsideTouchableGridView;
import com.ralberen.keyboard.view.ThemePreviewDialog;

import java.util.List;

public abstract class ThemeSelectionMiYuFragment extends BaseMiYuFragment implements ThemeSelectionCallback {

  /**
   * Created once in onCreateView; holds the items and the edit-mode flag that isEditMode and
   * toggleEditMode read.
   */
  protected ThemeGridAdapter adapter;
  protected OutsideTouchableGridView gridView;
  protected TextView emptyView;
  private View rootView;
  protected CommonLoadingView loadingView;
  protected ConfirmDialog deleteDialog;
  /**
   * Non-null while a load is in flight; loadThemes checks it so that a second load is not started,
   * and the completion callback clears it.
   */
  protected ThemeLoadTask loadTask;
  protected ThemePreviewDialog dialog;

  public static ThemeLocalMiYuFragment newLocalFragment() {
    return ThemeLocalMiYuFragment.newInstance();
  }

  public static ThemeOnlineMiYuFragment newOnlineFragment() {
    return ThemeOnlineMiYuFragment.newInstance();
  }

  public static ThemeCustomMiYuFragment newCustomFragment() {
    return ThemeCustomMiYuFragment.newInstance();
  }

  public abstract String getTypeName();

  /**
   * Default tap action outside edit mode; subclasses may override it.
   */
  protected void onThemeSelected(final CustomThemeEntity theme) {
    showPreviewDialog(theme);
  }

  @Override
  public boolean isDialogShowing() {
    return dialog != null && dialog.isShowing();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The root view is inflated and wired once; later calls reuse the cached view with its adapter
    // and listeners.
    if (rootView == null) {
      rootView = inflater.inflate(getLayoutId(), container, false);
      loadingView = (CommonLoadingView) rootView.findViewById(R.id.loading_view);
      if (loadingView != null) {
        loadingView.setLoading(false);
      }
      emptyView = (TextView) rootView.findViewById(R.id.empty);
      emptyView.setVisibility(View.GONE);
      // Tapping the empty or failed text retries the load.
      emptyView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          loadThemes();
        }
      });

      gridView = (OutsideTouchableGridView) rootView.findViewById(R.id.grid_view);
      gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

          final CustomThemeEntity theme = adapter.getItem(position);
          if (isEditMode()) {
            // A tap deletes a theme only if it is deletable, is not the current theme and is not
            // locked; a tap on any other theme leaves edit mode.
            if (theme.isDeletable() && !isThemeInUse(theme) && !adapter.isLocked(theme)) {
              confirmDelete(theme);
            } else {
              toggleEditMode();
            }
          } else {
            onThemeSelected(theme);
          }
        }
      });

      gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
          if (isMultiSelectable()) {
            // Enters edit mode only when something can be deleted, and always allows leaving it;
            // returning true consumes the long press, so the item click does not also fire.
            if (adapter.isEditMode() || adapter.hasDeletableThemes()) {
              toggleEditMode();
            } else {
              showToastById(R.string.theme_selection_nothing_to_delete, 0);
            }
            return true;
          }
          return false;
        }
      });
      // A tap on empty grid space ends edit mode and consumes the touch.
      gridView.setOnNoItemClickedListener(new OutsideTouchableGridView.OnNoItemClickedListener() {
        @Override
        public boolean onNoItemClicked(GridView gridView) {
          if (adapter.isEditMode()) {
            toggleEditMode();
            return true;
          }
          return false;
        }
      });
      adapter = new ThemeGridAdapter(getBaseActivity());
      gridView.setAdapter(adapter);
    } else {
      // A view can have only one parent, so the cached root is detached from its old container
      // before the framework adds it again.
      ViewGroup parent = (ViewGroup) rootView.getParent();
      if (parent != null) {
        parent.removeView(rootView);
      }
    }

    return rootView;

  }

  protected int getEmptyTextRes() {
    return R.string.theme_selection_load_empty_text;
  }

  protected int getLoadFailedTextRes() {
    return R.string.theme_selection_load_failed_text;
  }

  @Override
  public void onResume() {
    super.onResume();
    // userVisible comes from the base fragment; onUserVisible covers the case where visibility
    // arrives after resume.
    if (userVisible) {
      loadThemes();
    }
    // The loading animation follows the lifecycle: started here, stopped in onPause and released
    // in onDestroy.
    if (null != loadingView) {
      loadingView.start();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    if (null != loadingView) {
      loadingView.stop();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (null != loadingView) {
      loadingView.release();
    }
  }

  @Override
  public void onUserVisible() {
    super.onUserVisible();
    if (isResumed()) {
      loadThemes();
    }
  }

  @Override
  public void dismissDialog() {
    if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();
    }
  }

  @Override
  public void onUserInvisible() {
    super.onUserInvisible();
    // Hiding the fragment drops edit mode, so it reappears in normal tap mode.
    if (isEditMode()) {
      toggleEditMode();
    }
  }

  protected boolean isMultiSelectable() {
    return false;
  }

  protected int getLayoutId() {
    return R.layout.theme_selection_fragment;
  }

  private void confirmDelete(final CustomThemeEntity theme) {

    // No dialog is built when the activity is not showing.
    if (!isActivityShowing()) {
      return;
    }
    // An open delete dialog is replaced, so at most one is showing.
    if (deleteDialog != null && deleteDialog.isShowing()) {
      deleteDialog.dismiss();
    }
    deleteDialog = new ConfirmDialog(getActivity());
    deleteDialog.setTitle(R.string.theme_selection_delete_title);
    deleteDialog.setMessage(getString(R.string.theme_selection_delete_message, theme.getDisplayName()));
    deleteDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        deleteDialog.dismiss();
        deleteTheme(theme);
      }
    });
    deleteDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        deleteDialog.dismiss();
      }
    });
    deleteDialog.show();
  }

  private void deleteTheme(final CustomThemeEntity theme) {

    // Checked again because this runs after the user confirms, not when the tile was tapped.
    if (!theme.isDeletable()) {
      return;
    }
    if (isThemeInUse(theme)) {
      showToast("\u8be5\u4e3b\u9898\u6b63\u5728\u4f7f\u7528\u4e2d\uff0c\u65e0\u6cd5\u5220\u9664\u3002", 1);
      return;
    }

    theme.delete();

    // 如果删除的同主题包有其他下载在线的主题，则不进行更新
    CustomThemeEntity onlineTheme = ThemeRepository.findBySignature(theme.getSignature());
    // The tile is removed when no downloaded theme shares the signature, or when the deleted theme
    // is a custom package; otherwise it stays listed.
    if (onlineTheme == null || !onlineTheme.isDownloaded() || theme.isCustomPkg()) {// 如果是网络主题，则要保持显示
      adapter.removeTheme(theme);
      adapter.notifyDataSetChanged();
      // Removing the last deletable theme leaves edit mode, since nothing more can be deleted.
      if (!adapter.hasDeletableThemes()) {
        // 没有可删除的主题时退出编辑状态
        toggleEditMode();
      }
      // An emptied list swaps the grid for the empty text, as showThemes does for an empty result.
      if (adapter.getCount() == 0) {
        gridView.setVisibility(View.GONE);
        emptyView.setText(getEmptyTextRes());
        emptyView.setVisibility(View.VISIBLE);
      }
    }
  }

  @Override
  public void onViewReady() {
    if (adapter != null) {
      adapter.notifyDataSetChanged();
    }
  }

  @Override
  public boolean isEditMode() {
    // False before onCreateView creates the adapter and in fragments that are not
    // multi-selectable, whatever the adapter flag says.
    return adapter != null && isMultiSelectable() && adapter.isEditMode();
  }

  @Override
  public void toggleEditMode() {
    if (isMultiSelectable()) {
      // A no-op in fragments that are not multi-selectable.
      adapter.setEditMode(!adapter.isEditMode());
    }
  }

  public boolean isThemeInUse(CustomThemeEntity theme) {
    // A theme counts as in use when its signature equals the name ThemeManager reports as current.
    return TextUtils.equals(ThemeManager.getThemeName(), theme.signature);
  }

  @Override
  public void showPreviewDialog(CustomThemeEntity theme) {
    // 当前输入法不是默认输入法时不显示预览
    if (!DefaultInputMethodUtil.isDefaultInputMethod(getBaseActivity())) {
      return;
    }
    // Created on the first preview and reused, with setTheme swapping the content.
    if (dialog == null) {
      dialog = new ThemePreviewDialog(getBaseActivity());
    }
    dialog.setTheme(theme);
    dialog.showPreview();
  }

  protected void loadThemes() {

    // Skips the call while a task exists that is not cancelled; the callback clears loadTask so
    // the next call can start a new load.
    if (loadTask != null && !loadTask.isCancelled()) {
      return;
    }

    // The spinner appears only when nothing is displayed, so a refresh over existing items keeps
    // the grid visible.
    if (adapter == null || adapter.getCount() <= 0) {
      if (loadingView != null) {
        loadingView.setLoading(true);
      }
    }

    loadTask = new ThemeLoadTask();
    TaskRunner.execute(loadTask, new TaskRunner.Callback() {
      @Override
      public void onComplete(int id, ChocolateIMEException e) {

        // Id 0 means success and passes the task's list; any other id shows the empty text, marked
        // as failed unless the id is 50000.
        if (id == 0) {
          showThemes(loadTask.getResult(), false);
        } else {
          // 结果码 50000 不按加载失败处理
          showThemes(null, id != 50000);
        }
        // Cleared only after getResult has been read, since the line above dereferences loadTask.
        loadTask = null;
      }
    });
  }

  private void showThemes(List<CustomThemeEntity> result, boolean failed) {

    if (loadingView != null) {
      loadingView.setLoading(false);
    }

    // Failure wins over content: showThemes(null, true) shows the failed text, while
    // showThemes(emptyList, false) shows the empty text.
    if (result == null || result.isEmpty() || failed) {
      emptyView.setVisibility(View.VISIBLE);
      gridView.setVisibility(View.GONE);
      if (failed) {
        emptyView.setText(getLoadFailedTextRes());
      } else {
        emptyView.setText(getEmptyTextRes());
      }
    } else {
      emptyView.setVisibility(View.GONE);
      gridView.setVisibility(View.VISIBLE);
      // The whole item list is replaced rather than merged.
      adapter.setItems(result);
      adapter.notifyDataSetChanged();
    }

  }

  /**
   * 线程加载主题列表
   */
  protected class ThemeLoadTask extends BaseTask {

    /**
     * Set by execute during the background run and read back in the TaskRunner completion
     * callback.
     */
    private List<CustomThemeEntity> result = null;

    public List<CustomThemeEntity> getResult() {
      return result;
    }

    @Override
    public void execute() throws Exception {
      result = fetchThemes();
    }
  }

  /**
   * Called from ThemeLoadTask.execute; showThemes displays a null or empty return as the empty
   * text.
   */
  protected abstract List<CustomThemeEntity> fetchThemes() throws Exception;

}
