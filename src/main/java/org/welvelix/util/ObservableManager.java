/*
 * Keeps a process-wide list of java.util.Observer objects. notifyObservers calls update on each
 * one in registration order, passing null as the Observable and the given object as the argument.
 * The single instance is created lazily inside a synchronized check.
 */
package org.welvelix.util;

import java.util.LinkedList;
import java.util.Observer;

public class ObservableManager {

    private static ObservableManager manager;


    /**
     * This is an unsynchronized list, so registering or unregistering from inside update during a
     * notify throws ConcurrentModificationException.
     */
    private LinkedList<Observer> observers = new LinkedList<>();

    private ObservableManager() {

    }

    public static ObservableManager newInstance() {
        if (manager == null) {
            synchronized (ObservableManager.class) {
                if (manager == null) manager = new ObservableManager();
            }

        }
        return manager;
    }




    public void registerObserver(Observer obs) {
        if (observers != null)
            observers.add(obs);

    }

    public void unregisterObserver(Observer obs) {
        if (observers != null)
            observers.remove(obs);
    }

    public void notifyObservers(Object arg) {
        notifyChangeData(arg);
    }

    private void notifyChangeData(Object data) {
        if (observers != null) {
            for (Observer observer : observers) {
                observer.update(null, data);
            }
        }
    }




}
