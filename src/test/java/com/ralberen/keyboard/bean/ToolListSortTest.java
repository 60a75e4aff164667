/*
 * Checks the saved tool order: with no file the default list has one item per id in the sort
 * sequence, the first shown; an item moved, hidden and given a last position is saved and read
 * back unchanged.
 */
package com.ralberen.keyboard.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.SparseArray;

import com.cyralin.llibrary.utils.ContextUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/** The tool order the user sets is saved and read back; without a file every tool shows in the default order. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ToolListSortTest {

    @Test
    public void aMovedAndHiddenToolIsKept() {
        ContextUtils.init(RuntimeEnvironment.getApplication());
        ToolListSort sort = ToolListSort.getInstance();
        // Removing the saved file forces the default order below.
        new File(sort.getToolSortListPath()).delete();

        SparseArray<ToolListSort.ToolSortItem> items = sort.getToolListSortArray();
        assertEquals(MenuItemPojo.TOP_LIST_ITEM_ID_SEQ_BY_SORT.length, items.size());
        assertTrue(items.get(0).getDisplay());

        int first = items.get(0).getIndex();
        // Moving position 0 to 2: the index that was first must now sit at position 2.
        items = sort.sortByListSort(0, 2, items);
        assertEquals(first, items.get(2).getIndex());
        items.get(2).setDisplay(false);
        items.get(2).setLastPosition(2);
        // saveFile returns true on success; the reread below must come back with the same three
        // changes.
        assertTrue(sort.saveFile(items));

        SparseArray<ToolListSort.ToolSortItem> read = sort.getToolListSortArray();
        assertEquals(first, read.get(2).getIndex());
        assertFalse(read.get(2).getDisplay());
        assertEquals(2, read.get(2).getLastPosition());
    }
}
