package com.ralberen.keyboard.core;

import android.app.Activity;
import android.content.Intent;

import com.donkingliang.imageselector.ImageSelectorActivity;

/**
 * Opens the image selector screen with the chosen options; the screen answers the request code
 * with the paths of the chosen pictures under {@link ImageSelectorActivity#SELECT_RESULT}.
 */
public class ImageSelector {

    private boolean single;
    private float aspectRatio;
    private boolean showCamera;
    private boolean onlyCamera;
    private boolean crop;
    private boolean circleCrop;

    public static ImageSelector getInstance() {
        return new ImageSelector();
    }

    public ImageSelector setSingle(boolean single) {
        this.single = single;
        return this;
    }

    /** The width / height of the crop. */
    public ImageSelector setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        return this;
    }

    /** Whether the list offers a photo from the camera too. */
    public ImageSelector setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
        return this;
    }

    /** Whether the selector goes straight to the camera. */
    public ImageSelector setCamera(boolean onlyCamera) {
        this.onlyCamera = onlyCamera;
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
        intent.putExtra(ImageSelectorActivity.KEY_SINGLE, single);
        intent.putExtra(ImageSelectorActivity.KEY_RATIO, aspectRatio);
        intent.putExtra(ImageSelectorActivity.KEY_SHOW_CAMERA, showCamera);
        intent.putExtra(ImageSelectorActivity.KEY_ONLY_CAMERA, onlyCamera);
        intent.putExtra(ImageSelectorActivity.KEY_CROP, crop || circleCrop);
        activity.startActivityForResult(intent, requestCode);
    }
}
