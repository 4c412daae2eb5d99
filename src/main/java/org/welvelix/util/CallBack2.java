package org.welvelix.util;

public interface CallBack2<T> {

    void onSuccess(T t);

    void onError(int code, String msg);
}
