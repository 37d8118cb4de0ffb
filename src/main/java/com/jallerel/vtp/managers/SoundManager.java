/*
 * Plays 52 note positions, keyed 1 to 52, either as recorded samples through a SoundPool or as
 * generated sine tones through an AudioTrack, chosen by a flag in MenuActivity. One instance is
 * built on demand. Its constructor fills the static key-to-note map, loads every note's sample
 * into the pool, fills the frequency table and stores a load timestamp in the default
 * SharedPreferences. playSound maps a key position to its cached pool sound id, picks a playback
 * rate and a stereo pan, and stops earlier streams according to timing and multi-touch. The maps
 * and the last-stream bookkeeping are static, so every instance shares them; after the pool is
 * released, the next getInstance call builds a fresh one.
 */
package com.jallerel.vtp.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.util.Log;

import com.jallerel.vtp.R;
import com.jallerel.vtp.activities.MenuActivity;
import com.jallerel.vtp.models.Note;

import java.util.HashMap;
import java.util.Map;

public class SoundManager {

    public static final String LOG_TAG = "jallerel";
    /**
     * Equals the number of entries addSounds puts in sounds, keys 1 to 52.
     */
    public static final int MAX_NO_OF_KEYS = 52;
    /**
     * Key position 1 to 52 mapped to its Note, filled by addSounds and shared by all instances, so
     * each rebuild overwrites the same keys rather than adding new ones.
     */
    public static HashMap<Integer, Note> sounds = new HashMap<>();
    //Mapping of note pos/key code to loaded sound id
    private static HashMap<Integer, Integer> soundsLoaded = new HashMap<>();
    public static HashMap<Note, Integer> noteRIdMapping = new HashMap<>();
    //Note position (key code) to frequency in Hz
    public static HashMap<Integer, Float> notePosToFrequency = new HashMap<>();
    private static SoundManager instance = null;
    /**
     * Id returned by the most recent successful SoundPool.play in playSound, or 0 before any; the
     * stop calls and staccatoFade all work from this one value.
     */
    private static int currentStreamId;
    public static boolean hasLoadedSounds;
    /**
     * Scales non-stereo playback and staccatoFade; this class only ever sets it to 1.0.
     */
    private float musicStreamVolume = 1.0f;
    private static int lastNotePos;
    private SoundPool mSoundPool;
    private Context mContext;
    /**
     * Wall-clock time in ms of the last sample played; because it starts at 0, the first gap is
     * huge and the first note never stops a prior stream.
     */
    private static long lastPlayedTimestamp;
    /**
     * Keyed by the pool-assigned sound id that playSound looks up, not by key position.
     */
    private static final Map<Integer, Float> soundIdTofreqFactors = new HashMap<>();
    private AudioManager mAudioManager;
    private static final int SAMPLE_RATE = 44100;
    /**
     * In bytes: 441000 bytes hold 220500 16-bit mono samples, which last 5 s at 44100 Hz, matching
     * the sleep in playSineWave.
     */
    private static final int BUFFER_SIZE = 441000;
    /**
     * Peak sample value before volume scaling, out of a 16-bit maximum of 32767.
     */
    private static final int INITIAL_AMPLITUDE = 10000;

