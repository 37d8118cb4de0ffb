/*
 * Robolectric tests for the launch flow and the options screen. Each test starts with empty
 * preferences, so the onboarding flag counts as true until a test or the app writes it.
 */
package com.jallerel.vtp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.WindowManager;
import android.widget.TextView;

import com.jallerel.vtp.activities.ExpandYourRangeActivity;
import com.jallerel.vtp.activities.MenuActivity;
import com.jallerel.vtp.activities.OnBoardingActivity;
import com.jallerel.vtp.activities.OptionsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MenuOnBoardingOptionsTest {

    private SharedPreferences sharedPrefs;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        sharedPrefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    @Test
    public void firstStartShowsOnboardingThenTheMenuOpensItsScreens() {
        // With no stored flag, the menu starts onboarding and finishes itself.
        MenuActivity firstStart = Robolectric.buildActivity(MenuActivity.class).setup().get();
        assertTrue(firstStart.isFinishing());
        assertEquals(OnBoardingActivity.class.getName(),
                shadowOf(firstStart).getNextStartedActivity().getComponent().getClassName());

        // With the flag false, a new menu keeps its layout and wires both buttons.
        sharedPrefs.edit().putBoolean("Key_Is_On_Boarding", false).commit();
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        assertFalse(menu.isFinishing());
        menu.findViewById(R.id.expandYourRangeButton).performClick();
        // getNextStartedActivity removes each intent as it reads it, so each assertion checks only
        // the click just made.
        assertEquals(ExpandYourRangeActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        menu.findViewById(R.id.optionsButton).performClick();
        assertEquals(OptionsActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onboardingShowsFivePagesThenStoresTheFlagAndOpensTheMenu() {
        OnBoardingActivity onBoarding = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
        TextView title = onBoarding.findViewById(R.id.onboardingTitle);
        int[] titles = {R.string.onboard_title1, R.string.onboard_title2, R.string.onboard_title3,
                R.string.onboard_title4, R.string.onboard_title5};
        // On each of the five pages the flag is still true and nothing has started; the fifth
        // click is Next on the last page.
        for (int page = 0; page < titles.length; page++) {
            assertEquals(onBoarding.getString(titles[page]), title.getText().toString());
            assertTrue(sharedPrefs.getBoolean("Key_Is_On_Boarding", true));
            assertNull(shadowOf(onBoarding).getNextStartedActivity());
            onBoarding.findViewById(R.id.onboardingNext).performClick();
        }

        // Only that last Next both stores false and starts the menu.
        assertFalse(sharedPrefs.getBoolean("Key_Is_On_Boarding", true));
        Intent menuIntent = shadowOf(onBoarding).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), menuIntent.getComponent().getClassName());
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, menuIntent).setup().get();
        assertFalse(menu.isFinishing());
        assertNotNull(menu.findViewById(R.id.expandYourRangeButton));
    }

    @Test
    public void optionsIsFullScreenWithATransparentListAndNoEntries() {
        OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        // Tests the fullscreen bit in the window flags.
        assertTrue((options.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // The cast requires the list background to be a ColorDrawable.
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) options.getListView().getBackground()).getColor());
        assertEquals("Options (press back button to return to game)", options.getPreferenceScreen().getTitle());
        assertEquals(0, options.getPreferenceScreen().getPreferenceCount());
    }
}
