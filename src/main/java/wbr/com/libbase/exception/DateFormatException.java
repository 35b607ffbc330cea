/*
 * Unchecked exception pairing a date-format failure's cause with a debug message.
 */
package wbr.com.libbase.exception;

/**
 * 时间格式化异常
 */

public class DateFormatException extends RuntimeException{


    public DateFormatException(Throwable cause, String debugMessage) {
        super(debugMessage, cause);
    }
}
