/*
 * Flattens the groups of topics into one adapter list, with each group shown as a header row
 * followed by its topic rows. rowAt maps a flat position back to a group and child, and
 * getItemCount counts one header per group plus every topic. Click handlers edit the groups
 * directly and call notifyDataSetChanged, and city picks come back through updateCity. TopicsTask
 * does both network jobs: without a body it fills the groups once, and with a body it only posts.
 */
package ir.Branerex.App.notification.list;

import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import ir.Branerex.App.R;
import ir.Branerex.App.flight.object.City;
import ir.Branerex.App.notification.NotificationSettingsActivity;
import ir.Branerex.App.notification.object.TopicInfo;
import ir.Branerex.App.ui.Splash;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The topics of the settings screen, in one group per TopicType. A group's header adds a topic; a
 * topic row picks its source and destination through NotificationSettingsActivity.startSearch, or
 * removes the topic. The user's topics are loaded from the server on creation, unless a recreated
 * screen hands back its own, and applyChanges sends back the complete ones.
 */
public class TopicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The two view types, one per layout. getItemViewType picks between them through rowAt.
     */
    private static final int GROUP_ROW = 0, TOPIC_ROW = 1;

    private NotificationSettingsActivity activity;
    /**
     * Indexed by TopicType ordinal.
     */
    private ArrayList<ArrayList<TopicInfo>> groups = new ArrayList<>();
    /**
     * Set once the server's topics have been read, or at once when saved groups are given.
     * getGroups hands the groups out only when this is set.
     */
    private boolean loaded;

    public TopicAdapter(NotificationSettingsActivity activity, ArrayList<ArrayList<TopicInfo>> savedGroups) {
        this.activity = activity;
        // Saved groups are used as they are, with no network call. They must already hold one list
        // per TopicType in ordinal order, because onBindViewHolder maps a group index to a type.
        if (savedGroups != null) {
            groups = savedGroups;
            loaded = true;
            return;
        }
        // One empty list per type is made before the task starts, so onPostExecute can add each
        // topic at its type's ordinal. The header rows already show while the topics load.
        for (int i = 0; i < TopicInfo.TopicType.values().length; i++)
            groups.add(new ArrayList<TopicInfo>());
        new TopicsTask(null).execute();
    }

    /**
     * Null until the user's topics have loaded, so that a screen recreated before then loads them
     * again.
     */
    public ArrayList<ArrayList<TopicInfo>> getGroups() {
        return loaded ? groups : null;
    }

    public void updateCity(int groupPosition, int childPosition, boolean isSource, City city) {
        // The indexes are the ones given to startSearch. Rows can be added or removed in between,
        // so they must still point at the same topic when this is called.
        TopicInfo topic = groups.get(groupPosition).get(childPosition);
        if (isSource)
            topic.setSource(city);
        else
            topic.setDestination(city);
        notifyDataSetChanged();
    }

    /**
     * Sends the topics that have a destination, and a source where their type has one; the others
     * are dropped.
     */
    public void applyChanges() {
        JSONArray topics = new JSONArray();
        try {
            for (ArrayList<TopicInfo> group : groups)
                for (TopicInfo topic : group) {
                    // Example: a BUS_LOCAL topic with a destination but no source is skipped. A
                    // HOTEL_INT topic with only a destination is sent with an empty source_id and
                    // source_name.
                    if (topic.getDestination() == null || (topic.getType().hasSource() && topic.getSource() == null))
                        continue;
                    JSONObject item = new JSONObject();
                    item.put("type", topic.getType().name());
                    item.put("source_id", topic.getSource() == null ? "" : topic.getSource().getId());
                    item.put("source_name", cityName(topic.getSource()));
                    item.put("destination_id", topic.getDestination().getId());
                    item.put("destination_name", cityName(topic.getDestination()));
                    topics.put(item);
                }
            // The array is wrapped as {"topics": [...]}, the same shape onPostExecute reads. A
            // JSONException from put skips the post entirely.
            new TopicsTask(new JSONObject().put("topics", topics).toString()).execute();
        } catch (JSONException ignored) {
        }
    }

    /**
     * The row at a position: {group, -1} for a group header, else {group, child}.
     */
    private int[] rowAt(int position) {
        // Subtracts each header and then each group's size until the position falls inside a
        // group. Example with group sizes 2 and 0: position 0 gives {0,-1}, 1 and 2 give {0,0} and
        // {0,1}, and 3 gives {1,-1}.
        for (int g = 0; g < groups.size(); g++) {
            if (position == 0)
                return new int[]{g, -1};
            position--;
            if (position < groups.get(g).size())
                return new int[]{g, position};
            position -= groups.get(g).size();
        }
        // Reached only for a position at or beyond getItemCount.
        throw new IndexOutOfBoundsException();
    }

    /**
     * The city's name, else its title as the string resource it names or as it is.
     */
    private String cityName(City city) {
        if (city == null)
            return "";
        if (city.getName() != null && !city.getName().isEmpty())
            return city.getName();
        if (city.getTitle() == null)
            return "";
        // getIdentifier looks the resource up by name at run time and returns 0 when none exists.
        // In that case the raw title is shown.
        int resId = activity.getResources().getIdentifier(city.getTitle(), "string", activity.getPackageName());
        return resId != 0 ? activity.getString(resId) : city.getTitle();
    }

    @Override
    public int getItemViewType(int position) {
        return rowAt(position)[1] < 0 ? GROUP_ROW : TOPIC_ROW;
    }

    @Override
    public int getItemCount() {
        // Starts at the number of groups, one header each, then adds every topic.
        int count = groups.size();
        for (ArrayList<TopicInfo> group : groups)
            count += group.size();
        return count;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == GROUP_ROW)
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.notifications_topic_group, parent, false)) {
            };
        return new RecyclerView.ViewHolder(inflater.inflate(R.layout.notifications_topic_item, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Final so the click handlers below can capture the indexes from bind time.
        // notifyDataSetChanged after each edit rebinds every row, which keeps these captured
        // indexes current.
        final int[] row = rowAt(position);
        // The group index doubles as the TopicType ordinal, which is why the groups must stay in
        // enum order.
        final TopicInfo.TopicType type = TopicInfo.TopicType.values()[row[0]];
        View view = holder.itemView;
        if (row[1] < 0) {
            ((TextView) view.findViewById(R.id.notifications_topic_group_title)).setText(activity.getString(type.getTitle()));
            view.findViewById(R.id.notifications_topic_group_add).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The new topic has no cities, so its buttons show the pick labels until
                    // cities are chosen.
                    groups.get(row[0]).add(new TopicInfo(type));
                    notifyDataSetChanged();
                }
            });
            return;
        }
        TopicInfo topic = groups.get(row[0]).get(row[1]);
        Button source = (Button) view.findViewById(R.id.notifications_topic_item_source);
        // Hidden for types without a source, so such topics can only get a destination.
        source.setVisibility(type.hasSource() ? View.VISIBLE : View.GONE);
        source.setText(topic.getSource() == null ? activity.getString(R.string.notifications_pick_source) : cityName(topic.getSource()));
        source.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startSearch(type, row[0], row[1], true);
            }
        });
        Button destination = (Button) view.findViewById(R.id.notifications_topic_item_destination);
        destination.setText(topic.getDestination() == null ? activity.getString(R.string.notifications_pick_destination) : cityName(topic.getDestination()));
        destination.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startSearch(type, row[0], row[1], false);
            }
        });
        view.findViewById(R.id.notifications_topic_item_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the local list changes here. Nothing reaches the server until applyChanges.
                groups.get(row[0]).remove(row[1]);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * With no body, reads the user's topics (notifications/topics) into the groups; with a body,
     * posts it there in the background.
     */
    private class TopicsTask extends AsyncTask<Void, Void, String> {
        private String body;

        TopicsTask(String body) {
            this.body = body;
        }

        @Override
        protected String doInBackground(Void... params) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(20, TimeUnit.SECONDS);
            builder.readTimeout(60, TimeUnit.SECONDS);
            Request.Builder requestBuilder = new Request.Builder().url(activity.getString(R.string.base_url, "notifications/topics"));
            // Without a body the builder stays a GET, which reads the topics. With a body it
            // becomes a POST of the new set.
            if (body != null)
                requestBuilder.post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body));
            Splash.addRequestHeaders(activity, Splash.authToken, requestBuilder);
            try {
                Response response = builder.build().newCall(requestBuilder.build()).execute();
                // The body is read whatever the status code. Any exception gives null.
                return response.body().string();
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // A post's reply is ignored. A failed read leaves loaded false, so getGroups keeps
            // returning null and a recreated screen fetches again.
            if (body != null || result == null)
                return;
            // Set before parsing, so a reply that cannot be parsed still counts as loaded.
            loaded = true;
            try {
                JSONArray topics = new JSONObject(result).getJSONArray("topics");
                for (int i = 0; i < topics.length(); i++) {
                    JSONObject item = topics.getJSONObject(i);
                    // valueOf throws on an unknown type name, and so does a missing key. Either
                    // one stops the loop: topics already added stay, and the rest are dropped.
                    TopicInfo topic = new TopicInfo(TopicInfo.TopicType.valueOf(item.getString("type")));
                    // An empty source_id marks a topic without a source, the same way applyChanges
                    // writes one.
                    if (!item.getString("source_id").isEmpty())
                        topic.setSource(city(item.getString("source_id"), item.getString("source_name")));
                    topic.setDestination(city(item.getString("destination_id"), item.getString("destination_name")));
                    groups.get(topic.getType().ordinal()).add(topic);
                }
                notifyDataSetChanged();
            } catch (Exception ignored) {
                // Topics that can't be read leave the groups empty.
            }
        }

        /**
         * Builds a City from only an id and a name. cityName then shows that name, since it is not
         * empty.
         */
        private City city(String id, String name) {
            City city = new City();
            city.setId(id);
            city.setName(name);
            return city;
        }
    }
}
