package de.elvivio.uicomponents.loading.state;

import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * State machine which runs a runnable per state and applies configurable
 * delays to the transitions between states.
 */
public class StateMachine<T extends Enum> {

    /**
     * stores for each state which runnable will be executed on it
     */
    private final HashMap<T, Runnable> states = new HashMap<T, Runnable>();
    /**
     * stores for each transition of state a delay
     */
    private final HashMap<T, HashMap<T, DelayStamp>> transitions = new HashMap<T, HashMap<T, DelayStamp>>();

    /**
     * Only changed when a posted StateSequence runs, never directly by setState.
     */
    private T currentState;
    /**
     * Set together with currentState and used for delays that are relative to the start of that
     * state.
     */
    private Date startingDate;
    /**
     * Kept after it has run, so it always holds the most recently requested state, whether applied
     * yet or not.
     */
    private StateSequence loadSequence;
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so every state
     * runnable runs on that thread.
     */
    private final Handler handler = new Handler();

    /**
     * sets the state to the current state
     * it won't really be executed because of potential delays.
     * <p>
     * Instead the set state will be handles as a new state which has to be delayed
     * (immediatly or infuture)
     * So if a specific state A was set and before the execution of the stage a new state is set
     * A will be skipped.
     *
     * @param state state which should be executed
     */
    protected void setState(T state) {
        System.out.println("REQUEST " + state);

        // A repeat of the pending or last requested state is ignored, so it neither restarts the
        // delay nor reruns the runnable.
        if (isSameState(state)) {
            System.out.println("IS SAME STATE " + currentState + " > " + state);
            return;
        }

        //skip current load sequence
        if (loadSequence != null) {
            // A state that was requested but has not run yet is dropped; its runnable never runs.
            // If it already ran, this has no effect.
            handler.removeCallbacks(loadSequence);
            loadSequence = null;
        }

        // The delay is measured from the applied state, not from a cancelled pending one. The very
        // first state gets 0 but is still posted, so currentState stays null until the handler
        // runs it.
        long delay = currentState == null ? 0 : getRemainingDelayTimeBetweenStates(currentState, state);

        loadSequence = new StateSequence(state, this);
        // because of potential delays it has to be executed in the handler
        handler.postDelayed(loadSequence, delay);

    }

    /**
     * returns the state which will be set.
     * Which is not necessary the same as the current state
     *
     * @return current state or future state
     */
    protected T getState() {
        // Returns a pending state even while its delay is still running.
        if (loadSequence != null) return (T) loadSequence.getState();
        return currentState;
    }

    /**
     * return true if the state equals the current or requested state
     *
     * @param state state to compare
     * @return true if current state equals the request state false otherwise
     */
    private boolean isSameState(T state) {
        if (loadSequence != null) {
            return state.equals(loadSequence.getState());
        }
        return state.equals(currentState);
    }

    /**
     * can be used to refresh current states.
     */
    protected void refresh() {
        // execute which runnable has been set for this state
        if (currentState != null) {
            // Runs synchronously, without a transition delay.
            getRunnable(currentState).run();
        }
    }

    /**
     * returns the runnable for a specific state or the default runnable if it was not set
     *
     * @param state state of the runnable
     * @return runnable which has been set at @states[state] or the default runnable
     */
    protected Runnable getRunnable(T state) {
        Runnable runnable = states.get(state);
        if (runnable == null) return getDefaultRunnable(state);
        return runnable;
    }

    /**
     * can be used to set a runnable to a specific state
     *
     * @param state    state which the runnable should be attached to
     * @param runnable runnable which should be executed at this state
     */
    protected void setRunnable(T state, Runnable runnable) {
        states.put(state, runnable);
    }

    /**
     * computes the remaining delay between two states
     *
     * @param from current state
     * @param to   state which should be set
     * @return time which should be waited to set the state @to or if the @from is still loading
     * the time it takes until the @from state should be released
     */
    private long getRemainingDelayTimeBetweenStates(T from, T to) {
        long delay = 0;
        boolean isRelativeToStartingTime = false;

        // more specific transitions override the less specific ones

        // transition between any states
        DelayStamp stamp;
        // Lookup order from least to most specific: any to any, any to target, source to any,
        // source to target. The last stamp found wins, so a source-to-any stamp overrides an
        // any-to-target stamp.
        stamp = readDelayStamp(null, null);
        if (stamp != null) {
            delay = stamp.delay;
            isRelativeToStartingTime = stamp.isRelativeToStartingTime;
        }
        // transition to requestedState
        stamp = readDelayStamp(null, to);
        if (stamp != null) {
            delay = stamp.delay;
            isRelativeToStartingTime = stamp.isRelativeToStartingTime;
        }
        //transition from
        stamp = readDelayStamp(from, null);
        if (stamp != null) {
            delay = stamp.delay;
            isRelativeToStartingTime = stamp.isRelativeToStartingTime;
        }
        //transition from to
        stamp = readDelayStamp(from, to);
        if (stamp != null) {
            delay = stamp.delay;
            isRelativeToStartingTime = stamp.isRelativeToStartingTime;
        }

        if (isRelativeToStartingTime) {
            // Subtracts the time already spent in the source state and clamps at 0. With a 1000 ms
            // delay, a state started 300 ms ago waits 700 ms; one started 1500 ms ago waits 0.
            // startingDate is set here because a non-null currentState implies a sequence has run.
            delay = delay - (new Date().getTime() - startingDate.getTime());
            delay = 0 < delay ? delay : 0;
        }
        return delay;
    }

