package com.inmobi.a;

import android.content.Context;
import android.content.pm.PackageManager;

import com.inmobi.commons.a.a;

import java.util.ArrayList;
import java.util.List;

public class g {
	private static final String TAG = "g";

	private e loader;

	a_2 prefs;

	boolean updating;

	p.a config;

	g() {
		this.updating = false;
		this.prefs = new a_2();
		this.loader = new e();
	}

	/**
	 * Synchronized together with the updating flag, so at most one background update runs per
	 * instance. Calls made while one runs only replace config.
	 */
	public final synchronized void refresh(p.a config) {
		this.config = config;
		if (!this.updating) {
			// Timestamp in milliseconds; 0 means no update has been recorded yet.
			long carb_last_update_ts = this.prefs.a.b("carb_last_update_ts", 0L);
			// Update when never done before or when the configured interval (in seconds) has passed
			boolean timeToUpdate = ((carb_last_update_ts == 0L) || (System.currentTimeMillis() - carb_last_update_ts >= this.config.d * 1000));
			if (timeToUpdate) {
				this.updating = true;
				// The work runs off the calling thread; updating stays true until resetUpdating
				// clears it.
				Thread t = new Thread(new Runnable() {
					// The background update that refresh starts
					@Override
					public void run() {
						try {
							c list = g.fetchCarbList(g.this);
							// Only a list that came back counts as an update, so a failed fetch is retried at the next refresh
							if (list != null) {
								List rest = g.filterUninstalled(list.a);
								g.reportCarbList(g.this, list, rest);
								g.this.prefs.a.a("carb_last_update_ts", System.currentTimeMillis());
							}
						} finally {
							g.resetUpdating(g.this);
						}
					}
				});
				t.start();
			}
		}
	}

	private static boolean isPackageInstalled(String pkg) {
		// Without a context every package counts as not installed, so filterUninstalled keeps
		// every entry.
		Context context = a.b();
		if (context == null) {
			return false;
		}
		try {
			// getPackageInfo throws when the package is absent, and the catch turns that into
			// false.
			context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_GIDS);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	// Clears the running flag once an update has finished
	static boolean resetUpdating(g instance) {
		// Always returns false.
		instance.updating = false;
		return false;
	}

	// Requests the list from the configured endpoint
	static c fetchCarbList(g instance) {
		b_2 request = new b_2(instance.config.b, instance.config.e, instance.config.f, o.a().d());
		request.v = instance.config.h;
		// config.g is multiplied by 1000, and the same value is given to both r and s.
		request.r = instance.config.g * 1000;
		request.s = instance.config.g * 1000;
		return e.a(request);
	}

	// Keeps only the entries whose package is not installed on the device
	static List filterUninstalled(List list) {
		// Builds a new list in input order and leaves the input untouched; empty input gives an
		// empty list.
		List result = new ArrayList<>();
		for (int i = 0; i < list.size(); i++) {
			if (!isPackageInstalled(((d) list.get(i)).a)) {
				result.add(list.get(i));
			}
		}
		return result;
	}

	// Sends the filtered list back to the configured endpoint
	static void reportCarbList(g instance, c response, List list) {
		f request = new f(instance.config.c, instance.config.e, instance.config.f, o.a().d(), list, response);
		request.r = instance.config.g * 1000;
		request.s = instance.config.g * 1000;
		e.a(request);
	}
}
