package com.telneza.SimpleGame;

import android.media.AudioTrack;

/**
 * One playing track and what releaseSoundRes needs to decide when to free it.
 */
class SoundTrackInfo {
    public AudioTrack m_track;
    public long m_startTime;
    /**
     * Length in whole seconds, rounded up by one.
     */
    public int m_Length;
    public int m_soundid;
    public boolean m_loop;
}
