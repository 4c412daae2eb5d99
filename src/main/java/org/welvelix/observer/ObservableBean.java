/*
 * Generic holder that pairs an int type tag with a payload of type T.
 */
package org.welvelix.observer;

public class ObservableBean<T> {

    public int type;
    public T obj;
    public ObservableBean() {

    }
    public ObservableBean(int type, T obj) {
        this.type = type;
        this.obj = obj;
    }
}
