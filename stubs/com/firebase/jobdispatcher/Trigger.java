// Stand-in for Firebase JobDispatcher's triggers; only "now" is used.
package com.firebase.jobdispatcher;

public class Trigger {
    public static final Trigger NOW = new Trigger();

    private Trigger() {
    }
}
