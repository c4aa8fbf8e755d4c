package common;

/**
 * Marks the classes of the program's own kernel; it declares nothing.
 */
public interface Named {
}
