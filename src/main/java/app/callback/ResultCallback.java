/*
 * A single method carries the whole outcome, so a lambda can implement it.
 */
package app.callback;

/**
 * The answer of a library job on one song (a cover or lyric download): whether it worked, the
 * song's id, the file it wrote or a message, the kind asked for and a result code.
 */
public interface ResultCallback {
    void onResult(boolean success, long id, String path, int type, int code);
}
