package syvivel.labs.crave.entities;

/**
 * Stored by ordinal() in fragment arguments, so the order must not change.
 */
public enum StreamScope {
	ALL
}
