/*
 * Serves a font file and a zip of two fonts from a local HTTP server, then drives
 * FontDownloadUtil, DownloadManager and DownloadTask against it. The server starts before each
 * test and stops after it. The main looper is paused, so callbacks posted to it run only when the
 * test idles it; Result.await and idleFor do that. The tests check where files land, that a pack
 * is unpacked into its folder, and that a failed download leaves neither the file nor its ".tmp"
 * partner.
 */
package com.ralberen.keyboard.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ralberen.keyboard.AppContext;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Fonts and font packs are fetched into their folders, whole or not at all. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DownloadManagerTest {
    /**
     * The body of /font.ttf and of both zip entries, so every saved file is compared against "font
     * bytes".
     */
    private static final byte[] FONT = "font bytes".getBytes(StandardCharsets.UTF_8);
    private HttpServer server;
    /**
     * Built from the port the server actually bound, since it is created with port 0.
     */
    private String base;

    /**
     * Keeps the last values each callback delivered; onProgress is ignored, and a non-null success
     * or failed ends await.
     */
    private static class Result implements DownloadManager.DownloadCallback {
        String success;
        String failed;
        boolean started;

        @Override
        public void onStart() {
            started = true;
        }

        @Override
        public void onProgress(float progress, long total) {
        }

        @Override
        public void onSuccess(String path) {
            success = path;
        }

        @Override
        public void onFailed(String path) {
            failed = path;
        }

        /**
         * Tries at most 500 rounds of 10 ms, about 5 seconds, idling the paused main looper each
         * round so posted callbacks get delivered; on timeout it returns quietly and the
         * assertions that follow report the failure.
         */
        void await() throws InterruptedException {
            for (int i = 0; i < 500 && success == null && failed == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    @Before
    public void startServer() throws Exception {
        // One entry at the top and one in a subfolder, so the unpack test can check that folder
        // paths inside the zip are kept.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("a.ttf"));
            out.write(FONT);
            out.putNextEntry(new ZipEntry("sub/b.ttf"));
            out.write(FONT);
        }
        // Port 0 lets the system pick a free port on the loopback address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve("/font.ttf", FONT);
        serve("/font.zip", zip.toByteArray());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Each context answers 200 with the fixed body whatever the method or query; a path with no
     * context, such as /none.ttf, gets the server's own not-found reply.
     */
    private void serve(String path, final byte[] body) {
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void fontIsSavedUnderTheMarketFolderAndAMissingOneLeavesNothing() throws Exception {
        Result ok = new Result();
        FontDownloadUtil.INSTANCE.download(base + "/font.ttf", "7_a.ttf", ok);
        ok.await();
        File saved = new File(FontDownloadUtil.INSTANCE.getFontBasePath() + "7_a.ttf");
        assertTrue(ok.started);
        assertEquals(saved.getAbsolutePath(), new File(ok.success).getAbsolutePath());
        assertEquals("font bytes", FileUtils.readFile(saved.getAbsolutePath()));

        // An existing file is taken as it is, at once.
        Result again = new Result();
        // The file from the first download already exists, so this call returns null and reports
        // success right away, with no await needed.
        assertNull(FontDownloadUtil.INSTANCE.download(base + "/font.ttf", "7_a.ttf", again));
        assertEquals(saved.getAbsolutePath(), new File(again.success).getAbsolutePath());

        Result missing = new Result();
        // No context serves /none.ttf, so this download must fail.
        FontDownloadUtil.INSTANCE.download(base + "/none.ttf", "8_b.ttf", missing);
        missing.await();
        assertNull(missing.success);
        // The failed path names the target file; neither it nor the temporary file beside it may
        // remain.
        assertFalse(new File(missing.failed).exists());
        assertFalse(new File(missing.failed + ".tmp").exists());
    }

    @Test
    public void packIsUnpackedIntoItsFolder() throws Exception {
        File dir = new File(AppPaths.getRootPath(), "packs");
        Result pack = new Result();
        // Here the target is a folder: success reports that folder, both entries are extracted
        // keeping "sub/", and the downloaded zip is not left inside it.
        assertTrue(DownloadManager.getInstance().download(base + "/font.zip", dir.getAbsolutePath(), true, pack));
        pack.await();
        assertEquals(dir.getAbsolutePath(), pack.success);
        assertEquals("font bytes", FileUtils.readFile(new File(dir, "a.ttf").getAbsolutePath()));
        assertEquals("font bytes", FileUtils.readFile(new File(dir, "sub/b.ttf").getAbsolutePath()));
        assertFalse(new File(dir, "font.zip").exists());
    }

    @Test
    public void aMissingFileIsReportedOnceAsFailed() throws Exception {
        // DownloadTask is built and started while AppContext.context points at the test
        // application; the finally block restores the previous value so other tests are not
        // affected.
        android.content.Context old = AppContext.context;
        AppContext.context = RuntimeEnvironment.getApplication();
        final List<Integer> statuses = new ArrayList<>();
        File dir = new File(AppPaths.getRootPath(), "task");
        try {
            new DownloadTask(base + "/none.png", dir.getAbsolutePath(), "none.png", "none", null, 0, false, true,
                    (status, progress, info) -> statuses.add(status)).downloadSafely();
        } finally {
            AppContext.context = old;
        }
        // past the 15 s response watchdog
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        // Twenty seconds of looper time let any delayed report run; the list must hold exactly one
        // status, 4101, so a second report would show as a second entry.
        assertEquals("[4101]", statuses.toString());
    }
}
