/*
 * Gives AppIntro's layout the support title and text.
 */
package com.welnovik;

/**
 * Support screen, opened from the options menu: the About screen's form with its own title and
 * text.
 */
public class SupportUs extends AppIntro {
    {
        // Runs after AppIntro's field initialisers, so these values are the ones shown.
        title = "Support Us";
        text = "Thank you for using this app. Your ratings and feedback help us make it better.";
    }
}
