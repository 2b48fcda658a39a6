package ir.Branerex.App.ui.global;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens. Each screen sets its own layout and toolbar.
 */
public class BaseActivity extends AppCompatActivity {
}
