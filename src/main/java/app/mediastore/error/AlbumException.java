/*
 * Checked exception whose only constructor passes a message to Exception.
 */
package app.mediastore.error;

@SuppressWarnings("serial")
public class AlbumException extends Exception {

	public AlbumException(String str) {
		super(str);
	}
}
