/*
 * Checks, under Robolectric, that the font table holds one row per signature and that rows read
 * back can be updated and deleted. Inserts go through FontDao.INSTANCE, while reads, the update
 * and the delete go through DbHelper.getInstance on the test application, so both must reach the
 * same table for the counts to hold. Each step builds on the rows the earlier steps left: replace,
 * then update, then delete.
 */
package com.ralberen.keyboard.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.ralberen.keyboard.dbentity.FontEntity;
import com.xutils.db.sqlite.Selector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** The table mapping as the downloaded-font store uses it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DbHelperTest {

    /**
     * Builds an unsaved FontEntity with only the three columns the test compares; every other
     * field keeps its default.
     */
    private static FontEntity font(String signature, String path, String title) {
        FontEntity entity = new FontEntity();
        entity.signature = signature;
        entity.path = path;
        entity.title = title;
        return entity;
    }

    @Test
    public void fontsAreStoredOncePerSignatureAndRowsUpdateAndDelete() {
        DbHelper db = DbHelper.getInstance(RuntimeEnvironment.getApplication());
        FontDao.INSTANCE.insert(font("md5-a", "/fonts/a.ttf", "A"));
        FontDao.INSTANCE.insert(font("md5-b", "/fonts/b.ttf", "B"));
        // The same font downloaded again replaces its row.
        FontDao.INSTANCE.insert(font("md5-a", "/fonts/a2.ttf", "A"));

        // The third insert reused signature "md5-a", so only two rows exist and the kept row
        // carries the newer path.
        List<FontEntity> all = db.findAll(Selector.from(FontEntity.class));
        assertEquals(2, all.size());
        FontEntity a = (FontEntity) db.findFirst(Selector.from(FontEntity.class).where("signature", "=", "md5-a"));
        assertEquals("/fonts/a2.ttf", a.path);

        // A row read back is known by its rowid, so an update writes that row.
        a.title = "A bold";
        db.update(a);
        FontEntity again = (FontEntity) db.findFirst(Selector.from(FontEntity.class).where("signature", "=", "md5-a"));
        assertEquals("A bold", again.title);

        // Rows are picked by title here but checked by signature, so one row is found through two
        // columns; "md5-a" is the only row left afterwards.
        db.delete(db.<FontEntity>findAll(Selector.from(FontEntity.class).where("title", "=", "B")));
        assertNull(db.findFirst(Selector.from(FontEntity.class).where("signature", "=", "md5-b")));
        assertEquals(1, db.<FontEntity>findAll(Selector.from(FontEntity.class)).size());
    }
}
