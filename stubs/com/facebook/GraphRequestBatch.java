/*
 * Stand-in for the Facebook Android SDK (com.facebook.GraphRequestBatch): several Graph requests
 * sent together. executeAndWait sends them one after another on the calling thread, calls each
 * request's callback with its response, then the batch callbacks.
 */
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public class GraphRequestBatch {

    /** Told once every request of the batch has been answered. */
    public interface Callback {
        void onBatchCompleted(GraphRequestBatch batch);
    }

    private final List<GraphRequest> requests = new ArrayList<>();
    private final List<Callback> callbacks = new ArrayList<>();

    public boolean add(GraphRequest request) {
        return requests.add(request);
    }

    public void addCallback(Callback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public int size() {
        return requests.size();
    }

    public List<GraphResponse> executeAndWait() {
        List<GraphResponse> responses = new ArrayList<>();
        for (GraphRequest request : requests) {
            GraphResponse response = request.executeAndWait();
            responses.add(response);
            if (request.getCallback() != null) {
                request.getCallback().onCompleted(response);
            }
        }
        for (Callback callback : callbacks) {
            callback.onBatchCompleted(this);
        }
        return responses;
    }
}
