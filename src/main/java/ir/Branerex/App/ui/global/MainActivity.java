/*
 * Gives the service screens a common frame: it sets the shared layout, wires the side menu to this
 * activity and publishes the coordinator layout in a static field. Menu taps close the drawer and
 * start the matching account or info screen. The five order lists share one screen and differ by
 * an order type passed as an extra.
 */
package ir.Branerex.App.ui.global;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;

import ir.Branerex.App.R;
import ir.Branerex.App.notification.NotificationsListActivity;
import ir.Branerex.App.profile.OrdersListActivity;
import ir.Branerex.App.profile.TransactionListActivity;
import ir.Branerex.App.profile.UserChangePasswordActivity;
import ir.Branerex.App.ui.AboutUs;
import ir.Branerex.App.ui.ContactUs;
import ir.Branerex.App.ui.Splash;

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
        // A static field, overwritten by every screen created from this class, so it points to the
        // layout of the one created last.
        coordinatorLayout = findViewById(R.id.activity_main_layout);
    }

    public void openDrawer() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Closes the drawer first, so it is not left open when the user comes back.
        drawerLayout.closeDrawer(GravityCompat.START);
        if (item.getItemId() == R.id.nav_change_password)
            startActivity(new Intent(this, UserChangePasswordActivity.class));
        else if (item.getItemId() == R.id.nav_flight_orders)
            openOrders(Splash.AppType.FLIGHT);
        else if (item.getItemId() == R.id.nav_hotel_orders)
            openOrders(Splash.AppType.HOTEL);
        else if (item.getItemId() == R.id.nav_train_orders)
            openOrders(Splash.AppType.TRAIN);
        else if (item.getItemId() == R.id.nav_bus_orders)
            openOrders(Splash.AppType.BUS);
        else if (item.getItemId() == R.id.nav_insurance_orders)
            openOrders(Splash.AppType.TRAVEL_INSURANCE);
        else if (item.getItemId() == R.id.nav_transactions)
            startActivity(new Intent(this, TransactionListActivity.class));
        else if (item.getItemId() == R.id.nav_notifications)
            startActivity(new Intent(this, NotificationsListActivity.class));
        else if (item.getItemId() == R.id.nav_about_us)
            startActivity(new Intent(this, AboutUs.class));
        else if (item.getItemId() == R.id.nav_contact_us)
            startActivity(new Intent(this, ContactUs.class));
        // Returning false keeps NavigationView from showing the tapped item as selected.
        return false;
    }

    /**
     * The order list of one kind, passed as the ordinal of its Splash.AppType.
     */
    private void openOrders(Splash.AppType orderType) {
        // The type is sent as its ordinal, so the order of Splash.AppType's constants must match
        // what OrdersListActivity expects.
        startActivity(new Intent(this, OrdersListActivity.class).putExtra(OrdersListActivity.orderTypeExtra, orderType.ordinal()));
    }
}
