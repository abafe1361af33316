// Stand-in for Connect SDK's ServiceCommandError (no registry serves Connect SDK): code is the HTTP
// status of a failed ECP call, 0 when no answer came (refused connection, timeout).
package com.connectsdk.service.command;

public class ServiceCommandError extends Exception {
    private final int code;

    public ServiceCommandError(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() { return code; }
}
