/*
 * Forwards analytics events posted on the EventBus to up to four tracking services: Google
 * Analytics, Localytics, Flurry and Omniture. initialize keeps the session list, registers this
 * singleton on the bus and sets up each service by the session's numeric type. Only then does it
 * raise the static enabled flag. onEventBackgroundThread then walks the same list and turns each
 * event into that service's own calls, using the googleTracker and localTracker fields set up
 * earlier. Events that arrive before initialize finishes are dropped.
 */
package com.alvavex.svenbenny.applib.analytics;

import android.app.Activity;

import de.greenrobot.event.EventBus;

import com.adobe.adms.measurement.ADMS_Measurement;
import com.localytics.android.LocalyticsSession;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.alvavex.svenbenny.mibkit.events.AnalyticsEvent;
import com.alvavex.svenbenny.mibkit.utils.Logger;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

public class AnalyticsTracker {
	/**
	 * Sessions given to initialize and read again for every event; each one's type (1 to 4) picks
	 * the service and its key configures it, and other type values are ignored in both places.
	 */
	public ArrayList<AnalyticsSession> targets;
	private static AnalyticsTracker instance = null;
	public Tracker googleTracker;

	public LocalyticsSession localTracker;
	private static final String TAG = AnalyticsTracker.class.getSimpleName();

	/**
	 * Static and set only at the end of initialize; while false, every event is dropped without
	 * logging.
	 */
	public static boolean enabled = false;

	private AnalyticsTracker() {
	}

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
	 * Throwing here means cloning can never produce a second tracker beside the singleton.
	 */
	public Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

	/**
	 * May be called again: it replaces targets and rebuilds each service's tracker, while the
	 * registration check keeps the subscriber on the bus only once.
	 */
	public final void initialize(final Activity activity, final ArrayList<AnalyticsSession> targets) {
		this.targets = targets;
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
		for (final AnalyticsSession session : this.targets) {
			switch (session.type) {
				case 1: { // Google Analytics
					com.google.android.gms.analytics.GoogleAnalytics analytics = com.google.android.gms.analytics.GoogleAnalytics
							.getInstance(activity.getApplicationContext());
					googleTracker = analytics.newTracker(session.key);
					if (Logger.debugEnabled) {
						analytics.getLogger().setLogLevel(Logger.debugEnabled ? 1 : 0);
					}
					break;
				}
				case 2: { // Localytics
					// The session is opened and an upload is started at once, so the localTracker
					// is ready for tagScreen and tagEvent calls.
					localTracker = new LocalyticsSession(activity.getApplicationContext(), session.key);
					localTracker.open();
					localTracker.upload();
					break;
				}
				case 3: // Flurry
					FlurryAgent.onStartSession(activity, session.key);
					FlurryAgent.setUseHttps(true);
					break;
				case 4: { // Omniture
					ADMS_Measurement tracker = ADMS_Measurement.sharedInstance(activity);
					tracker.setReportSuiteIDs(session.key);
					tracker.setTrackingServer(session.trackingServer);
					break;
				}
			}
		}

		enabled = true;
	}

	/**
	 * Forwards an analytics event posted on the event bus to every configured service.
	 *
	 * @param event the event to log
	 */
	public void onEventBackgroundThread(AnalyticsEvent event) {
		// Holds back events that were posted before initialize finished.
		if (enabled) {
			Logger.log(TAG, "Log event: " + event.mEventDescription);
			for (final AnalyticsSession session : this.targets) {
				switch (session.type) {
					case 1: { // Google Analytics
						if ("Article Entered".equals(event.mEventDescription)) {
							return;
						}

						// A screen tag sends a screen-view hit first, so an event that carries one
						// also produces the event or item hit below, giving two hits.
						if (event.mScreenTag != null) {
							googleTracker.set("&cd", event.mScreenTag);
							googleTracker.send(new HitBuilders.AppViewBuilder().build());
						}

						// A purchase becomes an item hit built from the issue, price and currency
						// parameters, with the quantity fixed at 1. The price goes through Double,
						// so "3" is sent as "3.0", and a missing or non-numeric price throws.
						if ("Item purchased".equals(event.mEventDescription)) {
							String id = event.mParameters.get("issue");
							String price = event.mParameters.get("price");
							String currency = event.mParameters.get("currency");
							HitBuilders.ItemBuilder itemBuilder = new HitBuilders.ItemBuilder();
							itemBuilder.set("&in", id);
							itemBuilder.set("&ip", Double.toString(Double.valueOf(price)));
							itemBuilder.set("&cu", currency);
							itemBuilder.set("&iq", Long.toString(1L));
							googleTracker.send(itemBuilder.build());
						}
						else {
							// Every other event maps issue to category, description to action and
							// article to label.
							HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
							eventBuilder.set("&ec", event.mParameters.get("issue"));
							eventBuilder.set("&ea", event.mEventDescription);
							eventBuilder.set("&el", event.mParameters.get("article"));
							googleTracker.send(eventBuilder.build());
						}
						break;
					}
					case 2: { // Localytics
						if ("Article Entered".equals(event.mEventDescription)) {
							return;
						}
						// With a screen tag only the screen is tagged and no event is sent; an
						// empty tag throws IllegalArgumentException.
						if (event.mScreenTag != null) {
							final String screenTag = event.mScreenTag;
							if (screenTag == null) {
								throw new IllegalArgumentException("event cannot be null");
							}
							if (screenTag.length() == 0) {
								throw new IllegalArgumentException("event cannot be empty");
							}
							// tag the screen
							localTracker.tagScreen(screenTag);
						}
						else {
							localTracker.tagEvent(event.mEventDescription, event.mParameters);
						}

						break;
					}
					case 3: { // Flurry
						// Flurry turns "Article Entered" into a timed "Article Viewed" event. A
						// later "Article Viewed" carrying a "duration" parameter ends that timer
						// instead of logging a new event.
						if ("Article Entered".equals(event.mEventDescription)) {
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

						// Returns the shared measurement object that initialize configured with
						// the report suite and server.
						ADMS_Measurement measurement = ADMS_Measurement.sharedInstance();

						// The parameters are copied into the Hashtable that the measurement calls
						// take; Hashtable rejects null values, so a parameter whose value is null
						// throws here.
						Hashtable<String, Object> params = new Hashtable<String, Object>();
						for (Map.Entry<String, String> entry : event.mParameters.entrySet()) {
							params.put(entry.getKey(), entry.getValue());
						}

						// Precedence: a screen tag becomes a page view that carries only pageName;
						// otherwise "Link Invoked" becomes link tracking that uses the "link" and
						// "link type" parameters; anything else is tracked as a plain event.
						if (event.mScreenTag != null) {
							String pageName = event.mScreenTag;
							Hashtable<String, Object> contextData = new Hashtable<String, Object>();
							contextData.put("pageName", pageName);
							measurement.track(null, contextData);
						}
						else if ("Link Invoked".equals(event.mEventDescription)) {
							measurement.trackLink(event.mParameters.get("link"), "o", event.mParameters.get("link type"), params,
									null);
						}
						else {
							measurement.trackEvents(event.mEventDescription, params);
						}
						break;
					}
				}
			}
		}

	}

}
