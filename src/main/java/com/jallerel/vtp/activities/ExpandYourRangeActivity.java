/*
 * Shows the selected range exercise and plays its notes on a background thread, one after another,
 * each held for its duration, then adds the elapsed time to a per-title total in shared
 * preferences. The title array and the selected index are static, so other screens can read them
 * and set the index, and onResume shows whichever title is selected. The click handler on the main
 * thread and the player thread share two static flags: a tap while playing sets the stop flag, the
 * thread checks it before each note, and the thread clears both flags when it ends.
 */
package com.jallerel.vtp.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jallerel.vtp.R;
import com.jallerel.vtp.managers.SoundManager;
import com.jallerel.vtp.managers.VoiceRangeExerciseManager;
import com.jallerel.vtp.models.Exercise;
import com.jallerel.vtp.models.Note;

import java.util.Arrays;
import java.util.List;

/**
 * Shows the current exercise and plays it. The time played is added to the practice time that
 * the exercise list shows.
 */
public class ExpandYourRangeActivity extends AppCompatActivity {

    /**
     * True from just before the player thread starts until that thread has saved the practice
     * time; the play button reads it to choose between starting and stopping.
     */
    public static boolean isPlaying = false;
    /**
     * Checked only between notes, so a note already sounding is still held for its full duration
     * before the thread stops.
     */
    public static boolean isStopDesired = false;
    /**
     * The manager's own title array, not a copy, so writes through getExercises change the titles
     * the manager and the list see.
     */
    private static String[] exercises;
    /**
     * Not range-checked by setExerciseIdx; onResume and playExercise index the array with it, so
     * it must stay below the array's length.
     */
    private static int exerciseIdx = 0;

    private TextView exerciseTitle;

    public static String[] getExercises() {
        return exercises;
    }

    public static int getExerciseIdx() {
        return exerciseIdx;
    }

    public static void setExerciseIdx(int idx) {
        exerciseIdx = idx;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expand_your_range);
        // getInstance returns the same singleton, so every onCreate gets the same array object.
        exercises = VoiceRangeExerciseManager.getInstance(this).getExerciseTitles();
        exerciseTitle = findViewById(R.id.exerciseTitle);

        findViewById(R.id.playButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while playing only sets the stop flag; the running thread ends itself, so
                // two plays never overlap.
                if (isPlaying) {
                    isStopDesired = true;
                } else {
                    playExercise();
                }
            }
        });
        findViewById(R.id.exercisesButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ExpandYourRangeActivity.this, ExpandYourRangeListActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list may have picked another exercise.
        exerciseTitle.setText(exercises[exerciseIdx]);
    }

    private void playExercise() {
        // Captured before the thread starts, so the time is saved under this title even if the
        // index changes during playback.
        final String title = exercises[exerciseIdx];
        VoiceRangeExerciseManager manager = VoiceRangeExerciseManager.getInstance(this);
        List<String> titles = Arrays.asList(exercises);
        Exercise exercise;
        try {
            // The riff's lowest note goes on key 21, with six repeats each two keys higher and key
            // 38 as the ceiling. Example: "Major Triad" (C4 E4 G4 E4 C4) reaches G4 at 28 + 10 =
            // 38 on its last repeat, which fits. A 12-key riff would reach 21 + 12 + 10 = 43, so
            // the catch retries from key 6. The retry is not inside a try, so its exception leaves
            // the click handler.
            exercise = manager.getExercise(exerciseIdx, titles, 21, 6, 38, 2, 0);
        } catch (IllegalArgumentException e) {
            // The same fallback as the list's sample: start the riff from key 6.
            exercise = manager.getExercise(exerciseIdx, titles, 6, 6, 38, 2, 0);
        }
        final List<Note> notes = exercise.getExerciseNotes();
        final SoundManager soundManager = SoundManager.getInstance(this);
        // The same preferences file that MenuActivity and the list read.
        final SharedPreferences sharedPrefs = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);

        // Set on the main thread before the thread starts, so a second tap right away is treated
        // as a stop and cannot start another thread.
        isPlaying = true;
        new Thread() {
            public void run() {
                // Timing starts here, so the saved time is the whole notes played. Example: a stop
                // after three 500 ms notes adds about 1500 ms.
                long start = System.currentTimeMillis();
                for (Note note : notes) {
                    if (isStopDesired) {
                        break;
                    }
                    soundManager.playSound(soundManager.getNotePosition(note), 1.0f, false);
                    try {
                        // The sleep is what holds each note before the next starts; an interrupt
                        // ends playback but still saves the time.
                        Thread.sleep(note.getDurationMS());
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                String preferenceName = "rangeexerciseDuration_" + title;
                // Reads the old total and adds this run. Example: 60000 stored plus a 1500 ms run
                // stores 61500. commit writes synchronously, which is fine on this background
                // thread.
                long durationMS = sharedPrefs.getLong(preferenceName, 0) + System.currentTimeMillis() - start;
                sharedPrefs.edit().putLong(preferenceName, durationMS).commit();
                // The flags are cleared only after the commit, so once isPlaying reads false the
                // new total is stored. Clearing the stop flag keeps the next play from stopping at
                // once.
                isStopDesired = false;
                isPlaying = false;
            }
        }.start();
    }
}
