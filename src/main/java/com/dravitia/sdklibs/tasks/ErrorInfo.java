/*
 * Why a task failed: a code, a message for the user and a reason for the log.
 */
package com.dravitia.sdklibs.tasks;

public class ErrorInfo {
    public int code;
    public String message;
    public String reason;

    public ErrorInfo() {
    }

    public ErrorInfo(String message) {
        this.message = message;
        this.reason = message;
    }

    public ErrorInfo(String message, String reason, int code) {
        this.message = message;
        this.reason = reason;
        this.code = code;
    }

    @Override
    public String toString() {
        return "ErrorInfo{code=" + code + ", message=" + message + ", reason=" + reason + "}";
    }
}
