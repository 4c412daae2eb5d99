package org.dalrifen.zip4jlibrary.exception;

/**
 * 解压失败
 */
public class ZipException extends Exception {

    public ZipException(String message) {
        super(message);
    }

    public ZipException(String message, Throwable cause) {
        super(message, cause);
    }
}
