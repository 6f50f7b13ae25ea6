package com.alvavex.svenbenny.whitelabelapplication;

/**
 * Set as the feedback fragment's callback each time the FEEDBACK screen is opened.
 */
final class WhiteLabelActivity$4 implements com.appboy.ui.a_2 {    
    final WhiteLabelActivity activity;
    
    WhiteLabelActivity$4(WhiteLabelActivity activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void a() {
        this.activity.slidingMenu.a(true);
    }
}
