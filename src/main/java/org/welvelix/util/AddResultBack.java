package org.welvelix.util;

public interface AddResultBack<T> {

    void onResultBack(T t);
}
