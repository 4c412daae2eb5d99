package org.welvelix.util;

public interface CallBack<T> {

    void success(T t);

    void error(int code, String msg);
}
