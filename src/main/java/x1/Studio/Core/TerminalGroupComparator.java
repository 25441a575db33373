/*
 * Orders groups for display. Null groups and groups without a group terminal sort last, online
 * terminals come before offline ones, and ties are broken by name.
 */
package x1.Studio.Core;

import java.util.Comparator;

public final class TerminalGroupComparator implements Comparator<TerminalGroup> {

	@Override
	public int compare(TerminalGroup object1, TerminalGroup object2) {

		if (object1 == null && object2 != null) {

			return 1;

		} else if (object1 != null && object2 == null) {

			return -1;

		} else if (object1 != null && object2 != null) {

			Terminal terminal1 = object1.getGroup();

			Terminal terminal2 = object2.getGroup();

			if (terminal1 == null && terminal2 != null) {

				return 1;

			}

			else if (terminal1 != null && terminal2 == null) {

				return -1;

			}

			else if (terminal1 != null && terminal2 != null) {

				// 将在线的设备放在前面

                if(terminal1.getOnlineState()&& !terminal2.getOnlineState())
                {
                    return -1;
                }

                else if(!terminal1.getOnlineState()&& terminal2.getOnlineState())
                {
                    return 1;
                }

                else
                {
                    // Uses case-sensitive String order on getName, which never returns null. An
                    // online B sorts before an offline A, but between two online terminals A comes
                    // before B.
                    return terminal1.getName().compareTo(terminal2.getName());
                }
			}

		}

		return 0;

	}

}
