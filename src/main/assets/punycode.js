// Nothing in the page or in the Java code calls a punycode function; this script is kept empty on purpose.
