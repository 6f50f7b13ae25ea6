/*
 * When the feedback fragment reports that it has finished, the activity's slidingMenu is shown
 * again through showMenu(true).
 */
package com.alvavex.svenbenny.whitelabelapplication;

/**
 * Set as the feedback fragment's callback each time the FEEDBACK screen is opened.
 */
final class FeedbackDoneListener implements com.appboy.ui.AppboyFeedbackFragment.FeedbackFinishedListener {    
    final WhiteLabelActivity activity;
    
    FeedbackDoneListener(WhiteLabelActivity activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void onFeedbackFinished() {
        this.activity.slidingMenu.showMenu(true);
    }
}
