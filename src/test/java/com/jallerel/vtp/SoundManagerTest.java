/*
 * Tests SoundManager through a SoundPool shadow that records stops and numbers streams, covering
 * loading, pitch by rate, stereo volumes, stopping earlier streams, rebuilding after release, note
 * lookup and the sine-wave path. setUp resets the two static MenuActivity options and forces a new
 * manager, so each test starts with a fresh pool. poolOf reads the manager's private pool by
 * reflection, and ExpandYourRangeTest uses it too.
 */
package com.jallerel.vtp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.SoundPool;
import android.preference.PreferenceManager;

import com.jallerel.vtp.activities.MenuActivity;
import com.jallerel.vtp.managers.SoundManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Config applies the recording shadow to every SoundPool created in these tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SoundManagerTest.ShadowStopRecordingSoundPool.class)
public class SoundManagerTest {

    /** Robolectric's SoundPool shadow drops stops and gives every stream id 1; this one keeps
     * the stops and numbers the streams in turn, as SoundPool does. */
    @Implements(SoundPool.class)
    public static class ShadowStopRecordingSoundPool extends ShadowSoundPool {
        /**
         * Static, so it is shared by every pool; tests clear it before the stops they count.
         */
        static final List<Integer> stopped = new ArrayList<>();
        /**
         * Never reset, so stream ids keep rising across tests; tests only compare them with a
         * value read earlier.
         */
        static int lastStreamId;

        @Implementation
        protected void stop(int streamId) {
            stopped.add(streamId);
        }

        @Implementation
        protected int _play(int soundId, float leftVolume, float rightVolume, int priority, int loop,
                float rate, int playerIId) {
            // super still records the playback for getResourcePlaybacks; only the returned stream
            // id is replaced.
            super._play(soundId, leftVolume, rightVolume, priority, loop, rate, playerIId);
            return ++lastStreamId;
        }
    }

    private Context context;
    private SoundManager soundManager;

    /** The shadow of the SoundPool that the sound manager plays through. */
    public static ShadowSoundPool poolOf(SoundManager soundManager) throws Exception {
        // Depends on the field being named mSoundPool; a rename makes getDeclaredField throw.
        Field field = SoundManager.class.getDeclaredField("mSoundPool");
        field.setAccessible(true);
        return shadowOf((SoundPool) field.get(soundManager));
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        MenuActivity.isStereo = false;
        MenuActivity.isSineWaveWanted = false;
        soundManager = SoundManager.forceNewInstance(context);
        // Cleared after the new manager is built, so only stops made by the test itself are
        // counted.
        ShadowStopRecordingSoundPool.stopped.clear();
    }

