/*
 * Enum of photo source kinds, NONE plus four others; the declaration order fixes each value's
 * ordinal().
 */
package app.base.core.type;

/**
 * Where a picked photo comes from: the phone itself (NONE) or one of the social or web albums.
 */
public enum SnsType {
    NONE, KAKAOSTORY, FACEBOOK, INSTARGRAM, WEB_ALBUM
}
