/*
 * Holds one notification's fields behind plain getters and setters; the inbox fills them from its
 * JSON, and the object is passed through intents as a Serializable. Two methods derive display
 * values. getDate formats the stored seconds through MBDateTool in the calendar of the current
 * language. getOfficialTopicType matches the stored topic against TopicInfo.TopicType names,
 * ignoring case, to find its label.
 */
package ir.Branerex.App.notification.object;

import android.content.Context;

import ir.Branerex.App.ui.GlobalParametersManager;
import ir.Branerex.App.ui.component.date.MBDateTool;

import java.io.Serializable;

/**
 * One notification of the inbox: its header, its HTML body once fetched, its topic and whether the
 * user has read it. It travels between the inbox and the details screen as an extra.
 */
public class NotificationDetails implements Serializable {
    /**
     * Fixed at construction; there is no setter.
     */
    private String id;
    private String title = "";
    private String subtitle = "";
    /**
     * Stays "" for items built by the inbox list, which sets no body.
     */
    private String body = "";
    /**
     * The server's notify_type, e.g. "flight_local": the name of a TopicInfo.TopicType in lower case,
     * or "" for a general notification.
     */
    private String topic = "";
    /**
     * In seconds.
     */
    private long dateTimeStamp;
    private boolean read;

    public NotificationDetails(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setDateTimeStamp(long dateTimeStamp) {
        this.dateTimeStamp = dateTimeStamp;
    }

    /**
     * The date and time, in the Persian calendar when the language is "fa", else in the Gregorian one.
     */
    public String getDate(MBDateTool dateTool) {
        // The language is read on every call, so a language change applies to the next date
        // formatted.
        return dateTool.fromTimestamp(dateTimeStamp, GlobalParametersManager.getLanguage().code.equals("fa") ?
                MBDateTool.EDateCalendar.PERSIAN : MBDateTool.EDateCalendar.GREGORIAN, false).getDateTime();
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    /**
     * The label of the topic's type, or "" when the topic is not one of the types.
     */
    public String getOfficialTopicType(Context context) {
        // Example: topic "flight_local" matches FLIGHT_LOCAL and returns the text of
        // R.string.topic_flight_local, while "" matches no type.
        for (TopicInfo.TopicType type : TopicInfo.TopicType.values())
            if (type.name().equalsIgnoreCase(topic))
                return context.getString(type.getTitle());
        return "";
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
