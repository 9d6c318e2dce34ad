/*
 * Declares no methods; implementing it only tags a type.
 */
package syvivel.labs.crave.callbacks2;

public interface Marker {
}
