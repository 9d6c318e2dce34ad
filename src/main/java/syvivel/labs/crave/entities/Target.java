package syvivel.labs.crave.entities;

/**
 * Something in a stream that a listener can act on by its id, e.g. a suggestions card to remove.
 */
public interface Target {

	String getId();
}
