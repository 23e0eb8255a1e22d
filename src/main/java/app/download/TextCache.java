/*
 * One static string that any code can read or overwrite.
 */
package app.download;

/**
 * MessageDialog's one static slot for the text its latest check kept.
 */
public final class TextCache {
    public static String trimmed;
}
