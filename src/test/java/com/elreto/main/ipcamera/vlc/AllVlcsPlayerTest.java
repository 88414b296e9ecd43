/*
 * Starts the AllVlcsPlayer activity through Robolectric with a url extra and counts the viewers
 * SimCamera records for that url. The test checks that the activity opens the stream in two views
 * on setup and on resume, and that it lets go of both on pause and at the end of the lifecycle.
 */
package com.elreto.main.ipcamera.vlc;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.SimCamera;

@RunWith(RobolectricTestRunner.class)
public class AllVlcsPlayerTest {
    @After
    public void tearDown() {
        // Runs after each test, even a failed one, so SimCamera state set up here does not carry
        // into later tests.
        SimCamera.clear();
    }

    @Test
    public void playsUrlInBothViewsAndReleasesBothWhenPaused() throws Exception {
        String url = "rtsp://127.0.0.1:8554/live";
        SimCamera stream = SimCamera.add(url, "", "", 32, 24);
        ActivityController<AllVlcsPlayer> controller = Robolectric.buildActivity(AllVlcsPlayer.class,
                new Intent().putExtra("url", url)).setup();
        assertEquals(2, stream.viewers);
        controller.pause();
        assertEquals(0, stream.viewers);
        controller.resume();
        assertEquals(2, stream.viewers);
        // Goes through pause, stop and destroy in that order, as Android does, so the count is
        // also checked at the end of the full lifecycle and not only after a pause.
        controller.pause().stop().destroy();
        assertEquals(0, stream.viewers);
    }
}
