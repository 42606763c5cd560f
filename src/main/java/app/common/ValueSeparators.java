/*
 * Holds the one separator used when a config property lists several values; nothing else lives
 * here.
 */
package app.common;

/**
 * Separator of the values listed in one config property (aspect ratios, image extensions). The
 * config parser hands it to String.split, so it must stay free of regular-expression syntax.
 */
public final class ValueSeparators {

    public static final String SEPARATOR = ",";

    private ValueSeparators() {
    }
}
