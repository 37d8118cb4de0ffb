/*
 * Wraps a note list in playing order; it keeps the caller's list object, so later changes to that
 * list show through getExerciseNotes.
 */
package com.jallerel.vtp.models;

import java.util.List;

/**
 * An exercise's notes in playing order.
 */
public class Exercise {

    private final List<Note> exerciseNotes;

    public Exercise(List<Note> exerciseNotes) {
        this.exerciseNotes = exerciseNotes;
    }

    public List<Note> getExerciseNotes() {
        return exerciseNotes;
    }
}