    // Playback rate factors for notes that reuse another note's sample
    static {
        // Each factor is 2 raised to the note's semitone distance from the reused C sample divided
        // by 12: E is 8 semitones below C, so 2^(−8/12) ≈ 0.630.
        soundIdTofreqFactors.put(1, 0.630f); // E
        soundIdTofreqFactors.put(2, 0.668f); // F
        soundIdTofreqFactors.put(3, 0.707f); // F#/Gb
        soundIdTofreqFactors.put(4, 0.749f); // G
        soundIdTofreqFactors.put(5, 0.794f); // G#/Ab
        soundIdTofreqFactors.put(6, 0.841f); // A
        soundIdTofreqFactors.put(7, 0.891f); // A#/Bb
        soundIdTofreqFactors.put(8, 0.944f); // B
        // Above C the exponent is positive: C# is one semitone up, giving 2^(1/12) ≈ 1.059, and G
        // is seven up, giving 2^(7/12) ≈ 1.498.
        soundIdTofreqFactors.put(46, 1.059f); // C#/Db
        soundIdTofreqFactors.put(47, 1.122f); // D
        soundIdTofreqFactors.put(48, 1.189f); // D#/Eb
        soundIdTofreqFactors.put(49, 1.260f); // E
        soundIdTofreqFactors.put(50, 1.335f); // F
        soundIdTofreqFactors.put(51, 1.414f); // F#/Gb
        soundIdTofreqFactors.put(52, 1.498f); // G
    }
    /**
     * Keeps only the application context, so the singleton holds no Activity; the pool allows 32
     * simultaneous streams.
     */
    private SoundManager(Context context) {
        mContext = context.getApplicationContext();
        mSoundPool = new SoundPool.Builder()
                .setMaxStreams(32)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build())
                .build();
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        musicStreamVolume = 1.0f;


        // addSounds must run before loadSounds, whose loop reads sounds; initFrequencies fills the
        // table that only the sine path reads.
        addSounds();
        loadSounds();

        initFrequencies();

