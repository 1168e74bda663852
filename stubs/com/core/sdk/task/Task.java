// Stand-in for the com.core.sdk framework (not served by any registry): a framework task that watchers follow by id.
package com.core.sdk.task;

public abstract class Task {

    public enum Status {
        waiting, running, paused, finished, failed, canceled
    }

    /** How far a task has come: done units out of total units. */
    public static class Progress {
        public final long current;
        public final long total;

        public Progress(long current, long total) {
            this.current = current;
            this.total = total;
        }
    }

    private final String id;

    protected Task(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
