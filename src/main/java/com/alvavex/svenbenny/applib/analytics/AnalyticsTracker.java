package com.alvavex.svenbenny.applib.analytics;

import android.app.Activity;

import b.a.a.EventBus;

import com.a.a.b.e;
import com.a.a.b.g;
import com.e.a.f;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.b.d_2;
import com.google.android.gms.b.h;
import com.alvavex.svenbenny.mibkit.events.AnalyticsEvent;
import com.alvavex.svenbenny.mibkit.utils.Logger;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

/**
 * Keeps one tracker per process and sends each bus event to every configured analytics session. A
 * session whose type has no case here is skipped without error.
 */
public class AnalyticsTracker {
	public ArrayList<AnalyticsSession> targets;
	private static AnalyticsTracker instance = null;
	public h googleTracker;

	public f localTracker;
	private static final String TAG = AnalyticsTracker.class.getSimpleName();

	public static boolean enabled = false;

	private AnalyticsTracker() {
	}

	/**
	 * The method is already synchronized, so the inner class lock and second null check always run
	 * under a lock that is held.
	 */
	public static synchronized AnalyticsTracker getInstance() {
		if (instance == null) {
			synchronized (AnalyticsTracker.class) {
				if (instance == null) {
					instance = new AnalyticsTracker();
				}
			}
		}
		return instance;
	}

	/**
	 * Throwing here stops a second instance from being made by cloning the singleton.
	 */
	public Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

	/**
	 * The list is kept by reference, and every later event walks it. The tracker joins the event
	 * bus before the services are set up, but events are ignored until enabled is set below.
	 */
	public final void initialize(final Activity activity, final ArrayList<AnalyticsSession> targets) {
		this.targets = targets;
		EventBus.a().a(this);
		for (final AnalyticsSession session : this.targets) {
			switch (session.type) {
				case 1: { // Google Analytics
					com.google.android.gms.b.a_2 analytics = com.google.android.gms.b.a_2
							.a(activity.getApplicationContext());
					googleTracker = analytics.a(session.key);
					if (Logger.debugEnabled) {
						analytics.a.a(Logger.debugEnabled ? 1 : 0);
					}
					break;
				}
				case 2: { // Localytics
					localTracker = new f(activity.getApplicationContext(), session.key);
					localTracker.a();
					localTracker.b();
					break;
				}
				case 3: // Flurry
					FlurryAgent.onStartSession(activity, session.key);
					FlurryAgent.setUseHttps(true);
					break;
				case 4: { // Omniture
					g tracker = e.a(activity);
					tracker.c(session.key);
					tracker.e = session.secondaryKey;
					break;
				}
			}
		}

		// Set only after every session is set up. Events delivered before this point are dropped
		// by the handler.
		enabled = true;
	}

	/**
	 * Forwards an analytics event posted on the event bus to every configured service.
	 *
	 * @param event the event to log
	 */
	public void onEventBackgroundThread(AnalyticsEvent event) {
		if (enabled) {
			Logger.log(TAG, "Log event: " + event.mEventDescription);
			for (final AnalyticsSession session : this.targets) {
				switch (session.type) {
					case 1: { // Google Analytics
						// This return leaves the whole handler, not just this case, so sessions
						// later in the list never see an "Article Entered" event.
						if ("Article Entered".equals(event.mEventDescription)) {
							return;
						}

						if (event.mScreenTag != null) {
							googleTracker.a("&cd", event.mScreenTag);
							googleTracker.a(new com.google.android.gms.b.c_2().a());
						}

						if ("Item purchased".equals(event.mEventDescription)) {
							String id = event.mParameters.get("issue");
							String price = event.mParameters.get("price");
							String currency = event.mParameters.get("currency");
							com.google.android.gms.b.f itemBuilder = new com.google.android.gms.b.f();
							itemBuilder.a("&in", id);
							// A missing or non-numeric price throws here: Double.valueOf fails on
							// null or on text that is not a number.
							itemBuilder.a("&ip", Double.toString((double) Double.valueOf(price)));
							itemBuilder.a("&cu", currency);
							// Each purchase is always reported as a quantity of one.
							itemBuilder.a("&iq", Long.toString((long) 1));
							googleTracker.a(itemBuilder.a());
						}
						else {
							d_2 eventBuilder = new d_2();
							eventBuilder.a("&ec", event.mParameters.get("issue"));
							eventBuilder.a("&ea", event.mEventDescription);
							eventBuilder.a("&el", event.mParameters.get("article"));
							googleTracker.a(eventBuilder.a());
						}
						break;
					}
					case 2: { // Localytics
						if ("Article Entered".equals(event.mEventDescription)) {
							return;
						}
						if (event.mScreenTag != null) {
							final String screenTag = event.mScreenTag;
							if (screenTag == null) {
								throw new IllegalArgumentException("event cannot be null");
							}
							if (screenTag.length() == 0) {
								throw new IllegalArgumentException("event cannot be empty");
							}
							// tag the screen through the session's handler
							localTracker.g.sendMessage(localTracker.g.obtainMessage(7, screenTag));
						}
						else {
							localTracker.a(event.mEventDescription, event.mParameters);
						}

						break;
					}
					case 3: { // Flurry
						if ("Article Entered".equals(event.mEventDescription)) {
							// This starts a timed Flurry event named "Article Viewed". A later
							// "Article Viewed" event that carries a "duration" parameter ends it
							// below.
							FlurryAgent.logEvent("Article Viewed", event.mParameters, true);
							return;
						}

						if ("Article Viewed".equals(event.mEventDescription)
								&& event.mParameters.containsKey("duration")) {
							FlurryAgent.endTimedEvent(event.mEventDescription);
							return;
						}
						FlurryAgent.logEvent(event.mEventDescription, event.mParameters);
						break;
					}
					case 4: { // Omniture
						if ("Article Entered".equals(event.mEventDescription)) {
							return;
						}

						e instance = e.a();

						Hashtable<String, Object> params = new Hashtable<String, Object>();
						// Hashtable accepts no null keys or values, so a null parameter value
						// throws here.
						for (Map.Entry<String, String> entry : event.mParameters.entrySet()) {
							params.put(entry.getKey(), entry.getValue());
						}

						if (event.mScreenTag != null) {
							String pageName = event.mScreenTag;
							Hashtable<String, Object> contextData = new Hashtable<String, Object>();
							contextData.put("pageName", pageName);
							// Screen events send only the page name, without the event's own
							// parameters.
							instance.a((Hashtable<String, Object>) null, contextData);
						}
						else if ("Link Invoked".equals(event.mEventDescription)) {
							instance.a(event.mParameters.get("link"), "o", event.mParameters.get("link type"), params,
									null);
						}
						else {
							instance.a(event.mEventDescription, params);
						}
						break;
					}
				}
			}
		}

	}

}
