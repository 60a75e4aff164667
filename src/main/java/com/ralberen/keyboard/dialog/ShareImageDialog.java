/*
 * Full-screen dialog that fetches one image by URL through Glide on a background thread, copies it
 * into the GifStorage meme directory, and offers two share buttons plus close and dismiss-view
 * targets. The constructor inflates the layout, binds clicks, starts the download and then makes
 * the window transparent and full size. The background copy and the click handler meet only
 * through shareImagePath. The share buttons refuse to act until that path is set, and it stays
 * null if the fetch failed.
 */
package com.ralberen.keyboard.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.ralberen.keyboard.core.GifStorage;
import com.ralberen.keyboard.core.FileUtils;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.core.ShareHelper3;
import com.cyralin.llibrary.utils.AppUtils;
import com.cyralin.llibrary.utils.BackgroundExecutor;
import com.cyralin.llibrary.utils.ContextHelper;
import com.cyralin.llibrary.utils.DensityUtils;
import com.cyralin.llibrary.utils.ToastUtils;
import com.cyralin.llibrary.utils.text.StringUtils;

import java.io.File;
import java.util.List;

public class ShareImageDialog extends Dialog implements View.OnClickListener {
    private ImageView closeButton;
    private ImageView wxShareButton;
    private ImageView qqShareButton;
    private View dismissView;
    /**
     * Volatile because the executor thread writes it and onClick reads it on the main thread.
     */
    private volatile String shareImagePath;
    private String imageUrl;
    private Activity activity;

    public static ShareImageDialog create(Activity activity, String imageUrl) {
        return new ShareImageDialog(activity, imageUrl);
    }

    public ShareImageDialog(@NonNull Activity context, String imageUrl) {
        super(context, R.style.Dialog_Fullscreen);
        this.imageUrl = imageUrl;
        this.activity = context;
        View view = LayoutInflater.from(this.activity).inflate(R.layout.dialog_image_share, null);
// request window without title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature above must come before this call, since the platform rejects
        // feature requests once content has been set.
        setContentView(view);
        // Must run after setContentView, because bindViews finds dismiss_view through the dialog's
        // own findViewById and not through the inflated view.
        bindViews(view);
        startDownload();
        configureWindow();
    }

    private void startDownload() {
        // Glide's blocking get() in cacheImage must not run on the main thread, so the work goes
        // to the executor.
        BackgroundExecutor.getInstance().execute(() -> cacheImage());
    }

    /**
     * Runs off the main thread. shareImagePath is written only after the copy ends, so a null
     * path means still loading. It stays null when the fetch failed, and a message is shown.
     */
    private void cacheImage() {
        int px = DensityUtils.dp2px(80);
        File cacheFile = null;
        // Any download failure, including interruption, leaves cacheFile null, and the code below
        // handles that as a load failure.
        try {
            cacheFile = com.bumptech.glide.Glide.with(activity).load(imageUrl).downloadOnly(px, px).get();
        } catch (Exception e) {
        }
        // Sets up the storage directories first when memeDir fails this check, so the path below
        // gets a base directory.
        if (StringUtils.isEmpty(GifStorage.memeDir) || "null" == GifStorage.memeDir) {
            GifStorage.initDirectories();
        }
        String path = GifStorage.memeDir + File.separator + buildFileName(imageUrl);
        if (cacheFile != null) {
            // The path is assigned only after copyFile returns, so a click cannot read it before
            // the copy has run.
            FileUtils.copyFile(cacheFile.getAbsolutePath(), path);
            shareImagePath = path;
        } else {
            // The toast is posted to the UI thread because this method runs on the executor
            // thread.
            activity.runOnUiThread(() -> ToastUtils.showToast("加载失败"));
        }
    }

    private void bindViews(View view) {
        closeButton = view.findViewById(R.id.close);
        closeButton.setOnClickListener(this);
        wxShareButton = view.findViewById(R.id.share_wx);
        wxShareButton.setOnClickListener(this);
        qqShareButton = view.findViewById(R.id.share_qq);
        qqShareButton.setOnClickListener(this);

        dismissView = findViewById(R.id.dismiss_view);
        dismissView.setOnClickListener(this);
    }

    private void configureWindow() {
        // A transparent background and a MATCH_PARENT layout let the inflated content fill the
        // screen, with no default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onClick(View v) {
        // Each share button first checks that its target package is installed and then that the
        // image is ready, and shows a toast and returns when either check fails. Close and
        // dismiss_view both just dismiss.
        switch (v.getId()) {
            case R.id.close:
            case R.id.dismiss_view:
                dismiss();
                break;
            case R.id.share_qq:
                //检测QQ
                if (!ContextHelper.isPackageInstalled(ContextHelper.getContext(), "com.tencent.mobileqq")) {
                    ToastUtils.showToast(ContextHelper.getContext().getResources().getString(R.string.no_install_qq));
                    return;
                }
                if (null == shareImagePath) {
                    ToastUtils.showToast("正在加载");
                    return;
                }
                // This button builds its own explicit send intent, while the other share button
                // hands the path to ShareHelper3.
                shareToQq(activity.getPackageManager(), shareImagePath);
                break;
            case R.id.share_wx:
                //检测wx
                if (!ContextHelper.isPackageInstalled(ContextHelper.getContext(), "com.tencent.mm")) {
                    ToastUtils.showToast(ContextHelper.getContext().getResources().getString(R.string.no_install_weixin));
                    return;
                }
                if (null == shareImagePath) {
                    ToastUtils.showToast("正在加载");
                    return;
                }
                ShareHelper3.getInstance().shareToWechat(activity, shareImagePath);
                break;
        }
    }

    /**
     * The name is "gifDesign_", then the md5 of the url, then its last dot and the text after it. A url
     * with no dot gets ".0"; an empty url returns "", so the path ends at the directory.
     */
    private String buildFileName(String url) {
        if (StringUtils.isEmpty(url)) {
            return "";
        }
        // Example: "img/cat.gif" splits into ["img/cat", "gif"], giving ".gif". A query such as
        // "cat.gif?w=1" would give ".gif?w=1", because only the last dot counts.
        String[] split = url.split("\\.");
        String sufix = ".0";
        if (split != null && split.length > 1) {
            sufix = "." + split[split.length - 1];
        }
        return "gifDesign_" + AppUtils.md5(url) + sufix;
    }

    private void shareToQq(PackageManager pm, String imgPath) {
        try {
            // getUriForFile throws if no provider with this authority covers the file. The empty
            // catch then makes the click do nothing.
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(imgPath));
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);// action
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);// uri
            shareIntent.setType("image/*");// type
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// new_task
            // Read permission on the content URI lets the receiving activity open the file.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Among the activities that accept this image send, the first one whose package
            // matches the one checked in onClick becomes the target. If none matches, nothing is
            // started.
            List<ResolveInfo> resInfo = pm.queryIntentActivities(shareIntent, PackageManager.GET_INTENT_FILTERS);
            ComponentName comp = null;
            for (int i = 0; i < resInfo.size(); i++) {
                if (TextUtils.equals(resInfo.get(i).activityInfo.packageName, "com.tencent.mobileqq")) {
                    comp = new ComponentName(resInfo.get(i).activityInfo.packageName,
                            resInfo.get(i).activityInfo.name);
                    break;
                }
            }
            if (comp != null) {
                shareIntent.setComponent(comp);
                // The chooser wraps an intent that is already pinned to one component.
                getContext().startActivity(Intent.createChooser(shareIntent,
                        "Share"));
            }
        } catch (Exception e) {

        }
    }
}
