// Stand-in for Fabric (obfuscated a.a.a.a.c), which starts crash-report kits; nothing is reported.
package a.a.a.a;

import android.content.Context;

public class c {

	public static void a(Context context, Object... kits) {
	}
}
