/*
 * Builds a CircleImageView from an attribute set holding a border colour and a border width, then
 * checks that both reach its getters. The check fails if the view reads its styleable entries at
 * the wrong positions.
 */
package com.ralberen.keyboard.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Color;
import android.util.AttributeSet;

import com.ralberen.keyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The view reads its styleable by position, so the generated attribute order must match it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CircleImageViewTest {
    @Test
    public void layoutAttributesReachTheView() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.civBorderColor, "#ff00ff00")
                .addAttribute(R.attr.civBorderWidth, "7px")
                .build();
        // The colour #ff00ff00 is opaque green, equal to Color.GREEN. The width is given in raw
        // px, so it comes back as 7 with no density scaling.
        CircleImageView view = new CircleImageView(RuntimeEnvironment.getApplication(), attrs);
        assertEquals(Color.GREEN, view.getBorderColor());
        assertEquals(7, view.getBorderWidth());
    }
}
