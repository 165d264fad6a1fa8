/*
 * One callback method, with no arguments, that signals finished work.
 */
package callback;

/**
 * Told once a piece of work has finished, such as a media session update.
 */
public interface CompletionCallback {
    void onComplete();
}
