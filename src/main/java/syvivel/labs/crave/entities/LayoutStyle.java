/*
 * A fixed set of four layout styles, whose ordinals 0 to 3 follow declaration order.
 */
package syvivel.labs.crave.entities;

public enum LayoutStyle {
	SIMPLE, GRID, CARDS, BRICK
}
