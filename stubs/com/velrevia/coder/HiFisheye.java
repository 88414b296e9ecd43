// Stand-in for the VelreVia camera SDK's fisheye helper used by HiGLRender: a matrix stack
// (model, view, projection) and two meshes textured from the round fisheye picture in the frame:
// a bowl (unit hemisphere, z from -1 at the centre to 0 at the rim) and a cylinder around the y axis.
package com.velrevia.coder;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class HiFisheye {
    private static final int RINGS = 24;
    private static final int SEGMENTS = 48;

    private final float[] mModel = new float[16];
    private final float[] mSaved = new float[16];
    private final float[] mView = new float[16];
    private final float[] mProjection = new float[16];
    private FloatBuffer mCirclePos, mCircleTex, mCylPos, mCylTex;
    private int mCircleCount, mCylCount;

    public HiFisheye(Context context) {
        Matrix.setIdentityM(mModel, 0);
        Matrix.setIdentityM(mView, 0);
        Matrix.setIdentityM(mProjection, 0);
    }

    public void setCamera(float eyeX, float eyeY, float eyeZ, float cx, float cy, float cz,
            float upX, float upY, float upZ) {
        Matrix.setLookAtM(mView, 0, eyeX, eyeY, eyeZ, cx, cy, cz, upX, upY, upZ);
    }

    public void frustum(float left, float right, float bottom, float top, float near, float far) {
        Matrix.frustumM(mProjection, 0, left, right, bottom, top, near, far);
    }

    public void pushMatrix() {
        System.arraycopy(mModel, 0, mSaved, 0, 16);
    }

    public void popMatrix() {
        System.arraycopy(mSaved, 0, mModel, 0, 16);
    }

    public void scale(float x, float y, float z) {
        Matrix.scaleM(mModel, 0, x, y, z);
    }

    public void translate(float x, float y, float z) {
        Matrix.translateM(mModel, 0, x, y, z);
    }

    public void rotate(float angle, float x, float y, float z) {
        Matrix.rotateM(mModel, 0, angle, x, y, z);
    }

    /** projection * view * model */
    public float[] getFinalMatrix() {
        float[] vm = new float[16];
        float[] pvm = new float[16];
        Matrix.multiplyMM(vm, 0, mView, 0, mModel, 0);
        Matrix.multiplyMM(pvm, 0, mProjection, 0, vm, 0);
        return pvm;
    }

    public float[] getMatrix() {
        return mModel.clone();
    }

    /** Builds both meshes for a width x height frame whose fisheye circle fills its height.
     *  lensType 2 (wall-mounted) looks sideways, so only the upper half of the circle is used
     *  by the cylinder. No GL calls: it runs on the decoder thread. */
    public void InitLib(int lensType, int width, int height) {
        float rx = 0.5f * height / width; // circle radius in texture units, x and y
        float ry = 0.5f;
        mCircleCount = RINGS * SEGMENTS * 6;
        mCirclePos = buffer(mCircleCount * 4);
        mCircleTex = buffer(mCircleCount * 4);
        mCylCount = RINGS * SEGMENTS * 6;
        mCylPos = buffer(mCylCount * 4);
        mCylTex = buffer(mCylCount * 4);
        float cylSpan = lensType == 2 ? 0.5f : 1f;
        int[][] quad = {{0, 0}, {1, 0}, {0, 1}, {0, 1}, {1, 0}, {1, 1}};
        for (int i = 0; i < RINGS; i++) {
            for (int j = 0; j < SEGMENTS; j++) {
                for (int[] q : quad) {
                    float t = (float) (i + q[0]) / RINGS;      // 0 centre .. 1 rim
                    double phi = 2 * Math.PI * (j + q[1]) / SEGMENTS;
                    double theta = t * Math.PI / 2;
                    float sx = (float) Math.cos(phi), sy = (float) Math.sin(phi);
                    float u = 0.5f + rx * t * sx, v = 0.5f + ry * t * sy;
                    mCirclePos.put(new float[] {(float) Math.sin(theta) * sx, (float) Math.sin(theta) * sy,
                            (float) -Math.cos(theta), 1f});
                    mCircleTex.put(new float[] {u, v, 0f, 1f});
                    // cylinder: height from the rim (top) down; radius in the picture from the height
                    float y = 1f - 2f * t;
                    float r = 1f - t * cylSpan;
                    mCylPos.put(new float[] {(float) Math.sin(phi), y, (float) Math.cos(phi), 1f});
                    mCylTex.put(new float[] {0.5f + rx * r * (float) Math.sin(phi),
                            0.5f + ry * r * (float) Math.cos(phi), 0f, 1f});
                }
            }
        }
        mCirclePos.position(0);
        mCircleTex.position(0);
        mCylPos.position(0);
        mCylTex.position(0);
    }

    public void ShowCircle(int positionSlot, int texSlot) {
        draw(mCirclePos, mCircleTex, mCircleCount, positionSlot, texSlot);
    }

    public void ShowCylinder(int positionSlot, int texSlot) {
        draw(mCylPos, mCylTex, mCylCount, positionSlot, texSlot);
    }

    private static void draw(FloatBuffer pos, FloatBuffer tex, int count, int positionSlot, int texSlot) {
        if (pos == null) return;
        pos.position(0);
        tex.position(0);
        GLES20.glEnableVertexAttribArray(positionSlot);
        GLES20.glVertexAttribPointer(positionSlot, 4, GLES20.GL_FLOAT, false, 0, pos);
        GLES20.glEnableVertexAttribArray(texSlot);
        GLES20.glVertexAttribPointer(texSlot, 4, GLES20.GL_FLOAT, false, 0, tex);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, count);
        GLES20.glDisableVertexAttribArray(positionSlot);
        GLES20.glDisableVertexAttribArray(texSlot);
    }

    private static FloatBuffer buffer(int floats) {
        return ByteBuffer.allocateDirect(floats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }
}
