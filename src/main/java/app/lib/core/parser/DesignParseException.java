/*
 * Checked exception that carries only a message, with no cause attached.
 */
package app.lib.core.parser;

/**
 * A design (a belrarel document an editor starts from) could not be read into the page model.
 */
@SuppressWarnings("serial")
public class DesignParseException extends Exception {

    public DesignParseException(String message) {
        super(message);
    }
}
