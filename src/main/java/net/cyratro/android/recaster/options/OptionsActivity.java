package net.cyratro.android.recaster.options;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Settings screen: hosts OptionsFragment, which expects this activity as its host.
 */
public final class OptionsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After a recreation the framework restores the fragment itself.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new OptionsFragment())
                    .commit();
        }
    }
}
