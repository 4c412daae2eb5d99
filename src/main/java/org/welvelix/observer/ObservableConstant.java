/*
 * Shared int constants; down_apk, equal to 1, is the only one defined.
 */
package org.welvelix.observer;

public interface ObservableConstant {

    public static final int down_apk = 1;

}