        //record the timestamp of last sound loaded
        SharedPreferences.Editor sharedPrefsEditor = PreferenceManager
                .getDefaultSharedPreferences(mContext).edit();
        // Records when this construction finished loading, under a fixed key; apply writes the
        // preference asynchronously.
        sharedPrefsEditor.putLong("Key_Last_Loaded_Sounds_Timestamp", System.currentTimeMillis());
        sharedPrefsEditor.apply();
    }

    /**
     * Rebuilds when there is no instance or when its pool was released and set to null, so callers
     * never get a manager without a pool; synchronized keeps two threads from building two at
     * once.
     */
    public static synchronized SoundManager getInstance(Context context) {
        if (instance == null || instance.mSoundPool == null) {
            instance = new SoundManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Always replaces the singleton, releasing the old pool first so its loaded samples are freed;
     * the constructor then reloads all 52 notes into a new pool.
     */
    public static synchronized SoundManager forceNewInstance(Context context) {
        if (instance != null) {

            instance.releaseResources(); // release previous resources
        }
        instance = new SoundManager(context.getApplicationContext());
        return instance;
    }

    /**
     * Nulls the pool after release so later playSound or getInstance calls see the null and
     * rebuild; a second call does nothing because of the null check.
     */
    public void releaseResources() {
        if (mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
        }
    }

    /**
     * Builds each Note from a string resource, a raw sample resource, the value 500 and a view id.
     * Bass keys 1 to 8 all reuse the bottom C sample, and keys 45 to 52 all reuse the double high
     * C sample; playSound shifts their pitch with the rate factors. Keys 9 to 44 each have their
     * own sample.
     */
    public void addSounds() {
        //Bass notes
        sounds.put(1, new Note(mContext.getString(R.string.BassE), R.raw.bottom_c, 500, R.id.bass_e));
        sounds.put(2, new Note(mContext.getString(R.string.BassF), R.raw.bottom_c, 500, R.id.bass_f));
        sounds.put(3, new Note(mContext.getString(R.string.BassFSharp), R.raw.bottom_c, 500, R.id.bass_f_s));
        sounds.put(4, new Note(mContext.getString(R.string.BassG), R.raw.bottom_c, 500, R.id.bass_g));
        sounds.put(5, new Note(mContext.getString(R.string.BassGSharp), R.raw.bottom_c, 500, R.id.bass_g_s));
        sounds.put(6, new Note(mContext.getString(R.string.BassA), R.raw.bottom_c, 500, R.id.bass_a));
        sounds.put(7, new Note(mContext.getString(R.string.BassASharp), R.raw.bottom_c, 500, R.id.bass_a_s));
        sounds.put(8, new Note(mContext.getString(R.string.BassB), R.raw.bottom_c, 500, R.id.bass_b));

        //Bottom octave
        sounds.put(9, new Note(mContext.getString(R.string.BottomC), R.raw.bottom_c, 500, R.id.bottom_c));
        sounds.put(10, new Note(mContext.getString(R.string.BottomCSharp), R.raw.bottom_c_sharp, 500, R.id.bottom_c_s));
        sounds.put(11, new Note(mContext.getString(R.string.BottomD), R.raw.bottom_d, 500, R.id.bottom_d));
        sounds.put(12, new Note(mContext.getString(R.string.BottomDSharp), R.raw.bottom_d_sharp, 500, R.id.bottom_d_s));
        sounds.put(13, new Note(mContext.getString(R.string.BottomE), R.raw.bottom_e, 500, R.id.bottom_e));
        sounds.put(14, new Note(mContext.getString(R.string.BottomF), R.raw.bottom_f, 500, R.id.bottom_f));
        sounds.put(15, new Note(mContext.getString(R.string.BottomFSharp), R.raw.bottom_f_sharp, 500, R.id.bottom_f_s));
        sounds.put(16, new Note(mContext.getString(R.string.BottomG), R.raw.bottom_g, 500, R.id.bottom_g));
        sounds.put(17, new Note(mContext.getString(R.string.BottomGSharp), R.raw.bottom_g_sharp, 500, R.id.bottom_g_s));
        sounds.put(18, new Note(mContext.getString(R.string.BottomA), R.raw.bottom_a, 500, R.id.bottom_a));
        sounds.put(19, new Note(mContext.getString(R.string.BottomASharp), R.raw.bottom_a_sharp, 500, R.id.bottom_a_s));
        sounds.put(20, new Note(mContext.getString(R.string.BottomB), R.raw.bottom_b, 500, R.id.bottom_b));

        //Middle Octave
        sounds.put(21, new Note(mContext.getString(R.string.MiddleC), R.raw.middle_c, 500, R.id.middle_c));
        sounds.put(22, new Note(mContext.getString(R.string.MiddleCSharp), R.raw.middle_c_sharp, 500, R.id.middle_c_s));
        sounds.put(23, new Note(mContext.getString(R.string.MiddleD), R.raw.middle_d, 500, R.id.middle_d));
        sounds.put(24, new Note(mContext.getString(R.string.MiddleDSharp), R.raw.middle_d_sharp, 500, R.id.middle_d_s));
        sounds.put(25, new Note(mContext.getString(R.string.MiddleE), R.raw.middle_e, 500, R.id.middle_e));
        sounds.put(26, new Note(mContext.getString(R.string.MiddleF), R.raw.middle_f, 500, R.id.middle_f));
        sounds.put(27, new Note(mContext.getString(R.string.MiddleFSharp), R.raw.middle_f_sharp, 500, R.id.middle_f_s));
        sounds.put(28, new Note(mContext.getString(R.string.MiddleG), R.raw.middle_g, 500, R.id.middle_g));
        sounds.put(29, new Note(mContext.getString(R.string.MiddleGSharp), R.raw.middle_g_sharp, 500, R.id.middle_g_s));
        sounds.put(30, new Note(mContext.getString(R.string.MiddleA), R.raw.middle_a, 500, R.id.middle_a));
        sounds.put(31, new Note(mContext.getString(R.string.MiddleASharp), R.raw.middle_a_sharp, 500, R.id.middle_a_s));
        sounds.put(32, new Note(mContext.getString(R.string.MiddleB), R.raw.middle_b, 500, R.id.middle_b));

        //High C
        sounds.put(33, new Note(mContext.getString(R.string.HighC), R.raw.high_c, 500, R.id.high_c));
        sounds.put(34, new Note(mContext.getString(R.string.HighCSharp), R.raw.high_c_sharp, 500, R.id.high_c_s));
        sounds.put(35, new Note(mContext.getString(R.string.HighD), R.raw.high_d, 500, R.id.high_d));
        sounds.put(36, new Note(mContext.getString(R.string.HighDSharp), R.raw.high_d_sharp, 500, R.id.high_d_s));
        sounds.put(37, new Note(mContext.getString(R.string.HighE), R.raw.high_e, 500, R.id.high_e));
        sounds.put(38, new Note(mContext.getString(R.string.HighF), R.raw.high_f, 500, R.id.high_f));
        sounds.put(39, new Note(mContext.getString(R.string.HighFSharp), R.raw.high_f_sharp, 500, R.id.high_f_s));
        sounds.put(40, new Note(mContext.getString(R.string.HighG), R.raw.high_g, 500, R.id.high_g));
        sounds.put(41, new Note(mContext.getString(R.string.HighGSharp), R.raw.high_g_sharp, 500, R.id.high_g_s));
        sounds.put(42, new Note(mContext.getString(R.string.HighA), R.raw.high_a, 500, R.id.high_a));
        sounds.put(43, new Note(mContext.getString(R.string.HighASharp), R.raw.high_a_sharp, 500, R.id.high_a_s));
        sounds.put(44, new Note(mContext.getString(R.string.HighB), R.raw.high_b, 500, R.id.high_b));

        // Double High C
        sounds.put(45, new Note(mContext.getString(R.string.DoubleHighC), R.raw.double_high_c, 500, R.id.double_high_c));
        sounds.put(46, new Note(mContext.getString(R.string.DoubleHighCSharp), R.raw.double_high_c, 500, R.id.double_high_c_s));
        sounds.put(47, new Note(mContext.getString(R.string.DoubleHighD), R.raw.double_high_c, 500, R.id.double_high_d));
        sounds.put(48, new Note(mContext.getString(R.string.DoubleHighDSharp), R.raw.double_high_c, 500, R.id.double_high_d_s));
        sounds.put(49, new Note(mContext.getString(R.string.DoubleHighE), R.raw.double_high_c, 500, R.id.double_high_e));
        sounds.put(50, new Note(mContext.getString(R.string.DoubleHighF), R.raw.double_high_c, 500, R.id.double_high_f));
        sounds.put(51, new Note(mContext.getString(R.string.DoubleHighFSharp), R.raw.double_high_c, 500, R.id.double_high_f_s));
        sounds.put(52, new Note(mContext.getString(R.string.DoubleHighG), R.raw.double_high_c, 500, R.id.double_high_g));
    }

    /**
     * Loads keys 1 up to sounds.size() in order, so it relies on the keys being contiguous from 1;
     * a gap would leave the highest keys unloaded. Only nonzero ids are cached, and
     * hasLoadedSounds is set after the loop even when some loads returned 0.
     */
    private void loadSounds() {

        int soundId = 0;
        for (int key_pos = 1; key_pos <= sounds.size(); key_pos++) {
            Note nt = sounds.get(key_pos);
            if (mSoundPool != null && nt != null) {
                // The third argument is passed as the load priority.
                soundId = mSoundPool.load(mContext, nt.getSound(), key_pos);
                if (soundId != 0) { //0 means does not load anything
                    // Starts each freshly loaded sound once with both channel volumes at 0, so
                    // nothing is heard.
                    mSoundPool.play(soundId, musicStreamVolume * 0f, musicStreamVolume * 0f, 1, 0, 1f);
                    soundsLoaded.put(key_pos, soundId);
                }
            }
        }

        hasLoadedSounds = true;
    }

    /**
     * Takes the sine path or the sample path, then picks a pool sound id, stops earlier streams
     * and plays with a rate and left/right volumes. volume multiplies both channels, and
     * multiTouch decides which earlier streams are stopped.
     */
    public void playSound(int notePos, float volume, boolean multiTouch) {
        if (MenuActivity.isSineWaveWanted) {
            playSineWave(notePos, volume, multiTouch);
            return;
        }
        int soundId;
        // With no pool or nothing cached, this borrows the pool of a freshly built instance, whose
        // constructor has refilled the shared static maps, then makes this object the singleton
        // again so that it owns that pool.
        if (soundsLoaded == null || mSoundPool == null || soundsLoaded.size() < 1) {
            Log.e("SoundManager", "Sound not already instantiated soundsLoaded:" + soundsLoaded +
                    " mSoundPool:" + mSoundPool + " reinstantiaing with context:" + mContext);
            releaseResources();
            mSoundPool = forceNewInstance(mContext).mSoundPool;
            instance = this;
        }

        // Any key with no cached id is loaded here and cached. notePos must exist in sounds, or nt
        // is null.
        if (!soundsLoaded.containsKey(notePos)) {

            Note nt = sounds.get(notePos);

            // The id is cached at once even if it is 0; the check before playing then skips this
            // key on every later call.
            soundId = mSoundPool.load(mContext, nt.getSound(), notePos);
            soundsLoaded.put(notePos, soundId);

        } else {
            soundId = soundsLoaded.get(notePos);
        }
        long currentTime = System.currentTimeMillis();
        long timeBetweenNotes = currentTime - lastPlayedTimestamp;

        Log.v("SoundManager", "timeBetweenNotes:" + timeBetweenNotes);
        //if a note is played straight after another, within 500 ms, stop the previous stream
        if ((mSoundPool != null && currentStreamId != 0 && timeBetweenNotes < 500 && !multiTouch)) {
            Log.v("SoundManager", "Stopping due to timeBetweenNotes soundId:" + soundId);
            mSoundPool.stop(currentStreamId);
        }
        // In multi-touch mode, timing stops nothing; instead the ids 3 to 6 below the latest
        // stream id are stopped, and the latest id and the two just below it keep playing.
        if ((mSoundPool != null && currentStreamId != 0 && multiTouch)) {
            Log.v("SoundManager", "Stopping due to multitouch more than 3 notes currentStreamId:" + currentStreamId);
            mSoundPool.stop(currentStreamId - 3);

            mSoundPool.stop(currentStreamId - 4);

            mSoundPool.stop(currentStreamId - 5);
            mSoundPool.stop(currentStreamId - 6);
        }
        if (mSoundPool != null && soundId != 0) {
            float rateMultiplier;
            // Ids 9 to 45 play at the normal rate; any other id uses its factor, or 1 when the
            // table has none. Example: id 6 plays at 0.841 of the sample's rate and id 50 at
            // 1.335.
            if (soundId > 8 && soundId < 46) {
                rateMultiplier = 1f;
            } else {
                rateMultiplier = soundIdTofreqFactors.getOrDefault(soundId, 1f);
            }
            //Start of stereo logic
            if (MenuActivity.isStereo) {
                float leftVolume, rightVolume;
                // Worked values: key 1 gives distance 25, left 52/54 ≈ 0.96 and right ≈ 0.04. Key
                // 26 gives 0.5 on each side. Key 52 gives right 53/54 ≈ 0.98. volume scales
                // both channels.
                int distanceFromMiddle = Math.abs(notePos - 26);

                if (notePos <= 26) {
                    // Pan more to the left if notePos is closer to 0
                    leftVolume = (distanceFromMiddle + 27f) / (54f);
                    rightVolume = 1 - leftVolume;
                } else {
                    // Pan more to the right if notePos is closer to 52
                    rightVolume = (distanceFromMiddle + 27f) / (54f);
                    leftVolume = 1 - rightVolume;
                }

                 // Priority 1, loop 0 plays the sample once; the returned stream id replaces
                 // currentStreamId, which later stops and staccatoFade act on.
                 currentStreamId = mSoundPool.play(soundId, leftVolume * volume, rightVolume * volume, 1, 0, rateMultiplier);
            } else {
                currentStreamId = mSoundPool.play(soundId, musicStreamVolume * volume, musicStreamVolume * volume, 1, 0, rateMultiplier);
            }

            // These are only updated when a sample actually played, so a skipped 0 id does not
            // reset the 500 ms window.
            lastNotePos = notePos;
            lastPlayedTimestamp = currentTime;
        }
    }


    /**
     * Changes only the most recent stream's volume, scaled by musicStreamVolume; earlier streams
     * keep their level.
     */
    public void staccatoFade(float volume) {
        mSoundPool.setVolume(currentStreamId, musicStreamVolume * volume, musicStreamVolume * volume);
    }

    /**
     * autoPause pauses every active stream in the pool; the stop calls then end the latest stream
     * and the ids up to 6 below it.
     */
    public void stopSounds() {
        if (mSoundPool != null) {
            mSoundPool.autoPause();

            mSoundPool.stop(currentStreamId);
            mSoundPool.stop(currentStreamId - 1);
            mSoundPool.stop(currentStreamId - 2);
            mSoundPool.stop(currentStreamId - 3);
            mSoundPool.stop(currentStreamId - 3);

            mSoundPool.stop(currentStreamId - 4);
            mSoundPool.stop(currentStreamId - 5);
            mSoundPool.stop(currentStreamId - 6);


        }
    }

    public Note getNote(int pos) {
        return sounds.get(pos);
    }

    /**
     * Scans by tab name and returns 1 when nothing matches, so an unknown name maps to the first
     * bass key instead of failing. If two notes share a tab name, the HashMap's iteration order
     * decides which key is returned.
     */
    public int getNotePosition(String n) {
        for (Map.Entry<Integer, Note> nts : sounds.entrySet()) {
            if (nts.getValue().getTabName().equals(n)) {
                return nts.getKey();
            }
        }
        return 1;
    }

    /**
     * Same scan, matching on getName; n must not be null, and a name with no match also falls back
     * to 1.
     */
    public int getNotePosition(Note n) {
        for (Map.Entry<Integer, Note> nts : sounds.entrySet()) {
            if (nts.getValue().getName().equals(n.getName())) {
                return nts.getKey();
            }
        }
        return 1;
    }

    /**
     * Has the same effect as releaseResources and also writes a log line.
     */
    public void releaseSoundPool() {
        if (mSoundPool != null) {
            Log.v("SoundManager", "releasing soundPool");
            mSoundPool.release();
            mSoundPool = null;
        }
    }

    /**
     * Equal-tempered pitches with key 30 at 440 Hz, so key n is 440 × 2^((n − 30)/12). Key 1 gives
     * 440 × 2^(−29/12) ≈ 82.41 Hz and key 52 gives 440 × 2^(22/12) ≈ 1567.98 Hz.
     */
    public void initFrequencies() {
        notePosToFrequency.put(1, 82.40689f); // E2
        notePosToFrequency.put(2, 87.30706f); // F
        notePosToFrequency.put(3, 92.49861f); // F#/Gb
        notePosToFrequency.put(4, 97.99886f); // G
        notePosToFrequency.put(5, 103.8262f); // G#/Ab
        notePosToFrequency.put(6, 110.0f); // A
        notePosToFrequency.put(7, 116.5409f); // A#/Bb
        notePosToFrequency.put(8, 123.4708f); // B
        notePosToFrequency.put(9, 130.8128f); // C3
        notePosToFrequency.put(10, 138.5913f); // C#/Db
        notePosToFrequency.put(11, 146.8324f); // D
        notePosToFrequency.put(12, 155.5635f); // D#/Eb
        notePosToFrequency.put(13, 164.8138f); // E
        notePosToFrequency.put(14, 174.6141f); // F
        notePosToFrequency.put(15, 184.9972f); // F#/Gb
        notePosToFrequency.put(16, 195.9977f); // G
        notePosToFrequency.put(17, 207.6523f); // G#/Ab
        notePosToFrequency.put(18, 220.0f); // A
        notePosToFrequency.put(19, 233.0819f); // A#/Bb
        notePosToFrequency.put(20, 246.9417f); // B
        notePosToFrequency.put(21, 261.6256f); // C4
        notePosToFrequency.put(22, 277.1826f); // C#/Db
        notePosToFrequency.put(23, 293.6648f); // D
        notePosToFrequency.put(24, 311.127f); // D#/Eb
        notePosToFrequency.put(25, 329.6276f); // E
        notePosToFrequency.put(26, 349.2282f); // F
        notePosToFrequency.put(27, 369.9944f); // F#/Gb
        notePosToFrequency.put(28, 391.9954f); // G
        notePosToFrequency.put(29, 415.3047f); // G#/Ab
        notePosToFrequency.put(30, 440.0f);  // A
        notePosToFrequency.put(31, 466.1638f); // A#/Bb
        notePosToFrequency.put(32, 493.8833f); // B
        notePosToFrequency.put(33, 523.2511f); // C5
        notePosToFrequency.put(34, 554.3653f); // C#/Db
        notePosToFrequency.put(35, 587.3295f); // D
        notePosToFrequency.put(36, 622.254f); // D#/Eb
        notePosToFrequency.put(37, 659.2551f); // E
        notePosToFrequency.put(38, 698.4565f); // F
        notePosToFrequency.put(39, 739.9888f); // F#/Gb
        notePosToFrequency.put(40, 783.9909f); // G
        notePosToFrequency.put(41, 830.6094f); // G#/Ab
        notePosToFrequency.put(42, 880.0f); // A
        notePosToFrequency.put(43, 932.3275f); // A#/Bb
        notePosToFrequency.put(44, 987.7666f); // B
        notePosToFrequency.put(45, 1046.502f); // C
        notePosToFrequency.put(46, 1108.731f); // C#
        notePosToFrequency.put(47, 1174.659f); // D
        notePosToFrequency.put(48, 1244.508f); // D#/Eb
        notePosToFrequency.put(49, 1318.51f); // E
        notePosToFrequency.put(50, 1396.913f); // F
        notePosToFrequency.put(51, 1479.978f); // F#
        notePosToFrequency.put(52, 1567.982f); // G

        // Prints each entry to standard output in the map's iteration order.
        for (Map.Entry<Integer, Float> entry : notePosToFrequency.entrySet()) {
            Integer keyCode = entry.getKey();
            Float frequency = entry.getValue();
            System.out.println("Note " + keyCode + ": " + frequency + " Hz");
        }
    }

    /**
     * Builds a 5 s decaying sine for the key, plays it on a new static AudioTrack, and blocks the
     * calling thread until the clip has run.
     */
    public void playSineWave(int notePos, float volume, boolean multiTouch) {
        // A at 440 Hz gives 44100 / 440 = 100 samples per period; F# at 1479.978 Hz gives 29.8.
        // notePos must be 1–52, or the map lookup returns null and unboxing throws.
        double periodInSamples = SAMPLE_RATE / notePosToFrequency.get(notePos);
        // MODE_STATIC plays from one fully written buffer, so the buffer size is the whole clip
        // length.
        AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, BUFFER_SIZE, AudioTrack.MODE_STATIC);

        // BUFFER_SIZE is in bytes; each 16-bit sample takes two
        int sampleCount = BUFFER_SIZE / 2;
        short[] audioBuffer = new short[sampleCount];
        for (int i = 0; i < sampleCount; i++) {
            // For A at 440 Hz, sample 25 gives an angle of 2π·25/100 = π/2, the sine's peak, so
            // that sample is 10000 × volume × (1 − 25/220500).
            double angle = 2.0 * Math.PI * i / periodInSamples;
            // The factor is 1 at the first sample and falls toward 0 at the last; at sample
            // 110250, halfway, it is 0.5.
            double amplitudeModulation = 1.0 - i / (double) sampleCount; // Linear decay factor
            // Samples must fit a 16-bit short. 10000 × volume stays in range only while volume
            // is below about 3.27; larger values wrap on the cast.
            short sample = (short) (INITIAL_AMPLITUDE * volume * amplitudeModulation * Math.sin(angle));
            audioBuffer[i] = sample;
        }

        // A static track must have its data written before play is called.
        audioTrack.write(audioBuffer, 0, sampleCount);
        audioTrack.play();

        try {
            // The sleep equals the 5 s clip length, so stop and release run only after the tone
            // has played out; an interrupt ends the wait early and cuts the tone short.
            Thread.sleep(5000); // Wait for 5 seconds (5000 ms)
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The track is released on every call, so each note builds a new one.
        audioTrack.stop();
        audioTrack.release();
    }
}
