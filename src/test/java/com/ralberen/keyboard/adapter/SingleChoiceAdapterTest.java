package com.ralberen.keyboard.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** A list dialog's rows show their texts with only the chosen one checked, also on recycled rows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SingleChoiceAdapterTest {

    @Test
    public void chosenRowIsChecked() {
        Application app = RuntimeEnvironment.getApplication();
        SingleChoiceAdapter adapter = new SingleChoiceAdapter(app, Arrays.asList("a", "b"));
        adapter.setCheckedPosition(1);
        FrameLayout parent = new FrameLayout(app);
        assertEquals(2, adapter.getCount());

        CheckedTextView first = (CheckedTextView) adapter.getView(0, null, parent);
        assertEquals("a", first.getText().toString());
        assertFalse(first.isChecked());

        CheckedTextView recycled = (CheckedTextView) adapter.getView(1, first, parent);
        assertEquals("b", recycled.getText().toString());
        assertTrue(recycled.isChecked());
    }
}
