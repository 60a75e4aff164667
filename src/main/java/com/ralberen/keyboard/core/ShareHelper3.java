package com.ralberen.keyboard.core;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

/**
 * Sharing of a theme (the system share sheet with its title, text and address) and of a picture
 * to a WeChat chat (through the app's WeChat API).
 */
public class ShareHelper3 {

    private static final int THUMB_SIZE = 150;
    private static final ShareHelper3 INSTANCE = new ShareHelper3();

    public static ShareHelper3 getInstance() {
        return INSTANCE;
    }

    private ShareHelper3() {
    }

    /** Opens the system share sheet with the title, the text and the address. */
    public void share(Activity activity, String title, String text, String imageUrl, String url) {
        StringBuilder content = new StringBuilder();
        if (!TextUtils.isEmpty(text)) {
            content.append(text);
        }
        if (!TextUtils.isEmpty(url)) {
            if (content.length() > 0) {
                content.append('\n');
            }
            content.append(url);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, content.toString());
        activity.startActivity(Intent.createChooser(intent, title));
    }

    /** Sends the picture at imagePath to a WeChat chat. */
    public void shareToWechat(Activity activity, String imagePath) {
        WXImageObject imageObject = new WXImageObject();
        imageObject.setImagePath(imagePath);
        WXMediaMessage message = new WXMediaMessage(imageObject);
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        if (bitmap != null) {
            Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
            message.setThumbImage(thumb);
        }
        SendMessageToWX.Req request = new SendMessageToWX.Req();
        request.transaction = "img" + System.currentTimeMillis();
        request.message = message;
        request.scene = SendMessageToWX.Req.WXSceneSession;
        WechatApiProvider.getInstance(activity).getWxApi().sendReq(request);
    }
}
