/*
 * Checked exception whose single constructor hands its message to Exception.
 */
package app.mediastore.error;

@SuppressWarnings("serial")
public class SearchException extends Exception {

    public SearchException(String str) {
        super(str);
    }
}
