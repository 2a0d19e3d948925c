/*
 * Base full-screen dialog that tells the user to check their mail: it inflates a shared layout,
 * records a screen view, and fills title and message from the two abstract hooks a subclass
 * supplies. Its single button tries to open the device's e-mail app. Subclasses only provide text;
 * layout, tracking and the button behaviour live here.
 */
package de.renvevia.acardo.app.profile;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.renvevia.acardo.app.components.ModalFullScreenDialogFragment;
import de.renvevia.acardo.tracking.FirebaseTracking;
import de.renvevia.android.R;

public abstract class ToInboxFragment extends ModalFullScreenDialogFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_to_inbox, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The screen is logged under the login tracking id for every subclass.
        FirebaseTracking.getInstance().trackScreen(getActivity(), R.string.tracking_screen_login);

        TextView title = view.findViewById(R.id.text_title);
        TextView message = view.findViewById(R.id.text_message);
        // The hooks are called after the view exists, so a subclass can't rely on any view state
        // when building its text.
        title.setText(getTitle());
        message.setText(getMessage());

        view.findViewById(R.id.button_to_inbox).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_MAIN with CATEGORY_APP_EMAIL asks the system to launch whatever app
                // handles mail. NEW_TASK lets that app open in its own task.
                Intent openGmail = new Intent(Intent.ACTION_MAIN);
                openGmail.addCategory(Intent.CATEGORY_APP_EMAIL);
                openGmail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                try {
                    getActivity().startActivity(openGmail);
                } catch (Exception e) {
                    Log.e("ToInboxFragment onclick", e.getMessage());
                }
            }
        });
    }

    protected abstract String getTitle();

    protected abstract String getMessage();

    @Override
    public int getTheme() {
        // Applies the full-screen dialog style to this dialog and to all subclasses.
        return R.style.Dialog_Theme_Fullscreen;
    }
}
