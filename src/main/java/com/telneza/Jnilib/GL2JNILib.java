/*
 * Bridges Java to the native game library. The first use of the class runs the static block, which
 * loads the crystax library and then gl2jni. A failure to load either is logged and not rethrown.
 * The native methods then carry lifecycle events, surface size, frame steps, input events,
 * purchase grants and the review choice into native code.
 */
package com.telneza.Jnilib;

import android.util.Log;

import com.telneza.SimpleGame.IrrlichtEvent;

public class GL2JNILib {

    static {
    	// Each library load has its own try, so a failed crystax load still lets gl2jni be
    	// attempted; a native method whose library never loaded throws UnsatisfiedLinkError when
    	// called.
    	try
    	{
    		System.loadLibrary("crystax");
    		Log.i("GL2JNILib", "succeed to load crystax");
    	}
    	catch (UnsatisfiedLinkError e)
    	{
    		Log.e("GL2JNILib", "failed to load crystax");
    	}
    	try
    	{
            System.loadLibrary("gl2jni");
            Log.i("GL2JNILib", "succeed to load gl2jni");
    	}
    	catch (UnsatisfiedLinkError e)
    	{
    		Log.e("GL2JNILib", "failed to load gl2jni");
    	}
    }

    public static native void Init();
    public static native void Resize(int width, int height);
    public static native void Step();
    public static native void ResetGL();
    public static native void Resume();
    public static native void Pause();
    public static native void Destroy();
    public static native void unlockWorld(int world);
    public static native void unlockAction();
    public static native void addCoin(int count);
    public static native void addHint(int count);
	public static native void setIAPComplete();
    public static native void setReviewFlag(int flag);
    public static native void onEvent(IrrlichtEvent event);
}
