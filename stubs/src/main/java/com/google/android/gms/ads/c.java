// Stand-in for Google Mobile Ads' ad request (obfuscated name c) and its builder c.a.
package com.google.android.gms.ads;

public class c {

	public static class a {

		public c a() {
			return new c();
		}
	}
}
