package cancellation;

/**
 * A pending task of result type T that can be cancelled.
 */
public interface Cancelable<T> {
    /**
     * Asks the pending task to stop. The interface says nothing about a task that has already
     * finished.
     */
    void cancel();
}
