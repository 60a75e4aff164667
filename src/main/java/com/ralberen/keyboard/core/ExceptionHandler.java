package com.ralberen.keyboard.core;

/**
 * <Pre>
 * 异常处理: given an uncaught exception; true when it was dealt with.
 * </Pre>
 */
public interface ExceptionHandler {
    boolean handleException(Throwable throwable);
}
