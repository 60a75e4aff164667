/*
 * Shows one theme in a dialog built in code and applies it from the button. setTheme stores the
 * entry, and showPreview or refresh fill in the picture, the name and the button from it. apply
 * either applies the theme at once and closes the dialog, or starts a DownloadTask on the
 * TaskRunner and applies the theme when the callback reports code 0. The downloadTask field is
 * shared by the button state, the guard against a second download and the dismiss listener, which
 * cancels a running download when the dialog closes.
 */
package com.ralberen.keyboard.view;

import android.app.Dialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyralin.image.ImageLoader;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.base.BaseActivity;
import com.ralberen.keyboard.core.ApiClient;
import com.ralberen.keyboard.core.BaseTask;
import com.ralberen.keyboard.core.LoginHelper;
import com.ralberen.keyboard.core.TaskRunner;
import com.ralberen.keyboard.core.ThemeRepository;
import com.ralberen.keyboard.dbentity.CustomThemeEntity;
import com.ralberen.keyboard.network.exception.ChocolateIMEException;
import com.ralberen.keyboard.theme.CustomTheme;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Preview of one theme (its picture and name) with its apply button. A server theme that is not
 * on disk yet is downloaded into its package folder first. A VIP theme applies only for a VIP.
 */
public class ThemePreviewDialog extends Dialog {

    private final BaseActivity activity;
    private final ImageView preview;
    private final TextView nameText;
    private final Button applyButton;
    /**
     * Null until setTheme is called; refresh and apply do nothing while it is null.
     */
    private CustomThemeEntity theme;
    /**
     * Non-null only while a package download runs; it is cleared by the task's callback or by the
     * dismiss listener.
     */
    private DownloadTask downloadTask;

