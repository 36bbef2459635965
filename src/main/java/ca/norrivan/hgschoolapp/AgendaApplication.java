/*
 * Restores the current school name, user id and push token from the default shared preferences
 * into static fields when the process starts, then asks Firebase Messaging for a registration
 * token. When a non-empty token is available, registerWithMSD posts the user id, the platform and
 * the token as JSON. The reply's user id and the token are written back to preferences, so the
 * next launch starts from them. The static fields are shared state that other classes read;
 * AgreementDialog, for example, reads userId.
 */
package ca.norrivan.hgschoolapp;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AgendaApplication extends Application {

    public static String appname;
    private static AgendaApplication mInstance;
    public static String userId;
    public static String fcmToken;

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is stored first so that later callbacks, such as the registration reply,
        // can reach preferences through getInstance.
        mInstance = this;

        SharedPreferences appData = PreferenceManager.getDefaultSharedPreferences(this);
        // With empty-string defaults, a first launch still leaves all three fields non-null, which
        // the later isEmpty checks rely on.
        appname = appData.getString("CURRENTSCHOOL", "");
        userId = appData.getString("USERID", "");
        fcmToken = appData.getString("FCMTOKEN", "");

        // Only the call's side effect on MSDApi matters here; the returned queue is dropped.
        MSDApi.getInstance().getRequestQueue();

        initNotifications();
    }

    public void initNotifications() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                // On failure the stored token is left as it is and no registration is sent.
                if (!task.isSuccessful()) {
                    System.out.println("--------------------------");
                    System.out.println(" " + task.getException());
                    System.out.println("--------------------------");
                    return;
                }

                // Get new FCM registration token
                String token = task.getResult();
                // An empty new token keeps the stored one, so registration still goes ahead if
                // either value is non-empty.
                if (!token.isEmpty()) {
                    fcmToken = token;
                }

                if (!fcmToken.isEmpty()) {
                    registerWithMSD();
                }
            }
        });
    }

    public static void registerWithMSD() {
        Map<String, String> mapped = new HashMap<>();
        mapped.put("userid", userId);
        mapped.put("platform", "Android");
        // apnstoken is sent as an empty value, while the fcmtoken key is added only when it has a
        // value.
        mapped.put("apnstoken", "");
        if (!fcmToken.isEmpty()) {
            mapped.put("fcmtoken", fcmToken);
        }

        JSONObject js = new JSONObject(mapped);
        JsonObjectRequest request = new JsonObjectRequest("https://api.agenda-service.example/psh_register/", js, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    try {
                        // optString falls back to the current userId when the reply has no
                        // "userid", so the existing id survives. Each commit writes synchronously.
                        userId = response.optString("userid", userId);
                        SharedPreferences appData = PreferenceManager.getDefaultSharedPreferences(AgendaApplication.getInstance());
                        appData.edit().putString("USERID", userId).commit();
                        appData.edit().putString("FCMTOKEN", fcmToken).commit();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged; preferences stay unchanged and nothing is retried.
                VolleyLog.e("Error: ", error.getMessage());
            }
        });
        MSDApi.getInstance().addToRequestQueue(request);
    }

    /**
     * Returns null until onCreate has run.
     */
    public static synchronized AgendaApplication getInstance() {
        return mInstance;
    }

}
