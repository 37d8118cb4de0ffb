/*
 * Sets one page layout once, then repaints its image, colours and text for each page in turn. Each
 * showPage call rebinds the Next button to a listener that holds the next index, so no page
 * counter is stored. The page list must not be empty, because index 0 is read at once. Next on the
 * last page calls the callback and leaves that page shown.
 */
package com.jallerel.vtp.onboarding;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallerel.vtp.R;

import java.util.List;

/**
 * Shows onboarding pages full screen in an activity, in the order given. Next moves to the
 * following page; Next on the last page calls onFinishLastPage.
 */
public class OnBoarder {

    public static void startOnBoarding(Activity activity, List<OnBoardingPage> pages, OnFinishLastPage onFinishLastPage) {
        // Must run before showPage, which only looks up views inside this layout.
        activity.setContentView(R.layout.onboarding_page);
        showPage(activity, pages, 0, onFinishLastPage);
    }

    private static void showPage(final Activity activity, final List<OnBoardingPage> pages, final int index,
                                 final OnFinishLastPage onFinishLastPage) {
        OnBoardingPage page = pages.get(index);
        activity.findViewById(R.id.onboardingRoot).setBackgroundColor(page.getBackgroundColor());
        ((ImageView) activity.findViewById(R.id.onboardingImage)).setImageResource(page.getImageResId());
        TextView title = activity.findViewById(R.id.onboardingTitle);
        title.setText(page.getTitle());
        title.setTextColor(page.getTextColor());
        TextView description = activity.findViewById(R.id.onboardingDescription);
        description.setText(page.getDescription());
        description.setTextColor(page.getTextColor());

        // setOnClickListener replaces the previous page's listener, so each tap advances one page
        // only.
        activity.findViewById(R.id.onboardingNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with five pages, Next on index 4 finds 5 not less than 5 and calls
                // onNext.
                if (index + 1 < pages.size()) {
                    showPage(activity, pages, index + 1, onFinishLastPage);
                } else {
                    onFinishLastPage.onNext();
                }
            }
        });
    }
}
