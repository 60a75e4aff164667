/*
 * Shows a list of keyboard sounds that can be selected, downloaded and deleted, while subclasses
 * supply the data source, the sounds and whether selection is allowed. On resume a SoundLoadTask
 * creates the data source if needed and loads the sounds, and its callback hands them to
 * SoundAdapter. Every touch on the list goes through one GestureDetector. A tap selects or
 * downloads a sound, a press on the row tapped last runs selectSound again, a long press toggles
 * delete mode, and a tap in delete mode asks to delete. selectedPosition, selectionAllowed and
 * downloadingSignature are shared by the gesture callbacks, the handler messages, the download
 * callback and the adapter's button binding.
 */
package com.ralberen.keyboard.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralberen.keyboard.core.AppLogger;
import com.ralberen.keyboard.core.BaseTask;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.base.BaseActivity;
import com.ralberen.keyboard.adapter.BaseGridAdapter;
import com.ralberen.keyboard.bean.KeyboardSound;
import com.ralberen.keyboard.ConfirmDialog;
import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.network.exception.ChocolateIMEException;
import com.ralberen.keyboard.view.CommonLoadingView;
import com.ralberen.keyboard.core.TaskRunner;
import com.ralberen.keyboard.core.NetworkUtils;
import com.ralberen.keyboard.core.SoundDataSource;

import java.util.List;

/**
 * Abstract base class for sound lists
 */
public abstract class SoundListMiYuFragment extends BaseMiYuFragment {

    /**
     * List entry that carries only a name and is used as a heading row. Its signature starts with
     * LABEL_PREFIX, so getItemViewType gives it the label layout, and the gesture callbacks ignore
     * it.
     */
    protected static class LabelSound extends KeyboardSound {
        private static final String LABEL_PREFIX = "OCTLabel_";

        public LabelSound(String name) {
            setName(name);
        }

        /**
         * The prefix keeps label signatures apart from sound signatures, so the adapter can tell
         * them apart by prefix alone; a label named "Classic" gets "OCTLabel_Classic".
         */
        @Override
        public String getSignature() {
            return LABEL_PREFIX + getName();
        }

        /**
         * Does nothing, and isSelected below returns false, so a label never takes the selection
         * or shows a check.
         */
        @Override
        public void select() {
            // Do nothing
        }

        @Override
        public boolean isSelected() {
            return false;
        }
    }

    /**
     * Holds an inflated row and its child views; contentView is handed to the base holder as the
     * row's root view.
     */
    private static class SoundViewHolder extends BaseGridAdapter.ThemeBaseHolder {
        ImageView checkView;
        TextView nameView;
        TextView buttonView;

        View contentView;

        @Override
        protected View getRootView() {
            return contentView;
        }

        public SoundViewHolder(int viewType) {
            super(viewType);
        }
    }

    private static final int MSG_RESET_PLAYING = 1;
    private static final int MSG_ALLOW_SELECTION = 2;

    protected ListView soundListView;
    private CommonLoadingView loadingView;
    /**
     * Row last selected by a tap, or -1. onDown only runs selectSound again when a press lands on
     * this row, and MSG_RESET_PLAYING sets it back to -1.
     */
    private int selectedPosition = -1;

    /**
     * Guards against rapid repeat selection. selectSound clears it for 100 ms, MSG_ALLOW_SELECTION
     * sets it again, and each load copies it from the data source.
     */
    private boolean selectionAllowed = false;
    /**
     * Signature of the sound now downloading, or null; bindButton compares each row against it to
     * show the downloading label.
     */
    private String downloadingSignature;
    private ConfirmDialog deleteDialog;
    private GestureDetector gestureDetector;

    /**
     * Created lazily by SoundLoadTask under lock. Items only reach the adapter after that, so a
     * tapped row always finds it set.
     */
    protected SoundDataSource soundPlayer;

