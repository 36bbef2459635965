/*
 * Holds one lazily built Volley request queue tied to the application context, shared through a
 * synchronized singleton. getInstance creates the object on first call from AgendaApplication. The
 * constructor then builds the queue through getRequestQueue, which tries again on later calls
 * while the queue is still null. post only makes sure that queue exists, and getBytes is a
 * standalone helper that reads a stream fully into a byte array.
 */
package ca.norrivan.hgschoolapp;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONObject;

public class MSDApi
{
    private static MSDApi instance;
    private static Context ctx;
    private RequestQueue requestQueue;
    private MSDApi(Context context)
    {
        ctx = context;
        requestQueue = getRequestQueue();
    }

    public static synchronized MSDApi getInstance()
    {
        if (instance == null)
        {
            instance = new MSDApi(AgendaApplication.getInstance());
        }
        return instance;
    }

    public RequestQueue getRequestQueue()
    {
        try {
            // The queue is built at most once. If the context is missing or creation throws, the
            // field stays null and null is returned.
            if (requestQueue == null && ctx != null && ctx.getApplicationContext() != null) {
                requestQueue = Volley.newRequestQueue(ctx.getApplicationContext());
            }
        }
        catch (Exception error)
        {

        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req)
    {
        getRequestQueue().add(req);
    }

    /**
     * Makes sure the request queue exists; no request is sent and an empty result is returned.
     */
    public static JSONObject post(String api, HashMap<String, String> params)
    {
        JSONObject result = new JSONObject();

        MSDApi.getInstance().getRequestQueue();

        return result;
    }

    public static byte[] getBytes(InputStream is) throws IOException
    {
        int len;
        int size = 1024;
        byte[] buf;
        // A ByteArrayInputStream reports its full remaining length through available(), so one
        // read fills an exactly sized buffer. Other streams are copied in 1024-byte chunks until
        // read returns -1.
        if (is instanceof ByteArrayInputStream) {
            size = is.available();
            buf = new byte[size];
            len = is.read(buf, 0, size);
        } else {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            buf = new byte[size];
            while ((len = is.read(buf, 0, size)) != -1)
                bos.write(buf, 0, len);
            buf = bos.toByteArray();
        }
        return buf;
    }

}
