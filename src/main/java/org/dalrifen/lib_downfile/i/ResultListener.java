/*
 * Single-method generic callback that hands one result value to its caller.
 */
package org.dalrifen.lib_downfile.i;

/**
 * 泛型接口
 */
public interface ResultListener<T> {

    void onResult(T data);
}
