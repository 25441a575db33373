/*
 * Pairs a group Terminal with the list of its child terminals. Every child-list method tolerates a
 * null list: add and remove return false, getChildSize returns 0 and getChild(int) returns null.
 */
package x1.Studio.Core;

import java.util.ArrayList;
import java.util.List;

/**
 * @parm group handle the group terminal
 * @parm child handle the group's child terminals
 * 
 */
public class TerminalGroup {

	private Terminal group;

	private List<Terminal> child;

	public TerminalGroup(Terminal terminal, List<Terminal> child) {

		this.group = terminal;

		// The caller's list is stored as is, not copied, so later changes through either reference
		// are seen by both. getChild() returns that same list.
		this.child = child;

	}

	public TerminalGroup(Terminal terminal) {

		this.group = terminal;

		this.child = new ArrayList<Terminal>();

	}

	public Boolean add(Terminal terminal) {

		if (null != this.child) {

			return this.child.add(terminal);

		}

		return false;

	}

	public Boolean remove(Terminal terminal) {

		if (null != this.child) {

			// List.remove uses equals, which Terminal does not override, so only the same instance
			// is removed.
			return this.child.remove(terminal);

		}

		return false;

	}

	public void remove(int index) {

		if (null != this.child) {

			// Throws IndexOutOfBoundsException for an index outside 0 to size minus 1.
			this.child.remove(index);

		}

	}

	public int getChildSize() {

		if (null != this.child) {

			return this.child.size();

		}

		return 0;

	}

	public Terminal getChild(int index) {

		if (null != this.child) {

			return this.child.get(index);

		}

		return null;

	}

	public Terminal getGroup() {

		return group;

	}

	public void setGroup(Terminal group) {

		this.group = group;

	}

	public List<Terminal> getChild() {

		return child;

	}

	public void setChild(List<Terminal> child) {

		this.child = child;

	}

	public String toString() {

		StringBuffer groupInfo = new StringBuffer();

		groupInfo.append("Terminal:");

		if (null != this.group) {

			groupInfo.append(this.group.toString());

		} else {

			groupInfo.append("NULL");

		}

		groupInfo.append(";ChildList:");

		if (null != this.child) {

			groupInfo.append("Count:" + this.child.size());

			for (int i = 0; i < this.child.size(); i++) {

				groupInfo.append(",Child[" + i + "]-{" + this.child.get(i).toString() + "}");

			}

		} else {

			groupInfo.append("NULL");

		}

		return groupInfo.toString();

	}

}
