/*
 * Keeps no state. Each call fetches the log4j logger named after the policy, for example
 * ServiceExceptionPolicy, and chooses the log level from the exception's type.
 */
package dravedor.erp.framework.exception;

import org.apache.log4j.Logger;

/**
 * 按策略处理异常：异常记录到以策略名称命名的日志中，WARN类型的ERPException记为警告
 */
public class ExceptionPolicy {

    public static void handleException(Exception e, String policyName) {
        Logger log = Logger.getLogger(policyName);
        if (e instanceof ERPException && ((ERPException) e).getExceptionType() == ERPExceptionType.WARN) {
            log.warn(e.getMessage(), e);
        } else {
            log.error(e.getMessage(), e);
        }
    }
}
