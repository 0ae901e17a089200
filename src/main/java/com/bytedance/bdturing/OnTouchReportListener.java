/*
 * Each recorded touch becomes a four-element array of action, raw x, raw y and event time,
 * appended to mEvents until the limit is hit.
 */
package com.bytedance.bdturing;

import android.view.MotionEvent;
import android.view.View;

import org.json.JSONArray;

/**
 * Records the touches on the verification screen (action, position, time) for the risk report,
 * up to the request's event limit.
 */
public class OnTouchReportListener implements View.OnTouchListener {
    private final int mEventLimits;
    private final JSONArray mEvents = new JSONArray();

    public OnTouchReportListener(int eventLimits) {
        mEventLimits = eventLimits;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        onTouch(event);
        // Returning false leaves the event unconsumed, so the view's own handling still runs.
        return false;
    }

    public void onTouch(MotionEvent event) {
        // Once the limit is reached further touches are dropped, and a limit of 0 or less records
        // nothing.
        if (mEvents.length() >= mEventLimits) {
            return;
        }
        JSONArray record = new JSONArray();
        record.put(event.getActionMasked());
        // Boxing to Object keeps the coordinate a Float in the array instead of widening it to
        // double.
        record.put((Object) event.getRawX());
        record.put((Object) event.getRawY());
        record.put(event.getEventTime());
        mEvents.put(record);
    }
}
