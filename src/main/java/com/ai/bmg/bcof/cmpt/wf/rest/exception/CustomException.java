/*
 * Unchecked exception carrying an error response body, kept both as its message and via getBody.
 */
package com.ai.bmg.bcof.cmpt.wf.rest.exception;

/**
 * 携带错误响应体的异常
 */
public class CustomException extends RuntimeException {
    private final String body;

    public CustomException(String body) {
        super(body);
        this.body = body;
    }

    public String getBody() {
        return body;
    }
}
