package de.elvivio.async;

/**
 * General async action, to be used within an {@link AbstractActionGroupRunner}.
 *
 * @param <T> The type of the result.
 */
public interface AsyncAction<T> {

    /**
     * Implementations report the outcome through actionCallback.onResult rather than returning it.
     */
    void execute(AsyncActionCallback<T> actionCallback);

}
