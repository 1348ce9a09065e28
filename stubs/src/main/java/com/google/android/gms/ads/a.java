// Stand-in for Google Mobile Ads' ad listener base (obfuscated name a): a() loaded, a(int) failed, b() closed, c() opened.
package com.google.android.gms.ads;

public abstract class a {

	public void a() {
	}

	public void a(int errorCode) {
	}

	public void b() {
	}

	public void c() {
	}
}
