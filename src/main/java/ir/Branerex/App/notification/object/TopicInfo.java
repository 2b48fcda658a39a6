/*
 * Pairs a TopicType with its cities, which stay null until the user picks them. TopicAdapter
 * groups these objects by type and sends only the complete ones. Being Serializable, they can be
 * kept in the groups handed back when the settings screen is recreated.
 */
package ir.Branerex.App.notification.object;

import ir.Branerex.App.R;
import ir.Branerex.App.flight.object.City;

import java.io.Serializable;

/**
 * A topic the user follows: notifications of one service type about a destination, and for the
 * route types a source as well.
 */
public class TopicInfo implements Serializable {

    /**
     * The ordinal is the request code of the city search a topic row starts, so the order must stay
     * the same.
     */
    public enum TopicType {
        /**
         * Each constant carries the string resource of its label, shown in the group header and by
         * NotificationDetails.getOfficialTopicType. The constant's name is the type string
         * exchanged with the server.
         */
        FLIGHT_LOCAL(R.string.topic_flight_local),
        FLIGHT_INT(R.string.topic_flight_int),
        HOTEL_INT(R.string.topic_hotel_int),
        TRAIN_LOCAL(R.string.topic_train_local),
        BUS_LOCAL(R.string.topic_bus_local),
        INSURANCE_INT(R.string.topic_insurance_int),
        TOUR(R.string.topic_tour);

        private int title;

        TopicType(int title) {
            this.title = title;
        }

        public int getTitle() {
            return title;
        }

        /**
         * Hotel and insurance topics have a destination only.
         */
        public boolean hasSource() {
            // For these types TopicAdapter hides the source button, and applyChanges does not
            // require a source.
            return this != HOTEL_INT && this != INSURANCE_INT;
        }
    }

    /**
     * Set only in the constructor, since the topic's group in TopicAdapter depends on it.
     */
    private TopicType type;
    private City source;
    private City destination;

    public TopicInfo(TopicType type) {
        this.type = type;
    }

    public TopicType getType() {
        return type;
    }

    public City getSource() {
        return source;
    }

    public void setSource(City source) {
        this.source = source;
    }

    public City getDestination() {
        return destination;
    }

    public void setDestination(City destination) {
        this.destination = destination;
    }
}
