/*
 * Serves a fixed string array as one-line rows. The gravity chosen with setGravity is applied to
 * each row as it is bound, always with vertical centering added.
 */
package ir.Branerex.App.common.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Shows text items, aligned by setGravity, in a Spinner or a ListPopupWindow.
 */
public class PopupItemAdapter extends BaseAdapter {

    private String[] items;
    private Context context;
    /**
     * Rows stay aligned to the start side until setGravity is called.
     */
    private int gravity = Gravity.START;

    public PopupItemAdapter(String[] items, Context context) {
        this.items = items;
        this.context = context;
    }

    /**
     * Gravity.START, CENTER or END; applies to the rows drawn from then on.
     */
    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public String getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions; the private array has no setter, so they stay stable.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        TextView text = (TextView) convertView;
        // CENTER_VERTICAL is added to whatever was set, so setGravity(Gravity.END) gives END |
        // CENTER_VERTICAL. Setting gravity on every bind also resets recycled rows.
        text.setGravity(gravity | Gravity.CENTER_VERTICAL);
        text.setText(items[position]);
        return text;
    }
}
