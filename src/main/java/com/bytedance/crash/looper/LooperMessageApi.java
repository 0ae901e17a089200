/*
 * Static registry of two optional, replaceable callbacks: a message dumper and a full-mode
 * requester. The fields are volatile, so updates are visible across threads without locks.
 */
package com.bytedance.crash.looper;

import org.json.JSONObject;

public class LooperMessageApi {

    private static volatile MessageDumper sDumper;
    private static volatile FullModeRequester sFullModeRequester;

    public static void setDumper(MessageDumper dumper) {
        LooperMessageApi.sDumper = dumper;
    }

    public static MessageDumper getDumper() {
        return sDumper;
    }

    public static void setFullModeRequester(FullModeRequester requester) {
        LooperMessageApi.sFullModeRequester = requester;
    }

    public static void requestFullMode() {
        // The field is read once, so a concurrent reset to null cannot slip in between the check
        // and the call.
        FullModeRequester requester = LooperMessageApi.sFullModeRequester;
        if (requester != null) {
            requester.requestFullMode();
        }
    }

    public interface FullModeRequester {
        void requestFullMode();
    }

    public interface MessageDumper {
        JSONObject dumpMessages();
    }
}
