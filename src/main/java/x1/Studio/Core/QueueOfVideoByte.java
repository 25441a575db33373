/*
 * Declares a public class with no fields and no methods.
 */
package x1.Studio.Core;

public class QueueOfVideoByte {
}
