/*
 * Drives HiGLRender through one frame for a zoomed position and reads the target angle it logs,
 * checking which angle each position turns to.
 */
package com.velrevia.control;

import static org.junit.Assert.assertEquals;

import android.opengl.GLSurfaceView;
import android.util.Log;

import java.lang.reflect.Proxy;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The renderer in the wall (MODE_NEWSIDE) view: where a zoomed position turns to. */
@RunWith(RobolectricTestRunner.class)
public class HiGLRenderTest {
    /**
     * Every GL10 call does nothing and returns null, so onDrawFrame runs without a GL context.
     */
    private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[] {GL10.class}, (proxy, method, args) -> null);

    /** The target angle the renderer reports on drawing after zooming to position no. */
    private static String targetAngleX(int no) {
        // A new renderer per position, so no state from an earlier zoom carries over.
        HiGLRender render = new HiGLRender(new GLSurfaceView(RuntimeEnvironment.getApplication()),
                RuntimeEnvironment.getApplication());
        render.setViewType(1);
        render.setShowScreenMode(4, 1);
        render.setPosition(true, no);
        // Gives the renderer a 96-byte sample sized for an 8x8 frame before drawing.
        render.writeSample(new byte[96], 8, 8);
        ShadowLog.clear();
        // Drops older logs and lets HiLog's DEBUG lines through, so the first entry belongs to
        // this frame.
        ShadowLog.setLoggable("HiLog", Log.DEBUG);
        render.onDrawFrame(GL);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("HiLog");
        String msg = logs.get(0).msg;
        // The text between "TargetAngleX" (12 characters) and "MoveOffsetXStep" is the angle as
        // the renderer formatted it.
        return msg.substring(msg.indexOf("TargetAngleX") + 12, msg.indexOf("MoveOffsetXStep"));
    }

    @Test
    public void zoomedPositionsTurnToTheirColumn() {
        assertEquals("48.5", targetAngleX(3));
        assertEquals("24.2", targetAngleX(2));
        // Positions 1 and 6 give the same angle, so they share a column.
        assertEquals("-24.2", targetAngleX(1));
        assertEquals("-24.2", targetAngleX(6));
        assertEquals("-48.5", targetAngleX(0));
    }
}
