/*
 * A checked exception carrying only a message; StyleUtils.parse turns it into a
 * DesignParseException with the same message.
 */
package app.printconfig;

/**
 * A belrarel page document could not be read into the page model: it is not a belrarel
 * document, or it lacks its book.
 */
@SuppressWarnings("serial")
public class BelrarelException extends Exception {

    public BelrarelException(String message) {
        super(message);
    }
}
