package com.inmobi.a;

import java.util.List;

// The background update that g.refresh starts
final class g$1 implements Runnable {
	private final g instance;

	g$1(g instance) {
		this.instance = instance;
	}

	@Override
	public void run() {
		try {
			c list = g.fetchCarbList(instance);
			// Only a list that came back counts as an update, so a failed fetch is retried at the next refresh
			if (list != null) {
				List rest = g.filterUninstalled(list.a);
				g.reportCarbList(instance, list, rest);
				instance.prefs.a.a("carb_last_update_ts", System.currentTimeMillis());
			}
		} finally {
			g.resetUpdating(instance);
		}
	}
}
