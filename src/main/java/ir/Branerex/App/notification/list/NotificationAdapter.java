/*
 * Shows a list of notifications in a RecyclerView, one card per entry with title, date, an
 * optional topic label and a read marker. The caller passes the list and a Context;
 * onCreateViewHolder inflates a card, the ViewHolder finds and styles its views once, and
 * onBindViewHolder fills them for each position. Taps on a card go to the listener set through
 * setOnItemClickListener, if any.
 */
package ir.Branerex.App.notification.list;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.Branerex.App.R;
import ir.Branerex.App.notification.object.NotificationDetails;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.ViewUtils;
import ir.Branerex.App.ui.component.date.MBDateTool;

import java.util.ArrayList;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

	/**
	 * The caller's list itself is kept, so getItemCount and binding always read its current
	 * contents.
	 */
	private ArrayList<NotificationDetails> notifications;
	private Context context;
	/**
	 * One date tool is shared by every bind to format each notification's date.
	 */
	MBDateTool dateTool = new MBDateTool();
	private OnItemClickListener listener;

	public interface OnItemClickListener {
		void onItemClick(int position, NotificationDetails notification);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public NotificationAdapter(Context context, ArrayList<NotificationDetails> notifications) {
		this.context = context;
		this.notifications = notifications;
	}

	@Override
	public NotificationAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		//Inflate the layout, initialize the View Holder
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_notifications_list_recycler_content, parent, false);

		return new ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(final NotificationAdapter.ViewHolder holder, int position) {
		// The position must be below getItemCount, which is the list size.
		NotificationDetails notification = notifications.get(position);

		// A new listener replaces the old one on each bind, so a recycled card reports the item it
		// now shows.
		holder.cardView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(position, notification);
				}
			}
		});

		holder.titleView.setText(notification.getTitle());
		holder.dateView.setText(notification.getDate(dateTool));
		holder.topicView.setText(notification.getOfficialTopicType(context));
		// Reads back the text just set, so a notification with an empty topic has its label
		// hidden.
		holder.topicView.setVisibility(holder.topicView.getText().toString().isEmpty() ? View.GONE : View.VISIBLE);
		// The read marker appears only for read notifications.
		holder.readView.setVisibility(notification.isRead() ? View.VISIBLE : View.GONE);
	}

	@Override
	public int getItemCount() {
		return notifications.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		private CardView cardView;
		private TextView titleView;
		private TextView dateView;
		private TextView readView;
		private TextView topicView;

		public ViewHolder(View view) {
			super(view);

			cardView = (CardView) view.findViewById(R.id.activity_notifications_list_recycler_content);
			titleView = (TextView) view.findViewById(R.id.activity_notifications_list_recycler_content_title);
			dateView = (TextView) view.findViewById(R.id.activity_notifications_list_recycler_content_date);
			readView = (TextView) view.findViewById(R.id.activity_notifications_list_recycler_content_is_read);
			topicView = (TextView) view.findViewById(R.id.activity_notifications_list_recycler_content_topic);
			// Styling is applied once per holder here, not on every bind; the inner class uses the
			// adapter's context.
			topicView.setBackground(ViewUtils.getBackgroundDrawable(context));
			topicView.setTextColor(Splash.buttonsTextColor);
		}
	}

}
