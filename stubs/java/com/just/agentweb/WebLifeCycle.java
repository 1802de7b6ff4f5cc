/*
 * Stand-in for AgentWeb's WebLifeCycle (com.just.agentweb, not served): passes the host's
 * lifecycle on to the web view.
 */
package com.just.agentweb;

public interface WebLifeCycle {

    void onResume();

    void onPause();

    void onDestroy();
}
