/*
 * Bridges a GLSurfaceView to native video drawing: each frame reads the shared zoom and pan values
 * and hands them to NativeAgent.StepView. On a surface size change it first passes the device type
 * and new size to InitView, then sets the GL viewport. zoom is static and writes values that every
 * renderer instance reads; it and onDrawFrame use the same class lock.
 */
package com.base.avplayer;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.base.jninative.NativeAgent;
import com.base.utils.FGI;
import com.base.utils.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLRenderer implements GLSurfaceView.Renderer {
    private static final Log LOG = Log.Companion.getLog();

    private static float zoom_ratio = 1.0f;
    private static float translationX = 0;
    private static float translationY = 0;
    /**
     * Passed to InitView; stays 1 unless the model matches one of the checks below.
     */
    private int deviceType = 1;

    public GLRenderer(String deviceModel) {

        if (FGI.INSTANCE.isDB30Device(deviceModel)) {
            this.deviceType = 3;
        } else if (FGI.INSTANCE.isPt180HDevice(deviceModel)) {
            this.deviceType = 1;
        }

        // A separate check, so a model that also matched the DB30 test ends up as 2, not 3.
        if (FGI.INSTANCE.isDB20Device(deviceModel)) {
            this.deviceType = 2;
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        float ratio;
        float dx;
        float dy;
        // Copies all three values under the class lock, so a frame never mixes values from two
        // zoom calls.
        synchronized (GLRenderer.class) {
            ratio = zoom_ratio;
            dx = translationX;
            dy = translationY;
        }
        NativeAgent.getInstance().StepView(ratio, dx, dy);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int EglWindow_Width, int EglWindow_Height) {
        NativeAgent.getInstance().InitView(deviceType, EglWindow_Width, EglWindow_Height);
        gl.glViewport(0, 0, EglWindow_Width, EglWindow_Height);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
    }

    public static synchronized void zoom(float ratio, float dx, float dy) {
        zoom_ratio = ratio;
        translationX = dx;
        translationY = dy;
        LOG.e("ddddd==" + zoom_ratio);
    }
}
