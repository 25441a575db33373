/*
 * Four cruise control modes: horizontal, vertical, full, and Stop.
 */
package x1.Studio.Core;

public enum CruiseControlType {
	Horizontally, Vertically, Full, Stop
}
