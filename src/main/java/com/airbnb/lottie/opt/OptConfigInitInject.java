package com.airbnb.lottie.opt;

public class OptConfigInitInject {

    private static IInitCallback sInitCallback;
    // Set when callInit ran before a callback was injected; the call is replayed on injection.
    private static boolean callInitButNotInject;

    public static void setInjectCallback(IInitCallback c){
        sInitCallback = c;
        if(callInitButNotInject){
            // A deferred init fires immediately with the new callback.
            callInit();
            callInitButNotInject = false;
        }
    }

    protected static synchronized void callInit(){
        if(sInitCallback != null){
            sInitCallback.callInit();
            // Clearing it means each injected callback runs at most once; later calls only set the
            // pending flag.
            sInitCallback = null;
        }else{
            callInitButNotInject = true;
        }
    }

    public interface IInitCallback{
        void callInit();
    }

}
