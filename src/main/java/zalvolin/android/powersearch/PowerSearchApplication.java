/*
 * Runs at process start. It stores the instance, sets up remote error reporting with the DSN from
 * resources, then configures Google Analytics and creates one shared tracker.
 */
package zalvolin.android.powersearch;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import crash.reporting.remote.client.ErrorReporter;
import zalvolin.android.powersearch.helpers.SharedUtils;

public class PowerSearchApplication extends Application {
	private static PowerSearchApplication instance;

	Tracker tracker;

	@Override
	public void onCreate() {
		// Assigned before super.onCreate, so the instance is already stored when anything later
		// reads it.
		instance = this;
		super.onCreate();

		ErrorReporter.init(instance, getString(R.string.SENTRY_DSN), "2.6", 18, "zalvolin.android.powersearch", "release", false);

		initGoogleAnalytics();
	}

	public synchronized void initGoogleAnalytics(){
		SharedUtils.log("PSearch-Application", "initGoogleAnalytics");
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
		analytics.enableAdvertisingIdCollection(true);
		analytics.enableAutoActivityReports(this);
		getDefaultTracker(analytics);
	}

	/**
	 * Creates the tracker from global_tracker only on the first call and returns that same tracker
	 * after that, ignoring the passed analytics instance. Being synchronized keeps concurrent
	 * first calls from creating two trackers.
	 */
	public synchronized Tracker getDefaultTracker(GoogleAnalytics analytics) {
		SharedUtils.log("PSearch-Application", "getDefaultTracker");
		if (tracker == null) {
			tracker = analytics.newTracker(R.xml.global_tracker);
			tracker.enableAutoActivityTracking(true);
			tracker.enableExceptionReporting(false);
		}
		return tracker;
	}

}
