/*
 * Backs up and restores the keyboard's user data to a local backup directory, to a server, or to
 * both. The data covers the engine's user dictionary, the custom word database, the recently used
 * and edited symbol lists, the toolbox order, the settings and the web search history. startBackup
 * or startRestore records the mode and target, then startWorker shows a cancellable progress
 * dialog and runs this Runnable on a new thread. run calls doBackup or restoreData, which both
 * hold the static SYNC_LOCK and check the volatile cancelled flag between steps, and posts the
 * integer result to resultHandler, which builds the final dialog from the two message fields.
 * Cloud backup encrypts files, zips them and posts them as multipart data; cloud restore
 * downloads, unzips and decrypts them.
 */
package com.ralberen.keyboard;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.brinotro.chocolateime.Engine;
import com.ralberen.keyboard.core.AppLogger;
import com.ralberen.keyboard.core.AppPaths;
import com.ralberen.keyboard.core.CloudSwitch;
import com.ralberen.keyboard.core.FileUtils;
import com.ralberen.keyboard.activity.GeekMiYuAct;
import com.ralberen.keyboard.activity.SymbolEditMiYuAct;
import com.ralberen.keyboard.activity.ToolSortMiYuAct;
import com.ralberen.keyboard.bean.DeviceInfo;
import com.ralberen.keyboard.bean.ToolListSort;
import com.ralberen.keyboard.bean.WebSearch;
import com.ralberen.keyboard.util.CryptoUtils;
import com.ralberen.keyboard.util.InputTraceRecorder;
import com.ralberen.keyboard.util.SettingsStore;
import com.ralberen.keyboard.util.ZipUtil;
import com.cyralin.llibrary.utils.IOUtils;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipException;

import org.json.JSONObject;

public class CloudBackupTask implements Runnable {
    public static final String DEVICE_ID_KEY = "device_id";

    /**
     * Target bit for the local backup directory. doBackup tests it with a bitwise AND, so it can
     * be combined with MODE_CLOUD_FLAG: 17 means local and cloud.
     */
    public static final int FLAG_LOCAL = 16;
    /**
     * Target bit for the server: target 1 backs up to the cloud only, target 17 does both.
     */
    public static final int MODE_CLOUD_FLAG = 1;

    /**
     * Target that startRestore passes to restoreData for a cloud restore; there, any value other
     * than FLAG_LOCAL takes the cloud path.
     */
    public static final int TARGET_CLOUD = 1;
    private static final int RESULT_NONE = 0;          // 备份完成
    private static final int RESULT_OK = 1;            // 执行成功
    private static final int ERROR_ENCRYPT = 2;  // 加密异常
    public static final int RESULT_ENCRYPT_FAILED = ERROR_ENCRYPT;

    private static final int ERROR_CODE_4 = 4;

    private static final int RESULT_CODE_3 = 3;
    private static final int ERROR_GENERIC = 5;  // 备份失败
    /**
     * Returned by a local restore when the settings backup file is absent, and by a restore when a
     * FileNotFoundException escapes; the handler then shows a missing-file message.
     */
    private static final int RESULT_FILE_MISSING = 6;
    /**
     * Returned when a SocketTimeoutException escapes doBackup or restoreData; the handler then
     * shows the time-out text.
     */
    private static final int RESULT_TIMEOUT = 7;
    /**
     * Static, so one lock serializes doBackup, restoreData and refreshImeData across every
     * instance of this class.
     */
    private final static Object[] SYNC_LOCK = new Object[0];
    private Thread worker;
    private int mode; // 1 备份 2 还原
    private int storageTarget;// 1 云端 16 local
    private ConfirmDialog progressDialog;
    private Context context;
    private View anchorView;
    private MiYuIMEService imeService;
    private String lineSeparator = System.getProperty("line.separator");
    private Intent broadcastIntent = new Intent("android.intent.action.ACTION_HABIT_BACKUP_STATUS");
    /**
     * Result text for the local part. It is set to the failure text when work begins, so an early
     * return reports failure, and replaced by the success text on success. It is null when the
     * local part is not in this run, so the handler leaves it out.
     */
    private String bakcupToLocalMessage = null;
    /**
     * Result text for the cloud part, following the same failure, success and null scheme as the
     * local text.
     */
    private String bakcupToCloudMessage = null;
    /**
     * Current HTTP request, kept in a field so the cancel button on the UI thread can disconnect
     * it and make a blocked read or write fail.
     */
    private HttpURLConnection connection;
    /**
     * Captured in startWorker and used to build the server URL; uploadFile stores the soleid
     * returned by the server into it.
     */
    private DeviceInfo deviceInfo;
    /**
     * Cleared by any failed local copy in doBackup, and read again after the local steps to decide
     * the result when the cloud bit is not set.
     */
    private boolean allSucceeded;

    public CloudBackupTask(MiYuIMEService imeService, Context context, View anchorView) {
        this.imeService = imeService;
        this.context = context;
        this.anchorView = anchorView;
    }

    /**
     * Must run after mode is set, because createProgressDialog picks its title from mode. The
     * dialog is created on the calling thread before the worker thread starts.
     */
    private void startWorker() {
        createProgressDialog();
        // The device info taken here supplies the id for buildUploadUrl during the whole run.
        deviceInfo = MiYuIMEService.getDeviceInfo();
        worker = new Thread(this);
        try {
            worker.start();
        } catch (StackOverflowError e) {
            // 忽略
        }
    }

    /**
     * Only TERMINATED is excluded, so a thread that is created but not yet started also counts as
     * alive.
     */
    public boolean isWorkerAlive() {
        return worker != null && worker.getState() != Thread.State.TERMINATED;
    }

    public int getType() {
        return mode;
    }

