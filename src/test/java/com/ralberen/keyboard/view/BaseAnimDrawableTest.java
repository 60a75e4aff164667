package com.ralberen.keyboard.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.animation.ValueAnimator;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;

import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.theme.ThemeItem;
import com.ralberen.keyboard.util.DrawableUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * The theme's picture behind the candidate bar and the keyboard: one picture spans both, and each
 * view draws the part at its offset, under the editor's mask colour.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BaseAnimDrawableTest {

    @Before
    public void setUp() {
        // The animated background reads the rotation speed setting, as in the running app.
        AppContext.context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void eachViewDrawsItsPartOfTheSharedPicture() {
        BaseAnimDrawable background = BaseAnimDrawable.create(new ColorDrawable(Color.RED));
        background.setBounds(0, 0, 10, 10);
        // The picture covers the top 15 px of the shared canvas; this view starts at y = 10.
        background.setDrawBounds(new Rect(0, 0, 10, 15));
        background.setOffset(0, -10);

        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        background.draw(new Canvas(bitmap));

        assertEquals(Color.RED, bitmap.getPixel(5, 2));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(5, 8));
    }

    @Test
    public void maskColourIsLaidOverThePicture() {
        BaseAnimDrawable background = BaseAnimDrawable.create(new ColorDrawable(Color.RED));
        background.setBounds(0, 0, 10, 10);
        background.setMaskColor(0x800000FF);

        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        background.draw(new Canvas(bitmap));

        int pixel = bitmap.getPixel(5, 5);
        assertNotEquals(Color.RED, pixel);
        assertEquals(255, Color.alpha(pixel));
    }

    @Test
    public void pauseStopsTheAnimation() {
        // The animated elements run only while the night filter is on.
        ReflectionHelpers.setStaticField(DrawableUtils.class, "nightFilter", new LightingColorFilter(Color.WHITE, 0));
        try {
            BaseAnimDrawable background = BaseAnimDrawable.create(new ColorDrawable(Color.RED));
            background.setSize(10, 10);
            background.setItems(true, new ThemeItem[]{new ThemeItem(1, new ColorDrawable(Color.BLUE))});
            background.setRunning(false);

            ValueAnimator[] animators = ReflectionHelpers.getField(background, "animators");
            assertFalse(animators[0].isStarted());
            background.setRunning(true);
            assertTrue(animators[0].isStarted());
        } finally {
            ReflectionHelpers.setStaticField(DrawableUtils.class, "nightFilter", null);
        }
    }
}
