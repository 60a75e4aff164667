/*
 * Lets the user load the phone's contacts into the input engine or clear them, each step behind a
 * confirm dialog. Loading saves the auto-load flag and shows a spinner. It then polls
 * ContactDataLoader every second through the handler until the loader is idle, and only then asks
 * for contacts permission. Once granted, it loads the contacts, fills ContactsCache and the
 * engine, and toasts the result. Clearing shows a spinner and, one second later, resets the flag,
 * the cache and the engine data. The progressDialog field is reused for every dialog, so only the
 * latest one can be dismissed, as onDestroy does.
 */
package com.ralberen.keyboard.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.brinotro.chocolateime.Engine;
import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.ConfirmDialog;
import com.ralberen.keyboard.ContactDataLoader;
import com.ralberen.keyboard.ContactLoadCallback;
import com.ralberen.keyboard.ContactsCache;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.base.BaseActivity;
import com.ralberen.keyboard.util.InputTraceRecorder;
import com.ralberen.keyboard.util.SettingsStore;
import com.ralberen.keyboard.view.SettingsItemView;
import com.cyralin.llibrary.permission.PermissionCallback;
import com.cyralin.llibrary.permission.PermissionConstants;
import com.cyralin.llibrary.permission.PermissionHelper;
import com.cyralin.llibrary.permission.PermissionRequester;

import java.util.List;

