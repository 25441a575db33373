/*
 * Enum with a single constant, Scan, whose ordinal is 0.
 */
package x1.Studio.Core.Plugin;

public enum Type {
	Scan
}
