/*
 * Declares an empty class with no fields or methods.
 */
package x1.oem.UI;

public class xButton {
}
