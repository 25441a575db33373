/*
 * Gesture directions, with None for when no direction applies.
 */
package x.Studio.Kernel.Gesture;

public enum Direction {
	None, Up, Down, Left, Right
}