    protected SoundAdapter adapter;
    /**
     * Bound to the looper of the thread that constructs the fragment. Its delayed messages clear
     * selectedPosition or reopen selection.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_RESET_PLAYING) {
                selectedPosition = -1;
                return true;
            }
            if (msg.what == MSG_ALLOW_SELECTION) {
                selectionAllowed = true;
                return true;
            }
            return false;
        }
    });

    private SoundLoadTask loadTask;
    private final Object lock = new Object();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sound_list_fragment, container, false);
        loadingView = (CommonLoadingView) view.findViewById(R.id.sound_list_loading);
        if (loadingView != null) {
            loadingView.setLoading(false);
        }
        // Gesture detection
        gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {

            // Captured in onDown and read by the tap callbacks, so a tap acts on the row that was
            // pressed.
            int pressedPosition;

            KeyboardSound pressedSound;

            @Override
            public boolean onDown(MotionEvent e) {
                pressedPosition = soundListView.pointToPosition((int) e.getX(),
                        (int) e.getY());
                if (pressedPosition == ListView.INVALID_POSITION) {
                    return false;
                }

                pressedSound = adapter.getItem(pressedPosition);
                // Only a press on the already selected, non-label row goes on; any other press
                // returns false and is not consumed here.
                if (pressedSound == null || pressedSound instanceof LabelSound
                        || pressedPosition != selectedPosition) {
                    return false;
                }

                AppLogger.d("play in onDown() " + pressedPosition + ", " + selectedPosition);
                // Reselects only outside delete mode, after the 100 ms guard, and only for sounds
                // usable without a download. The pending reset is removed and sent again, so
                // repeated presses keep the row active. Two seconds after the last such press,
                // selectedPosition is -1 and the next tap goes through onSingleTapConfirmed.
                if (!adapter.isDeleteMode() && selectionAllowed && (!pressedSound.supportDownload()
                        || pressedSound.isLocal() || pressedSound.isDownloaded())) {
                    handler.removeMessages(MSG_RESET_PLAYING);
                    selectSound(pressedSound);
                    handler.sendEmptyMessageDelayed(MSG_RESET_PLAYING, 2000);
                    return true;
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // Delete mode toggles only when the subclass allows selection. With nothing
                // deletable it shows a toast and leaves the mode unchanged.
                if (isSelectionAllowed()) {
                    if (!adapter.hasDeletableSound()) {
                        showToastById(R.string.sound_selection_nothing_to_delete, Toast.LENGTH_LONG);
                        return;
                    }
                    adapter.setDeleteMode(!adapter.isDeleteMode());
                }
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap acts as one confirmed tap, so two quick taps still select or
                // download.
                return onSingleTapConfirmed(e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // The position comes from the last onDown. It is checked against the current count
                // because the items may have been replaced since that press.
                if (pressedPosition == ListView.INVALID_POSITION || pressedPosition >= adapter.getCount()) {
                    return false;
                }

                if (pressedSound == null || pressedSound instanceof LabelSound) {
                    return false;
                }

                // The row's view is needed for its holder, so the button can be rebound.
                View v = getViewAtPosition(pressedPosition, soundListView);
                if (v == null) {
                    return false;
                }
                if (adapter.isDeleteMode()) {
                    confirmDelete(v, pressedSound);
                    return true;
                }

                // A remote sound that is not yet downloaded starts a download instead of being
                // selected. Any other sound is selected only if its row is not already the
                // selected one, since that row is handled in onDown.
                if (pressedSound.supportDownload() && !pressedSound.isLocal() && !pressedSound.isDownloaded()) {
                    download(v, pressedSound);
                } else if (selectedPosition != pressedPosition) {
                    selectSound(pressedSound);
                    selectedPosition = pressedPosition;
                }
                return true;
            }

        });

        soundListView = (ListView) view.findViewById(R.id.sound_list);
        adapter = new SoundAdapter(getBaseActivity());
        soundListView.setAdapter(adapter);
        // Every list touch goes through the detector, and its result decides whether the event is
        // consumed.
        soundListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        return view;
    }

    /**
     * A sound not yet selected is marked, the list is redrawn to move the check, the data source
     * records it, and selection is blocked for 100 ms. commit runs even when the sound was already
     * selected, so presses from onDown still reach the data source.
     */
    private void selectSound(KeyboardSound sound) {
        if (!sound.isSelected()) {
            sound.select();
            adapter.notifyDataSetChanged();
            soundPlayer.markSelected(sound);

            // Allow selection after 100 ms.
            selectionAllowed = false;
            handler.sendEmptyMessageDelayed(MSG_ALLOW_SELECTION, 100);
        }
        soundPlayer.commit();
    }

