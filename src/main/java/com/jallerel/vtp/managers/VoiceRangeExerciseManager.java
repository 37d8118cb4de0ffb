/*
 * Loads the exercise titles, second lines and riffs from three parallel string arrays once per
 * process, keyed by title. getExercise turns a riff into a shifted, repeated note list. A riff is
 * a list of tab names separated by spaces, and a trailing dot marks a staccato note. Each name is
 * looked up in SoundManager to get its key number, the riff is moved, and the notes are rebuilt
 * with a fixed duration.
 */
package com.jallerel.vtp.managers;

import android.content.Context;
import android.content.res.Resources;

import com.jallerel.vtp.R;
import com.jallerel.vtp.models.Exercise;
import com.jallerel.vtp.models.Note;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The "Expand your range" exercises, read from res/values/arrays.xml: each title, its second line
 * and its riff.
 */
public class VoiceRangeExerciseManager {

    /**
     * Every generated note is held this long, whatever the riff says.
     */
    private static final int NOTE_DURATION_MS = 500;
    private static VoiceRangeExerciseManager instance = null;

    private final Context mContext;
    private final String[] exerciseTitles;
    /**
     * Both maps are keyed by title: the first holds each title's second line and the second holds
     * its riff. If two titles are the same, the later entry wins.
     */
    private final HashMap<String, String> riffToArtistMap = new HashMap<>();
    private final HashMap<String, String> riffToTabsMap = new HashMap<>();

    private VoiceRangeExerciseManager(Context context) {
        // Holds the application context, because the singleton outlives any activity that first
        // asks for it.
        mContext = context.getApplicationContext();
        Resources resources = mContext.getResources();
        exerciseTitles = resources.getStringArray(R.array.range_exercise_titles);
        String[] lines = resources.getStringArray(R.array.range_exercise_lines);
        String[] riffs = resources.getStringArray(R.array.range_exercise_riffs);
        // The lines and riffs arrays must be at least as long as the titles array, or this loop
        // throws; extra entries are ignored.
        for (int i = 0; i < exerciseTitles.length; i++) {
            riffToArtistMap.put(exerciseTitles[i], lines[i]);
            riffToTabsMap.put(exerciseTitles[i], riffs[i]);
        }
    }

    /**
     * synchronized so that two threads asking at once still get one instance.
     */
    public static synchronized VoiceRangeExerciseManager getInstance(Context context) {
        if (instance == null) {
            instance = new VoiceRangeExerciseManager(context);
        }
        return instance;
    }

    /**
     * Returns the array itself, so a caller's writes change the titles here.
     */
    public String[] getExerciseTitles() {
        return exerciseTitles;
    }

    public HashMap<String, String> getRiffToArtistMap() {
        return riffToArtistMap;
    }

    /**
     * Builds the riff of titles.get(position), moved so its lowest note stands at key
     * lowestNotePos + firstRepeat * semitoneStep, then repeated noOfRepeats times, each time
     * semitoneStep semitones higher.
     *
     * @throws IllegalArgumentException when the title has no riff or a note would go above
     *                                  highestNotePos
     */
    public Exercise getExercise(int position, List<String> titles, int lowestNotePos, int noOfRepeats,
                                int highestNotePos, int semitoneStep, int firstRepeat) {
        // position indexes the caller's list, which may differ from this manager's titles; a null
        // or unknown title has no riff and gets the exception below.
        String riff = riffToTabsMap.get(titles.get(position));
        if (riff == null) {
            throw new IllegalArgumentException("No riff for " + titles.get(position));
        }
        SoundManager soundManager = SoundManager.getInstance(mContext);
        String[] tabNames = riff.trim().split("\\s+");
        int[] keys = new int[tabNames.length];
        int lowestKey = Integer.MAX_VALUE;
        for (int i = 0; i < tabNames.length; i++) {
            // The dot is stripped only for the lookup; tabNames keeps it so the staccato check
            // further down can see it.
            keys[i] = soundManager.getNotePosition(tabNames[i].replace(".", ""));
            lowestKey = Math.min(lowestKey, keys[i]);
        }

        List<Note> notes = new ArrayList<>();
        for (int repeat = firstRepeat; repeat < firstRepeat + noOfRepeats; repeat++) {
            // Example with "Bouncy Staccato" (lowest key 21) and lowestNotePos 21, step 2: repeat
            // 0 shifts by 0, repeat 1 by 2 (C4 becomes D4), repeat 5 by 10 (C4 becomes A#4).
            int shift = lowestNotePos + repeat * semitoneStep - lowestKey;
            for (int i = 0; i < keys.length; i++) {
                int key = keys[i] + shift;
                // Only the top is checked, and the throw happens partway through, so no partial
                // exercise is ever returned.
                if (key > highestNotePos) {
                    throw new IllegalArgumentException("Key " + key + " is above " + highestNotePos);
                }
                // Name, sound and id come from the shifted key; a new Note is made because the
                // duration is set only by the constructor.
                Note keyNote = soundManager.getNote(key);
                Note note = new Note(keyNote.getName(), keyNote.getSound(), NOTE_DURATION_MS, keyNote.getId());
                // Staccato follows the riff position, so it is the same in every repeat.
                note.setStaccato(tabNames[i].endsWith("."));
                notes.add(note);
            }
        }
        return new Exercise(notes);
    }
}
