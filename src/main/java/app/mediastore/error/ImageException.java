/*
 * Checked exception with one constructor that forwards its message string.
 */
package app.mediastore.error;

@SuppressWarnings("serial")
public class ImageException extends Exception {

	public ImageException(String str) {
		super(str);
	}
}
