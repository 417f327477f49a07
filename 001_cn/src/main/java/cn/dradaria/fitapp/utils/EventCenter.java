/*
 * Static event bus keyed by int event ids: each id maps to a listener list in one of two tables.
 * dispatchEvent calls the plain list for that id, then the sticky list. Every public method locks
 * the class, so registration and dispatch never interleave.
 */
package cn.dradaria.fitapp.utils;

import android.util.SparseArray;

import java.util.ArrayList;

public class EventCenter {
    private static SparseArray<ArrayList<EventListener>> listeners = new SparseArray();
    private static SparseArray<ArrayList<EventListener>> stickyListeners = new SparseArray();

    /**
     * Only the plain table is emptied; sticky registrations survive.
     */
    public static synchronized void clearAll() {
        clearArray(listeners);
    }

    public static synchronized void sendEvent(int event) {
        // Listeners receive one fresh Object as their only argument.
        dispatchEvent(event, new Object[]{new Object()});
    }

    private static void dispatchTo(int event, ArrayList<EventListener> array, Object... args) {
        if(array != null) {
            // Looping over a copy keeps a listener that changes the list inside onEvent from
            // causing ConcurrentModificationException.
            for (EventListener l : new ArrayList<EventListener>(array)) {
                l.onEvent(event,args);
            }
        }
    }

    /**
     * Plain listeners run before sticky ones, on the caller's thread and under the class lock. A
     * listener that registers or unregisters during dispatch takes effect from the next dispatch.
     */
    public static synchronized void dispatchEvent(int event, Object... args){
        dispatchTo(event, listeners.get(event),args);
        dispatchTo(event, stickyListeners.get(event),args);
    }

    /**
     * Each list is emptied before the table is dropped, so any other reference to a list also sees
     * it empty.
     */
    private static void clearArray(SparseArray<ArrayList<EventListener>> newArray) {
        int N = newArray.size();
        for (int index = 0; index < N; index++) {
            ((ArrayList) newArray.valueAt(index)).clear();
        }
        newArray.clear();
    }

    public static synchronized void removeListener(EventListener observer) {
        removeFromArray(observer, listeners);
        removeFromArray(observer, stickyListeners);
    }

    public static synchronized void addListenerForEvent(EventListener observer, int event) {
        addToArray(observer, event, listeners);
    }

    private static void addToArray(EventListener observer, int event, SparseArray<ArrayList<EventListener>> array) {
        if (observer != null) {
            ArrayList<EventListener> list = (ArrayList) array.get(event);
            if (list != null) {
                // A null observer or a repeat registration for the same id is ignored, so each
                // listener runs at most once per table per dispatch.
                if (!list.contains(observer)) {
                    list.add(observer);
                    return;
                }
                return;
            }
            ArrayList<EventListener> newList = new ArrayList();
            newList.add(observer);
            array.put(event, newList);
        }
    }

    private static void removeFromArray(EventListener observer, SparseArray<ArrayList<EventListener>> array) {
        int N = array.size();
        // Removes the observer from every id's list; emptied lists stay in the table.
        for (int index = 0; index < N; index++) {
            ((ArrayList) array.valueAt(index)).remove(observer);
        }
    }

    public static synchronized void addListenerForEvents(EventListener observer, int... events) {
        // For example (l, 1, 2, 1) registers l under ids 1 and 2, once each.
        for (int event : events) {
            addListenerForEvent(observer, event);
        }
    }
}
