/*
 * A plain enum holding only the three constants, with no fields or methods.
 */
package app.calendar.pagetype;

/**
 * How a calendar month is laid out, read from a skin's caldate suffix: A for a month on one side
 * ("...a"), B for a month spread over two sides ("...b"), NONE for anything else.
 */
public enum CalendarPageType {
    NONE, A, B
}
