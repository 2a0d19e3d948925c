package de.elvivio.app;

import android.os.Bundle;
import android.view.MenuItem;

/**
 * Base for screens below the top level: the action bar shows the up button, which goes back.
 */
public abstract class AppSecondLevelActivity extends AppFirstLevelActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
