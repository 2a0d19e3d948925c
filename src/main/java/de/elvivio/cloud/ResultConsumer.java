package de.elvivio.cloud;

/**
 * Result handler the given callbacks where the result object and/or a throwable object
 * leads to certain callback methods to be invoked.
 *
 * This class is used to design callback methods in asynchronous program flow.
 */
public abstract class ResultConsumer<T, E extends Throwable> {

    /**
     * Called with the result object when the asynchronous operation succeeded; subclasses must
     * implement it.
     */
    public abstract void onSuccess(T result);

    /**
     * Called if a result object of {@code E} was captured.
     *
     * Default implementation: do nothing.
     */
    @SuppressWarnings("unused")
    public void onError(E throwable) {
        /* do nothing */
    }

}
