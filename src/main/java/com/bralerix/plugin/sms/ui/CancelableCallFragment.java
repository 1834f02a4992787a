/*
 * Fragment base that keeps the Retrofit calls subclasses hand to addCall and cancels the executed,
 * unfinished ones when the fragment is destroyed.
 */
package com.bralerix.plugin.sms.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class CancelableCallFragment extends Fragment {

    private List<Call> pendingCalls;

    /**
     * Valid only between onCreate and onDestroy; outside that window pendingCalls is null and this
     * throws NullPointerException.
     */
    protected void addCall(Call call) {
        pendingCalls.add(call);
    }

    /**
     * Does nothing for a null or empty argument; otherwise cancels each tracked call that has been
     * executed (enqueued) and is not already canceled.
     */
    protected void cancelCalls(List<Call> calls) {
        if (calls != null && calls.size() > 0) {
            for (Call call : pendingCalls) {
                if (call != null && call.isExecuted()) {
                    if (!call.isCanceled()) {
                        call.cancel();
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate so the list exists for any call made during the rest of
        // creation.
        pendingCalls = new ArrayList<>();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        cancelCalls(pendingCalls);
        pendingCalls.clear();
        pendingCalls = null;
        super.onDestroy();
    }
}
