package de.elvivio.uicomponents.loading.state.behaviour;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/**
 * A StateBehaviour implementation that acts on a target View
 */
public class ViewStateBehaviour implements TextStateBehaviour {

    private final View view;
    private final int visibility;
    private int txtId = 0;

    public ViewStateBehaviour(View view) {
        this.view = view;
        // A hidden view takes no layout space by default.
        visibility = View.GONE;
    }

    /**
     * @param view
     * @param visibility determine the visibility of the view if visibility not equals
     *                   visible.
     */
    public ViewStateBehaviour(View view, int visibility) {
        this.view = view;
        // Used for the hidden case, for example INVISIBLE to keep the view's layout space.
        this.visibility = visibility;
    }

    /**
     * Sets visibility visible if @isvisible is true otherwith the specific visibility set in
     * the constructor
     */
    @Override
    public void setVisibility(boolean isVisible) {
        this.view.setVisibility(isVisible ? View.VISIBLE : visibility);
    }

    /**
     * updates the text of the attached TextView
     */
    @Override
    public void setText(String text) {
        // 0 means no id was set; until an id is set, text is ignored.
        if (txtId != 0) {

            text = TextUtils.isEmpty(text) ? "" : text;

            TextView txt = (TextView) view.findViewById(txtId);
            // If no descendant with this id exists, the text is silently dropped.
            if (txt != null) txt.setText(text);
        }
    }

    /**
     * Using txt view res id
     *
     * @param resId res id from the specified view which should be set
     */
    public void setTextViewResourceId(int resId) {
        this.txtId = resId;
    }
}
