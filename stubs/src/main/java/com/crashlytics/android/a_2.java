// Stand-in for the Crashlytics kit (obfuscated a_2); nothing is reported.
package com.crashlytics.android;

public class a_2 {
}
