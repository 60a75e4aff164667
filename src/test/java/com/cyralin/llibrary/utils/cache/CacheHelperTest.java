/*
 * Checks that CacheHelper and CacheUtils write and read preference values, through either the
 * content providers or plain calls, with the key's prefix choosing the store: Business_ keys go to
 * the business store, and Main_ or unprefixed keys go to the main store. The inStore helper opens
 * a store's preference file directly to see where a key landed. Missing keys return the caller's
 * default, and map data keeps the key order of the stored JSON.
 */
package com.cyralin.llibrary.utils.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Iterator;

/** The Main_/Business_ preference stores, their providers, and the first commit's readers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CacheHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Opens the preference file that PreferencesProvider.storeName names for the authority,
     * without going through the providers, so true means the value was written to that file.
     */
    private boolean inStore(String storeAuthority, String key) {
        return context.getSharedPreferences(PreferencesProvider.storeName(storeAuthority), Context.MODE_PRIVATE)
                .contains(key);
    }

    @Test
    public void keyPrefixPicksTheStoreAndBothPathsSeeOneValue() {
        // The manifest's providers answer the *Process* calls.
        assertNotNull(context.getContentResolver().acquireContentProviderClient(BizPreferenceMiYuProvider.AUTHORITIES));
        // Both providers must be reachable by the resolver, or the *Process* calls below have
        // nothing to answer them.
        assertNotNull(context.getContentResolver().acquireContentProviderClient(AppPreferenceMiYuProvider.AUTHORITIES));
        // The writes mix the two classes and the process and plain paths, so each read below also
        // checks that both classes reach the same value.
        CacheHelper.putProcessString(context, "Business_history", "a,b");
        CacheUtils.putProcessLong(context, "Main_shown_time", 42L);
        CacheHelper.putBoolean(context, "sign_remind", true);

        assertEquals("a,b", CacheUtils.getProcessString(context, "Business_history", null));
        assertEquals(42L, CacheHelper.getLong(context, "Main_shown_time", 0L));
        // A plain write is read back through the provider (the calendar reminder does this).
        assertTrue(CacheUtils.getProcessBoolean(context, "sign_remind", false));

        assertTrue(inStore(BizPreferenceMiYuProvider.AUTHORITIES, "Business_history"));
        // Business_history is in the business file only and is not also written to the main one.
        assertFalse(inStore(AppPreferenceMiYuProvider.AUTHORITIES, "Business_history"));
        assertTrue(inStore(AppPreferenceMiYuProvider.AUTHORITIES, "Main_shown_time"));
        // Keys without a prefix live in the main store.
        assertTrue(inStore(AppPreferenceMiYuProvider.AUTHORITIES, "sign_remind"));
    }

    @Test
    public void missingValuesGiveTheCallersDefault() {
        // A missing key returns the given default whichever store or path is used: 7 here and "x"
        // next.
        assertEquals(7, CacheHelper.getProcessInt(context, "Business_missing", 7));
        assertEquals("x", CacheHelper.getString(context, "Main_missing", "x"));
        // The default true comes back, so a missing boolean is not read as false.
        assertTrue(CacheHelper.getProcessBoolean(context, "Business_p_p_dialog_key_v2", true));
    }

    @Test
    public void hashMapDataKeepsTheStoredOrder() {
        // The stored JSON puts z before a, which is not sorted order, so the order check below has
        // meaning.
        CacheUtils.putString(context, "Main_blossom_txt_map", "{\"z\":\"1\",\"a\":\"2\"}");
        HashMap<String, String> map = CacheUtils.getHashMapData(context, "Main_blossom_txt_map");
        // Iteration must follow the JSON text, z and then a.
        Iterator<String> keys = map.keySet().iterator();
        assertEquals("z", keys.next());
        assertEquals("a", keys.next());
        assertEquals("2", map.get("a"));
        // A key never written gives an empty map, not null.
        assertTrue(CacheUtils.getHashMapData(context, "Main_not_there").isEmpty());
    }
}