    public ThemePreviewDialog(BaseActivity activity) {
        super(activity);
        this.activity = activity;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        preview = new ImageView(activity);
        preview.setAdjustViewBounds(true);
        // A height of its own, as the theme lists' cells have: Glide sizes the picture by the view,
        // and a wrapped view is 1 px tall under the colour placeholder.
        root.addView(preview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72, activity.getResources().getDisplayMetrics())));
        nameText = new TextView(activity);
        nameText.setGravity(Gravity.CENTER);
        root.addView(nameText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        applyButton = new Button(activity);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apply();
            }
        });
        root.addView(applyButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        // Closing the dialog cancels a download still running and clears the field, so a later
        // apply can start a new one.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(android.content.DialogInterface dialog) {
                if (downloadTask != null) {
                    downloadTask.cancel();
                    downloadTask = null;
                }
            }
        });
    }

    public void setTheme(CustomThemeEntity theme) {
        this.theme = theme;
    }

    public CustomThemeEntity getTheme() {
        return theme;
    }

    /**
     * Refreshes before showing, so the dialog never opens with the previous theme's picture or
     * button text.
     */
    public void showPreview() {
        refresh();
        show();
    }

    /** Shows the theme's picture, name and whether the button downloads or applies. */
    public void refresh() {
        if (theme == null) {
            return;
        }
        ImageLoader.loadThumb(activity, preview, theme.getLocalThumb(), theme.getThumbUrl(), theme.isBuiltInTheme, R.color.color_BBBBBB);
        nameText.setText(theme.getDisplayName());
        // While a download runs the button is disabled, which stops repeated taps from queueing
        // more work.
        applyButton.setEnabled(downloadTask == null);
        applyButton.setText(needsDownload(theme) ? R.string.download : R.string.ok);
    }

    /**
     * For example, a built-in theme is false, and so is a server theme without a packageUrl; a
     * server theme that has a packageUrl but is not downloaded yet is true.
     */
    private static boolean needsDownload(CustomThemeEntity theme) {
        return !theme.isBuiltInTheme && !theme.isDownloaded() && theme.packageUrl != null;
    }

    /** Applies the theme (downloading it first when needed); a VIP theme needs a VIP. */
    public void apply() {
        if (theme == null) {
            return;
        }
        // The VIP check comes before any download, so a user who is not a VIP starts the login
        // check and downloads nothing.
        if (theme.isVip() && !LoginHelper.isVip(activity)) {
            LoginHelper.checkLogin(activity);
            return;
        }
        if (!needsDownload(theme)) {
            ThemeRepository.applyTheme(theme);
            dismiss();
            return;
        }
        // A second tap during a download is ignored.
        if (downloadTask != null) {
            return;
        }
        // The theme is captured here, so a setTheme call made during the download does not change
        // which theme gets applied.
        final CustomThemeEntity target = theme;
        downloadTask = new DownloadTask(target);
        // Called after downloadTask is set, so the button now shows as disabled.
        refresh();
        TaskRunner.execute(downloadTask, new TaskRunner.Callback() {
            @Override
            public void onComplete(int code, ChocolateIMEException e) {
                downloadTask = null;
                if (code == 0) {
                    ThemeRepository.applyTheme(target);
                    // The user may already have closed the dialog; the theme is applied all the
                    // same, and dismiss is called only if the dialog is still showing.
                    if (isShowing()) {
                        dismiss();
                    }
                } else {
                    Toast.makeText(activity, R.string.bg_download_fail, Toast.LENGTH_SHORT).show();
                    // Clearing downloadTask first lets this refresh enable the button again for
                    // another try.
                    refresh();
                }
            }
        });
    }

    /** Downloads a theme package (a zip) and unpacks it into the theme's folder. */
    private static class DownloadTask extends BaseTask {
        private final CustomThemeEntity theme;

        DownloadTask(CustomThemeEntity theme) {
            this.theme = theme;
        }

        @Override
        public void execute() throws Exception {
            // A missing answer, an HTTP failure or an empty body ends the task with a
            // ChocolateIMEException whose code is -1 and whose message names the cause. A body
            // that exists is closed first so its connection is released.
            Response response = ApiClient.executeRequest(new Request.Builder().url(theme.packageUrl).build());
            if (response == null || !response.isSuccessful() || response.body() == null) {
                if (response != null && response.body() != null) {
                    response.body().close();
                }
                throw new ChocolateIMEException(-1, response == null ? "no answer" : "HTTP " + response.code());
            }
            File dir = CustomTheme.getThemeDir(com.ralberen.keyboard.AppContext.context, theme.getSignature());
            // The package is unpacked into a sibling folder named after the theme folder plus
            // .part. Only at the end is the live folder deleted and replaced by a rename, so a
            // failed download or unzip leaves the installed folder as it was.
            File tmp = new File(dir.getParentFile(), dir.getName() + ".part");
            // This clears what an earlier failed run left behind. It is also needed because mkdirs
            // returns false for a folder that already exists.
            deleteAll(tmp);
            if (!tmp.mkdirs()) {
                throw new IOException("cannot create " + tmp);
            }
            InputStream in = response.body().byteStream();
            try {
                unzip(in, tmp);
            } finally {
                in.close();
            }
            // The last cancellation check runs before the existing folder is deleted.
            checkCancel();
            deleteAll(dir);
            if (!tmp.renameTo(dir)) {
                throw new IOException("cannot move " + tmp);
            }
        }

        private static void unzip(InputStream in, File dir) throws IOException {
            ZipInputStream zip = new ZipInputStream(in);
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            // The separator is appended so that a sibling such as "theme2" does not pass the
            // prefix test for "theme".
            String root = dir.getCanonicalPath() + File.separator;
            while ((entry = zip.getNextEntry()) != null) {
                File file = new File(dir, entry.getName());
                // An entry whose name resolves outside dir, for example one containing "..", is
                // skipped, so files are written only inside the target folder.
                if (!file.getCanonicalPath().startsWith(root)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are made here, because a zip need not list its directory entries
                // before the files inside them.
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    int n;
                    // Within one entry, read returns -1 at the entry's end, which ends this loop
                    // before moving to the next entry.
                    while ((n = zip.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            }
        }

        /**
         * Children are deleted first because File.delete fails on a folder that is not empty.
         * listFiles returns null for a plain file or a missing path, so the same call also handles
         * those cases, and failures are ignored.
         */
        private static void deleteAll(File file) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteAll(child);
                }
            }
            file.delete();
        }
    }
}