    /**
     * Holds SYNC_LOCK so these updates never interleave with a running backup or restore. When
     * called from resultHandler, the handler's thread waits until any such work releases the lock.
     * It then re-applies the fuzzy pinyin value to the engine, restarts input and recomputes the
     * keyboard metrics.
     */
    private void refreshImeData() {
        synchronized (SYNC_LOCK) {
            // 标志位设置
            GeekMiYuAct.Companion.setFlag(true);
            Engine.setPinyinFuzzyFlags(MiYuIMEService.getPinyinFuzzyValue());
            imeService.restartInput();
            imeService.updateKeyboardMetrics();
        }
    }

    /**
     * Sets mode 1 before startWorker; target is a bit combination of FLAG_LOCAL and
     * MODE_CLOUD_FLAG.
     */
    public void startBackup(int target) {
        this.mode = 1;
        this.storageTarget = target;
        startWorker();
    }

    /**
     * Runs on the worker thread. Returns RESULT_NONE on success, ERROR_ENCRYPT when encryption
     * fails or no zip was produced, and RESULT_TIMEOUT on a socket time-out. Returns ERROR_GENERIC
     * on a cancel, a failed copy, a failed settings save, a failed upload or any other exception.
     * The first try block does the local part and the second does the cloud part.
     */
    public int doBackup(int target) {
        int flag;
        synchronized (SYNC_LOCK) {
            String sd;
            File db;
            File lately_symbol;
            File userDatadat;
            File edit_symbol_data_cn;
            File edit_symbol_data_en;
            File edit_symbol_data_digital;
            File tool_sort;
            File searchKeywordHistoryFile;
            try {
                // Both texts start as failures, so any return before a success assignment shows
                // failure.
                bakcupToLocalMessage = String.format(context.getString(R.string.hint_backup_to_local), context.getString(R.string.fail));
                bakcupToCloudMessage = String.format(context.getString(R.string.hint_backup_to_cloud), context.getString(R.string.fail));

                // The app's files directory with a trailing separator; every data file except the
                // toolbox order and the search history lives here.
                sd = imeService.getApplicationContext().getFilesDir().toString() + File.separator;
                // Derives the databases directory by text replacement, e.g. "/x/files/" becomes
                // "/x/databases/".
                String dbSD = sd.replace("files", "databases");

                db = new File(dbSD + "chocolateimecustomworddb");// 用户自定义词库
                lately_symbol = new File(sd + "lately_used_symbol.dat");// 最近使用符号的dat
                userDatadat = new File(sd + "userdata.dat");// 用户词库
                // Asks the engine to write its in-memory user data to disk first, so the
                // userdata.dat copied or encrypted below holds the current data.
                imeService.engine.saveUserData(imeService.getApplicationContext()); // 输入法的引擎先存储一下
                InputTraceRecorder.Companion.getInstance().appendTimedLog("CloudBackupRestoreUserData  backup     saveUserData  ");
                edit_symbol_data_cn = new File(sd + "edit_symbol_data_cn.dat");// 符号编辑的dat
                edit_symbol_data_en = new File(sd + "edit_symbol_data_en.dat");// 符号编辑的dat
                edit_symbol_data_digital = new File(sd + "edit_symbol_data_digital.dat");// 符号编辑的dat
                tool_sort = new File(ToolListSort.getInstance().getToolSortListPath()); // 工具箱编辑的顺序
                String searchKeywordHistoryPath = AppPaths.getRootPath() + "SearchKeywordHistory.json";
                searchKeywordHistoryFile = new File(searchKeywordHistoryPath); // 搜索

                // 本地备份
                allSucceeded = true;
                // flag keeps only the local bit, e.g. target 17 gives 16 and target 1 gives 0. It
                // is read again after the upload to decide whether the settings file is deleted.
                flag = target & FLAG_LOCAL;
                if (flag == FLAG_LOCAL) {
                    broadcastIntent.putExtra("title", context.getString(R.string.hint_doing_backup_to_local));
                    AppContext.context.sendBroadcast(broadcastIntent);
                    // Pauses 1.5 s after broadcasting the status title, then honours a cancel that
                    // arrived meanwhile.
                    Thread.sleep(1500);
                    if (cancelled) {
                        return ERROR_GENERIC;
                    }
                    // The backup directory is created before any copy; the exists check below
                    // repeats the creation with mkdirs if it is still missing.
                    FileUtils.createDirectory(SettingsStore.backupDir);
                    File backupDirectory = new File(SettingsStore.backupDir);
                    if (!backupDirectory.exists()) {// 如果备份文件夹不存在，则创建
                        backupDirectory.mkdirs();
                    }
                    // 备份文件
                    if (db.exists()) {
                        boolean suc = FileUtils.copyFile(dbSD + "chocolateimecustomworddb", SettingsStore.backupDir + "chocolateimecustomworddb");
                        allSucceeded = allSucceeded && suc;
                    }
                    if (cancelled) {
                        return ERROR_GENERIC;
                    }
                    if (lately_symbol.exists()) {
                        boolean suc = FileUtils.copyFile(sd + "lately_used_symbol.dat", SettingsStore.backupDir + "lately_used_symbol.dat");
                        allSucceeded = allSucceeded && suc;
                    }
                    if (cancelled) {
                        return ERROR_GENERIC;
                    }
                    if (userDatadat.exists()) {
                        boolean suc = FileUtils.copyFile(sd + "userdata.dat", SettingsStore.backupDir + "userdata.dat");
                        allSucceeded = allSucceeded && suc;
                    }
                    if (cancelled) {
                        return ERROR_GENERIC;
                    }
                    if (edit_symbol_data_cn.exists()) {
                        boolean suc = FileUtils.copyFile(edit_symbol_data_cn.toString(), SettingsStore.backupDir + "edit_symbol_data_cn.dat");
                        allSucceeded = allSucceeded && suc;
                    }
                    if (edit_symbol_data_en.exists()) {
                        boolean suc = FileUtils.copyFile(edit_symbol_data_en.toString(), SettingsStore.backupDir + "edit_symbol_data_en.dat");
                        allSucceeded = allSucceeded && suc;
                    }
                    if (edit_symbol_data_digital.exists()) {
                        boolean suc = FileUtils.copyFile(edit_symbol_data_digital.toString(), SettingsStore.backupDir + "edit_symbol_data_digital.dat");
                        allSucceeded = allSucceeded && suc;
                    }

                    if (tool_sort.exists()) {
                        // The toolbox order is stored as tool_list_sort.json in the backup
                        // directory, and local restore copies it back to the files directory under
                        // that name.
                        boolean suc = FileUtils.copyFile(tool_sort.toString(), SettingsStore.backupDir + "tool_list_sort.json");
                        allSucceeded = allSucceeded && suc;
                    }
                    if (cancelled) {
                        return ERROR_GENERIC;
                    }
                    // Settings are written through SettingsStore; local restore later reads them
                    // from SettingsStore.backupFile.
                    boolean suc = SettingsStore.backupSettings();
                    allSucceeded = allSucceeded && suc;
                    if (cancelled) {
                        return ERROR_GENERIC;
                    }
                    if (searchKeywordHistoryFile.exists()) {
                        suc = FileUtils.copyFile(searchKeywordHistoryPath, SettingsStore.backupDir + "SearchKeywordHistory.json");
                        allSucceeded = allSucceeded && suc;
                    }
                    // The success text is set only if every copy and the settings save succeeded
                    // and no cancel arrived.
                    if (!cancelled) {
                        if (allSucceeded) {
                            bakcupToLocalMessage = String.format(context.getString(R.string.hint_backup_to_local), context.getString(R.string.success));
                        }
                    } else {
                        return ERROR_GENERIC;
                    }
                } else {
                    // Without the local bit, only the settings are written out, so the cloud part
                    // can zip SettingsStore.backupFile. A failed save aborts with ERROR_GENERIC.
                    bakcupToLocalMessage = null;
                    broadcastIntent.putExtra("title", context.getString(R.string.hint_doing_backup_to_cloud));
                    AppContext.context.sendBroadcast(broadcastIntent);
                    Thread.sleep(1500);
                    if (cancelled) {
                        return ERROR_GENERIC;
                    }
                    boolean suc = SettingsStore.backupSettings();
                    if (!suc) {
                        return ERROR_GENERIC;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return ERROR_GENERIC;
            }

            try {
                // The cloud part runs only when bit 1 is set, after the local copies or the
                // settings save above.
                if ((target & MODE_CLOUD_FLAG) == MODE_CLOUD_FLAG) {
                    if (cancelled) {
                        return ERROR_GENERIC;
                    }
                    broadcastIntent.putExtra("title", context.getString(R.string.hint_doing_backup_to_cloud));
                    AppContext.context.sendBroadcast(broadcastIntent);
                    File userDataInfoEncrypted = new File(sd + "userdataencrypted.dat");
                    // Temporary encrypted files and the zip are all placed in the files directory
                    // next to their sources.
                    File zipfile = new File(sd + "userdataencrypted.zip");

                    if (!userDataInfoEncrypted.exists()) {
                        userDataInfoEncrypted.createNewFile();
                    }
                    // The key material for every file in this backup is the bytes of the current
                    // time in milliseconds, as decimal text.
                    String timeTag = System.currentTimeMillis() + "";
                    byte[] keysSource = timeTag.getBytes();
                    // userdata.dat is encrypted into userdataencrypted.dat, which was created
                    // empty first so it exists even if nothing is written.
                    boolean successEncrypt = CryptoUtils.encryptFile(userDatadat, userDataInfoEncrypted, keysSource);

                    if (!successEncrypt)
                        return ERROR_ENCRYPT;

                    if (cancelled) {
                        return ERROR_GENERIC;
                    }
                    File settingfile = new File(SettingsStore.backupFile);
                    if (cancelled) {
                        return ERROR_GENERIC;
                    }
                    File dbfile = new File(
                            sd + "chocolateimecustomworddbencrypted");
                    // Created empty so the zip always has this entry; it is filled only when the
                    // custom word database exists.
                    if (!dbfile.exists())
                        dbfile.createNewFile();

                    if (cancelled) {
                        return ERROR_GENERIC;
                    }

                    if (db.exists()) {
                        successEncrypt = CryptoUtils.encryptFile(db, dbfile, keysSource);
                        if (!successEncrypt)
                            return ERROR_ENCRYPT;
                    }

                    if (cancelled) {
                        return ERROR_GENERIC;
                    }

                    File lately_symbol_encrypted = new File(
                            sd + "symbolencrypted.dat");
                    if (!lately_symbol_encrypted.exists())
                        lately_symbol_encrypted.createNewFile();

                    if (cancelled) {
                        return ERROR_GENERIC;
                    }

                    if (lately_symbol.exists()) {
                        successEncrypt = CryptoUtils.encryptFile(lately_symbol, lately_symbol_encrypted, keysSource);
                        if (!successEncrypt)
                            return ERROR_ENCRYPT;

                    }

                    // The three encrypted files are always zipped, even if empty. The symbol
                    // edits, toolbox order, settings and search history are added unencrypted, and
                    // only when they exist.
                    List<File> files = new ArrayList<>();
                    files.add(userDataInfoEncrypted);
                    files.add(dbfile);
                    files.add(lately_symbol_encrypted);
                    if (edit_symbol_data_cn.exists()) {
                        files.add(edit_symbol_data_cn);
                    }
                    if (edit_symbol_data_en.exists()) {
                        files.add(edit_symbol_data_en);
                    }
                    if (edit_symbol_data_digital.exists()) {
                        files.add(edit_symbol_data_digital);
                    }

                    if (tool_sort.exists()) {
                        files.add(tool_sort);
                    }
                    if (settingfile.exists()) {
                        files.add(settingfile);
                    }
                    if (searchKeywordHistoryFile.exists()) {
                        files.add(searchKeywordHistoryFile);
                    }

                    if (cancelled) {
                        return ERROR_GENERIC;
                    }
                    ZipUtil.zipFiles(files, zipfile);

                    if (cancelled) {
                        return ERROR_GENERIC;
                    }
                    if (zipfile.exists()) {
                        // buildUploadUrl gives the same URL that restoreData downloads from.
                        String uploadUrl = buildUploadUrl(deviceInfo.getDeviceInfo());

                        boolean uploadResult = uploadFile(uploadUrl, zipfile);
                        if (!uploadResult)
                            return ERROR_GENERIC;

                        // 记录哈希码
                        AppLogger.saveValue("backup_file_sha_1", computeSha1(userDatadat));

                        if (cancelled) {
                            return ERROR_GENERIC;
                        }
                        // After a successful upload, the temporary encrypted copies and the zip
                        // are removed.
                        userDataInfoEncrypted.delete();
                        dbfile.delete();
                        lately_symbol_encrypted.delete();
                        zipfile.delete();

                        // The settings file is kept when the local bit is set, because local
                        // restore reads it as part of the local backup.
                        if (flag != FLAG_LOCAL) {
                            if (settingfile.exists()) {
                                settingfile.delete();
                            }
                        }
                        bakcupToCloudMessage = String.format(context.getString(R.string.hint_backup_to_cloud), context.getString(R.string.success));
                        return RESULT_NONE;
                    } else {
                        return ERROR_ENCRYPT;
                    }
                } else {
                    // Local-only backup: the result rests on allSucceeded from the copies above.
                    bakcupToCloudMessage = null;
                    if (!allSucceeded) {
                        return ERROR_GENERIC;
                    }
                    bakcupToLocalMessage = String.format(context.getString(R.string.hint_backup_to_local), context.getString(R.string.success));
                    return RESULT_NONE;
                }
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                return RESULT_TIMEOUT;
            } catch (Exception e) {
                e.printStackTrace();
                return ERROR_GENERIC;
            }
        }
    }

    // restoreflag 为 1 时从云端还原，否则从本地还原
    public void startRestore(int restoreflag) {
        // Sets mode 2 and maps any value other than 1 to a local restore; e.g. 0 and 16 both
        // restore from SettingsStore.backupDir.
        this.mode = 2;
        if (restoreflag == 1) {
            storageTarget = TARGET_CLOUD;
        } else {
            storageTarget = FLAG_LOCAL;
        }
        startWorker();
    }

    /**
     * Builds a progress dialog titled by mode, with a circular progress view and a cancel button,
     * and shows it at once.
     */
    private void createProgressDialog() {
        progressDialog = new ConfirmDialog(context);
        View v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.circle_progress, null);
        progressDialog.setTitle(context.getString(R.string.what_is_loading, context.getString(mode == 2 ? R.string.cloud_restore : R.string.cloud_backup)));
        progressDialog.setContentView(v);
        progressDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Sets the flag first so the worker returns at its next check. Disconnecting the
                // live connection makes a blocked network read or write fail, so the worker
                // reaches that check. resultHandler clears the flag later.
                cancelled = true;
                if (worker != null && worker.isAlive()) {
                    try {
                        if (connection != null)
                            connection.disconnect();
                    } catch (Exception ignored) {
                    }
                }
                dialog.dismiss();
            }
        });

        // A non-Activity context has no window of its own, so the dialog borrows anchorView's
        // window token as an attached application dialog; anchorView must therefore be attached to
        // a window. FLAG_ALT_FOCUSABLE_IM changes how the dialog window interacts with the input
        // method.
        if (!(context instanceof Activity)) {
            Window w = progressDialog.getWindow();
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.token = anchorView.getWindowToken();
            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            w.setAttributes(lp);
            w.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }

        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Shows the existing progress dialog again, but only while the worker thread has not
     * terminated.
     */
    public void showProgressIfAlive() {
        if (isWorkerAlive() && progressDialog != null) {
            progressDialog.show();
        }
    }

    /**
     * Runs on the worker thread; FLAG_LOCAL restores from SettingsStore.backupDir and any other
     * value restores from the server. Returns RESULT_OK on success and RESULT_FILE_MISSING when
     * the local settings backup is absent. Returns RESULT_TIMEOUT on a socket time-out and
     * ERROR_GENERIC on a cancel or most failures. An unexpected exception gives -1, for which the
     * handler shows no result dialog.
     */
    public int restoreData(int dataTargetId) {
        synchronized (SYNC_LOCK) {
            try {

                // Starts with the failure text for the chosen source and null for the other, so
                // only that source appears in the result dialog.
                if (dataTargetId == FLAG_LOCAL) {
                    bakcupToLocalMessage = String.format(context.getString(R.string.hint_restore_from_local), context.getString(R.string.fail));
                    bakcupToCloudMessage = null;
                } else {
                    bakcupToLocalMessage = null;
                    bakcupToCloudMessage = String.format(context.getString(R.string.hint_restore_from_cloud), context.getString(R.string.fail));
                }

                String sd = imeService.getApplicationContext().getFilesDir().toString() + File.separator;
                String dbSD = sd.replace("files", "databases");

                String userDataDatPath = sd + "userdata.dat";
                File userDataDat = new File(userDataDatPath); // 用户数据

                File db = new File(dbSD + "chocolateimecustomworddb");
                File latelySymbol = new File(sd + "lately_used_symbol.dat");// 最近使用符号的dat
                String searchKeywordHistoryPath = AppPaths.getRootPath() + "SearchKeywordHistory.json";
                File localInfoEncrypted = new File(sd + "userdataencrypted.dat");
                File localInfoZip = new File(sd + "userdataencrypted.zip");

                if (dataTargetId == FLAG_LOCAL) {
                    broadcastIntent.putExtra("title", context.getString(R.string.hint_doing_restore_from_local));
                    AppContext.context.sendBroadcast(broadcastIntent);
                    Thread.sleep(1500);
                    if (cancelled) {
                        return ERROR_GENERIC;
                    }

                    // Each backed-up file that exists is copied back, and its in-memory owner is
                    // then reloaded, cleared or flagged, even when that copy failed. The first
                    // failed copy returns ERROR_GENERIC and leaves the files copied so far in
                    // place.
                    boolean allRestored = true;
                    if (new File(SettingsStore.backupDir + "chocolateimecustomworddb").exists()) {
                        boolean suc = FileUtils.copyFile(SettingsStore.backupDir + "chocolateimecustomworddb", dbSD + "chocolateimecustomworddb");
                        allRestored = allRestored && suc;
                        CustomWordManager.getInstance().reload();
                        CustomWordManager.getInstance();
                        if (!allRestored) {
                            return ERROR_GENERIC;
                        }
                    }

                    if (cancelled) {
                        return ERROR_GENERIC;
                    }

                    if (new File(SettingsStore.backupDir + "lately_used_symbol.dat").exists()) {
                        boolean suc = FileUtils.copyFile(SettingsStore.backupDir + "lately_used_symbol.dat", sd + "lately_used_symbol.dat");
                        allRestored = allRestored && suc;
                        KeyLabelProvider.getInstance().reload();
                        if (!allRestored) {
                            return ERROR_GENERIC;
                        }
                    }
                    if (cancelled) {
                        return ERROR_GENERIC;
                    }

                    if (new File(SettingsStore.backupDir + "userdata.dat").exists()) {
                        boolean suc = FileUtils.copyFile(SettingsStore.backupDir + "userdata.dat", sd + "userdata.dat");
                        allRestored = allRestored && suc;
                        imeService.engine.loadUserData(imeService.getApplicationContext());
                        InputTraceRecorder.Companion.getInstance().appendTimedLog("CloudBackupRestoreUserData  restore   482 line  ");
                        if (!allRestored) {
                            return ERROR_GENERIC;
                        }
                    }
                    if (cancelled) {
                        return ERROR_GENERIC;
                    }
                    if (new File(SettingsStore.backupDir + "edit_symbol_data_cn.dat").exists()) {
                        boolean suc = FileUtils.copyFile(SettingsStore.backupDir + "edit_symbol_data_cn.dat", sd + "edit_symbol_data_cn.dat");
                        allRestored = allRestored && suc;
                        // Clears the cached Chinese symbol list after its file is replaced; the
                        // English and digital lists below follow the same step.
                        SymbolEditMiYuAct.getSymbolsCn().clear();
                        if (!allRestored) {
                            return ERROR_GENERIC;
                        }
                    }

                    if (new File(SettingsStore.backupDir + "edit_symbol_data_en.dat").exists()) {
                        boolean suc = FileUtils.copyFile(SettingsStore.backupDir + "edit_symbol_data_en.dat", sd + "edit_symbol_data_en.dat");
                        allRestored = allRestored && suc;
                        SymbolEditMiYuAct.getSymbolsEn().clear();
                        if (!allRestored) {
                            return ERROR_GENERIC;
                        }
                    }

                    if (new File(SettingsStore.backupDir + "edit_symbol_data_digital.dat").exists()) {
                        boolean suc = FileUtils.copyFile(SettingsStore.backupDir + "edit_symbol_data_digital.dat", sd + "edit_symbol_data_digital.dat");
                        allRestored = allRestored && suc;
                        SymbolEditMiYuAct.getSymbolsDigital().clear();
                        if (!allRestored) {
                            return ERROR_GENERIC;
                        }
                    }
                    if (cancelled) {
                        return ERROR_GENERIC;
                    }

                    if (new File(SettingsStore.backupDir + "tool_list_sort.json").exists()) {
                        boolean suc = FileUtils.copyFile(SettingsStore.backupDir + "tool_list_sort.json", sd + "tool_list_sort.json");
                        allRestored = allRestored && suc;
                        // Sets the sort-changed flag after replacing tool_list_sort.json; the
                        // cloud path sets it at its end as well.
                        ToolSortMiYuAct.setSortChanged(true);
                        if (!allRestored) {
                            return ERROR_GENERIC;
                        }
                    }

                    if (cancelled) {
                        return ERROR_GENERIC;
                    }

                    if (new File(SettingsStore.backupDir + "SearchKeywordHistory.json").exists()) {
                        boolean suc = FileUtils.copyFile(SettingsStore.backupDir + "SearchKeywordHistory.json", searchKeywordHistoryPath);
                        allRestored = allRestored && suc;
                        WebSearch.loadSearchKeywordHistory();
                        if (!allRestored) {
                            return ERROR_GENERIC;
                        }
                    }

                    if (cancelled) {
                        return ERROR_GENERIC;
                    }

                    // Settings are restored last. A null or empty read of the backup counts as
                    // success without calling restoreSettings, e.g. a zero-length file passes.
                    File saveObjectFile = new File(SettingsStore.backupFile);
                    if (saveObjectFile.exists()) {
                        String tmp = FileUtils.readFile(SettingsStore.backupFile);
                        boolean suc = tmp == null || tmp.length() == 0 || SettingsStore.restoreSettings(SettingsStore.backupFile);
                        allRestored = allRestored && suc;
                        if (!allRestored) {
                            return ERROR_GENERIC;
                        }
                        bakcupToLocalMessage = String.format(context.getString(R.string.hint_restore_from_local), context.getString(R.string.success));
                        // Returns here, so the tail after both branches runs only for a cloud
                        // restore.
                        return RESULT_OK;
                    } else {
                        // A missing settings backup gives RESULT_FILE_MISSING even if other files
                        // were restored above.
                        return RESULT_FILE_MISSING;
                    }
                } else {
                    if (cancelled) {
                        return ERROR_GENERIC;
                    }

                    broadcastIntent.putExtra("title", context.getString(R.string.hint_doing_restore_from_cloud));
                    AppContext.context.sendBroadcast(broadcastIntent);

                    // The zip target is created empty before the download writes into it, and a
                    // failed download deletes it.
                    if (!localInfoZip.exists()) {
                        localInfoZip.createNewFile();
                    }

                    if (cancelled) {
                        return ERROR_GENERIC;
                    }

                    // downloadFile returns RESULT_OK only for HTTP 200 with the body fully
                    // written.
                    int downloadResult = downloadFile(buildUploadUrl(deviceInfo.getDeviceInfo()), localInfoZip); //下载
                    if (downloadResult != RESULT_OK) {
                        localInfoZip.delete();
                        return ERROR_GENERIC;
                    }

                    if (cancelled) {
                        return ERROR_GENERIC;
                    }

                    // Creates every destination and encrypted file that may be missing, so the
                    // decrypt steps below always have files to read and write.
                    if (!userDataDat.exists()) {
                        userDataDat.createNewFile();
                    }
                    if (!localInfoEncrypted.exists()) {
                        localInfoEncrypted.createNewFile();
                    }
                    File customWord = new File(sd + "chocolateimecustomworddbencrypted");
                    if (!db.exists()) {
                        db.createNewFile();
                    }
                    if (!customWord.exists()) {
                        customWord.createNewFile();
                    }
                    File latelySymbolEncrypted = new File(sd + "symbolencrypted.dat");
                    if (!latelySymbol.exists()) {
                        latelySymbol.createNewFile();
                    }
                    if (!latelySymbolEncrypted.exists()) {
                        latelySymbolEncrypted.createNewFile();
                    }

                    if (cancelled) {
                        return ERROR_GENERIC;
                    }
                    // Unpacks the downloaded zip. The steps below then read userdataencrypted.dat,
                    // settings.json and the other entries from the files directory.
                    ZipUtil.unzipFile(localInfoZip, "");

                    if (cancelled) {
                        return ERROR_GENERIC;
                    }

                    // Decryption runs only when userdataencrypted.dat is present. Settings are
                    // applied first, and their temporary copy is then deleted.
                    if (localInfoEncrypted.exists()) {

                        File encsettingsFile = new File(sd + "settings.json");
                        if (encsettingsFile.exists()) {
                            boolean result = SettingsStore.restoreSettings(encsettingsFile.getPath());
                            if (!result)
                                return ERROR_GENERIC;
                            encsettingsFile.delete();
                        }

                        if (cancelled) {
                            return ERROR_GENERIC;
                        }

                        // A failure to decrypt the user dictionary aborts with ERROR_GENERIC.
                        // Failures for the custom word database and the symbols below are only
                        // logged, and the restore goes on.
                        boolean successEncrypt = CryptoUtils.decryptFile(localInfoEncrypted, userDataDat);
                        if (successEncrypt) {
                            InputTraceRecorder.Companion.getInstance().appendTimedLog("CloudBackupRestoreUserData  restore   594 line  ");
                            imeService.engine.loadUserData(imeService.getApplicationContext());
                        } else {
                            AppLogger.e("Error", "Fail to decrypt the user data file");
                            return ERROR_GENERIC;
                        }

                        if (cancelled) {
                            return ERROR_GENERIC;
                        }

                        localInfoEncrypted.delete();

                        successEncrypt = CryptoUtils.decryptFile(customWord, db);
                        if (successEncrypt) {
                            //调用自定义字典管理器重新加载自定义词库
                            CustomWordManager.getInstance().reload();
                            CustomWordManager.getInstance();
                        } else {
                            AppLogger.e("Error", "Fail to decrypt the user data file");
                        }

                        if (cancelled) {
                            return ERROR_GENERIC;
                        }

                        customWord.delete();

                        successEncrypt = CryptoUtils.decryptFile(latelySymbolEncrypted, latelySymbol);
                        if (successEncrypt) {
                            KeyLabelProvider.getInstance().reload();
                        } else {
                            AppLogger.e("Error", "Fail to decrypt the user data file");
                        }

                        if (cancelled) {
                            return ERROR_GENERIC;
                        }

                        // Search history arrives in the files directory; it is copied to its real
                        // path under AppPaths.getRootPath(), reloaded, and the copy is removed.
                        String searchKeywordHistoryBackup = sd + "SearchKeywordHistory.json";
                        File histroyBackup = new File(searchKeywordHistoryBackup);
                        if (histroyBackup.exists()) {
                            FileUtils.copyFile(searchKeywordHistoryBackup, searchKeywordHistoryPath);
                            if (new File(searchKeywordHistoryPath).exists()) {
                                WebSearch.loadSearchKeywordHistory();
                            }
                            histroyBackup.delete();
                        }
                        if (cancelled) {
                            return ERROR_GENERIC;
                        }

                        latelySymbolEncrypted.delete();

                    }
                }

                // Reached only by the cloud path: saves the SHA-1 of the restored userdata.dat,
                // removes the zip and sets the cloud success text.
                AppLogger.saveValue("restore_file_sha_1", computeSha1(userDataDat));
                localInfoZip.delete(); // 删除zip文件
                ToolSortMiYuAct.setSortChanged(true);
                bakcupToCloudMessage = String.format(context.getString(R.string.hint_restore_from_cloud), context.getString(R.string.success));

                return RESULT_OK;

            } catch (ZipException e) {
                e.printStackTrace();
                return ERROR_GENERIC;
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                return RESULT_TIMEOUT;
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return ERROR_GENERIC;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return RESULT_FILE_MISSING;
            } catch (IOException e) {

                e.printStackTrace();
                return ERROR_GENERIC;
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }
    }


    /**
     * Any mode other than 1 or 2 yields 0. The result is posted one second later to resultHandler,
     * whose thread shows the outcome.
     */
    @Override
    public void run() {
        int taskResult;
        switch (mode) {
            case 1:
                taskResult = doBackup(storageTarget);
                break;
            case 2:
                taskResult = restoreData(storageTarget);
                break;
            default:
                taskResult = 0;
                break;
        }

        Message v = new Message();
        v.what = taskResult;
        resultHandler.sendMessageDelayed(v, 1000);
    }


    /**
     * Built with the no-argument Handler constructor while this object is constructed, so it uses
     * the Looper of the constructing thread; every dialog call below runs on that thread.
     */
    Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // After a cancel, no result dialog appears. The flag is reset for the next run and IME
            // data is refreshed, since some files may already have changed.
            if (cancelled) {
                cancelled = false;

                refreshImeData();
                synchronized (SYNC_LOCK) {
                    CandidateViewTopContainer topContainer = imeService.findTopContainer();
                    if (topContainer != null) {
                        topContainer.updateMenuLayoutWidth();
                    }
                }

                return;
            }

            // The progress dialog is closed before the outcome is examined, whatever the result
            // code.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            ConfirmDialog dialog = new ConfirmDialog(context);
            // Same window attachment as in createProgressDialog, for a context without its own
            // window.
            if (!(context instanceof Activity)) {
                Window w = dialog.getWindow();
                WindowManager.LayoutParams lp = w.getAttributes();
                lp.token = anchorView.getWindowToken();
                lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
                w.setAttributes(lp);
                w.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            }

            String combinedMessage;
            // Joins the result texts. In backup mode, a local part also adds the backup directory
            // path, e.g. local and cloud success give two result lines followed by the path.
            if (bakcupToLocalMessage != null && bakcupToCloudMessage != null) {
                if (mode == 1) {
                    combinedMessage = bakcupToLocalMessage + "\n" + bakcupToCloudMessage + "\n\n" + String.format("(本地备份路径：%s)", SettingsStore.backupDir);
                } else {
                    combinedMessage = bakcupToLocalMessage + "\n" + bakcupToCloudMessage;
                }
            } else if (bakcupToLocalMessage != null) {
                if (mode == 1) {
                    combinedMessage = bakcupToLocalMessage + "\n\n" + String.format("(本地备份路径：%s)", SettingsStore.backupDir);
                } else {
                    combinedMessage = bakcupToLocalMessage;
                }

            } else if (bakcupToCloudMessage != null) {
                combinedMessage = bakcupToCloudMessage;
            } else {
                combinedMessage = bakcupToLocalMessage + "\n" + bakcupToCloudMessage;
            }
            dialog.setTitle(context.getString(mode == 2 ? R.string.cloud_restore : R.string.cloud_backup));

            dialog.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    dialog.dismiss();
                }
            });


            // Only RESULT_OK, the restore success code, refreshes IME data; backup success,
            // RESULT_NONE, only shows the message.
            switch (msg.what) {
                case RESULT_OK:
                case RESULT_NONE:
                case ERROR_ENCRYPT:
                case RESULT_CODE_3:
                case ERROR_CODE_4:
                case ERROR_GENERIC:
                    dialog.setMessage(combinedMessage);
                    if (msg.what == RESULT_OK) {
                        refreshImeData();
                        synchronized (SYNC_LOCK) {
                            CandidateViewTopContainer topContainer = imeService.findTopContainer();
                            if (topContainer != null) {
                                topContainer.updateMenuLayoutWidth();
                            }
                        }
                    }
                    break;

                // A non-null local text marks a local restore, so the message names the backup
                // directory; otherwise the cloud missing-file text is used.
                case RESULT_FILE_MISSING:
                    if (bakcupToLocalMessage != null)
                        dialog.setMessage(String.format(context.getString(R.string.not_exist_restored_file), SettingsStore.backupDir));
                    else
                        dialog.setMessage(context.getString(R.string.restore_file_not_exists));
                    break;

                case RESULT_TIMEOUT:
                    AppLogger.e("cloud error", "TIME_OUT");
                    dialog.setMessage(context.getString(R.string.time_out));
                    break;
                // -1 returns before show, so the progress dialog is gone but no result dialog
                // appears.
                case -1:
                    return;
                default:
                    dialog.setMessage(combinedMessage);
                    break;
            }
            dialog.show();
            super.handleMessage(msg);
        }
    };

    /**
     * Written by the cancel button on the UI thread and read by the worker between steps; volatile
     * so the worker sees the change without holding a lock.
     */
    private volatile boolean cancelled;

    /**
     * Builds host + "/dv/" + deviceId + suffix + "/data/w", e.g. device "abc" with a non-empty
     * soleid gives ".../dv/abc_new/data/w". "_old" is chosen only when there is no legacy id and
     * the soleid is empty, and that branch also clears the legacy id. Both upload and download
     * call it.
     */
    private String buildUploadUrl(String deviceId) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(SettingsStore.getEngineeringLairHost() + "/dv");
        buffer.append("/");
        buffer.append(deviceId);
        if (SettingsStore.hasLegacyId() || MiYuIMEService.getDeviceInfo().getSoleid().length() > 0) {
            buffer.append("_new");
        } else {
            buffer.append("_old");
            SettingsStore.clearLegacyId();
        }
        buffer.append("/data/w");
        return buffer.toString();
    }


    /**
     * Read timeout in milliseconds: 10 s when CloudSwitch is enabled, otherwise 24 s.
     */
    private int getReadTimeout() {
        return CloudSwitch.isEnabled() ? 10000 : 24000;
    }

    /**
     * Downloads with a GET into localInfoZip, using a 6 s connect timeout. Every exception maps to
     * ERROR_GENERIC, including a 4xx or 5xx status, where getInputStream throws. The declared
     * IOException therefore does not escape from the body.
     */
    private int downloadFile(String filePath, File localInfoZip) throws IOException {
        InputStream in = null;
        FileOutputStream fos = null;
        try {
            URL url = new URL(filePath);
            // Stored in the field so the cancel button can disconnect this request.
            connection = (HttpURLConnection) url.openConnection();
            connection.setInstanceFollowRedirects(true);
            connection.setConnectTimeout(6000);
            connection.setReadTimeout(getReadTimeout());
            connection.setRequestMethod("GET");
            connection.connect();
            in = connection.getInputStream();
            if (HttpURLConnection.HTTP_OK == connection.getResponseCode()) {
                // 保存文件
                fos = new FileOutputStream(localInfoZip);

                byte[] buffer = new byte[1024];
                int count = 0;
                while ((count = in.read(buffer)) != -1) {
                    fos.write(buffer, 0, count);
                }
                fos.flush();
            } else {
                return ERROR_GENERIC;
            }
        } catch (Exception e) {
            return ERROR_GENERIC;
        } finally {
            IOUtils.closeQuietly(in, fos);
        }
        return RESULT_OK;
    }

    /**
     * @param url  请求地址
     * @param file 需要上传的文件
     * @return 是否成功，如果成功soleid会自动更新
     */
    private boolean uploadFile(String url, File file) {
        // Success needs HTTP 200 and a JSON body whose status is 200; only then is the returned
        // soleid stored in deviceInfo. Every exception is caught here and yields false.
        boolean succeeded = false;

        DataOutputStream out = null;
        BufferedReader reader = null;
        try {
            URL requestUrl = new URL(url);
            this.connection = (HttpURLConnection) requestUrl.openConnection();
            this.connection.setInstanceFollowRedirects(true);
            this.connection.setDoInput(true);
            this.connection.setDoOutput(true);
            this.connection.setUseCaches(false);
            this.connection.setConnectTimeout(6000);
            this.connection.setReadTimeout(this.getReadTimeout());
            this.connection.setRequestMethod("POST");
            this.connection.setRequestProperty("Connection", "Keep-Alive");
            // The boundary in this header must match the one writeMultipartFile opens the part
            // with and the closing boundary written below.
            this.connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=7cd4a6d158c");
            this.connection.connect();
            out = new DataOutputStream(this.connection.getOutputStream());
            this.writeMultipartFile(file, out);
            // The closing boundary is CRLF, two dashes, the boundary, then two dashes, ending the
            // single part.
            byte[] endBoundary = "\r\n--7cd4a6d158c--\r\n".getBytes("utf-8");
            out.write(endBoundary);
            out.flush();
            out.close();
            if (this.connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            String response = IOUtils.readStream(this.connection.getInputStream());
            if (response != null && response.length() > 0) {
                JSONObject json = new JSONObject(response);
                if (json.optInt("status") == 200 && HttpURLConnection.HTTP_OK == this.connection.getResponseCode()) {
                    this.deviceInfo.setSoleid(json.getString("soleid"));
                    succeeded = true;
                }
            }

            StringBuilder builder = new StringBuilder();
            reader = new BufferedReader(new InputStreamReader(this.connection.getInputStream()));

            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line + this.lineSeparator);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path: closes both streams and disconnects the connection.
            IOUtils.closeQuietly(out, reader);
            if (this.connection != null) {
                this.connection.disconnect();
            }

        }

        return succeeded;
    }

    /**
     * @param file 需要写入到 post里去的文件
     * @param out  写入到哪个输出流
     */
    private void writeMultipartFile(File file, DataOutputStream out) {
        // Writes one part named "data" that carries the file name and the raw file bytes; the
        // caller appends the closing boundary. An IOException is rethrown as RuntimeException,
        // which uploadFile's catch turns into false.
        StringBuilder header = new StringBuilder();
        header.append("--7cd4a6d158c\r\n")
                .append("Content-Disposition:form-data;name=\"data\";filename=\"" + file.getName() + "\"\r\n")
                .append("Content-Type: application/octet-stream\r\n\r\n");
        DataInputStream in = null;

        try {
            out.write(header.toString().getBytes("utf-8"));
            in = new DataInputStream(new FileInputStream(file));
            byte[] buffer = new byte[1024];

            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(in);
        }

    }

    /**
     * Returns null for a path that is not a regular file or when reading fails. The hex comes from
     * a positive BigInteger, so leading zero digits are dropped and the text can be shorter than
     * 40 characters.
     */
    public static String computeSha1(File file) {
        if (!file.isFile()) {
            return null;
        } else {
            byte[] buffer = new byte[8192];
            FileInputStream in = null;

            try {
                MessageDigest digest = MessageDigest.getInstance("SHA-1");
                in = new FileInputStream(file);

                int count;
                while ((count = in.read(buffer)) != -1) {
                    digest.update(buffer, 0, count);
                }

                BigInteger number = new BigInteger(1, digest.digest());
                String hex = number.toString(16);
                return hex;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly(in);
            }

            return null;
        }
    }


}
