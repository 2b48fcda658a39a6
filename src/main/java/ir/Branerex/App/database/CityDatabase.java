/*
 * Stores small app data in one SQLite file through SQLiteOpenHelper. Every kind of list goes
 * through the private items, addItem and clearItems helpers, which serialize objects with Gson
 * into the data column and tag each row with a kind string. A new list therefore needs only a new
 * kind constant. Each public method opens the database, does its work and closes the helper before
 * returning, so nothing stays open between calls. Several public methods are plain aliases that
 * reach the same kind.
 */
package ir.Branerex.App.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;

import ir.Branerex.App.flight.object.City;
import ir.Branerex.App.flight.object.PassengerInfo;
import ir.Branerex.App.hotel.object.LocationObject;
import ir.Branerex.App.notification.object.NotificationDetails;

import java.util.ArrayList;

/**
 * The app's local store: the saved credentials ("user,pass", only the latest login is kept), the
 * pickers' histories, the saved passengers and the received notifications. Callers make a new
 * instance for each use. Items are kept as JSON rows of one table, by kind; the newest comes first.
 */
public class CityDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "city.db";
    /**
     * Raising this number makes SQLiteOpenHelper run onUpgrade, which drops both tables along with
     * all saved data.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String KIND_FLIGHT = "flight";
    // Train, bus and tour call the same history methods, so they share one list.
    private static final String KIND_HISTORY = "history";
    private static final String KIND_LOCAL_HOTEL = "local_hotel";
    private static final String KIND_HOTEL_LOCATION = "hotel_location";
    private static final String KIND_PASSENGER = "passenger";
    private static final String KIND_NOTIFICATION = "notification";

    /**
     * One Gson instance is shared by all helpers; Gson instances can be used from several threads.
     */
    private static final Gson GSON = new Gson();

    public CityDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE credentials (username TEXT NOT NULL, password TEXT NOT NULL)");
        // AUTOINCREMENT keeps _id rising, and the newest-first order depends on that. In this
        // class, item_key is looked up only by the notification methods.
        db.execSQL("CREATE TABLE items (_id INTEGER PRIMARY KEY AUTOINCREMENT, kind TEXT NOT NULL, item_key TEXT, data TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Nothing is migrated: credentials, histories, passengers and notifications are all lost
        // on upgrade.
        db.execSQL("DROP TABLE IF EXISTS credentials");
        db.execSQL("DROP TABLE IF EXISTS items");
        onCreate(db);
    }

    // ---- Credentials ----

    /**
     * The saved login as "user,pass", or "" when nobody is saved.
     */
    public String getSavedCredentials() {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT username, password FROM credentials LIMIT 1", null);
        try {
            // With no row, the method returns the empty string instead of null.
            return cursor.moveToFirst() ? cursor.getString(0) + "," + cursor.getString(1) : "";
        } finally {
            // The cursor is closed before the helper, and both are closed in finally, so a failed
            // read still releases the database.
            cursor.close();
            close();
        }
    }

    public void saveCredentials(String user, String pass) {
        ContentValues values = new ContentValues();
        values.put("username", user);
        values.put("password", pass);
        // Adds a row and leaves earlier ones in place; only clearCredentials empties the table.
        getWritableDatabase().insert("credentials", null, values);
        close();
    }

    public void clearCredentials() {
        getWritableDatabase().delete("credentials", null, null);
        close();
    }

    /**
     * Forgets the saved user, so the next login falls back to the guest account.
     */
    public void deleteUserSettings() {
        // Has the same effect as clearCredentials; the items table is not touched.
        clearCredentials();
    }

    // ---- Items ----

    private <T> ArrayList<T> items(String kind, Class<T> type) {
        ArrayList<T> list = new ArrayList<>();
        // Rows come back newest first because _id only grows. Adding the same item twice gives two
        // rows, since nothing merges them.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT data FROM items WHERE kind = ? ORDER BY _id DESC", new String[]{kind});
        try {
            while (cursor.moveToNext())
                list.add(GSON.fromJson(cursor.getString(0), type));
        } finally {
            cursor.close();
            close();
        }
        return list;
    }

    private void addItem(String kind, String key, Object item) {
        ContentValues values = new ContentValues();
        values.put("kind", kind);
        // The key may be null and is then stored as NULL.
        values.put("item_key", key);
        values.put("data", GSON.toJson(item));
        getWritableDatabase().insert("items", null, values);
        close();
    }

    private void clearItems(String kind) {
        getWritableDatabase().delete("items", "kind = ?", new String[]{kind});
        close();
    }

    /**
     * Flight city history; both flight pickers pass true.
     */
    public ArrayList<City> getCities(boolean flight) {
        return items(KIND_FLIGHT, City.class);
    }

    public void addCity(City city, boolean flight) {
        addItem(KIND_FLIGHT, city.getId(), city);
    }

    public void clearCities(boolean flight) {
        clearItems(KIND_FLIGHT);
    }

    /**
     * The history shared by the train, bus and tour pickers.
     */
    public ArrayList<City> getCities() {
        return items(KIND_HISTORY, City.class);
    }

    /**
     * Alias of getCities(); returns the same shared history list.
     */
    public ArrayList<City> getHistory() {
        return getCities();
    }

    /**
     * Another alias of getCities().
     */
    public ArrayList<City> getRecentCities() {
        return getCities();
    }

    public void addCity(City city) {
        addItem(KIND_HISTORY, city.getId(), city);
    }

    public void addToHistory(City city) {
        addCity(city);
    }

    public void clearHistory() {
        clearItems(KIND_HISTORY);
    }

    /**
     * Domestic hotel city history.
     */
    public ArrayList<City> getHistoryCities() {
        return items(KIND_LOCAL_HOTEL, City.class);
    }

    public void addHistoryCity(City city) {
        addItem(KIND_LOCAL_HOTEL, city.getId(), city);
    }

    // Its picker passes true.
    public void clearHistory(boolean localHotel) {
        // Unlike the no-argument clearHistory, this overload empties the domestic hotel list, not
        // the shared history.
        clearItems(KIND_LOCAL_HOTEL);
    }

    /**
     * Foreign hotel location history.
     */
    public ArrayList<LocationObject> getHotelLocations() {
        return items(KIND_HOTEL_LOCATION, LocationObject.class);
    }

    public void addHotelLocation(LocationObject location) {
        // Foreign hotel locations are keyed by their code.
        addItem(KIND_HOTEL_LOCATION, location.getCode(), location);
    }

    public void clearHotelLocations() {
        clearItems(KIND_HOTEL_LOCATION);
    }

    /**
     * Passengers entered on earlier bookings.
     */
    public ArrayList<PassengerInfo> getPassengers() {
        return items(KIND_PASSENGER, PassengerInfo.class);
    }

    public void savePassenger(PassengerInfo passenger) {
        // Saving the same passenger again adds another row instead of replacing the old one.
        addItem(KIND_PASSENGER, passenger.getDocId(), passenger);
    }

    /**
     * Notifications, one row per id: saving one again replaces it.
     */
    public void saveNotification(NotificationDetails notification) {
        // Deleting first keeps one row per id and moves the notification to the newest position,
        // because the new row gets a larger _id.
        getWritableDatabase().delete("items", "kind = ? AND item_key = ?", new String[]{KIND_NOTIFICATION, notification.getId()});
        addItem(KIND_NOTIFICATION, notification.getId(), notification);
    }

    public void updateNotification(NotificationDetails notification) {
        ContentValues values = new ContentValues();
        values.put("data", GSON.toJson(notification));
        // Updates the data in place, so the row keeps its _id and its place in the order; if no
        // row has that id, nothing is written.
        getWritableDatabase().update("items", values, "kind = ? AND item_key = ?", new String[]{KIND_NOTIFICATION, notification.getId()});
        close();
    }
}
