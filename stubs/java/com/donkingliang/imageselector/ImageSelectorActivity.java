/*
 * Stand-in for com.donkingliang.imageselector.ImageSelectorActivity of the ImageSelector library
 * (not served by Maven Central). It hands the choice to the system picker (or the camera), copies
 * the picture into the cache, cuts it to the asked aspect ratio (and a circle when asked), and
 * answers RESULT_OK with the file's path in "select_result"; a cancelled pick answers
 * RESULT_CANCELED.
 */
package com.donkingliang.imageselector;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class ImageSelectorActivity extends Activity {
    public static final String EXTRA_SINGLE = "single";
    public static final String EXTRA_ASPECT_RATIO = "aspect_ratio";
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_CAMERA = "camera";
    public static final String EXTRA_CROP = "crop";
    public static final String EXTRA_CIRCLE_CROP = "circle_crop";

    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        Intent pick;
        if (getIntent().getBooleanExtra(EXTRA_CAMERA, false)) {
            pick = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        } else {
            pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        }
        startActivityForResult(pick, REQUEST_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        String path = null;
        if (resultCode == RESULT_OK && data != null) {
            Bitmap picture = null;
            if (data.getData() != null) {
                picture = decode(data.getData());
            } else if (data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
                picture = (Bitmap) data.getExtras().get("data");
            }
            if (picture != null) {
                path = save(cut(picture));
            }
        }
        if (path == null) {
            setResult(RESULT_CANCELED);
        } else {
            ArrayList<String> result = new ArrayList<>();
            result.add(path);
            setResult(RESULT_OK, new Intent().putStringArrayListExtra("select_result", result));
        }
        finish();
    }

    private Bitmap decode(Uri uri) {
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    /** A centred cut of the asked width/height ratio, then the circle when asked. */
    private Bitmap cut(Bitmap src) {
        float ratio = getIntent().getFloatExtra(EXTRA_ASPECT_RATIO, 0f);
        boolean circle = getIntent().getBooleanExtra(EXTRA_CIRCLE_CROP, false);
        if (circle && ratio <= 0f) {
            ratio = 1f;
        }
        Bitmap out = src;
        if (ratio > 0f) {
            int w = src.getWidth();
            int h = Math.round(w / ratio);
            if (h > src.getHeight()) {
                h = src.getHeight();
                w = Math.round(h * ratio);
            }
            out = Bitmap.createBitmap(src, (src.getWidth() - w) / 2, (src.getHeight() - h) / 2, w, h);
        }
        if (circle && getIntent().getBooleanExtra(EXTRA_CROP, false)) {
            Bitmap round = Bitmap.createBitmap(out.getWidth(), out.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(round);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            canvas.drawCircle(out.getWidth() / 2f, out.getHeight() / 2f, Math.min(out.getWidth(), out.getHeight()) / 2f, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(out, null, new Rect(0, 0, out.getWidth(), out.getHeight()), paint);
            out = round;
        }
        return out;
    }

    private String save(Bitmap bitmap) {
        File file = new File(getCacheDir(), "select_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) ? file.getAbsolutePath() : null;
        } catch (Exception e) {
            return null;
        }
    }
}