    /**
     * Visible rows are reused, while off-screen rows get a freshly built view. For example, with
     * the first visible position at 10 and 5 children, end is 14, so position 12 returns child 2
     * and position 20 builds a new view.
     */
    private View getViewAtPosition(int position, ListView listView) {
        int start = listView.getFirstVisiblePosition();
        int end = start + listView.getChildCount() - 1;
        if (position < start || position > end) {
            // Not on screen, so let the adapter build a fresh view for this position
            return listView.getAdapter().getView(position, null, listView);
        } else {
            // The view is visible, use the existing child
            return listView.getChildAt(position - start);
        }
    }

    private void confirmDelete(final View view, final KeyboardSound sound) {
        if (!isActivityShowing()) {
            return;
        }

        // Only a downloaded remote sound that is not selected can be deleted, and only while
        // selection is allowed. Any other tap in delete mode leaves delete mode instead of opening
        // a dialog.
        if (!isSelectionAllowed() || sound.isLocal() || !sound.isDownloaded() || sound.isSelected()) {
            if (adapter.isDeleteMode()) {
                adapter.setDeleteMode(false);
            }
            return;
        }

        // Keeps one dialog at a time by dismissing any open one before the field is replaced.
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }
        deleteDialog = new ConfirmDialog(getActivity());
        deleteDialog.setTitle(R.string.sound_selection_delete_title);
        deleteDialog.setMessage(getString(R.string.sound_selection_delete_message, sound.getTypeName(),
                sound.getName()));
        deleteDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteDialog.dismiss();

                // sound and view are the ones captured when the dialog opened, not whatever row is
                // pressed later.
                sound.delete();

                // Auto quit delete mode if no more deletable sound
                if (!adapter.hasDeletableSound()) {
                    adapter.setDeleteMode(false);
                } else {
                    // Update the button of this item only
                    adapter.bindButton((SoundViewHolder) view.getTag(), sound);
                }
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

