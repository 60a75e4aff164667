/*
 * Exercises the tool sort screen through its private listeners, read by reflection, and reads the
 * result back from the ToolListSort singleton. Each test first deletes the saved order file so no
 * earlier order is read. The sort button's listener enters edit mode, and the drop listener is
 * then called as the list would call it at a drag's end. The first test checks the moved tool's
 * new key. The second turns one tool off, drags, restores the default through the confirm dialog,
 * and checks that the tool set is intact.
 */
package com.ralberen.keyboard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.util.SparseArray;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cyralin.llibrary.utils.ContextUtils;
import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.bean.ToolListSort;
import com.ralberen.keyboard.dragsortlistview.DragSortMiYuListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/** A tool dragged to a new place on the sort screen keeps that place in the order the toolbar reads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ToolSortMiYuActTest {

    @Test
    public void aDraggedToolKeepsItsPlace() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.context = app;
        ContextUtils.init(app);
        new File(ToolListSort.getInstance().getToolSortListPath()).delete();
        // Records which tool is first in the order before any change.
        int first = ToolListSort.getInstance().getToolListSortArray().get(0).getIndex();

        ActivityController<ToolSortMiYuAct> controller = Robolectric.buildActivity(ToolSortMiYuAct.class).setup();
        ToolSortMiYuAct act = controller.get();
        // The action bar's sort button enters edit mode; the list reports the drag's end.
        View.OnClickListener sort = ReflectionHelpers.getField(act, "rightClickListener");
        sort.onClick(null);
        DragSortMiYuListView.DropListener drop = ReflectionHelpers.getField(act, "dropListener");
        // Moves the row at position 0 to position 2.
        drop.drop(0, 2);

        SparseArray<ToolListSort.ToolSortItem> read = ToolListSort.getInstance().getToolListSortArray();
        // Read back from ToolListSort, key 2 now holds the former first tool and key 0 another
        // one, so the drop was stored.
        assertEquals(first, read.get(2).getIndex());
        assertNotEquals(first, read.get(0).getIndex());
        controller.pause().stop().destroy();
    }

    @Test
    public void restoringTheOrderWithAToolOffKeepsEveryTool() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.context = app;
        ContextUtils.init(app);
        new File(ToolListSort.getInstance().getToolSortListPath()).delete();

        ActivityController<ToolSortMiYuAct> controller = Robolectric.buildActivity(ToolSortMiYuAct.class).setup();
        ToolSortMiYuAct act = controller.get();
        // Row 2 is 编辑 (row 0 is the select-all row): its checkbox turns it off.
        ListView list = act.findViewById(R.id.list_tool_sort);
        ListAdapter rows = list.getAdapter();
        // getView builds the row for position 2 outside any window; clicking its checkbox still
        // goes through the adapter's row listener.
        rows.getView(2, null, list).findViewById(R.id.tool_sort_item_checkbox).performClick();
        View.OnClickListener sort = ReflectionHelpers.getField(act, "rightClickListener");
        sort.onClick(null);
        DragSortMiYuListView.DropListener drop = ReflectionHelpers.getField(act, "dropListener");
        // A drag is made after the switch-off so the restore has both a changed order and a
        // disabled tool to undo.
        drop.drop(0, 3);
        // Restore asks for confirmation; only the dialog's confirm button applies it.
        act.findViewById(R.id.tool_sort_recovery_title).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();

        SparseArray<ToolListSort.ToolSortItem> read = ToolListSort.getInstance().getToolListSortArray();
        Set<Integer> tools = new HashSet<>();
        // Collects the distinct tool indexes; a count of 20 means no tool was lost or doubled by
        // the switch-off, drag and restore.
        for (int i = 0; i < read.size(); i++) {
            tools.add(read.valueAt(i).getIndex());
        }
        assertEquals(20, tools.size());
        controller.pause().stop().destroy();
    }
}
