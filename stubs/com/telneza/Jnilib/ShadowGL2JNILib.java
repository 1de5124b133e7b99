/*
 * Stand-in for the game's native engine (libgl2jni with libcrystax), which is not built here.
 * A Robolectric shadow of GL2JNILib, enabled by robolectric.properties: it keeps each call the
 * Java side makes into the engine, in order, so that a run can read what the game received.
 * Nothing clears them but the run itself.
 */
package com.telneza.Jnilib;

import com.telneza.SimpleGame.IrrlichtEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Implements(GL2JNILib.class)
public class ShadowGL2JNILib {
    /**
     * One entry a call: the method name, then its arguments separated by spaces.
     */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private static void told(String call) {
        calls.add(call);
    }

    @Implementation protected static void Init() { told("Init"); }
    @Implementation protected static void Resize(int width, int height) { told("Resize " + width + " " + height); }
    @Implementation protected static void Step() { told("Step"); }
    @Implementation protected static void ResetGL() { told("ResetGL"); }
    @Implementation protected static void Resume() { told("Resume"); }
    @Implementation protected static void Pause() { told("Pause"); }
    @Implementation protected static void unlockWorld(int world) { told("unlockWorld " + world); }
    @Implementation protected static void unlockAction() { told("unlockAction"); }
    @Implementation protected static void addCoin(int count) { told("addCoin " + count); }
    @Implementation protected static void addHint(int count) { told("addHint " + count); }
    @Implementation protected static void setIAPComplete() { told("setIAPComplete"); }
    @Implementation protected static void setReviewFlag(int flag) { told("setReviewFlag " + flag); }

    @Implementation
    protected static void onEvent(IrrlichtEvent event) {
        told("onEvent " + event.m_action + " " + event.m_x + " " + event.m_y);
    }
}
