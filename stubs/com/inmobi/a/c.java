// Stand-in for an ad SDK's internals (a fetched package list): holds the entries.
package com.inmobi.a;

import java.util.List;

public class c {
	public final List<d> a;

	public c(List<d> a) {
		this.a = a;
	}
}
