package com.ralberen.keyboard;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.inputmethod.InputConnection;

import com.cyralin.llibrary.utils.ContextUtils;
import com.cyralin.llibrary.utils.cache.CacheHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralberen.keyboard.emoji.bean.DoutuDetailBean;
import com.ralberen.keyboard.util.EmojiInputHelper;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * <Pre>
 * The meme packs ("doutu") the user has taken into the keyboard, kept in order as JSON in the
 * preferences; the packs bought; and the sending of a doutu image into the app being typed into.
 * The expression page drops the shared instance when it closes, so the next use reads the
 * preferences again.
 * </Pre>
 */
public class DoutuRepository {
    private static final String KEY_DOUTU_LIST = "Main_doutu_list";
    private static final String KEY_PURCHASED = "Main_doutu_purchased";
    private static final Type DOUTU_LIST = new TypeToken<List<DoutuDetailBean>>() {
    }.getType();
    /** The chat apps that take a doutu image (the same ones the GIF sending knows). */
    private static final Set<String> SUPPORTED_PACKAGES = new HashSet<String>(Arrays.asList(
            "com.tencent.mobileqq", "com.tencent.mm", "com.p1.mobile.putong", "com.alibaba.android.rimet"));

    public static Context context = ContextUtils.getContext();
    public static DoutuRepository instance;

    private final Gson gson = new Gson();
    private final List<DoutuDetailBean> doutuList;
    private final Set<String> purchasedIds = new HashSet<String>();

    public static synchronized DoutuRepository getInstance() {
        if (context == null) {
            context = ContextUtils.getContext();
        }
        if (instance == null) {
            instance = new DoutuRepository();
        }
        return instance;
    }

    private DoutuRepository() {
        List<DoutuDetailBean> saved = null;
        String json = CacheHelper.getProcessString(context, KEY_DOUTU_LIST, "");
        if (!TextUtils.isEmpty(json)) {
            saved = gson.fromJson(json, DOUTU_LIST);
        }
        doutuList = saved != null ? saved : new ArrayList<DoutuDetailBean>();
        String purchased = CacheHelper.getProcessString(context, KEY_PURCHASED, "");
        if (!TextUtils.isEmpty(purchased)) {
            purchasedIds.addAll(Arrays.asList(purchased.split(",")));
        }
    }

    /** The packs taken into the keyboard, in the order they were taken. */
    public synchronized List<DoutuDetailBean> getDoutuList() {
        return new ArrayList<DoutuDetailBean>(doutuList);
    }

    public synchronized boolean hasDoutu(String id) {
        return indexOf(id) >= 0;
    }

    /** Takes a pack into the keyboard; a pack taken before is not listed twice. */
    public synchronized void addDoutu(DoutuDetailBean doutu) {
        if (doutu == null || doutu.id == null || indexOf(doutu.id) >= 0) {
            return;
        }
        doutuList.add(doutu);
        CacheHelper.putProcessString(context, KEY_DOUTU_LIST, gson.toJson(doutuList));
    }

    public synchronized boolean isPurchased(String id) {
        return id != null && purchasedIds.contains(id);
    }

    public boolean isSupported(String packageName) {
        return !TextUtils.isEmpty(packageName) && SUPPORTED_PACKAGES.contains(packageName);
    }

    /**
     * Sends the image at path into the field being typed into as rich content; when the field does
     * not take it, the image is shared to the app packageName. A non-empty text is typed after it.
     * Type 0 is a GIF, any other type a still picture.
     */
    public void sendDoutu(MiYuIMEService service, String packageName, String path, String text, int type) {
        if (service == null || TextUtils.isEmpty(path) || !new File(path).exists()) {
            return;
        }
        InputConnection connection = service.getCurrentInputConnection();
        EmojiInputHelper.setup();
        boolean sent = connection != null && EmojiInputHelper.commitGif(connection, path);
        if (!sent && !TextUtils.isEmpty(packageName)) {
            try {
                Uri uri = FileProvider.getUriForFile(service, service.getPackageName() + ".fileprovider", new File(path));
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType(type == 0 ? "image/gif" : "image/*");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setPackage(packageName);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                service.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (connection != null && !TextUtils.isEmpty(text)) {
            connection.commitText(text, 1);
        }
    }

    private int indexOf(String id) {
        for (int i = 0; i < doutuList.size(); i++) {
            if (doutuList.get(i) != null && id != null && id.equals(doutuList.get(i).id)) {
                return i;
            }
        }
        return -1;
    }
}
