package de.elvivio.uicomponents.loading.state.behaviour;

/**
 * An interface that defines how a view shall react to different State changes, with TextView-specific features
 */
public interface TextStateBehaviour extends StateBehaviour {


    /**
     * Sets the text of the target view
     */
    void setText(String text);
}
