package com.telneza.SimpleGame;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.telneza.Jnilib.GL2JNILib;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The GL view the engine draws into. Every call into the engine runs on the GL thread.
 */
class GL2JNIView extends GLSurfaceView {
    GL2JNIView(Context context, boolean gles1, int width, int height) {
        super(context);
        if (!gles1) {
            setEGLContextClientVersion(2);
        }
        // 0,0 means the display size is unknown, so the surface follows the view.
        if (width > 0 && height > 0) {
            getHolder().setFixedSize(width, height);
        }
        setRenderer(new Renderer());
    }

    @Override
    public void onPause() {
        queueEvent(new Runnable() {
            public void run() {
                GL2JNILib.Pause();
            }
        });
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        queueEvent(new Runnable() {
            public void run() {
                GL2JNILib.Resume();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final IrrlichtEvent irrEvent = new IrrlichtEvent(event.getAction(), event.getX(), event.getY());
        queueEvent(new Runnable() {
            public void run() {
                GL2JNILib.onEvent(irrEvent);
            }
        });
        return true;
    }

    private static class Renderer implements GLSurfaceView.Renderer {
        private boolean mInited = false;

        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // A later surface comes with a new GL context, whose resources the engine rebuilds.
            if (mInited) {
                GL2JNILib.ResetGL();
            } else {
                GL2JNILib.Init();
                mInited = true;
            }
        }

        public void onSurfaceChanged(GL10 gl, int width, int height) {
            GL2JNILib.Resize(width, height);
        }

        public void onDrawFrame(GL10 gl) {
            GL2JNILib.Step();
        }
    }
}