    /**
     * Download a sound.
     *
     * @param view  The item view of the sound
     * @param sound The sound to be downloaded
     */
    private void download(final View view, final KeyboardSound sound) {
        if (!isActivityShowing()) {
            return;
        }

        // Ensure the network is working
        if (!NetworkUtils.isConnected(getActivity())) {
            showToastById(R.string.sound_selection_no_network, Toast.LENGTH_SHORT);
            return;
        }

        // The row's tag is read as its SoundViewHolder. Binding it right after setting
        // downloadingSignature switches this row to the downloading label without a full refresh.
        final SoundViewHolder sVH = (SoundViewHolder) view.getTag();
        downloadingSignature = sound.getSignature();
        adapter.bindButton(sVH, sound);
        sound.download(new KeyboardSound.OnDownloadedListener() {

            @Override
            public void onDownloaded(int result, ChocolateIMEException e, KeyboardSound sound) {
                // Cleared first so the refresh below no longer shows the downloading label. It is
                // cleared even when the fragment is no longer showing.
                downloadingSignature = null;
                if (!isActivityShowing()) {
                    return;
                }

                // Refresh everything even the download is failed
                adapter.notifyDataSetChanged();

                // Show toast
                if (result != 0 && result != 50000) {
                    showToastById(R.string.sound_selection_download_failed_text, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Create and start loading sounds
     */
    private void loadSounds(final boolean cacheIgnored, final boolean clientContentReady) {
        if (!isAttached()) {
            return;
        }

        // Returns while a task is set and not canceled. loadTask is set to null once the task
        // completes.
        if (loadTask != null && !loadTask.isCancelled()) {
            return;
        }
        loadTask = new SoundLoadTask(cacheIgnored);
        registerThread2(TaskRunner.execute(loadTask, new TaskRunner.Callback() {

            @Override
            public void onComplete(int result, ChocolateIMEException e) {
                // Only result 0 replaces the items and reveals the list.
                if (result == 0) {
                    // Hide the loading indicator and show list
                    soundListView.setVisibility(View.VISIBLE);
                    if (loadingView != null) {
                        loadingView.setLoading(false);
                    }

                    // Init all sub views
                    adapter.setItems(loadTask.sounds);
                    adapter.notifyDataSetChanged();
                }
                // Cleared before the possible reload, so the guard above lets the follow-up task
                // start.
                loadTask = null;

                // Load once more without ignoring the cache
                boolean shouldReload = cacheIgnored && !clientContentReady;
                if (result != 50000 && shouldReload) {
                    loadSounds(false, true);
                }
            }
        }));

        // If current adapter is empty, show the loading indicator and hide list
        if (adapter != null && adapter.getCount() <= 0) {
            soundListView.setVisibility(View.GONE);
            if (loadingView != null) {
                loadingView.setLoading(true);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads; the second argument decides the follow-up load described in the
        // callback above.
        loadSounds(true, !isSelectionAllowed());
        if (loadingView != null) {
            loadingView.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (loadingView != null) {
            loadingView.stop();
        }
    }

    @Override
    public void onUserVisible() {
        super.onUserVisible();
    }

    @Override
    public void onUserInvisible() {
        super.onUserInvisible();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The data source exists only if a load task has run, hence the null check.
        if (soundPlayer != null) {
            soundPlayer.release();
        }

        if (loadingView != null) {
            loadingView.release();
        }
    }

    private void onSoundSelected(KeyboardSound sound) {
    }

    private void onSoundDownloaded(KeyboardSound sound) {
    }

    /**
     * Read by the long press, by confirmDelete and by onResume to choose whether a follow-up load
     * runs.
     */
    protected abstract boolean isSelectionAllowed();

    /**
     * Create the sound data source
     */
    protected abstract SoundDataSource createPlayer();

    /**
     * Load the sounds to show in the list
     *
     * @return The list of sounds to show
     */
    protected abstract List<KeyboardSound> loadSounds(boolean forceRefresh) throws Exception;

    /**
     * Adapter with two row types and a delete-mode flag. The fragment also calls bindButton
     * directly to update a single row.
     */
    private class SoundAdapter extends BaseGridAdapter<KeyboardSound> {

        private static final int VIEW_TYPE_NORMAL = 0;
        private static final int VIEW_TYPE_LABEL = 1;

        /**
         * Colors are read once per adapter from the application context.
         */
        private final int downloadColor
                = AppContext.context.getResources().getColor(R.color.sound_selection_item_button);
        private final int disabledColor
                = AppContext.context.getResources().getColor(R.color.sound_selection_item_button_disable);
        private final int highlightColor
                = AppContext.context.getResources().getColor(R.color.sound_selection_item_button_highlight);

        private boolean deleteMode;

        public SoundAdapter(BaseActivity activity) {
            super(activity);
        }

        /**
         * Redraws every row, so all buttons switch between their delete and normal labels.
         */
        public void setDeleteMode(boolean deleteMode) {
            this.deleteMode = deleteMode;
            notifyDataSetChanged();
        }

        /**
         * Matches the rows that get a Delete button in delete mode; an empty list gives false.
         */
        public boolean hasDeletableSound() {
            for (KeyboardSound sound : items) {
                if (sound.supportDownload() && !sound.isLocal() && !sound.isSelected() && sound.isDownloaded()) {
                    return true;
                }
            }
            return false;
        }

        public boolean isDeleteMode() {
            return deleteMode;
        }

        @Override
        protected ThemeBaseHolder createViewHolder(int position, ViewGroup parent, LayoutInflater inflater) {
            SoundViewHolder holder = buildViewHolder(position, parent, inflater);
            return holder;
        }

        @Override
        public int getItemViewType(int position) {
            KeyboardSound item = getItem(position);
            // A null signature counts as a normal row.
            if (item.getSignature() != null && item.getSignature().startsWith(LabelSound.LABEL_PREFIX)) {
                return VIEW_TYPE_LABEL;
            }

            return VIEW_TYPE_NORMAL;
        }

        /**
         * The layout is chosen by row type; bindViewHolder only touches checkView and buttonView
         * for normal rows.
         */
        protected SoundViewHolder buildViewHolder(int position, ViewGroup parent, LayoutInflater inflater) {
            int viewType = getItemViewType(position);
            SoundViewHolder holder = new SoundViewHolder(viewType);
            View convertView = inflater.inflate(
                            viewType == VIEW_TYPE_NORMAL ? R.layout.sound_list_item : R.layout.sound_list_label_item,
                        parent, false);
            holder.contentView = convertView;
            holder.nameView = (TextView) convertView.findViewById(R.id.sound_name);
            holder.checkView = (ImageView) convertView.findViewById(R.id.sound_check);
            holder.buttonView = (TextView) convertView.findViewById(R.id.sound_button);
            return holder;
        }

        @Override
        public int getViewTypeCount() {
            // Matches the two values from getItemViewType, so the list recycles each row into a
            // view of its own type.
            return 2;
        }

        @Override
        protected void bindViewHolder(int position, ThemeBaseHolder holder) {
            SoundViewHolder sVH = (SoundViewHolder) holder;
            KeyboardSound sound = getItem(position);
            sVH.nameView.setText(sound.getName());
            if (holder.viewType == VIEW_TYPE_NORMAL) {
                bindButton(sVH, sound);

                // Bind check view
                sVH.checkView.setVisibility(sound.isSelected() ? View.VISIBLE : View.GONE);
            }
        }

        private void bindButton(SoundViewHolder sVH, KeyboardSound sound) {
            if (sVH == null || sound == null) {
                return;
            }

            // Only downloadable sounds that are not local show the button
            if (!sound.supportDownload() || sound.isLocal()) {
                sVH.buttonView.setVisibility(View.GONE);
                return;
            }

            // Update action text and background color
            boolean downloaded = sound.isDownloaded();
            boolean downloading =
                    TextUtils.equals(downloadingSignature, sound.getSignature());
            boolean selected = sound.isSelected();
            String actionText;
            int color;
            int bg = R.drawable.sound_selection_list_button_bg_disabled;
            // Downloading gives a disabled label. A downloaded sound gives a highlighted Delete in
            // delete mode unless it is selected, and a disabled "downloaded" label otherwise. A
            // sound not yet downloaded gives Download, drawn disabled while in delete mode.
            if (downloading) {
                actionText = getString(R.string.sound_selection_item_downloading);
                color = disabledColor;
            } else if (downloaded) {
                if (deleteMode && !selected) {
                    actionText = getString(R.string.delete);
                    color = highlightColor;
                    bg = R.drawable.sound_selection_list_button_bg_highlight;
                } else {
                    actionText = getString(R.string.sound_selection_item_downloaded);
                    color = disabledColor;
                }
            } else {
                actionText = getString(R.string.sound_selection_item_download);
                bg = deleteMode ? bg : R.drawable.sound_selection_list_button_bg;
                color = deleteMode ? disabledColor : downloadColor;
            }
            // Clears any compound drawables left on a recycled view.
            sVH.buttonView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            sVH.buttonView.setText(actionText);
            sVH.buttonView.setTextColor(color);
            sVH.buttonView.setBackgroundResource(bg);
            sVH.buttonView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Result holder for one load: execute fills sounds, and the fragment's callback reads them.
     */
    private class SoundLoadTask extends BaseTask {

        public List<KeyboardSound> sounds;
        private boolean forceRefresh;

        public SoundLoadTask(boolean forceRefresh) {
            this.forceRefresh = forceRefresh;
        }

        @Override
        public void execute() throws Exception {
            // Checks for cancellation before each step, so a cancelled task stops before creating
            // the source or loading.
            checkCancel();

            // The lock makes sure overlapping tasks create only one data source.
            synchronized (lock) {
                if (soundPlayer == null) {
                    soundPlayer = createPlayer();
                }
            }
            checkCancel();
            sounds = loadSounds(forceRefresh);
            checkCancel();
            // After each load, the selection guard is copied from the data source.
            selectionAllowed = soundPlayer.isSelectionAllowed();
        }

    }

}