    /**
     * read the delay stamp which is attached to @from and @to
     *
     * @param from from state - current state
     * @param to   to state - stage which should be set
     * @return delay stamp of the transition otherwise null
     */
    private DelayStamp readDelayStamp(T from, T to) {
        HashMap<T, DelayStamp> transitionsOfRequestedState = transitions.get(from);
        // HashMap allows null keys, so null stands for "any state" on either side.
        if (transitionsOfRequestedState == null || transitionsOfRequestedState.get(to) == null) return null;
        return transitionsOfRequestedState.get(to);
    }

    /**
     * @see StateMachine#setDelayTimeBetweenStates(Enum, Enum, long, boolean)
     */
    protected void setDelayTimeBetweenStates(T from, T to, long delay) {
        setDelayTimeBetweenStates(from, to, delay, false);
    }

    /**
     * sets delay to transitions between states stage
     *
     * @param from                     from state
     * @param to                       to state
     * @param delay                    delay which should applied to the transition
     * @param isRelativeToStartingTime determines if the delay is relative to
     *                                 the starting point of the from-state.
     *                                 If true then the delay will represent the delay relative to the starting time of the @from state
     */
    protected void setDelayTimeBetweenStates(T from, T to, long delay, boolean isRelativeToStartingTime) {
        // A delay from a state to itself is ignored; only the null/null pair, meaning any to any,
        // is allowed.
        if (from == to && from != null) return;

        HashMap<T, DelayStamp> transition = transitions.get(from);
        if (transition == null) {
            transition = new HashMap<T, DelayStamp>();
            transitions.put(from, transition);
        }
        // Replaces any earlier stamp for the same pair.
        transition.put(to, new DelayStamp(delay, isRelativeToStartingTime));
    }

    /**
     * returns all added runnables that matches the type parameter
     *
     * @param tClass runnable class which should be searched for.
     * @param <R>    type of the class
     * @return list of all found runnable with matching class type
     */
    protected <R> List<R> getAllRunnableOfType(Class<R> tClass) {
        List<R> list = new ArrayList<R>();
        for (Map.Entry<T, Runnable> tRunnableEntry : states.entrySet()) {
            Runnable value = tRunnableEntry.getValue();

            // Subclasses also match. The order follows HashMap iteration, not the enum order.
            if (tClass.isAssignableFrom(value.getClass())) {
                list.add((R) value);
            }
        }
        return list;
    }

    /**
     * returns the default runnable
     *
     * @param state state which was requested for the runnable
     * @return the default runnable.
     */
    protected Runnable getDefaultRunnable(T state) {
        // A new instance on every call, never stored in states, so getAllRunnableOfType never
        // returns it.
        return new DefaultRunnable(state);
    }

    /**
     * class which represents a runnable which will be executed if no other runnable was set to the specific state of
     * the state machine.
     */
    class DefaultRunnable implements Runnable {

        final Enum state;

        DefaultRunnable(Enum state) {
            this.state = state;
        }

        @Override
        public void run() {
            Log.e("Debug:", "StateMachine -> No runnable set for " + state);
        }
    }

    /**
     * class which is executed if a new state will be set after a specific delay
     */
    private static class StateSequence implements Runnable {

        final Enum state;
        /**
         * Raw type so that run can write the private fields of any StateMachine.
         */
        final StateMachine component;

        public StateSequence(Enum state, StateMachine component) {
            this.state = state;
            this.component = component;
        }

        public Enum getState() {
            return state;
        }

        @Override
        public void run() {
            // Recorded before the runnable runs, so relative delays out of this state count from
            // here.
            component.startingDate = new Date();
            component.currentState = getState();
            component.getRunnable(state).run();
            System.out.println("RUN " + component.currentState);
        }
    }

    /**
     * Class which represents a stamp on the transition between two states.
     */
    private static class DelayStamp {
        public long delay;
        public boolean isRelativeToStartingTime;

        public DelayStamp(long delay, boolean isRelativeToStartingTime) {
            this.delay = delay;
            this.isRelativeToStartingTime = isRelativeToStartingTime;
        }
    }

}
