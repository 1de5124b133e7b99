/*
 * Tests the static services that GL2JNIActivity offers the native engine: file storage by handle,
 * sound playback, accelerometer, back and home keys, locale and device strings, links, quitting,
 * and forwarding of touches and lifecycle to the engine. Every test first starts the startup
 * activity through GameStart and then calls the statics directly, checking results through
 * Robolectric shadows. The accelerometer, key and sound checks depend on call order, because a
 * reading or key flag is consumed when read and pausing the activity stops sound.
 */
package com.telneza.SimpleGame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioTrack;
import android.view.MotionEvent;

import com.telneza.GameStart;
import com.telneza.Jnilib.ShadowGL2JNILib;
import com.telneza.ShiftIt.Google.startup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;

import java.util.Arrays;

/**
 * The services the activity gives the native engine, called as the engine calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class GL2JNIActivityTest {
    @Test
    public void filesAreWrittenAppendedAndReadBackAtAnyOffset() {
        GameStart.start();
        // Write handles come back negative and read handles positive, so the sign tells the mode.
        int handle = GL2JNIActivity.OpenFile("save.dat", GL2JNIActivity.OPEN_WRITE_NEW);
        assertTrue(handle < 0);
        assertEquals(3, GL2JNIActivity.WriteFile(handle, 0, "abc".getBytes()));
        assertTrue(GL2JNIActivity.CloseFile(handle));
        handle = GL2JNIActivity.OpenFile("save.dat", GL2JNIActivity.OPEN_WRITE_APPEND);
        // Append writes after the existing content even with offset 0: "abc" (3) plus "defgh" (5)
        // gives a size of 8.
        GL2JNIActivity.WriteFile(handle, 0, "defgh".getBytes());
        assertEquals(8, GL2JNIActivity.getFileSize(handle));
        assertTrue(GL2JNIActivity.CloseFile(handle));

        handle = GL2JNIActivity.OpenFile("save.dat", GL2JNIActivity.OPEN_READ);
        assertTrue(handle > 0);
        assertEquals(8, GL2JNIActivity.getFileSize(handle));
        byte[] buf = new byte[3];
        // Reads take an absolute offset: offset 5 of "abcdefgh" gives "fgh", then offset 1 gives
        // "bcd", so reads need not go in order.
        assertEquals(3, GL2JNIActivity.ReadFile(handle, 5, 3, buf));
        assertEquals("fgh", new String(buf));
        assertEquals(3, GL2JNIActivity.ReadFile(handle, 1, 3, buf));
        assertEquals("bcd", new String(buf));
        assertTrue(GL2JNIActivity.CloseFile(handle));
    }

    @Test
    public void fileErrorsGiveTheirCodes() {
        GameStart.start();
        // A file that cannot be opened yields handle 0. Unknown handles give size -1, a read of 0
        // bytes, and a failed close, whatever their sign.
        assertEquals(0, GL2JNIActivity.OpenFile("missing.dat", GL2JNIActivity.OPEN_READ));
        assertEquals(-1, GL2JNIActivity.getFileSize(99));
        assertEquals(0, GL2JNIActivity.ReadFile(99, 0, 1, new byte[1]));
        assertFalse(GL2JNIActivity.CloseFile(99));
        assertFalse(GL2JNIActivity.CloseFile(-99));
    }

    @Test
    public void soundPlaysUntilStoppedOrPaused() {
        ActivityController<startup> controller = GameStart.start();
        // 1600 bytes of 16-bit mono at 8000 Hz are 800 samples, or 0.1 s of sound, and play starts
        // at once.
        int sound = GL2JNIActivity.PlaySound(8000, GL2JNIActivity.SOUND_FORMAT_MONO16, new byte[1600], false);
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, GL2JNIActivity.getSoundState(sound));
        assertTrue(GL2JNIActivity.stopSound(sound));
        assertEquals(AudioTrack.PLAYSTATE_STOPPED, GL2JNIActivity.getSoundState(sound));
        // Format code 7 is rejected with -1 instead of a sound handle.
        assertEquals(-1, GL2JNIActivity.PlaySound(8000, 7, new byte[2], false));

        int loop = GL2JNIActivity.PlaySound(8000, GL2JNIActivity.SOUND_FORMAT_STEREO16, new byte[1600], true);
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, GL2JNIActivity.getSoundState(loop));
        // Pausing the activity stops even a looping sound, which would otherwise keep playing.
        controller.pause();
        assertEquals(AudioTrack.PLAYSTATE_STOPPED, GL2JNIActivity.getSoundState(loop));
    }

    @Test
    public void accelerometerIsReportedInGOnce() {
        ActivityController<startup> controller = Robolectric.buildActivity(startup.class);
        SensorManager sensors = controller.get().getSystemService(SensorManager.class);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The sensor is added before the activity starts, so the activity can find it and register
        // its listener.
        shadowOf(sensors).addSensor(accelerometer);
        GameStart.start(controller);

        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer,
                new float[] {0f, 0f, SensorManager.GRAVITY_EARTH}).build());
        // The raw value of GRAVITY_EARTH on z is divided down to 1 g.
        assertArrayEquals(new float[] {0f, 0f, 1f}, GL2JNIActivity.GetAccelerator(), 1e-6f);
        // A reading is handed out once, and the next call gets an empty array until a new event
        // arrives.
        assertEquals(0, GL2JNIActivity.GetAccelerator().length);
    }

    @Test
    public void backAndHomeAreReportedOnce() {
        ActivityController<startup> controller = GameStart.start();
        // Back does not finish the activity. It only sets a flag that the engine reads once.
        controller.get().onBackPressed();
        assertFalse(controller.get().isFinishing());
        assertTrue(GL2JNIActivity.GetandResetBackKey());
        assertFalse(GL2JNIActivity.GetandResetBackKey());

        // Leaving the activity through userLeaving is reported as the home key, again only once.
        controller.userLeaving();
        assertTrue(GL2JNIActivity.GetandResetHomeKey());
        assertFalse(GL2JNIActivity.GetandResetHomeKey());
    }

    @Test
    @Config(qualifiers = "fr-rCA")
    public void localeAndDeviceAreReported() {
        ShadowBuild.setModel("Pixel 9");
        ShadowBuild.setVersionRelease("15");
        GameStart.start();
        assertEquals("fr", GL2JNIActivity.GetLocaleLang());
        assertEquals("CA", GL2JNIActivity.GetLocaleCountry());
        // The device type joins the model and the release with a space: "Pixel 9" and "15" give
        // "Pixel 9 15".
        assertEquals("Pixel 9 15", GL2JNIActivity.GetDeviceType());
    }

    @Test
    public void linksOpenAndQuitEndsTheGame() {
        startup activity = GameStart.start().get();
        // The link is opened through an ACTION_VIEW intent that carries the URL as its data.
        GL2JNIActivity.openLink("https://example.com/shiftit");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/shiftit", intent.getDataString());

        GL2JNIActivity.QuitGame();
        assertTrue(activity.isFinishing());
        // Quitting both finishes the activity and kills the process.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void touchesAndLifeCycleReachTheEngine() {
        ActivityController<startup> controller = GameStart.start();
        ((GL2JNIActivity) controller.get()).mView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 20f, 0));
        // Pause and Resume are expected after the touch event, in call order.
        controller.pause().resume();
        GameStart.awaitGlThread(controller.get());
        // The check follows awaitGlThread so that the recorded calls include those made from the
        // GL thread. The ACTION_DOWN touch is logged as action 0 with its coordinates.
        assertEquals(Arrays.asList("onEvent 0 10.0 20.0", "Pause", "Resume"), ShadowGL2JNILib.calls);
    }
}
