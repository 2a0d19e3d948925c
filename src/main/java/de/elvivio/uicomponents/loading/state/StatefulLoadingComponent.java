package de.elvivio.uicomponents.loading.state;

import android.text.TextUtils;

import de.elvivio.uicomponents.loading.LoadingComponent;
import de.elvivio.uicomponents.loading.state.behaviour.StateBehaviour;
import de.elvivio.uicomponents.loading.state.behaviour.TextStateBehaviour;

public class StatefulLoadingComponent extends StateMachine<StatefulLoadingComponent.State> implements LoadingComponent {

    /**
     * default delay used for the transitions to and from the loading state.
     */
    private static final long DEFAULT_TRANSITION_DELAY = 1000;


    public StatefulLoadingComponent() {
        // Requested before any delays exist; with no current state the delay is 0 anyway, and
        // getState reports Success at once.
        setState(State.Success);
        // Loading stays at least 1000 ms from when it appeared, and it appears only after 1000 ms.
        // A load that ends within 1000 ms never shows the loading state: the pending Loading is
        // cancelled and Success to Success has no stamp, so the delay is 0.
        setTransitionFromLoadingDelay(StatefulLoadingComponent.DEFAULT_TRANSITION_DELAY);
        setTransitionToLoadingDelay(StatefulLoadingComponent.DEFAULT_TRANSITION_DELAY);
    }


    @Override
    protected Runnable getDefaultRunnable(State state) {
        // A delegate with no behaviour hides every attached behaviour and shows nothing.
        return new BehaviourDelegate<>(this, null);
    }


    /**
     * Return true if the component has the loading state, otherwise false
     */
    public boolean isLoading() {
        // Counts a pending state, so this is true right after showLoading even during the delay.
        return State.Loading.equals(getState());
    }

    /**
     * Return true if the component has the error state, otherwise false
     */

    public boolean isError() {
        return State.Error.equals(getState());
    }

    /**
     * Return true if the component has the success state, otherwise false
     */

    public boolean isSuccess() {
        return State.Success.equals(getState());
    }


    /**
     * Allows to override the runnable of the loading state with a custom one
     */
    public void overwriteLoadingRunnable(Runnable runnable) {
        setRunnable(State.Loading, runnable);
    }

    /**
     * Allows to override the runnable of the error state with a custom one
     */
    public void overwriteErrorRunnable(Runnable runnable) {
        setRunnable(State.Error, runnable);
    }

    /**
     * Allows to override the runnable of the succes state with a custom one
     */
    public void overwriteSuccessRunnable(Runnable runnable) {
        setRunnable(State.Success, runnable);
    }


    @Override
    public void showLoading() {
        setState(State.Loading);
    }

    @Override
    public void showSuccess() {
        setState(State.Success);
    }

    public void showError() {
        showError(null);
    }

    @Override
    public void showError(String text) {
        Runnable runnable = getRunnable(State.Error);
        // attached behaviours are wrapped in a delegate
        Object target = runnable instanceof BehaviourDelegate ? ((BehaviourDelegate) runnable).getBehaviour() : runnable;
        if (!TextUtils.isEmpty(text) && target instanceof TextStateBehaviour) {
            ((TextStateBehaviour) target).setText(text);
        }
        setState(State.Error);
    }

    @Override
    public void setErrorBehaviour(StateBehaviour behaviour) {
        attachBehaviourToState(State.Error, behaviour);
    }

    @Override
    public void setLoadingBehaviour(StateBehaviour behaviour) {
        attachBehaviourToState(State.Loading, behaviour);
    }

    @Override
    public void setSuccessBehaviour(StateBehaviour behaviour) {
        attachBehaviourToState(State.Success, behaviour);
    }

    /**
     * attach a behaviour to the specific state of the component
     *
     * @param state     state which the component should have to perform the behaviour
     * @param behaviour behaviour which should get attached
     */
    protected void attachBehaviourToState(State state, StateBehaviour behaviour) {
        setRunnable(state, new BehaviourDelegate<>(this, behaviour));
        // Re-runs the current state's runnable so the new behaviour's visibility matches the state
        // immediately.
        refresh();
    }


    /**
     * The delay from a different state to loading
     *
     * @param delay
     */
    @Override
    public void setTransitionToLoadingDelay(long delay) {
        setDelayTimeBetweenStates(null, State.Loading, delay);
    }

    /**
     * the delay from loading to a different state, relative to the start of the loading state
     *
     * @param delay
     */
    @Override
    public void setTransitionFromLoadingDelay(long delay) {
        setDelayTimeBetweenStates(State.Loading, null, delay, true);
    }


    public static final class Builder {

        /**
         * build returns this same instance on every call.
         */
        StatefulLoadingComponent loadingComponent = new StatefulLoadingComponent();

        public Builder setLoadingBehaviour(StateBehaviour behaviour) {
            loadingComponent.attachBehaviourToState(State.Loading, behaviour);
            return this;
        }

        public Builder setErrorBehaviour(StateBehaviour behaviour) {
            loadingComponent.attachBehaviourToState(State.Error, behaviour);
            return this;
        }


        public Builder setSucessBehaviour(StateBehaviour behaviour) {
            loadingComponent.attachBehaviourToState(State.Success, behaviour);
            return this;
        }


        public Builder setTransitionFromLoadingDelay(long delay) {
            loadingComponent.setTransitionFromLoadingDelay(delay);
            return this;
        }

        public Builder setTransitionToLoadingDelay(long delay) {
            loadingComponent.setTransitionToLoadingDelay(delay);
            return this;
        }


        public StatefulLoadingComponent build() {
            return loadingComponent;
        }
    }

    static class BehaviourDelegate<T extends Enum> implements Runnable {

        private final StateMachine<T> component;
        private final StateBehaviour behaviour;

        BehaviourDelegate(StateMachine<T> component, StateBehaviour behaviour) {
            this.component = component;
            this.behaviour = behaviour;
        }

        public StateBehaviour getBehaviour() {
            return behaviour;
        }

        @Override
        public void run() {
            // Hides the behaviours of every other stored delegate before showing its own, so a
            // behaviour attached to two states still ends up visible.
            for (BehaviourDelegate statefulDelegate : component.getAllRunnableOfType(BehaviourDelegate.class)) {
                // Delegates are compared by identity, since equals is not overridden here.
                if (!this.equals(statefulDelegate) && null != statefulDelegate && null != statefulDelegate.behaviour) {
                    statefulDelegate.behaviour.setVisibility(false);
                }
            }

            if (behaviour != null) {
                this.behaviour.setVisibility(true);
            }
        }
    }


    public enum State {
        Loading,
        Error,
        Success
    }
}