    @Test
    public void loadsTheNotesAndPlaysEachSampleAtItsPitch() throws Exception {
        ShadowSoundPool pool = poolOf(soundManager);
        // One entry per key, 1 to 52.
        assertEquals(52, SoundManager.sounds.size());
        // Loading plays every key silently: keys 45-52 share the double high C sample.
        assertEquals(8, pool.getResourcePlaybacks(R.raw.double_high_c).size());
        assertEquals(0f, pool.getResourcePlaybacks(R.raw.double_high_c).get(0).leftVolume, 0f);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).contains("Key_Last_Loaded_Sounds_Timestamp"));
        pool.clearPlayed();

        // Key 21 is C4, played from the middle C sample at its own rate.
        soundManager.playSound(21, 0.8f, false);
        ShadowSoundPool.Playback middleC = pool.getResourcePlaybacks(R.raw.middle_c).get(0);
        assertEquals(0.8f, middleC.leftVolume, 0f);
        assertEquals(0.8f, middleC.rightVolume, 0f);
        assertEquals(1f, middleC.rate, 0f);

        // Keys 1-8 and 46-52 reuse a sample at another rate.
        soundManager.playSound(1, 1f, true);
        // Key 1 (E2) uses the bottom C sample slowed to 0.630, and key 52 (G6) uses the double
        // high C sample sped up to 1.498.
        assertEquals(0.630f, pool.getResourcePlaybacks(R.raw.bottom_c).get(0).rate, 0f);
        soundManager.playSound(52, 1f, true);
        assertEquals(1.498f, pool.getResourcePlaybacks(R.raw.double_high_c).get(0).rate, 0f);
    }

    @Test
    public void stereoPansLowKeysLeftAndHighKeysRight() throws Exception {
        MenuActivity.isStereo = true;
        ShadowSoundPool pool = poolOf(soundManager);
        pool.clearPlayed();
        soundManager.playSound(1, 0.5f, true);
        soundManager.playSound(52, 0.5f, true);
        ShadowSoundPool.Playback low = pool.getResourcePlaybacks(R.raw.bottom_c).get(0);
        ShadowSoundPool.Playback high = pool.getResourcePlaybacks(R.raw.double_high_c).get(0);
        // For these keys the left share is (53 − key)/54 and the right is (key + 1)/54, so both
        // sides add up to the volume. Example: key 1 gives 52/54 left and 2/54 right.
        assertEquals(0.5f * 52 / 54, low.leftVolume, 1e-5f);
        assertEquals(0.5f * 2 / 54, low.rightVolume, 1e-5f);
        assertEquals(0.5f * 53 / 54, high.rightVolume, 1e-5f);
        assertEquals(0.5f * 1 / 54, high.leftVolume, 1e-5f);
    }

    @Test
    public void quickSuccessionAndMultitouchStopEarlierStreams() throws Exception {
        // After a 510 ms gap, the next key stops no earlier stream.
        soundManager.playSound(21, 1f, false);
        Thread.sleep(510);
        ShadowStopRecordingSoundPool.stopped.clear();
        soundManager.playSound(23, 1f, false);
        assertTrue(ShadowStopRecordingSoundPool.stopped.isEmpty());

        int previousStream = ShadowStopRecordingSoundPool.lastStreamId;
        // Played right after key 23, so exactly that key's stream is stopped.
        soundManager.playSound(25, 1f, false);
        assertEquals(Arrays.asList(previousStream), ShadowStopRecordingSoundPool.stopped);
        ShadowStopRecordingSoundPool.stopped.clear();
        // This play, with true as its third argument, stopped four streams.
        soundManager.playSound(28, 1f, true);
        assertEquals(4, ShadowStopRecordingSoundPool.stopped.size());

        ShadowStopRecordingSoundPool.stopped.clear();
        soundManager.stopSounds();
        soundManager.staccatoFade(0.5f);
        // stopSounds and staccatoFade together record eight stops; the test does not split them.
        assertEquals(8, ShadowStopRecordingSoundPool.stopped.size());
    }

    @Test
    public void releasedPoolIsRebuiltOnNextUse() throws Exception {
        assertSame(soundManager, SoundManager.getInstance(context));
        // After a release, getInstance builds a new manager, and forceNewInstance always builds
        // another.
        soundManager.releaseSoundPool();
        SoundManager rebuilt = SoundManager.getInstance(context);
        assertNotSame(soundManager, rebuilt);
        assertNotSame(rebuilt, SoundManager.forceNewInstance(context));

        // A manager kept across a release builds a new pool when it plays.
        soundManager.releaseSoundPool();
        // The released manager builds a new pool when it plays, and poolOf then reads that new
        // pool.
        soundManager.playSound(21, 0.8f, false);
        List<ShadowSoundPool.Playback> middleC = poolOf(soundManager).getResourcePlaybacks(R.raw.middle_c);
        assertEquals(0.8f, middleC.get(middleC.size() - 1).leftVolume, 0f);
        // After that play, getInstance returns the kept manager again.
        assertSame(soundManager, SoundManager.getInstance(context));
    }

    @Test
    public void findsNotesByTabNameAndName() {
        // One key per semitone: E2 is 1, C4 is 21, C#5 is 34 and G6 is 52.
        assertEquals(21, soundManager.getNotePosition("C4"));
        assertEquals(1, soundManager.getNotePosition("E2"));
        assertEquals(34, soundManager.getNotePosition("C#5"));
        assertEquals(52, soundManager.getNotePosition("G6"));
        assertEquals("C6", soundManager.getNote(45).getName());
        assertEquals(33, soundManager.getNotePosition(soundManager.getNote(33)));
    }

    @Test
    public void sineWavePlaysAToneAtTheNotesFrequency() throws Exception {
        MenuActivity.isSineWaveWanted = true;
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        ShadowAudioTrack.addAudioDataListener((track, audioData, format) -> written.write(audioData, 0, audioData.length));
        poolOf(soundManager).clearPlayed();

        soundManager.playSound(51, 1f, false); // F#6, 1479.978 Hz: 29.8 samples a period

        assertFalse(poolOf(soundManager).wasResourcePlayed(R.raw.double_high_c));
        byte[] bytes = written.toByteArray();
        // 441000 bytes of 16-bit mono is 220500 samples, which is 5 s at 44100 samples a second.
        assertEquals(441000, bytes.length);
        int rises = 0;
        short previous = 0;
        for (int i = 0; i < 44100; i++) {
            // Little-endian: the low byte is masked to stay unsigned, and the shifted high byte
            // carries the sign.
            short sample = (short) ((bytes[2 * i] & 0xff) | (bytes[2 * i + 1] << 8));
            // Each move from negative to non-negative marks one period. At 1479.978 Hz, the first
            // second holds 1479 of them.
            if (previous < 0 && sample >= 0) {
                rises++;
            }
            previous = sample;
        }
        assertEquals(1479, rises); // whole periods in the first second
    }
}
