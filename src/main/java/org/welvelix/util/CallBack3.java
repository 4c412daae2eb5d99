package org.welvelix.util;

/**
 * Download callback. onProgress does nothing unless overridden.
 */
public abstract class CallBack3<T> {

    public abstract void onSuccess(T t);

    public abstract void onError(String error);

    public void onProgress(ProgressModel progressModel) {
    }
}
