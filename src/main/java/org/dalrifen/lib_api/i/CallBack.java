package org.dalrifen.lib_api.i;

public interface CallBack<T> {

    void onSuccess(T t);

    void onError(String error);
}
