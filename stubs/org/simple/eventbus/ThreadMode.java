// Stand-in for the not-served org.simple.eventbus library (androideventbus): the thread a
// subscriber method runs on. Written from the project's callers.
package org.simple.eventbus;

public enum ThreadMode {
    /** On the main looper: at once when posted there, otherwise queued to it. */
    MAIN,
    /** On the thread that posts. */
    POST,
    /** On the bus's background thread. */
    ASYNC
}
