/*
 * Two-constant enum: Horizontally has ordinal 0 and Vertically has ordinal 1.
 */
package x1.Studio.Core;

public enum ReversalType {
	Horizontally, Vertically
}
