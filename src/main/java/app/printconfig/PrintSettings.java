/*
 * No fields or behaviour: every instance is identical and empty.
 */
package app.printconfig;

/**
 * Settings of a print order. The skin downloader creates one and keeps nothing of it; no setting
 * is read from it yet.
 */
public class PrintSettings {

    public PrintSettings() {
    }
}
