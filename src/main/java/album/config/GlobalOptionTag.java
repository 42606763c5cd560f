/*
 * Wraps the single book-wide OptionTag, which is null until set.
 */
package album.config;

import java.io.Serializable;

/**
 * The book-wide option of a belrarel book.
 */
public class GlobalOptionTag implements Serializable {

    private OptionTag option;

    public OptionTag getOption() {
        return option;
    }

    public void setOption(OptionTag option) {
        this.option = option;
    }
}
