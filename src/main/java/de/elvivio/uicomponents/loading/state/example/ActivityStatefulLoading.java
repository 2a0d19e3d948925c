/*
 * Demo screen that drives a StatefulLoadingComponent from three buttons that call showLoading,
 * showError with a fixed message, and showSuccess. The three state behaviours wrap the first three
 * children of the container with id loading, picked by position. The builder is given child 0 for
 * both loading and success. After build, setSuccessBehaviour is called with child 2, so the
 * success view comes from that later call.
 */
package de.elvivio.uicomponents.loading.state.example;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import de.elvivio.uicomponents.R;
import de.elvivio.uicomponents.loading.state.StatefulLoadingComponent;
import de.elvivio.uicomponents.loading.state.behaviour.ViewStateBehaviour;

public class ActivityStatefulLoading
    extends AppCompatActivity {

    protected void onCreate(
        Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stateful_loading);

        // Children are taken by index, so the layout must keep the order 0 = loading view, 1 =
        // error view, 2 = success view.
        ViewGroup root = findViewById(R.id.loading);

        // The error behaviour wraps child 1 and is given the id of a text view looked up inside
        // that child.
        ViewStateBehaviour errorStateBehaviour = new ViewStateBehaviour(root.getChildAt(1));
        errorStateBehaviour.setTextViewResourceId(R.id.errorTextView);

        // Both transition delays are set to 1; the unit is whatever the component's builder uses.
        StatefulLoadingComponent loader =
            new StatefulLoadingComponent.Builder().setLoadingBehaviour(new ViewStateBehaviour(root.getChildAt(0)))
                .setErrorBehaviour(errorStateBehaviour)
                .setSucessBehaviour(new ViewStateBehaviour(root.getChildAt(0)))
                .setTransitionFromLoadingDelay(1).setTransitionToLoadingDelay(1).build();
        // Runs after build() and replaces the success behaviour with child 2.
        loader.setSuccessBehaviour(new ViewStateBehaviour(root.getChildAt(2)));

        findViewById(R.id.test_loading).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(
                View view) {
                loader.showLoading();
            }
        });
        findViewById(R.id.test_error).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(
                View view) {
                loader.showError("Bad Error!");
            }
        });
        findViewById(R.id.test_success).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(
                View view) {
                loader.showSuccess();
            }
        });
    }
}
