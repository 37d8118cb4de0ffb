/*
 * Fixed values for one onboarding page, which OnBoarder.showPage applies. The image is an id
 * passed to setImageResource; the text colour goes to both the title and the description.
 */
package com.jallerel.vtp.onboarding;

/**
 * One onboarding page: an image, a title and a description in the text colour, on the background
 * colour.
 */
public class OnBoardingPage {

    private final int imageResId;
    /**
     * A colour value, not a resource id, since showPage passes it straight to setBackgroundColor.
     */
    private final int backgroundColor;
    private final int textColor;
    private final String title;
    private final String description;

    public OnBoardingPage(int imageResId, int backgroundColor, int textColor, String title, String description) {
        this.imageResId = imageResId;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.title = title;
        this.description = description;
    }

    public int getImageResId() {
        return imageResId;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
