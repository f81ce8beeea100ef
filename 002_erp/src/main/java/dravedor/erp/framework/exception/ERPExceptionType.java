/*
 * ExceptionPolicy treats WARN specially; anything else is logged as an error.
 */
package dravedor.erp.framework.exception;

/**
 * 异常类型：WARN为业务提示，ERROR为系统错误
 */
public enum ERPExceptionType {
    WARN, ERROR
}