public class ContactsLoadClearMiYuAct extends BaseActivity implements View.OnClickListener {
    /**
     * Message codes: one polls the loader's busy state, the other runs the delayed clear.
     */
    private static final int MSG_CHECK_LOADING = 0;
    private static final int MSG_CLEAR_CONTACTS = 1;
    private static String TAG = "ContactsLoadClearMiYuAct";
    /**
     * Built with the no-argument Handler constructor on the main thread, so both delayed steps run
     * on the UI thread and may touch dialogs.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CHECK_LOADING:
                    // Re-posts itself every 1000 ms while a load is running. If a load takes 2.5
                    // s, the checks at 1 s and 2 s re-post, and the check at 3 s moves on to the
                    // permission request.
                    if (ContactDataLoader.getInstance().isLoading()) {
                        handler.sendMessageDelayed(handler.obtainMessage(MSG_CHECK_LOADING), 1000);
                    } else {
                        requestContactsPermission();
                    }
                    break;
                case MSG_CLEAR_CONTACTS:
                    finishClearContacts();
                    break;
            }
        }
    };
    private SettingsItemView loadItem, clearItem;
    private View progressView;
    /**
     * Reassigned by each step, so the confirm dialog reference is replaced by the spinner's.
     */
    private ConfirmDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_setting);
        initViews();


    }

    @Override
    protected void onDestroy() {
        // Stops the polling loop, so a permission request cannot start after the activity is
        // destroyed.
        handler.removeMessages(MSG_CHECK_LOADING);
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
    }

    private void initViews() {
        initActionbar();
        loadItem = findViewById(R.id.bt_load_contracts_lib);
        loadItem.setOnClickListener(this);
        clearItem = findViewById(R.id.bt_clear_contracts_lib);
        clearItem.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.bt_load_contracts_lib:
                showLoadDialog();
                break;
            case R.id.bt_clear_contracts_lib:
                showClearDialog();
                break;
        }
    }

    /**
     * Turns off auto-load and the engine's loaded flag, empties the cache, and marks the data
     * cleared. Only then does it have the engine write user and contact data, so the writes carry
     * the cleared state.
     */
    private void finishClearContacts() {
        SettingsStore.setBoolean("auto_load_contacts", false);
        Engine.getInstance().setContactDataLoaded(false);
        ContactsCache.clear();
        Engine.getInstance().markContactDataCleared();
        Engine.getInstance().saveUserData(getApplicationContext());
        Engine.getInstance().saveContactData(getApplicationContext());
        InputTraceRecorder.Companion.getInstance().appendTimedLog("ContactsLoadClearActivity  clearContact     saveUserData  ");
        AppContext.showToast(getString(R.string.clear_contacts_done));
        // Dismisses the spinner that showClearProgress stored in the shared field.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

    }

    /**
     * OK replaces this dialog with the clearing spinner; Cancel only dismisses it.
     */
    private void showClearDialog() {
        progressDialog = new ConfirmDialog(this);
        progressDialog.setTitle(R.string.clear_contacts_lib);
        progressDialog.setMessage(R.string.clear_contacts_lib_message);
        progressDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showClearProgress();
            }
        });
        progressDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        progressDialog.show();

    }

    private void showClearProgress() {
        progressView = AppContext.layoutInflater.inflate(R.layout.circle_progress, null);
        progressDialog = new ConfirmDialog(this);
        progressDialog.setTitle(R.string.clear_contacts_lib);
        progressDialog.setContentView(progressView);
        progressDialog.show();
        // The clear runs one second later from the handler, while the spinner is showing.
        handler.sendMessageDelayed(handler.obtainMessage(MSG_CLEAR_CONTACTS), 1000);
    }

    private void showLoadDialog() {
        progressDialog = new ConfirmDialog(this);
        progressDialog.setTitle(R.string.load_contacts_lib);
        progressDialog.setMessage(R.string.load_contacts_lib_message);
        progressDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                startLoadContacts();
            }
        });
        progressDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        progressDialog.show();
    }

    private void startLoadContacts() {
        // If a load is already running, this only shows a toast and returns before the dismiss
        // below, so the confirm dialog stays open.
        if (ContactDataLoader.getInstance().isLoading()) {
            AppContext.showToast(R.string.loading_contacts);
            return;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Set before permission is asked; a later denial leaves the flag true.
        SettingsStore.setBoolean("auto_load_contacts", true);

        progressView = AppContext.layoutInflater.inflate(R.layout.circle_progress, null);
        progressDialog = new ConfirmDialog(this);
        progressDialog.setTitle(R.string.load_contacts_lib);
        progressDialog.setContentView(progressView);
        progressDialog.show();
        // The first busy check runs after one second, and permission is requested only once the
        // loader is idle.
        handler.sendMessageDelayed(handler.obtainMessage(MSG_CHECK_LOADING), 1000);
    }

    private void requestContactsPermission() {

        PermissionRequester.getInstance().requestPermissions(this, PermissionConstants.PermissionGroups.CONTACTS_PERMISSIONS, new PermissionCallback() {
            @Override
            public void onGranted() {
                // The old cache is emptied before the new load starts.
                ContactsCache.clear();
                ContactDataLoader.getInstance().loadContacts(new ContactLoadCallback() {
                    @Override
                    public void onContactsLoaded(int code, List<String> contacts) {
                        String message;
                        // Code 0 means success, and the count is formatted into the message: 120
                        // contacts gives "120". Any other code gives the failure text.
                        if (code == 0) {
                            message = String.format(getString(R.string.loading_contacts_finish), contacts.size() + "");
                        } else {
                            message = getString(R.string.loading_contacts_fail);
                        }
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // The cache takes whatever list the callback delivers, even on a non-zero
                        // code.
                        ContactsCache.setContacts(contacts);
                        // The engine is told about contacts only when at least one was loaded.
                        if (contacts != null && contacts.size() > 0) {
                            Engine.getInstance().setContactDataLoaded(true);
                            Engine.getInstance().loadContactsIfNeeded();
                        }
                        AppContext.showToast(message);
                    }
                });
            }

            @Override
            public void onDenied() {

                // A denial closes the spinner and shows a dialog telling the user to enable
                // contacts permission in settings.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                PermissionHelper.showDeniedDialog(ContactsLoadClearMiYuAct.this, "系统检测到应用缺少通讯录权限。\n\n" +
                        "请点击'去设置'-'权限'-打开通讯录权限 \n\n" +
                        "以正常使用相关功能");
            }
        });
    }
}
