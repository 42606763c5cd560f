/*
 * Checked exception carrying only a message, passed to Exception's constructor.
 */
package app.mediastore.error;

@SuppressWarnings("serial")
public class ThumbnailException extends Exception {

	public ThumbnailException(String str) {
		super(str);
	}
}
