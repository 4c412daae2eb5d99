package org.dalrifen.lib_storage;

public interface CallBack<T> {

    void success(T data);

    void error(int code, String error);
}
