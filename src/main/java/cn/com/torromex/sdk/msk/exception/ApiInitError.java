/*
 * A checked exception that only wraps an underlying cause and adds no message of its own.
 */
package cn.com.torromex.sdk.msk.exception;

public class ApiInitError extends Exception{

    public ApiInitError(Throwable cause) {
        super(cause);
    }
}
