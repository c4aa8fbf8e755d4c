// Nothing in the page or in the Java code calls an accent-folding function; this script is kept empty on purpose.
