/*
 * Hosts a native-rendered GL view and gives other code a set of static services: numbered file
 * handles, one-shot or looping PCM sound playback, buffered accelerometer samples, key flags,
 * locale and device strings. Every static method works through the instance stored in onCreate, so
 * onCreate must run before any of them is called. Read files come from app assets, the internal
 * files directory or, if enabled, external storage. Write files live only in the internal files
 * directory. Sound tracks are kept in a shared list that is pruned by elapsed time on each sound
 * call and emptied in onPause.
 */
package com.telneza.SimpleGame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Locale;

public class GL2JNIActivity extends Activity {
    /**
     * Read and cleared in one step by GetandResetBackKey, so each press is reported once.
     */
    public boolean m_backPressed = false;
    /**
     * Set in onUserLeaveHint and cleared by GetandResetHomeKey.
     */
    public boolean m_HomePressed = false;


    @Override public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Defaults to GLES 1; only a manifest meta-data "glesversion" of exactly 2 switches to
        // GLES 2.
        boolean gles1 = true;

        ApplicationInfo app = null;
        // If metaData is null, the exception is swallowed and gles1 stays true. A missing key
        // reads as 0, which also keeps GLES 1.
        try {
            app = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            int glver = app.metaData.getInt("glesversion");
            System.out.println("glesversion:" + glver);
            if (glver == 2) {
                gles1 = false;
            }
        } catch (Exception e) {
        }

        // The "ReadSDRes" meta-data turns on the external-storage fallback in openFileInternal.
        // Any failure leaves the flag false.
        if (app != null) {
            try {
                readSDCardFile = app.metaData.getBoolean("ReadSDRes");
            } catch (Exception e) {
            }
        }

