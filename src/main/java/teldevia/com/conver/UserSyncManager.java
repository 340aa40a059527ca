/*
 * Sends the signed-in user to the login endpoint and saves the result locally. syncUserData starts
 * an AsyncTask that serialises the UserBean shared with MyApplication and posts it to
 * UserLogin.php. The response listener updates that same object and writes it as JSON to
 * LoginPrefs under UserData, the key MyApplication reads on its next start.
 */
package teldevia.com.conver;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import teldevia.com.conver.beans.UserBean;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.torbeto.BackoffRetryPolicy;
import com.torbeto.Request;
import com.torbeto.RequestQueue;
import com.torbeto.Response;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSyncManager {
    private static final String TAG = UserSyncManager.class.getSimpleName();

    private Context context;
    private SharedPreferences prefs;
    private UserBean user;
    private RequestQueue requestQueue;

    public UserSyncManager(Context context) {
        this.context = context;
        this.requestQueue = Volley.newRequestQueue(context);
        this.prefs = context.getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);
        // This is the same instance the application holds, so fields changed in the response
        // handler are visible app-wide without reloading.
        this.user = ((MyApplication) context.getApplicationContext()).user;
    }

    public final void syncUserData() {
        // The worker thread only builds and enqueues the request; the listeners run later, when
        // the queue delivers the response.
        new AsyncTask() {
            private Void sendLoginRequest() {
                try {
                    Gson gson = new Gson();
                    JSONObject params = new JSONObject(gson.toJson(user, UserBean.class));
                    String ws = context.getString(R.string.webservice);
                    String url = ws + "UserLogin.php";

                    Request req = new JsonObjectRequest(
                            Request.Method.POST,
                            url,
                            params,
                            new Response.Listener() {
                                @Override
                                public final void onResponse(Object response) {
                                    final JSONObject jsonData = (JSONObject) response;

                                    try {
                                        //Check if request was successful
                                        if (jsonData.getInt("success") == 1) {
                                            if (jsonData.has("profileImage")) {
                                                user.setProfileImage(jsonData.getString("profileImage"));
                                            }
                                            user.setUpdateRequired(jsonData.getBoolean("updateRequired"));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    //Store user details in shared preferences
                                    SharedPreferences.Editor prefsEditor = prefs.edit();
                                    Gson gson = new Gson();
                                    prefsEditor.putString("UserData", gson.toJson(user, UserBean.class));
                                    prefsEditor.apply();
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public final void onErrorResponse() {

                                }
                            }
                    );
                    req.setRetryPolicy(new BackoffRetryPolicy(10000, 1.0f));
                    UserSyncManager.this.requestQueue.add(req);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected final Object doInBackground(final Object[] params) {
                return sendLoginRequest();
            }
        }.execute(new Void[0]);
    }
}//class UserSyncManager
