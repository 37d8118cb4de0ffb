/*
 * One key's sound with its name, raw sound resource, hold time and view id, all fixed at
 * construction. Only the staccato flag can change, and it starts false as a plain boolean field.
 * ExpandYourRangeActivity plays the sound, then sleeps for the duration before the next note.
 */
package com.jallerel.vtp.models;

/**
 * One piano key: its tab name (e.g. "C#4"), its raw sound resource, how long it is held and the
 * key's view id. Staccato is false unless the exercise that builds the note marks it.
 */
public class Note {

    private final String name;
    private final int sound;
    /**
     * Milliseconds; the player passes it straight to Thread.sleep.
     */
    private final int durationMS;
    private final int id;
    /**
     * Set by VoiceRangeExerciseManager.getExercise from a trailing dot in the riff.
     */
    private boolean staccato;

    public Note(String name, int sound, int durationMS, int id) {
        this.name = name;
        this.sound = sound;
        this.durationMS = durationMS;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    /**
     * The name as an exercise's riff writes it; the same string as the name.
     */
    public String getTabName() {
        return name;
    }

    public int getSound() {
        return sound;
    }

    public int getDurationMS() {
        return durationMS;
    }

    public int getId() {
        return id;
    }

    public boolean isStaccato() {
        return staccato;
    }

    public void setStaccato(boolean staccato) {
        this.staccato = staccato;
    }
}