        // On KITKAT and later the full physical display size, including system bars, is passed to
        // the view; older versions pass 0 by 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)  {
            Display display = getWindowManager().getDefaultDisplay();
            Point point = new Point();
            display.getRealSize(point);
            mView = new GL2JNIView(getApplication(), gles1, point.x, point.y);
        } else {
            mView = new GL2JNIView(getApplication(), gles1, 0, 0);
        }

        // The accelerometer is only looked up here; the listener is registered in onResume and
        // unregistered in onPause and onStop.
        mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(
                Sensor.TYPE_ACCELEROMETER);
        mGraphView = new GraphView(this);

        setContentView(mView);
        // Both statics point to the most recently created activity; the static helpers below all
        // dereference ins.
        ins = this;
        activityInst = this;

        //get locale
        m_locale = getResources().getConfiguration().locale;
    }

    @Override protected void onPause() {
        super.onPause();
        mView.onPause();
        mSensorManager.unregisterListener(mGraphView);
        // muststop=true stops and releases every AudioTrack, so ids handed out earlier report
        // stopped after a pause.
        releaseSoundRes(0, true);
    }

    @Override protected void onResume() {
        super.onResume();
        mView.onResume();
        this.mSensorManager.registerListener(mGraphView, mAccelerometer,
                SensorManager.SENSOR_DELAY_GAME);
        // Lets the volume keys control the music stream, which is the stream PlaySound plays on.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override protected void onStop() {
        mSensorManager.unregisterListener(mGraphView);
        super.onStop();
        setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
    }

    @Override
    public void onUserLeaveHint() {
        m_HomePressed = true;
    }

    GL2JNIView  mView;
    private SensorManager mSensorManager;
    private Sensor mAccelerometer;
    private GraphView mGraphView;
    private static String TAG = "GL2JNIActivity";
    /**
     * Next sound id returned by PlaySound. It starts at 0, advances once per successfully started
     * track, and is not reused.
     */
    private static int  SOUNDID_INDEX = 0;

    //////////file read//////////////
    static HashMap<Integer, ReadFilesInfo> s_opened_read_files = new HashMap<Integer, ReadFilesInfo>();
    //write files need to use negative index
    static HashMap<Integer, WriteFilesInfo> s_opened_write_files = new HashMap<Integer, WriteFilesInfo>();

    ///////////sound///////////
    static LinkedList<SoundTrackInfo> mPlayingSound = new LinkedList<SoundTrackInfo>();
    /**
     * Instance that all static helpers act on, set in onCreate.
     */
    private static GL2JNIActivity ins = null;

    /**
     * When true, openFileInternal falls back to external storage after assets and internal storage
     * fail.
     */
    static boolean readSDCardFile = false;
    static final int OPEN_READ = 0;
    static final int OPEN_WRITE_NEW = 1;
    static final int OPEN_WRITE_APPEND = 2;

    static final int SOUND_FORMAT_MONO8   = 0;
    static final int SOUND_FORMAT_MONO16  = 1;
    static final int SOUND_FORMAT_STEREO8  = 2;
    static final int SOUND_FORMAT_STEREO16 = 3;
    public static GL2JNIActivity activityInst = null;

    private Locale m_locale;

    /////////////////////file opertation/////////////////////////////////


    public static int OpenFile(String fn, int openmode) {
        // Returns 0 on failure, a positive handle for reads and a negative handle for writes. The
        // sign is what later calls use to pick the map.
        int ret = 0;

        if ( openmode == OPEN_READ) {
            try {
                InputStream isstream = openFileInternal(fn);
                if (isstream != null) {
                    ret = addNewReadFileEntry(isstream, fn);
                }
            } catch (java.io.IOException e) {
                Log.e(TAG, "addNewReadFileEntry Failed " + fn + "  " + e.getMessage());
            }
        } else {
            //write
            boolean bFlagappend = false;
            if ( openmode == OPEN_WRITE_APPEND)
                bFlagappend = true;

            FileOutputStream outStream = null;
            try {
                // Any mode other than OPEN_READ opens for writing. Only OPEN_WRITE_APPEND appends;
                // every other value truncates the file in the internal files directory.
                outStream = new FileOutputStream(ins.getFilesDir() + "/" + fn, bFlagappend);
                ret = addNewWriteFileEntry(outStream, fn);
            } catch (IOException e) {
                Log.e(TAG, "can't Open FileOutputStream on internal storage" + fn + e.getMessage());
            }
        }
        return ret;
    }

    public static String getExternalPath() {

        String shareExternalPath = "";
        String state = Environment.getExternalStorageState();

        // When storage is not mounted, an empty string is returned and callers build a path of "/"
        // plus the name.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            shareExternalPath = Environment
                    .getExternalStorageDirectory().getAbsolutePath();
        }

        return shareExternalPath;
    }

    private static int addNewReadFileEntry(InputStream is, String fn) throws java.io.IOException
    {
        // Picks the smallest free positive handle, so closed handles are reused; with 1 and 3 open
        // this returns 2.
        int index = 1;
        //0 stands for Error, cannot use to store handle
        while (true) {
            if (GL2JNIActivity.s_opened_read_files.containsKey(index) == false)
                break;
            index++;
        }

        // Marking with the full available length lets ReadFile rewind with reset(). m_size is
        // recorded from available() at open, and ReadFile treats m_size minus available() as the
        // current position.
        if (is.markSupported()) {
            is.mark(is.available());
        }
        ReadFilesInfo fileinfo = new ReadFilesInfo(is ,is.available(), fn);
        GL2JNIActivity.s_opened_read_files.put(index, fileinfo);
        Log.v(TAG, fn + " open: " + Integer.toString(index));

        return index;
    }

    private static int addNewWriteFileEntry(FileOutputStream is, String fn) throws java.io.IOException
    {
        // Counts downward for the first free negative handle: -1, then -2, and so on.
        int index = -1;
        //0 stands for Error, cannot use to store handle
        while (true) {
            if (GL2JNIActivity.s_opened_write_files.containsKey(index) == false)
                break;
            index--;
        }

        WriteFilesInfo fileinfo = new WriteFilesInfo(is);
        GL2JNIActivity.s_opened_write_files.put(index, fileinfo);
        Log.v(TAG, fn + " open: " + Integer.toString(index));
        return index;
    }

    private static InputStream openFileInternal(String fn)
    {
        InputStream newfile = null;
        try {
            // Lookup order is assets, then the internal files directory, then external storage
            // only when readSDCardFile is set. Returns null if every enabled source fails.
            newfile = ins.getApplication().getAssets().open(fn);
        } catch (IOException e) {
            try {
                newfile = new FileInputStream(ins.getFilesDir() + "/" + fn);
            } catch (FileNotFoundException ee) {
                if (readSDCardFile == false) {
                    Log.e(TAG, "can't OpenFile on AssetManager and internal storage " + fn);
                    return null;
                } else {
                    try {
                        newfile = new FileInputStream(getExternalPath() + "/" + fn);
                    } catch (FileNotFoundException eee) {
                        Log.e(TAG, "can't OpenFile on AssetManager, internal and external storage " + fn + "  " + eee.getMessage());
                        newfile = null;
                    }
                }
            }
        }
        return newfile;
    }


    public static int getFileSize(int handle)
    {
        int ret = -1;
        // A positive handle reports the size recorded at open; a negative handle reports the
        // current file length, including bytes written since.
        if (handle > 0) {
            try {
                ReadFilesInfo info = GL2JNIActivity.s_opened_read_files.get(handle);
                if (info == null)
                    throw new IOException("Wrong handler index");
                ret = info.m_size;
            } catch (IOException e) {
                Log.e(TAG, "can't get file size " + e.getMessage());
            }
        } else if(handle < 0) {
            try {
                WriteFilesInfo info = GL2JNIActivity.s_opened_write_files.get(handle);
                if (info == null)
                    throw new IOException("Wrong handler index");

                ret = (int)(info.m_file.getChannel().size());
            } catch (IOException e) {
                Log.e(TAG, "can't get file size " + e.getMessage());
            }
        } else {
            Log.e(TAG, "can't get file size for handle == 0 ");
        }

        return ret;
    }

    public static int ReadFile(int handle, int offset, int length, byte[] result)
    {
        int ret = 0;
        try {
            ReadFilesInfo info = GL2JNIActivity.s_opened_read_files.get(handle);
            if (info == null) {
                throw new IOException("Wrong handler index");
            }
            if(info.m_file == null) {
                throw new IOException("null file read");
            }
            // Current position is m_size minus available(). With m_size 100 and 60 available, the
            // position is 40. A request for offset 10 rewinds and skips 10; a request for offset
            // 50 just skips 10 forward.
            if (info.m_size - info.m_file.available() > offset) {
                if (info.m_file.markSupported()) {
                    info.m_file.reset();
                } else {
                    info.m_file.close();
                    // Streams without mark support are reopened from the start. The entry keeps
                    // its original m_size.
                    info.m_file = openFileInternal(info.m_fileName);
                    if (null == info.m_file)
                        return ret;
                }
                info.m_file.skip(offset);
            } else {
                int offdiff = offset - (info.m_size - info.m_file.available());
                if (offdiff > 0)
                    info.m_file.skip(offdiff);
            }

            // Returns the byte count from read(), which is -1 at end of stream, or 0 when any
            // exception was caught above.
            ret = info.m_file.read(result,0, length);
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "IndexOutOfBoundsException on read file " + e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, "IOException on read file " + e.getMessage());
        }
        return ret;
    }

    public static int WriteFile(int handle, int offset, byte[] result)
    {
        int ret = 0;
        try {
            WriteFilesInfo info = GL2JNIActivity.s_opened_write_files.get(handle);
            if (info == null) {
                throw new IOException("Wrong handler index");
            }

            // Moving the channel position also moves the stream's write position, so the bytes
            // land at offset. The whole array's length is reported as written.
            info.m_file.getChannel().position(offset);
            info.m_file.write(result);
            ret = result.length;

        } catch (IOException e) {
            Log.e(TAG, "IOException on write file " + e.getMessage());
        }
        return ret;
    }

    public static boolean CloseFile(int handle)
    {
        // Handle 0 falls into the write branch, finds no entry and returns false.
        if (handle > 0) {
            try {
                ReadFilesInfo info = GL2JNIActivity.s_opened_read_files.get(handle);
                if (info == null) {
                    throw new IOException("Wrong handler index");
                }

                if (info.m_file != null) {
                    info.m_file.close();
                }
                GL2JNIActivity.s_opened_read_files.remove(handle);
            } catch (IOException e) {
                Log.e(TAG, "IOException on close file " + e.getMessage());
                return false;
            }
        } else {
            try {
                WriteFilesInfo info = GL2JNIActivity.s_opened_write_files.get(handle);
                if (info == null) {
                    throw new IOException("Wrong handler index");
                }
                info.m_file.close();
                GL2JNIActivity.s_opened_write_files.remove(handle);
            } catch (IOException e) {
                Log.e(TAG, "IOException on close file " + e.getMessage());
                return false;
            }
        }

        Log.v(TAG, "close filehandle: " + Integer.toString(handle));
        return true;
    }
    ///////////////////////sound////////////////////////////////

    public static int PlaySound(int samplerate, int format, byte[] input, boolean loop)
    {
        int realformat = AudioFormat.CHANNEL_OUT_MONO;
        int encodingFormat = 0;
        int buffersample = 0;

        long starttime = new Date().getTime();
        // Prunes finished non-looping tracks before creating a new one, so the track count stays
        // bounded by elapsed time.
        releaseSoundRes(starttime, false);

        // buffersample is the clip length in frames. A STEREO16 clip of 4000 bytes gives 4000 / 4
        // = 1000 frames.
        switch (format) {
            case SOUND_FORMAT_MONO8:
                realformat = AudioFormat.CHANNEL_OUT_MONO;
                encodingFormat = AudioFormat.ENCODING_PCM_8BIT;
                buffersample = input.length;
                break;
            case SOUND_FORMAT_MONO16:
                realformat = AudioFormat.CHANNEL_OUT_MONO;
                encodingFormat = AudioFormat.ENCODING_PCM_16BIT;
                buffersample = input.length / 2;
                break;
            case SOUND_FORMAT_STEREO8:
                realformat = AudioFormat.CHANNEL_OUT_STEREO;
                encodingFormat = AudioFormat.ENCODING_PCM_8BIT;
                buffersample = input.length / 2;
                break;
            case SOUND_FORMAT_STEREO16:
                realformat = AudioFormat.CHANNEL_OUT_STEREO;
                encodingFormat = AudioFormat.ENCODING_PCM_16BIT;
                buffersample = input.length / 4;
                break;
            default:
                Log.e(TAG, "PlaySound Unknown format");
                return -1;
        }

        // MODE_STATIC with a buffer exactly the clip size; the data must be written before play().
        AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                samplerate,
                realformat,
                encodingFormat,
                input.length,
                AudioTrack.MODE_STATIC);

        audioTrack.write(input, 0, input.length);

        int soundid = -1;
        if (AudioTrack.STATE_INITIALIZED == audioTrack.getState()) {
            // The loop end point is in frames. A loop count of -1 repeats forever, and 0 plays
            // once.
            audioTrack.setLoopPoints(0, buffersample, loop ? -1:0);
            Log.v(GL2JNIActivity.TAG, "Sound Track number " + Integer.toString(mPlayingSound.size()));

            audioTrack.play();
        } else {
            // A track that failed to initialise is released at once, and -1 is returned without
            // using up a sound id.
            Log.e(TAG, "too much sound tracks");
            audioTrack.release();
            return soundid;
        }

        int channelcount = 1;

        if (realformat == AudioFormat.CHANNEL_OUT_STEREO) {
            channelcount = 2;
        }
        int bytepersample = 1;
        if (encodingFormat == AudioFormat.ENCODING_PCM_16BIT) {
            bytepersample = 2;
        }
        SoundTrackInfo newtrack = new SoundTrackInfo();
        // Duration in whole seconds, rounded up by the +1. For example, 88200 bytes of MONO16 at
        // 22050 Hz gives 88200 / 1 / 2 / 22050 = 2, plus 1 = 3 seconds.
        newtrack.m_Length = input.length / channelcount / bytepersample / samplerate + 1;
        newtrack.m_startTime = starttime;
        newtrack.m_track = audioTrack;
        newtrack.m_soundid = SOUNDID_INDEX;
        newtrack.m_loop = loop;
        SOUNDID_INDEX++;
        synchronized (mPlayingSound) {
            mPlayingSound.add(newtrack);
        }
        return newtrack.m_soundid;
    }

    public static int getSoundState(int soundid)
    {
        // The state comes only from list membership after pruning, not from the AudioTrack itself.
        // A looping track reports playing until it is stopped or paused away.
        releaseSoundRes(new Date().getTime(), false);
        SoundTrackInfo track = findTrack(soundid);
        if (null == track) {
            return AudioTrack.PLAYSTATE_STOPPED;
        }
        return AudioTrack.PLAYSTATE_PLAYING;
    }

    public static boolean stopSound(int soundid)
    {
        SoundTrackInfo track = findTrack(soundid);
        if (null != track) {
            track.m_track.stop();
            // Zeroing the start time and clearing loop makes the elapsed time exceed m_Length, so
            // the next prune call removes and releases this track.
            track.m_startTime = 0;
            track.m_loop = false;
            releaseSoundRes(new Date().getTime(), false);
        }
        // Returns true whether or not the id was found.
        return true;
    }

    private static SoundTrackInfo findTrack(int soundid)
    {
        synchronized (mPlayingSound) {
            ListIterator<SoundTrackInfo> iter = GL2JNIActivity.mPlayingSound.listIterator();
            while (iter.hasNext()) {
                SoundTrackInfo info = iter.next();
                if (info.m_soundid == soundid) {
                    return info;
                }
            }
        }
        return null;
    }

    private static void releaseSoundRes(long currenttime, boolean muststop)
    {
        synchronized (mPlayingSound) {
            ListIterator<SoundTrackInfo> iter = GL2JNIActivity.mPlayingSound.listIterator();
            while (iter.hasNext()) {
                SoundTrackInfo info = iter.next();
                // Elapsed time is compared in whole seconds with a strict greater-than. With
                // m_Length 3, a track 3500 ms old stays (3 > 3 is false), and at 4000 ms it goes.
                // Removing through the iterator keeps the traversal valid.
                if (muststop || (((currenttime - info.m_startTime) / 1000 > info.m_Length) && !info.m_loop)) {
                    info.m_track.stop();
                    info.m_track.release();
                    iter.remove();
                }
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////////
    /**
     * Sensor listener that collects accelerometer samples, scaled to units of g.
     */
    private class GraphView implements SensorEventListener
    {
        /**
         * Flat list of x, y, z triples in units of g, oldest first.
         */
        private ArrayList<Float> mAccValues = new ArrayList<Float>();
        private float[] mOrientationValues = new float[3];

        public GraphView(Context context) {
        }

        public void onSensorChanged(SensorEvent event) {
            synchronized (this) {
                if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
                    for (int i=0 ; i<3 ; i++) {
                        mOrientationValues[i] = event.values[i];
                    }
                }
                if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                    for (int i=0 ; i<3 ; i++) {
                        // Dividing by GRAVITY_EARTH makes 1.0 equal one standard gravity.
                        mAccValues.add(event.values[i] / SensorManager.GRAVITY_EARTH);
                    }
                    // Once a triple pushes the size to 33, the oldest triple is dropped. The
                    // buffer therefore holds at most 30 floats, which is 10 samples.
                    if(mAccValues.size() > 30) {
                        mAccValues.remove(0);
                        mAccValues.remove(0);
                        mAccValues.remove(0);
                    }
                }
            }
        }
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
        /**
         * Drains the buffer: it returns every stored value and clears the list, so each call
         * returns only samples gathered since the previous call, or an empty array.
         */
        public float[] GetAccelerator() {
            synchronized (this) {
                Float[] facc = new Float[mAccValues.size()];
                mAccValues.toArray(facc);

                float[] facclte = new float [mAccValues.size()];
                for (int i = 0; i < mAccValues.size(); i++) {
                    facclte[i] = facc[i].floatValue();
                }
                mAccValues.clear();
                return facclte;
            }
        }
    }

    public static float[] GetAccelerator() {
        return ins.mGraphView.GetAccelerator();
    }

    public static void QuitGame() {

        // Finishing first lets the activity start closing before the whole process is killed.
        int pid = android.os.Process.myPid();
        ins.finish();
        android.os.Process.killProcess(pid);
    }

    public static boolean GetandResetBackKey() {
        // Read-and-clear, so a caller polling every frame sees each back event once.
        boolean back = ins.m_backPressed;
        ins.m_backPressed = false;
        return back;
    }

    public static boolean GetandResetHomeKey() {
        boolean home = ins.m_HomePressed;
        ins.m_HomePressed = false;
        return home;
    }

    public static String GetLocaleLang() {
        // Locale captured in onCreate, so a locale change later is not seen until the activity is
        // recreated.
        return ins.m_locale.getLanguage();
    }

    public static String GetLocaleCountry() {
        return ins.m_locale.getCountry();
    }

    public static String GetDeviceType() {

        // Device model followed by the Android release string, separated by a space.
        return Build.MODEL + " " + Build.VERSION.RELEASE;
    }
    public static void openLink(String link) {
        // Opens the link with whatever app handles ACTION_VIEW for that URI. startActivity throws
        // ActivityNotFoundException if no app can handle it.
        Intent fIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(link));
        ins.startActivity(fIntent);
    }
}
