package com.alvavex.svenbenny.whitelabelapplication;

import com.appboy.ui.AppboyFeedbackFragment;

/**
 * Set as the feedback fragment's callback each time the FEEDBACK screen is opened.
 */
final class WhiteLabelActivity$4 implements AppboyFeedbackFragment.FeedbackFinishedListener {    
    final WhiteLabelActivity activity;
    
    WhiteLabelActivity$4(WhiteLabelActivity activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void onFeedbackFinished() {
        this.activity.slidingMenu.showMenu(true);
    }
}
