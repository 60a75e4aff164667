/*
 * Binds the business service inside the test process and checks that the client from
 * BizClientProvider keeps and returns values through that service. Robolectric's shadow hands the
 * service's own binder to bindService. The first getBusiness call returns null and starts the
 * binding, and an idle main looper delivers the connection. A second client built on a fresh
 * binder shows the values live in the service, not in one client.
 */
package com.ralberen.keyboard.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.ralberen.biz.BusinessInterface;
import com.ralberen.biz.BusinessService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/** Values written through the business service's client are kept by the service and read back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BizClientProviderTest {

    @Test
    public void theClientComesOnceBoundAndItsWritesReadBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BusinessService service = Robolectric.setupService(BusinessService.class);
        // Without this mapping bindService would have nothing to connect to; here it delivers the
        // binder from the service's onBind.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BusinessService.class), service.onBind(new Intent(app, BusinessService.class)));

        // The first call starts the binding; the client is there once it is connected.
        assertNull(BizClientProvider.getBusiness(app));
        // Running the main looper delivers the connection callback, and only after it does
        // getBusiness return a client.
        shadowOf(Looper.getMainLooper()).idle();
        BusinessInterface business = BizClientProvider.getBusiness(app);
        assertNotNull(business);

        business.saveValue("sendGif", "/sdcard/a.gif");
        business.insertRow("RewardVideo", "onComplete", "true");
        business.setOption("skin7", 4, true);
        business.save();

        Map all = business.getAll();
        assertEquals("/sdcard/a.gif", all.get("sendGif"));
        // As asserted, insertRow is read back under its first argument, with the other two joined
        // as "onComplete:true".
        assertEquals("onComplete:true", all.get("RewardVideo"));
        // A lexicon file (a running keyboard's engine takes its words too).
        File lexicon = new File(app.getFilesDir(), "12.bin");
        // A tab-separated word and reading are written to the app's files directory. enableLexicon
        // returns true and stores the path under the id "12".
        Files.write(lexicon.toPath(), "五杀\twu sha\n".getBytes(StandardCharsets.UTF_8));
        assertTrue(business.enableLexicon("12", lexicon.getPath()));
        assertEquals(lexicon.getPath(), business.getAll().get("12"));

        // A new client of the same service sees the same values.
        BusinessInterface again = new BusinessInterface(
                com.ralberen.biz.IAppModuleInterface.Stub.asInterface(service.onBind(new Intent())));
        assertEquals("/sdcard/a.gif", again.getAll().get("sendGif"));

        // A removed key is gone from the map, so get returns null.
        business.removeItem("sendGif");
        assertNull(business.getAll().get("sendGif"));
    }
}
