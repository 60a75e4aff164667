/*
 * Backs up and restores the keyboard's scene data as zip archives in an export folder under the
 * app root. Export starts after a confirm dialog. A worker thread zips the temp and scene folders
 * into a file named from device, version, channel and time. A callback then reports the result,
 * clears the shared busy flag and deletes a failed archive. Import picks a zip through the file
 * browser, then ExportHandler chains three messages: delete the current temp and scene files on a
 * worker, extract the archive on another worker, then close every activity and broadcast an
 * input-method reset.
 */
package com.ralberen.keyboard.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.ralberen.keyboard.core.AppPaths;
import com.ralberen.keyboard.core.FileUtils;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.base.BaseActivity;
import com.ralberen.keyboard.ConfirmDialog;
import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.util.DrawableUtils;
import com.ralberen.keyboard.util.TimeFormat;
import com.ralberen.keyboard.util.ZipUtil;
import com.ralberen.keyboard.view.SettingsItemView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SceneImportExportMiYuAct extends BaseActivity {

    /**
     * Static, so every instance shares one busy state; it is also passed into ZipUtil.zipFiles,
     * and onCreate resets it to false.
     */
    private static ExportFlag exportFlag;
    private SettingsItemView importItem;
    private SettingsItemView exportItem;

    private ExportHandler handler;

    private Context context;

    private ExportCallback exportCallback;
    private ConfirmDialog dialog;
    private static final String NAME_SEPARATOR = "_";

    private String tempPath;
    private String scenePath;
    private List<File> filesToZip;
    private Resources resources;
    private Thread workerThread;
    private String importFileName;
    /**
     * Static path of the archive being written, kept so a failed or cancelled export can delete
     * the partial zip.
     */
    private static String exportedFilePath = null;
    /**
     * Set when import finishes so that onPause repeats the close-all and reset broadcast.
     */
    private boolean finishRequested = false;
    /**
     * Message codes for ExportHandler, handled in the order 1, 2, 3 during an import; each stage
     * posts the next one.
     */
    private static final int MSG_DELETE_FILES = 1;
    private static final int MSG_ZIP_FILES = 2;
    private static final int MSG_FINISH = 3;
    private static int REQUEST_CODE_FILE_BROWSE = 1;

    /**
     * Accessors are synchronized because the UI thread sets and reads the flag while the export
     * worker's callback clears it.
     */
    public static class ExportFlag {
        private boolean exporting;

        public ExportFlag(boolean exporting) {
            this.exporting = exporting;
        }

        public synchronized void setExporting(boolean exporting) {
            this.exporting = exporting;
        }

        public synchronized boolean getExporting() {
            return exporting;
        }
    }

    static {
        exportFlag = new ExportFlag(false);
    }

    public SceneImportExportMiYuAct() {
        filesToZip = new ArrayList<File>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scence_import_export);
        initActionbar();
        context = this;
        resources = context.getResources();

        // The flag is static and outlives instances, so it is reset here before either button can
        // read it.
        exportFlag.setExporting(false);

        tempPath = AppPaths.getTempPath();
        scenePath = AppPaths.getScenePath();

        importItem = (SettingsItemView) findViewById(R.id.rel_scene_import);
        exportItem = (SettingsItemView) findViewById(R.id.rel_scene_export);

        handler = new ExportHandler();

        importItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SceneImportExportMiYuAct.this, FileBrowseMiYuAct.class);
                // The browser opens in the same folder that export writes its archives to.
                intent.putExtra("filepath", getExportDirectory());
                startActivityForResult(intent, REQUEST_CODE_FILE_BROWSE);
            }
        });

        exportItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only one export runs at a time; a tap while the flag is set just shows a toast.
                if (exportFlag.getExporting()) {
                    DrawableUtils.showToast(context,
                            resources.getString(R.string.has_scene_exporting), 0);
                    return;
                }

                // The callback is rebuilt for each request before the dialog opens, so
                // onProgressDialogDismissListen has one to report cancellation through.
                createExportCallback();
                showExportDialog();
            }
        });
    }

    private interface ExportCallback {
        void onResult(boolean flag);
    }

    /**
     * The callback runs on the export worker thread, or on cancellation from
     * onProgressDialogDismissListen. In both cases it clears the busy flag, closes the dialog and
     * progress UI, and toasts the outcome.
     */
    private void createExportCallback() {
        exportCallback = new ExportCallback() {

            @Override
            public void onResult(boolean result) {
                exportFlag.setExporting(false);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                closeProgressBar();
                if (result) {
                    DrawableUtils.showToast(context,
                            resources.getString(R.string.scene_exporting_success), 0);
                } else {
                    DrawableUtils.showToast(context,
                            resources.getString(R.string.scene_exporting_failure), 0);
                    // On failure the partial archive is removed; an empty or null path, as before
                    // any export, skips the deletion.
                    if (!TextUtils.isEmpty(exportedFilePath)) {
                        FileUtils.deleteFile(new File(exportedFilePath));
                    }
                }

            }
        };
    }

    /**
     * Runs on the worker thread and blocks until zipping ends. Example: device D, version V,
     * channel C and time T give <export dir>D_V_C_T.zip, because the export directory already ends
     * with a separator and the timestamp carries the extension.
     */
    private void exportScene(ExportCallback callback) {
        filesToZip.clear();
        filesToZip.add(new File(tempPath));
        filesToZip.add(new File(scenePath));
        String deviceName = DrawableUtils.getDeviceName();
        String version = DrawableUtils.formatName(DrawableUtils.getVersionName(), false);
        String channel = DrawableUtils.getChannelName();
        String timestamp = TimeFormat.formatTimestamp(System.currentTimeMillis()) + ".zip";
        String exportedPath = getExportDirectory() + deviceName + NAME_SEPARATOR + version
                + NAME_SEPARATOR + channel + NAME_SEPARATOR + timestamp;
        // Stored before zipping starts, so a cancel during zipping can still find and delete the
        // file.
        SceneImportExportMiYuAct.exportedFilePath = exportedPath;
        final File fileZip = new File(exportedPath);
        boolean result = ZipUtil.zipFiles(filesToZip, fileZip, exportFlag);
        callback.onResult(result);
    }

    private void showExportDialog() {
        dialog = new ConfirmDialog(SceneImportExportMiYuAct.this);
        dialog.setTitle(resources.getString(R.string.scene_export));
        dialog.setMessage(resources.getString(R.string.scene_export_message));
        dialog.setPositiveButton(context.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInter, int which) {
                        // The flag is set on the UI thread before the worker starts, so a quick
                        // second tap on export is already rejected.
                        exportFlag.setExporting(true);
                        startProgressBar(R.string.scene_exporting_prompt);
                        // Kept in workerThread so that dismissing the progress dialog can
                        // interrupt it.
                        workerThread = new Thread(exportRunnable);
                        workerThread.start();
                        dialogInter.dismiss();
                    }
                });
        dialog.setNegativeButton(context.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInter, int which) {
                        dialogInter.dismiss();
                    }
                });
        dialog.show();
    }

    private Runnable exportRunnable = new Runnable() {

        @Override
        public void run() {
            exportScene(exportCallback);
        }
    };

    private Runnable importRunnable = new Runnable() {
        @Override
        public void run() {
            // The first pass extracts the ".Octopus" entries of the chosen archive into the app
            // root.
            boolean isOctopusSuccess = ZipUtil.extractZip(new File(importFileName),
                    ".Octopus", AppPaths.getRootPath());
            // The scene folder's name: the package name, as the app's data folder is named on a device.
            String packageName = new File(scenePath).getName();
            // The second pass extracts the scene folder's entries into that folder's parent.
            // Example: scenePath /a/b/pkg gives the name pkg, and cutting 3 + 1 characters from
            // the 8-character path leaves /a/b.
            boolean packageSuccess = ZipUtil.extractZip(new File(importFileName),
                    packageName,
                    scenePath.substring(0,
                            scenePath.length() - packageName.length() - 1));

            // Only when both passes succeed does the screen close. On failure the user stays here,
            // with the old temp and scene data already deleted by the earlier stage.
            if (isOctopusSuccess && packageSuccess) {
                DrawableUtils
                        .showToast(SceneImportExportMiYuAct.this,
                                resources.getString(R.string.file_import_success),
                                0);
                handler.sendEmptyMessage(MSG_FINISH);
            } else {
                DrawableUtils
                        .showToast(SceneImportExportMiYuAct.this,
                                resources.getString(R.string.file_import_failure),
                                0);
            }
        }
    };

    /**
     * The first import stage clears the existing temp and scene data on a worker, then posts
     * MSG_ZIP_FILES, which starts extraction.
     */
    private Runnable deleteRunnable = new Runnable() {

        @Override
        public void run() {
            deleteFile(new File(tempPath));
            deleteFile(new File(scenePath));
            closeProgressBar();
            handler.sendEmptyMessage(MSG_ZIP_FILES);
        }
    };

    /**
     * Created in onCreate, so it runs on the main thread and lets the worker threads post the next
     * import stage to it.
     */
    public class ExportHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_DELETE_FILES:
                    startProgressBar(R.string.scene_exporting_delete_file_ing);
                    workerThread = new Thread(deleteRunnable);
                    workerThread.start();
                    break;

                // Swaps the delete prompt for a new progress prompt, then starts importRunnable to
                // extract the chosen archive.
                case MSG_ZIP_FILES:
                    closeProgressBar();
                    startProgressBar(R.string.scene_exporting_zip_file_ing);
                    new Thread(importRunnable).start();
                    break;
                // Import is done: every activity is closed, the input method is reset and this
                // screen finishes; finishRequested makes onPause repeat the reset.
                case MSG_FINISH:
                    closeProgressBar();
                    finishRequested = true;
                    finishAndResetIme();
                    finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A browse that returns no Intent does nothing.
        if (requestCode == REQUEST_CODE_FILE_BROWSE && data != null) {
            importFileName = data.getStringExtra("fileName");
            // A name that lacks this build's channel, which exportScene writes into every archive
            // name, is rejected. A null file name skips this check and still starts the import.
            if (importFileName != null && !importFileName.contains(DrawableUtils.getChannelName())) {
                DrawableUtils.showToast(
                        context,
                        resources.getString(R.string.import_file_invalid),
                        0);
            } else {
                handler.sendEmptyMessage(MSG_DELETE_FILES);
            }
        }
    }

    @Override
    protected void onProgressDialogDismissListen() {
        // Dismissing the progress dialog during an export counts as cancellation. A live worker is
        // interrupted, and the export is reported as failed, which deletes the partial archive and
        // clears the flag.
        if (exportFlag.getExporting()) {
            if (workerThread != null && workerThread.isAlive()) {
                workerThread.interrupt();
                workerThread = null;
            }

            if (exportCallback != null) {
                exportCallback.onResult(false);
            }
        }
    }

    /**
     * Shared by MSG_FINISH and onPause.
     */
    private void finishAndResetIme() {
        finishAllActivities(null);
        context.sendBroadcast(new Intent("android.intent.action.RESET_DEFAULT_INPUT_METHOD"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (finishRequested) {
            finishAndResetIme();
        }
    }

    private String getExportDirectory() {
        // Returned with a trailing separator so callers can append a file name directly; mkdir
        // creates only this last folder, not missing parents.
        String dirPath = AppPaths.getRootPath() + "OctopusExport" + File.separator;
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdir();
        }
        return dirPath;
    }

    // Recursively deletes files and directories, keeping any .zip files.
    private void deleteFile(File file) {
        // Exceptions are swallowed here, so a delete that throws stops quietly and may leave files
        // behind.
        try {
            if (!file.exists()) {
                return;
            }
            if (file.isFile()) {
                if (!file.getName().endsWith(".zip")) {
                    file.delete();
                }
            } else if (file.isDirectory() && ZipUtil.isSafeToDelete(file.getAbsolutePath())) {
                File[] files = file.listFiles();
                // listFiles returns null on an I/O error; both that case and an empty folder go
                // straight to delete.
                if (files == null || files.length == 0) {
                    file.delete();
                } else {
                    for (File f : files) {
                        deleteFile(f);
                    }
                    file.delete();
                }
            }
        } catch (Exception e) {
        }
    }

}
