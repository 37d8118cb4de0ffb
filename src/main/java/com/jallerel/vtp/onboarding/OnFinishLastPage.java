/*
 * Callback that OnBoarder runs from the Next click on the final page.
 */
package com.jallerel.vtp.onboarding;

/**
 * Called when Next is pressed on the last onboarding page.
 */
public interface OnFinishLastPage {
    void onNext();
}
