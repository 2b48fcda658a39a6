/*
 * Carries the one or two picked train legs as a single Serializable value, so it can travel in an
 * Intent extra from TrainsList to TrainPassengersList and from there to TrainBooking.
 */
package ir.Branerex.App.train.object;

import java.io.Serializable;

/**
 * The legs the user picked: the depart leg, and the return leg of a round trip (null one way).
 */
public class TrainSearchResultTwoWay implements Serializable {

    private TrainSearchResult departResult;
    private TrainSearchResult returnResult;

    public TrainSearchResultTwoWay(TrainSearchResult departResult, TrainSearchResult returnResult) {
        this.departResult = departResult;
        this.returnResult = returnResult;
    }

    public TrainSearchResult getDepartResult() {
        return departResult;
    }

    public TrainSearchResult getReturnResult() {
        return returnResult;
    }
}
