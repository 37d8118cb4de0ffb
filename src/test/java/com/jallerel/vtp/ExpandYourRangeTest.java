/*
 * Robolectric tests for the range exercise flow: the manager's moving and repeating of riffs, the
 * list's rows, search, samples and picking, and the play button's practice-time total. setUp
 * builds a fresh SoundManager and its pool shadow, resets the static exercise index and starts
 * ExpandYourRangeActivity. openList clicks the exercises button and builds the started list
 * activity from its intent. The app plays on its own threads, so tests poll with waitFor, which
 * also idles the main looper so posted work runs. Static fields and preferences are shared with
 * the app, so each test sets or restores what it reads.
 */
package com.jallerel.vtp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jallerel.vtp.activities.ExpandYourRangeActivity;
import com.jallerel.vtp.activities.ExpandYourRangeListActivity;
import com.jallerel.vtp.activities.ExpandYourRangeListAdapter;
import com.jallerel.vtp.managers.SoundManager;
import com.jallerel.vtp.managers.VoiceRangeExerciseManager;
import com.jallerel.vtp.models.Note;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSoundPool;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * getChildAt(row) matches adapter positions only because the tall screen lays out every row from
 * the top, with no scrolling.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // every row on screen
public class ExpandYourRangeTest {

    private Context context;
    private SharedPreferences sharedPrefs;
    private ShadowSoundPool pool;
    private ActivityController<ExpandYourRangeActivity> expandYourRange;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        sharedPrefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        // A forced new manager keeps plays from earlier tests out of the pool's records.
        pool = SoundManagerTest.poolOf(SoundManager.forceNewInstance(context));
        // The index is static and survives between tests, so it is reset before the activity's
        // onResume reads it.
        ExpandYourRangeActivity.setExerciseIdx(0);
        expandYourRange = Robolectric.buildActivity(ExpandYourRangeActivity.class).setup();
    }

    private ListView openList() {
        expandYourRange.get().findViewById(R.id.exercisesButton).performClick();
        // Robolectric records the intent but does not start the activity, so the list is built
        // from that intent here.
        ExpandYourRangeListActivity list = Robolectric.buildActivity(ExpandYourRangeListActivity.class,
                shadowOf(expandYourRange.get()).getNextStartedActivity()).setup().get();
        return list.findViewById(R.id.exerciseList);
    }

    private static String text(ListView list, int row, int viewId) {
        return ((TextView) list.getChildAt(row).findViewById(viewId)).getText().toString();
    }

    /** Waits up to 5 s for the app's threads, running what they post to the main thread. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 50 tries of 100 ms gives about 5 s. It returns quietly on timeout, so callers assert the
        // condition again afterwards.
        for (int wait = 0; wait < 50 && !condition.getAsBoolean(); wait++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static int imageOf(ListView list, int row, int viewId) {
        // Reads which drawable resource the image view was last set from.
        return shadowOf(((ImageView) list.getChildAt(row).findViewById(viewId)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void exerciseIsPlacedFromTheLowestKeyAndRepeatedHigher() {
        VoiceRangeExerciseManager manager = VoiceRangeExerciseManager.getInstance(context);
        List<String> titles = Arrays.asList(manager.getExerciseTitles());
        // "Bouncy Staccato": C4. E4. G4. E4. C4.
        List<Note> notes = manager.getExercise(1, titles, 21, 6, 38, 2, 0).getExerciseNotes();
        assertEquals(30, notes.size());
        assertEquals("C4", notes.get(0).getName());
        assertEquals("G4", notes.get(2).getName());
        assertEquals("D4", notes.get(5).getName());
        assertEquals("A#4", notes.get(25).getName());
        assertTrue(notes.get(29).isStaccato());
        assertEquals(500, notes.get(29).getDurationMS());
        // firstRepeat 2 shifts the riff by 21 + 2 × 2 − 21 = 4 keys, so C4 becomes E4.
        assertEquals("E4", manager.getExercise(1, titles, 21, 1, 38, 2, 2).getExerciseNotes().get(0).getName());
        // Exercise 2 has no dotted notes, so staccato stays false.
        assertFalse(manager.getExercise(2, titles, 21, 1, 38, 2, 0).getExerciseNotes().get(0).isStaccato());

        // "Arpeggio Climb" spans 12 semitones: from key 21 its last repeat goes above 38.
        try {
            // Its top note on the last repeat is 21 + 12 + 5 × 2 = 43.
            manager.getExercise(0, titles, 21, 6, 38, 2, 0);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // From key 6 the same riff fits, and its first note is A2.
        assertEquals("A2", manager.getExercise(0, titles, 6, 6, 38, 2, 0).getExerciseNotes().get(0).getName());
        try {
            // A title that is in neither map has no riff.
            manager.getExercise(0, Arrays.asList("No such exercise"), 21, 6, 38, 2, 0);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void listShowsTitlesLinesPracticeTimeAndStars() {
        // 86400000 ms is one day and 3723000 ms is 1 h 2 min 3 s. 300000 ms is exactly 5 minutes
        // and 299999 ms is 1 ms less, so rows 2 and 3 fall on either side of the one-star limit.
        sharedPrefs.edit().putLong("rangeexerciseDuration_Arpeggio Climb", 86400000L)
                .putLong("rangeexerciseDuration_Bouncy Staccato", 3723000L)
                .putLong("rangeexerciseDuration_Major Triad", 300000L)
                .putLong("rangeexerciseDuration_Octave Leap", 299999L).commit();
        ListView list = openList();

        assertEquals(6, list.getAdapter().getCount());
        assertEquals("Bouncy Staccato", text(list, 1, R.id.songRiffLine));
        assertEquals("Jazz practice / New Orleans", text(list, 1, R.id.artistSongTextView));
        assertEquals("1 hrs 2 mins 3s", text(list, 1, R.id.durationTextView));
        assertEquals("1 days 0 hrs 0 mins 0s", text(list, 0, R.id.durationTextView));
        assertEquals(R.drawable.three_star, imageOf(list, 0, R.id.starImageView));
        assertEquals(R.drawable.two_star, imageOf(list, 1, R.id.starImageView));
        assertEquals(R.drawable.one_star, imageOf(list, 2, R.id.starImageView));
        assertEquals(R.drawable.no_star, imageOf(list, 3, R.id.starImageView));
        // Six rows give five section letters, each listed once in order.
        assertArrayEquals(new Object[] {"A", "B", "M", "O", "S"},
                ((ExpandYourRangeListAdapter) list.getAdapter()).getSections());
    }

    @Test
    public void searchNarrowsTheListAndClearingRestoresIt() {
        ListView list = openList();
        EditText search = ((View) list.getParent()).findViewById(R.id.searchField);
        // Upper case still matches "Major Triad", so the filter ignores case. Idling lets the
        // filter's result reach the list.
        search.setText("TRIAD");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Major Triad", text(list, 0, R.id.songRiffLine));
        // The sample icon shows only on a filtered list.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.sampleImage).getVisibility());

        search.setText("");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, list.getAdapter().getCount());
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.sampleImage).getVisibility());
    }

    @Test
    public void sampleIconPlaysTheRiffAndStopsOnASecondTapOrAfterSevenSeconds() throws Exception {
        ListView list = openList();
        // Clears the records so only this test's sample plays count.
        pool.clearPlayed();
        // A second tap within the first second stops the sample before it starts.
        list.getChildAt(3).findViewById(R.id.sampleImage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.sample_playing, imageOf(list, 3, R.id.sampleImage));
        list.getChildAt(3).findViewById(R.id.sampleImage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.sample, imageOf(list, 3, R.id.sampleImage));
        // Waits past the sample's first second with margin; bottom_c would have played by now if
        // the second tap had not stopped it.
        Thread.sleep(1400);
        assertFalse(pool.wasResourcePlayed(R.raw.bottom_c));

        // "Octave Leap" spans 12 semitones, so the sample starts from key 6 (A2: bottom C at 0.841).
        list.getChildAt(3).findViewById(R.id.sampleImage).performClick();
        waitFor(() -> pool.wasResourcePlayed(R.raw.bottom_c));
        // Compared with zero tolerance, so the rate must match exactly.
        assertEquals(0.841f, pool.getResourcePlaybacks(R.raw.bottom_c).get(0).rate, 0f);
        // Moves the main looper's clock forward instead of waiting, so the delayed stop runs at
        // once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertFalse(ExpandYourRangeListAdapter.isSamplePlaying);
        assertEquals(R.drawable.sample, imageOf(list, 3, R.id.sampleImage));
    }

    @Test
    public void aMissingTitleSendsTheListBack() throws Exception {
        // This is the manager's own array, so nulling entry 4 changes what the list sees. The
        // finally restores it because the singleton outlives this test.
        String[] titles = ExpandYourRangeActivity.getExercises();
        String kept = titles[4];
        titles[4] = null;
        try {
            ExpandYourRangeListActivity listActivity = (ExpandYourRangeListActivity) openList().getContext();
            waitFor(listActivity::isFinishing);
            assertTrue(listActivity.isFinishing());
        } finally {
            titles[4] = kept;
        }
    }

    @Test
    public void pickingARowUnderAFilterSetsTheExerciseAndReturns() throws Exception {
        ListView list = openList();
        ((EditText) ((View) list.getParent()).findViewById(R.id.searchField)).setText("leap");
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(0).performClick();
        ExpandYourRangeListActivity listActivity = (ExpandYourRangeListActivity) list.getContext();
        waitFor(listActivity::isFinishing);

        assertTrue(listActivity.isFinishing());
        // The pick is stored as the row's index in the full list (3), not its filtered position
        // (0).
        assertEquals(3, ExpandYourRangeActivity.getExerciseIdx());
        // onResume rereads exercises[exerciseIdx], so the title changes only after a resume.
        expandYourRange.pause().resume();
        assertEquals("Octave Leap",
                ((TextView) expandYourRange.get().findViewById(R.id.exerciseTitle)).getText().toString());
    }

    @Test
    public void playPlaysTheExerciseAndAddsThePracticeTime() throws Exception {
        ExpandYourRangeActivity.setExerciseIdx(2); // "Major Triad": C4 E4 G4 E4 C4 from key 21
        expandYourRange.pause().resume();
        pool.clearPlayed();
        View play = expandYourRange.get().findViewById(R.id.playButton);
        play.performClick();
        // G4 is the third note, so by the time it plays, C4 and E4 have each been held 500 ms.
        waitFor(() -> pool.wasResourcePlayed(R.raw.middle_g));
        assertTrue(ExpandYourRangeActivity.isPlaying);
        // From key 21 the first repeat is not shifted, so middle C plays at its own rate.
        assertEquals(1f, pool.getResourcePlaybacks(R.raw.middle_c).get(0).rate, 0f);
        assertTrue(pool.wasResourcePlayed(R.raw.middle_e));

        // The thread ends after the current note's sleep, then saves the time and clears the
        // flags.
        play.performClick(); // stops
        waitFor(() -> !ExpandYourRangeActivity.isPlaying);
        assertFalse(ExpandYourRangeActivity.isPlaying);
        assertFalse(ExpandYourRangeActivity.isStopDesired);
        long durationMS = sharedPrefs.getLong("rangeexerciseDuration_Major Triad", 0);
        // At least 1000 ms because two full notes had played. Under a minute means the list shows
        // no hours and exactly the seconds asserted next.
        assertTrue(durationMS >= 1000 && durationMS < 60000);
        assertEquals("0 mins " + durationMS / 1000 + "s", text(openList(), 2, R.id.durationTextView));
    }
}
