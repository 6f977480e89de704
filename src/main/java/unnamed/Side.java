/*
 * Enum with exactly two constants, LEFT and RIGHT.
 */
package unnamed;

public enum Side {

    LEFT, // 0
    RIGHT; // 1


}
