/*
 * Stand-in for the builder of the ImageSelector library (com.donkingliang.imageselector, not served
 * by Maven Central), under the name the app imports. It keeps the options the callers set and starts
 * the stand-in picker screen, which answers with the chosen picture's path under "select_result".
 */
package com.ralberen.keyboard.core;

import android.app.Activity;
import android.content.Intent;

import com.donkingliang.imageselector.ImageSelectorActivity;

public class ImageSelector {
    /** The result key: an ArrayList of picture paths. */
    public static final String SELECT_RESULT = "select_result";

    private boolean single;
    private float aspectRatio;
    private boolean showCamera;
    private boolean camera;
    private boolean crop;
    private boolean circleCrop;

    private ImageSelector() {
    }

    /** Each call starts a fresh set of options. */
    public static ImageSelector getInstance() {
        return new ImageSelector();
    }

    public ImageSelector setSingle(boolean single) {
        this.single = single;
        return this;
    }

    public ImageSelector setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        return this;
    }

    public ImageSelector setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
        return this;
    }

    /** True opens the camera at once instead of the picture list. */
    public ImageSelector setCamera(boolean camera) {
        this.camera = camera;
        return this;
    }

    public ImageSelector setCrop(boolean crop) {
        this.crop = crop;
        return this;
    }

    public ImageSelector setCircleCrop(boolean circleCrop) {
        this.circleCrop = circleCrop;
        return this;
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ImageSelectorActivity.class);
        intent.putExtra(ImageSelectorActivity.EXTRA_SINGLE, single);
        intent.putExtra(ImageSelectorActivity.EXTRA_ASPECT_RATIO, aspectRatio);
        intent.putExtra(ImageSelectorActivity.EXTRA_SHOW_CAMERA, showCamera);
        intent.putExtra(ImageSelectorActivity.EXTRA_CAMERA, camera);
        intent.putExtra(ImageSelectorActivity.EXTRA_CROP, crop);
        intent.putExtra(ImageSelectorActivity.EXTRA_CIRCLE_CROP, circleCrop);
        activity.startActivityForResult(intent, requestCode);
    }
}
