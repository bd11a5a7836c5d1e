/*
 * Keeps one process-wide Volley RequestQueue behind a lazily created, synchronized singleton.
 * addToRequestQueue tags each request so requests can later be matched by tag, then hands it to
 * that shared queue.
 */
package com.gallenex.mymohid.mohiddataconnector.Utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The one Volley request queue the connector's requests go through.
 */
public class VolleySingleton {

    private static VolleySingleton instance;
    private RequestQueue requestQueue;

    private VolleySingleton(Context context) {
        // The application context is used so the queue does not keep alive whichever Activity
        // first asked for the instance.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null)
            instance = new VolleySingleton(context);
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        request.setTag(tag);
        requestQueue.add(request);
    }
}
