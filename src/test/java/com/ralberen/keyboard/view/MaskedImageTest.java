/*
 * Fills a masked image with red, lays it out at 100 by 100 and draws it into a bitmap, then
 * samples single pixels. A circular image should keep the centre and clear the corners. A
 * rounded-corner image should keep the middle of its top edge but clear the corner tip.
 */
package com.ralberen.keyboard.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A masked image keeps the image inside its shape and clears what lies outside it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MaskedImageTest {

    /**
     * The exact 100 px specs and the matching layout size the view to the whole bitmap; without
     * them the view would draw at zero size.
     */
    private static Bitmap draw(MaskedImage view) {
        view.setImageDrawable(new ColorDrawable(Color.RED));
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 100);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void circleClearsTheCorners() {
        Bitmap bitmap = draw(new CircularImage(RuntimeEnvironment.getApplication()));
        assertEquals(Color.RED, bitmap.getPixel(50, 50));
        // (2, 2) is about 68 px from the centre (50, 50), outside the 50 px radius, and (97, 97)
        // is the same distance on the other side.
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(2, 2));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(97, 97));
    }

    @Test
    public void roundedCornersKeepTheEdges() {
        // (50, 1) lies far from both top corners, so any corner rounding leaves it red, while (0,
        // 0) is the corner tip.
        Bitmap bitmap = draw(new RoundedCornersImage(RuntimeEnvironment.getApplication(), 20));
        assertEquals(Color.RED, bitmap.getPixel(50, 1));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(0, 0));
    }
}
