package de.elvivio.async;

/**
 * General callback for an {@link AsyncAction}, to be passed into {@link AsyncAction#execute(AsyncActionCallback)}.
 *
 * @param <T> The type of the result.
 */
public interface AsyncActionCallback<T> {

    /**
     * Receives the outcome of one AsyncAction; the runner collects these into the group result
     * list.
     */
    void onResult(T result);

}
