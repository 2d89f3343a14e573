package org.jeecg.modules.extbpm.process.exception;

/**
 * 流程业务异常 (unchecked: it is thrown without a throws clause)
 */
public class ProcessException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * The *ReturnResult methods catch this exception and return its message in Result.error, so
     * the message reaches the caller as text.
     */
    public ProcessException(String message) {
        super(message);
    }
}
