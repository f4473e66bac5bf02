// Stand-in for an ad SDK's internals (a package-list entry): field a is the package name.
package com.inmobi.a;

public class d {
	public final String a;

	public d(String a) {
		this.a = a;
	}
}
