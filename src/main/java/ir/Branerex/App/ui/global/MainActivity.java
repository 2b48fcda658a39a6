package ir.Branerex.App.ui.global;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;

import ir.Branerex.App.R;

/**
 * The shared frame of the service screens: toolbar, content container, tabs and the side menu
 * from which the account screens are reached. Subclasses look up its views right after
 * super.onCreate and never set a layout of their own.
 */
public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * The screen that is showing sets this, and its fragments show their Snackbars in it.
     */
    public static CoordinatorLayout coordinatorLayout;

    DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawerLayout = findViewById(R.id.activity_main_drawer);
        ((NavigationView) findViewById(R.id.activity_main_navigation)).setNavigationItemSelectedListener(this);
        coordinatorLayout = findViewById(R.id.activity_main_layout);
    }

    public void openDrawer() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        drawerLayout.closeDrawer(GravityCompat.START);
        return false;
    }
}
