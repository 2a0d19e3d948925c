package de.elvivio.async;

import java.util.List;

/**
 * Listener being called when all actions running within a {@link AbstractActionGroupRunner} have finished
 * and created the result for all actions.
 *
 * @param <T> The type of the action results.
 */
public interface ActionGroupExecutionFinishedListener<T> {

    /**
     * Receives the results of every action in the group, once all of them have finished.
     */
    void onAllActionsExecuted(List<T> actionResults);

}
