package util;

/** A Flag under the name that its callers use. */
public class StopFlag extends Flag {
}
