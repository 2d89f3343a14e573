package org.jeecg.common.api.vo;

import java.io.Serializable;

import lombok.Data;

/**
 * Stand-in for the platform's REST answer wrapper: success flag, message, code and result.
 */
@Data
public class Result<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean success = true;
    private String message = "";
    private Integer code = 0;
    private T result;
    private long timestamp = System.currentTimeMillis();

    public Result<T> success(String message) {
        this.message = message;
        this.code = 200;
        this.success = true;
        return this;
    }

    public Result<T> error500(String message) {
        this.message = message;
        this.code = 500;
        this.success = false;
        return this;
    }

    public static <T> Result<T> ok() {
        return new Result<T>().success("成功");
    }

    @SuppressWarnings("unchecked")
    public static <T> Result<T> ok(String msg) {
        Result<T> r = new Result<T>().success(msg);
        r.setResult((T) msg);
        return r;
    }

    public static <T> Result<T> ok(T data) {
        Result<T> r = new Result<T>().success("成功");
        r.setResult(data);
        return r;
    }

    public static <T> Result<T> OK(String msg) {
        return new Result<T>().success(msg);
    }

    public static <T> Result<T> error(String msg) {
        return new Result<T>().error500(msg);
    }
}
