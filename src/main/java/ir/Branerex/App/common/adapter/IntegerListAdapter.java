/*
 * Serves each number as the text of a simple_list_item_1 row; the count, the item and the row text
 * all come straight from the values list.
 */
package ir.Branerex.App.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows a list of numbers, e.g. the passenger counts of a ListPopupWindow. It reads the caller's
 * list each time, so refilling that list in place changes the rows without a notify.
 */
public class IntegerListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Integer> values;

    public IntegerListAdapter(Context context, ArrayList<Integer> values) {
        this.context = context;
        this.values = values;
    }

    @Override
    public int getCount() {
        // The list must not be null; an empty list gives no rows.
        return values.size();
    }

    @Override
    public Integer getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list is refilled.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; the cast below holds because simple_list_item_1 is a
        // single TextView.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        ((TextView) convertView).setText(String.valueOf(values.get(position)));
        return convertView;
    }
}
