/*
 * Routes process lifecycle events to AtamApplication without reflection. ON_START calls
 * onMoveToForeground, ON_STOP calls onMoveToBackground, and every other event is ignored.
 */
package com.dalteria.atam.app;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AtamApplication_LifecycleAdapter implements GeneratedAdapter {
    final AtamApplication receiver;

    AtamApplication_LifecycleAdapter(AtamApplication receiver) {
        this.receiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // The receiver declares no ON_ANY handler, so the pass made for any-event observers does
        // nothing.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            // With a logger present, the handler runs only if the logger approves it, which stops
            // one method from running twice for the same event.
            if (!hasLogger || logger.approveCall("onMoveToForeground", 1)) {
                receiver.onMoveToForeground();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_STOP) {
            if (!hasLogger || logger.approveCall("onMoveToBackground", 1)) {
                receiver.onMoveToBackground();
            }
            return;
        }
    }
}
