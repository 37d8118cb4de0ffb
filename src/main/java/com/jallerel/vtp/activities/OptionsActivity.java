/*
 * Shows a fullscreen options screen whose preference list is transparent over a drawable window
 * background. onCreate sets the theme, window flags and backgrounds, then installs the screen that
 * createPreferenceHierarchy builds, which holds only a title.
 */
package com.jallerel.vtp.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.WindowManager;

import com.jallerel.vtp.R;

public class OptionsActivity extends PreferenceActivity
{
	//==========================================================================
    // onCreate
    //==========================================================================
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The theme must be set before super.onCreate, because the theme is read when the window
        // and its views are built.
        setTheme(R.style.settings_theme);
        super.onCreate(savedInstanceState);

        // Hides the status bar for this activity.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				               WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // transparent list over the window background
        getWindow().setBackgroundDrawableResource(R.drawable.splash_background);        
        getListView().setBackgroundColor(Color.TRANSPARENT);
        // A transparent cache color hint keeps the list from painting an opaque color while it
        // scrolls.
        getListView().setCacheColorHint(Color.TRANSPARENT);
        
        // build the preferences
        setPreferenceScreen(createPreferenceHierarchy());
    }   // end onCreate()

    
    //==========================================================================
    // createPreferenceHierarchy()
    //==========================================================================
    private PreferenceScreen createPreferenceHierarchy()
    {
    	if (MenuActivity.isTenInchTablet || (!MenuActivity.isSevenInchTablet)) {
    		// no device-specific layout is applied
    	}
    	
    	// No preferences are added under this root, so the list it shows is empty.
    	PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
        root.setTitle("Options (press back button to return to game)");

        return root;
        
    }   // end createPreferenceHierarchy()
}
