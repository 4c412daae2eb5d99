package org.dalrifen.lib_api.base;

/**
 * 服务器返回数据的外层，数据在 "d" 字段中
 */
public class BaseData<T> {

    public T d;

    public T getD() {
        return d;
    }
}
