package de.elvivio.async;

/**
 * Async action that can be canceled when running within an {@link AbstractActionGroupRunner}.
 *
 * @param <T> The type of the result.
 */
public interface CancelableAsyncAction<T> extends AsyncAction<T> {

    /**
     * Lets the runner stop this action while it is still running within the group.
     */
    void cancel();

}
