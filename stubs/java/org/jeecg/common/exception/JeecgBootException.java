package org.jeecg.common.exception;

/**
 * Stand-in for the platform's business exception.
 */
public class JeecgBootException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public JeecgBootException(String message) {
        super(message);
    }
}
