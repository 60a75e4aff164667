/*
 * Checks that adding a collection in the My Collections fragment stores it and refreshes the list.
 * Before attaching the fragment, the test gives it its host activity, a pick mode and a data
 * source. The data source reads the stored collections, wraps each as a my-collection item and
 * passes the list to setCollections. The test then clicks the add button, fills in the naming
 * dialog and confirms. It checks the store, the adapter count and the size label.
 */
package com.ralberen.keyboard.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.ImageStorageManager;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.adapter.MineCollectionAdapter;
import com.ralberen.keyboard.emoji.bean.EmojiCategoryBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** "My collections": a collection made with the add button is stored and then listed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MineMyCollectionMiYuFragmentTest {

    @Test
    public void madeCollectionIsListed() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.context = app;
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        try {
            FragmentActivity activity = controller.get();
            MineMyCollectionMiYuFragment fragment = new MineMyCollectionMiYuFragment();
            // These fields are set before the fragment is attached, so they are in place when its
            // view is first built.
            fragment.hostActivity = activity;
            fragment.pickMode = 2;
            // The list shown comes only from this source, which rebuilds it from the store each
            // time it runs; after the save the list has one item, so the fragment runs it again.
            fragment.dataSource = () -> {
                ArrayList<MineCollectionAdapter.ThemeBeanWrapper> list = new ArrayList<>();
                for (EmojiCategoryBean.ThemeBean theme : ImageStorageManager.getInstance().getMyCollections()) {
                    list.add(new MineCollectionAdapter.ThemeBeanWrapper(theme, MineCollectionAdapter.Companion.getITEM_MY_COLLECTION_TYPE()));
                }
                fragment.setCollections(list);
            };
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

            fragment.getView().findViewById(R.id.collection_add).performClick();
            // Idling lets the dialog opened by the click be shown, so getLatestDialog returns it.
            shadowOf(Looper.getMainLooper()).idle();
            Dialog naming = ShadowDialog.getLatestDialog();
            ((EditText) naming.findViewById(R.id.input_text)).setText("表情");
            naming.findViewById(R.id.insert).performClick();

            // The new collection sits at index 0 of the store.
            assertEquals("表情", ImageStorageManager.getInstance().getMyCollections().get(0).theme_name);
            RecyclerView list = fragment.getView().findViewById(R.id.mine_collection_recycle_view);
            assertEquals(1, list.getAdapter().getItemCount());
            // The size label shows the count, here one, followed by its unit.
            assertEquals("1个合集", ((TextView) fragment.getView().findViewById(R.id.collection_size)).getText().toString());
        } finally {
            controller.pause().stop().destroy();
        }
    }
}
