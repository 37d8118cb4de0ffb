/*
 * Shows a five-page introduction, each page an image with a title and description from resources,
 * in white text on black, full screen. When the user moves past the last page it records in the
 * app's preferences file that the introduction has been seen, then opens MenuActivity.
 */
package com.jallerel.vtp.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.jallerel.vtp.R;
import com.jallerel.vtp.onboarding.OnBoarder;
import com.jallerel.vtp.onboarding.OnBoardingPage;
import com.jallerel.vtp.onboarding.OnFinishLastPage;

import java.util.ArrayList;
import java.util.List;

public class OnBoardingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen window flag hides the status bar, and the immersive call below also hides
        // the navigation bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN); // hide status bar
        setImmersiveStickyMode();

        List<OnBoardingPage> pages = new ArrayList<>();
        pages.add(new OnBoardingPage(R.drawable.vtp_onboarding1, Color.BLACK, Color.WHITE, getResources().getString(R.string.onboard_title1), getResources().getString(R.string.onboard_description1)));
        pages.add(new OnBoardingPage(R.drawable.vt_onboarding2, Color.BLACK, Color.WHITE, getResources().getString(R.string.onboard_title2), getResources().getString(R.string.onboard_description2)));
        pages.add(new OnBoardingPage(R.drawable.vt_onboarding3, Color.BLACK, Color.WHITE, getResources().getString(R.string.onboard_title3), getResources().getString(R.string.onboard_description3)));
        pages.add(new OnBoardingPage(R.drawable.vt_onboarding4, Color.BLACK, Color.WHITE, getResources().getString(R.string.onboard_title4), getResources().getString(R.string.onboard_description4)));
        pages.add(new OnBoardingPage(R.drawable.vtp_onboarding5, Color.BLACK, Color.WHITE, getResources().getString(R.string.onboard_title5), getResources().getString(R.string.onboard_description5)));

        // OnBoarder shows the pages in list order and calls onNext only after the last one.
        OnBoarder.startOnBoarding( this, pages, new OnFinishLastPage() {

            @Override
            public void onNext() {
                Log.v("OnBoarding", "startOnBoarding onNext called");
                // Don't display onboarding next time
                SharedPreferences sharedPref = getApplicationContext().
                        getSharedPreferences(getApplicationContext().getPackageName() + "_preferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                // False under "Key_Is_On_Boarding" in the package's "_preferences" file marks the
                // introduction as seen; commit writes synchronously, so the flag is saved before
                // the menu opens.
                editor.putBoolean("Key_Is_On_Boarding", false);
                editor.commit();
                // This activity is not finished here, so it stays beneath the menu on the back
                // stack.
                Intent intent = new Intent(OnBoardingActivity.this, MenuActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Sticky immersive mode lets a swipe reveal the bars briefly, after which the system hides
     * them again.
     */
    public void setImmersiveStickyMode() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
}
