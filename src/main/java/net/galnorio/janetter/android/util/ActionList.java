/*
 * Holds an ordered list of label/action pairs so a menu can show getLabels() and then run
 * getAction(i) for the chosen row. Both lookups index the same list, so positions always line up.
 */
package net.galnorio.janetter.android.util;

import java.util.ArrayList;
import java.util.List;

public class ActionList {

    class ActionItem {
        public String label;
        public Runnable action;

        public ActionItem(String label, Runnable action) {
            this.label = label;
            this.action = action;
        }
    }

    private List<ActionItem> items;

    public ActionList() {
        items = new ArrayList<ActionItem>();
    }

    /**
     * index must be between 0 and the current size; otherwise ArrayList throws
     * IndexOutOfBoundsException.
     */
    public void insert(int index, String label, Runnable action) {
        items.add(index, new ActionItem(label, action));
    }

    public void add(String label, Runnable action) {
        items.add(new ActionItem(label, action));
    }

    public Runnable getAction(int position) {
        return items.get(position).action;
    }

    public String getLabel(int position) {
        return items.get(position).label;
    }

    /**
     * Copies the labels in list order, so element i of the result matches getAction(i).
     */
    public String[] getLabels() {
        int size = items.size();
        String[] labels = new String[size];
        for (int ind = 0; ind < size; ind++) {
            labels[ind] = getLabel(ind);
        }
        return labels;
    }


}
