package com.telneza;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;

import com.telneza.Jnilib.ShadowGL2JNILib;
import com.telneza.ShiftIt.Google.startup;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Starts the game for a test and empties what the engine was told, once the GL thread has taken
 * the start's calls, so that none arrives late in another test.
 */
public class GameStart {
    public static ActivityController<startup> start() {
        return start(Robolectric.buildActivity(startup.class));
    }

    public static ActivityController<startup> start(ActivityController<startup> controller) {
        controller.setup();
        awaitGlThread(controller.get());
        ShadowGL2JNILib.calls.clear();
        return controller;
    }

    /** Returns once the GL thread has run every engine call queued before. */
    public static void awaitGlThread(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        final CountDownLatch done = new CountDownLatch(1);
        ((GLSurfaceView) content.getChildAt(0)).queueEvent(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        try {
            assertTrue(done.await(10, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
