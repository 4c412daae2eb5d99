/*
 * Process-wide Observable singleton, built on first use through the holder class; observers
 * registered with add get each object passed to changed.
 */
package org.welvelix.observer;

import java.util.Observable;
import java.util.Observer;

/**
 * 我的观察者管理器 ：继承自Observable
 **/
public class YxjObservableManager extends Observable {

    private YxjObservableManager() {

    }

    public static YxjObservableManager newInstance() {
        return SingeInstance.manager;
    }

    private static class SingeInstance {
        private static YxjObservableManager manager = new YxjObservableManager();
    }

    public void add(Observer observer) {
        this.addObserver(observer);
    }

    public void remove(Observer observer) {
        this.deleteObserver(observer);
    }

    public <T> void changed(T t) {
        // Observable sends nothing unless the changed flag is set, and notifying clears it, so
        // every call must set it first.
        super.setChanged();
        super.notifyObservers(t);
    }
}
