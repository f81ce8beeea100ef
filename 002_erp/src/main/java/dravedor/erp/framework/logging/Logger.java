/*
 * Thin wrapper that forwards only debug, info and warn to a log4j logger. Each getLogger call
 * builds a new wrapper around the logger log4j returns for that class or name.
 */
package dravedor.erp.framework.logging;

/**
 * 框架日志记录器，基于log4j
 */
public class Logger {

    private org.apache.log4j.Logger logger;

    /**
     * The constructor is private, so wrappers can only be made through the two getLogger
     * factories.
     */
    private Logger(org.apache.log4j.Logger logger) {
        this.logger = logger;
    }

    public static Logger getLogger(Class<?> cls) {
        return new Logger(org.apache.log4j.Logger.getLogger(cls));
    }

    public static Logger getLogger(String name) {
        return new Logger(org.apache.log4j.Logger.getLogger(name));
    }

    public void debug(String message) {
        logger.debug(message);
    }

    public void debug(String message, Throwable t) {
        logger.debug(message, t);
    }

    public void info(String message) {
        logger.info(message);
    }

    public void warn(String message) {
        logger.warn(message);
    }

    public void warn(String message, Throwable t) {
        logger.warn(message, t);
    }
}
