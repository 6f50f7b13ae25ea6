/*
 * Stand-in for com.appboy.ui.AppboyFeedbackFragment of the Appboy 1.x SDK, written from the app's
 * calls (FeedbackFragment extends it and wraps the view it builds; WhiteLabelActivity sets the
 * listener). There is no feedback service here: the view is empty and nothing is sent, so the
 * listener is kept but never called.
 */
package com.appboy.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class AppboyFeedbackFragment extends Fragment {

    public interface FeedbackFinishedListener {
        void onFeedbackFinished();
    }

    private FeedbackFinishedListener feedbackFinishedListener;

    public void setFeedbackFinishedListener(FeedbackFinishedListener listener) {
        this.feedbackFinishedListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(getActivity());
    }
}
