/*
 * Unchecked exception whose message carries the blocked request's path and query aid.
 */
package com.ss.android.token;

public class IllegalLoginRequestException extends RuntimeException {

    public IllegalLoginRequestException(String path, int queryAid) {
        super("Illegal login request blocked, path=" + path + ", query_aid=" + queryAid);
    }
}
