/*
 * Checks the caminit plugin's update flow by publishing packages on a loopback UpdateServer,
 * starting the app through CordovaBridge and watching the camweb folder under the app's files
 * directory. Each test publishes an update time and a zip file name with its entries, then creates
 * a bridge so the plugin runs its check. The await helper runs the main looper until the files
 * look right. The tests cover a fresh download, skipping or replacing a package by its update
 * time, and refusing names that would leave camweb.
 */
package com.elreto.plugins.main.caminit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sdaj.smarthic.app.CordovaBridge;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.UpdateServer;

/** Starts MainActivity, whose onload caminit plugin checks the update server on loopback (pom: update.url). */
@RunWith(RobolectricTestRunner.class)
public class CaminitPluginTest {
    /**
     * Created fresh for every test and stopped in tearDown, so one test's publishes are never
     * served to the next.
     */
    private UpdateServer server;
    private File files;
    private File camweb;

    @Before
    public void setUp() throws Exception {
        server = new UpdateServer(38714);
        files = RuntimeEnvironment.getApplication().getFilesDir();
        // Target folder of the unpacked package; the tests never create it except to seed a
        // previous install.
        camweb = new File(files, "camweb");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void firstStartFetchesAndUnpacksPackage() throws Exception {
        server.publish("20240101", "web.zip", pack("20240101"));
        // Starting MainActivity is what triggers the check; the bridge object itself is not used.
        new CordovaBridge();

        // Done means the entry is unpacked and the downloaded zip was deleted afterwards, so both
        // conditions are awaited together.
        assertTrue(await(() -> new File(camweb, "data/indexstatus.html").exists()
                && !new File(camweb, "web.zip").exists(), 10000));
        assertEquals("{\"update\":\"20240101\"}", read("data/update.json"));
    }

    @Test
    public void sameUpdateTimeKeepsPackageOtherTimeReplacesIt() throws Exception {
        // Seeds an installed package with update time "1" and a file that is not part of any
        // published zip.
        new File(camweb, "data").mkdirs();
        Files.write(new File(camweb, "data/update.json").toPath(), "{\"update\":\"1\"}".getBytes());
        Files.write(new File(camweb, "old.html").toPath(), new byte[1]);
        server.publish("1", "web.zip", pack("1"));
        new CordovaBridge();
        // version.xml is fetched once per start; a matching time must stop the flow there.
        assertTrue(await(() -> server.requests("/CameraWeb/version.xml") == 1, 5000));
        // A condition that never holds turns await into a 300 ms wait that keeps running the
        // looper, giving a late zip request time to show up.
        await(() -> false, 300);
        assertEquals(0, server.requests("/CameraWeb/web.zip"));
        assertTrue(new File(camweb, "old.html").exists());

        // With time "2" the package differs, so the old tree is replaced: old.html vanishes and
        // the new entries appear.
        server.publish("2", "web.zip", pack("2"));
        new CordovaBridge();
        assertTrue(await(() -> new File(camweb, "data/update.json").exists() && read("data/update.json").contains("2")
                && !new File(camweb, "web.zip").exists(), 10000));
        assertFalse(new File(camweb, "old.html").exists());
        assertTrue(new File(camweb, "data/indexstatus.html").exists());
    }

    @Test
    public void zipEntryAndFileNameLeavingCamwebAreRefused() throws Exception {
        Map<String, byte[]> escaping = pack("1");
        // An entry name climbing out of camweb; unpacking must not write it next to camweb in the
        // files directory.
        escaping.put("../escaped.html", new byte[1]);
        server.publish("1", "web.zip", escaping);
        new CordovaBridge();
        assertTrue(await(() -> new File(camweb, "data/indexstatus.html").exists(), 10000));
        assertFalse(new File(files, "escaped.html").exists());

        // Here the published file name itself climbs out; the server still gets the request, but
        // nothing may be saved to files/web.zip.
        server.publish("2", "../web.zip", pack("2"));
        new CordovaBridge();
        assertTrue(await(() -> server.requests("/CameraWeb/../web.zip") == 1, 10000));
        await(() -> false, 300);
        assertFalse(new File(files, "web.zip").exists());
        // After this refused download the camweb/data directory must not exist.
        assertFalse(new File(camweb, "data").exists());
    }

    /**
     * Builds the zip entries for a package; LinkedHashMap keeps the entries in insertion order,
     * update.json first.
     */
    private static Map<String, byte[]> pack(String updateTime) {
        Map<String, byte[]> m = new LinkedHashMap<>();
        m.put("data/update.json", ("{\"update\":\"" + updateTime + "\"}").getBytes(StandardCharsets.UTF_8));
        m.put("data/indexstatus.html", "<html><body>status</body></html>".getBytes(StandardCharsets.UTF_8));
        return m;
    }

    /**
     * Returns "" on a read error so the await lambdas can call it before the file exists without
     * throwing.
     */
    private String read(String name) {
        try {
            return new String(Files.readAllBytes(new File(camweb, name).toPath()), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            return "";
        }
    }

    /** Runs the main looper (UpdateManager's Handler) until the condition holds or the time is up. */
    private static boolean await(BooleanSupplier condition, long ms) throws InterruptedException {
        // Wall-clock deadline; the loop returns false on timeout rather than failing, so callers
        // decide whether to assert.
        long end = System.currentTimeMillis() + ms;
        while (true) {
            // Each round drains the main looper first, so work the plugin posted runs before the
            // condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
    }
}
