/*
 * Stores and reads a boolean setting under the key MuteType through the Set and Get methods of the
 * Config base class.
 */
package x1.Studio.Core;

import android.content.Context;

public class MuteType extends Config {
	private final String KeyName = "MuteType";

	public MuteType() {
		super();
	}

	public MuteType(Context context) {
		super(context);
	}

	public void Set(Context context, boolean Enabled) {
		super.Set(context, KeyName, Enabled);
	}

	public boolean Get(Context context) {
		return super.Get(context, KeyName);
	}
}
