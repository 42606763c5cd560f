/*
 * Four page kinds, with the cover first and ordinary pages last.
 */
package app.frame;

/**
 * The kind of page a skin or layout is made for.
 */
public enum FrameKind {
    COVER, PROLOG, EPILOG, PAGE
}
