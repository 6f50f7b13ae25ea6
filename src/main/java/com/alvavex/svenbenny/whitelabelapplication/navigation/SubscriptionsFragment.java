/*
 * Shows the session's subscription products in a dialog through SubscriptionsAdapter. newInstance
 * sets a style without a title. The products are copied into a new list, so changes the adapter
 * makes stay out of the session's collection. onDestroyView detaches the adapter before the view
 * goes away.
 */
package com.alvavex.svenbenny.whitelabelapplication.navigation;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alvavex.svenbenny.whitelabelapplication.AppSession;
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;

import java.util.ArrayList;
import java.util.List;

import woodland.exploremore.R;

public class SubscriptionsFragment extends DialogFragment {

	public SubscriptionsFragment() {
	}
	
	
	static final String TAG = SubscriptionsFragment.class.getSimpleName();
	
	
	public static SubscriptionsFragment newInstance() {
		final SubscriptionsFragment self = new SubscriptionsFragment();
		// STYLE_NO_TITLE
		self.setStyle(1, 0);
		return self;
	}
	
	
	
	@Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.subscriptions_list_view, container, false);
		if(view != null) {
			subscriptionsList = (ListView) view.findViewById(R.id.subscriptions_list);
			final AppSession session = AppSession.getInstance();
			// The copy lets the adapter add and remove items without touching the session's
			// subscriptions.
			final List<ProductInfo> products = new ArrayList<ProductInfo>(session.getSubscriptions());
			adapter = new SubscriptionsAdapter(this, getActivity(), 0, products);
			subscriptionsList.setAdapter(adapter);
		}
		return view;
	}
	
	
	
	@Override
	public void onDestroyView() {
		// Assumes onCreateView set subscriptionsList. Clearing the adapter drops the list's link
		// to it before the view is destroyed.
		subscriptionsList.setAdapter(null);
		super.onDestroyView();
	}

	private ListView subscriptionsList;
	private SubscriptionsAdapter adapter;


}
