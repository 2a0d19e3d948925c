package de.elvivio.uicomponents.loading.state.behaviour;

/**
 * An interface that defines how a view shall react to different State changes
 */
public interface StateBehaviour {

    /**
     * Sets visiability of the target view
     */
    void setVisibility(boolean isVisible);
}
