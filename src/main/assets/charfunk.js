// Nothing in the page or in the Java code calls a character-class function; this script is kept empty on purpose.
