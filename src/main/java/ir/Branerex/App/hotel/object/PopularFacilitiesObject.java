/*
 * Plain container pairing a title with a list of PopularFacilitiesGroupObject entries. It has no
 * Gson annotations and is filled only through its setters.
 */
package ir.Branerex.App.hotel.object;

import java.io.Serializable;
import java.util.ArrayList;

public class PopularFacilitiesObject implements Serializable {
    private String title;
    private ArrayList<PopularFacilitiesGroupObject> arrayList;

    public ArrayList<PopularFacilitiesGroupObject> getArrayList() {
        return arrayList;
    }

    public String getTitle() {
        return title;
    }

    public void setArrayList(ArrayList<PopularFacilitiesGroupObject> arrayList) {
        this.arrayList = arrayList;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
