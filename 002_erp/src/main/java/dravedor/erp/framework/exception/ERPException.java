/*
 * Unchecked exception that carries an ERPExceptionType. Constructors without a type keep the
 * field's ERROR default, and the typed constructors overwrite it after calling super.
 */
package dravedor.erp.framework.exception;

/**
 * Dravedor.ERP 框架异常，未指定类型时为ERROR
 */
public class ERPException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * ExceptionPolicy logs WARN as a warning and every other value as an error.
     */
    private ERPExceptionType exceptionType = ERPExceptionType.ERROR;

    public ERPException(String message) {
        super(message);
    }

    public ERPException(Throwable cause) {
        super(cause);
    }

    public ERPException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * A null type is stored as given, and ExceptionPolicy then logs the exception as an error.
     */
    public ERPException(ERPExceptionType exceptionType, String message) {
        super(message);
        this.exceptionType = exceptionType;
    }

    public ERPException(ERPExceptionType exceptionType, Throwable cause) {
        super(cause);
        this.exceptionType = exceptionType;
    }

    public ERPException(ERPExceptionType exceptionType, String message, Throwable cause) {
        super(message, cause);
        this.exceptionType = exceptionType;
    }

    public ERPExceptionType getExceptionType() {
        return exceptionType;
    }
}
