/*
 * Lists the current user's conversations, fetched from a web service each time the activity
 * resumes, with ad rows mixed in and a banner ad below. onCreate builds the list, adapter and
 * request queue and clears the NewConversationReply flag. onResume shows a loading dialog,
 * requests the list and refills convList, the same list object the adapter was built with. While
 * refilling, it sets the flag to true again if any conversation reports messages.
 */
package teldevia.com.conver.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import teldevia.com.conver.MyApplication;
import teldevia.com.conver.R;
import teldevia.com.conver.adapters.ConversationAdapter;
import teldevia.com.conver.beans.ConvBean;
import teldevia.com.conver.beans.UserBean;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.torbeto.BackoffRetryPolicy;
import com.torbeto.Request;
import com.torbeto.RequestQueue;
import com.torbeto.Response;
import com.google.gson.Gson;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for displaying all conversations of current user
 */
public class ConversationListActivity extends AppCompatActivity {

    /**
     * Shown at each onResume and dismissed on every response path, including parse failures and
     * network errors.
     */
    ProgressDialog progressDialog;
    private RequestQueue requestQueue;
    private UserBean currentUser;
    SharedPreferences prefs;
    ArrayList<ConvBean> convList;
    private RecyclerView recyclerView;
    ConversationAdapter adapter;
    private static final String TAG = ConversationListActivity.class.getSimpleName();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation_list);

        convList = new ArrayList<>();
        recyclerView = findViewById(R.id.recycler);
        adapter = new ConversationAdapter(convList,this);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        requestQueue = Volley.newRequestQueue(this);
        // currentUser from the application object supplies the uid for the list request.
        currentUser = ((MyApplication) getApplicationContext()).user;

        //Loading banner ad and requesting it
        MobileAds.initialize(getApplicationContext(), getString(R.string.add_app_id));
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("F226069424F3AFD06F2240342877F073").build();
        mAdView.loadAd(adRequest);

        //Preparing progressDialog
        progressDialog = new ProgressDialog(ConversationListActivity.this);
        progressDialog.setMessage("Loading");

        // NewConversationReply is cleared on create; onResume only ever sets it back to true,
        // never to false.
        prefs = ((MyApplication) getApplicationContext()).appPrefs;
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean("NewConversationReply",false);
        prefsEditor.apply();

    }

    /**
     * Loads all conversations of user
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to the foreground, so message counts changed elsewhere show up.
        progressDialog.show();
        String url = getString(R.string.webservice)+"getConversations.php?uid="+currentUser.getUserId();
        Request request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                JSONObject response = (JSONObject) o;
                try {
                    int status = response.getInt("success");

                    if(status==1){
                        // Cleared only after success 1, so other responses and failures keep the
                        // previous rows.
                        convList.clear();
                        try {
                            JSONArray convArray = response.getJSONArray("ConvList");
                            for(int i=0;i<convArray.length();i++){
                                Object item = convArray.get(i);
                                ConvBean conv = new Gson().fromJson(item.toString(),ConvBean.class);
                                // Any conversation with a positive message count sets
                                // NewConversationReply to true; ConversationActivity clears it
                                // again when opened.
                                if(conv.getMessageCount()>0){
                                    SharedPreferences.Editor prefsEditor = prefs.edit();
                                    prefsEditor.putBoolean("NewConversationReply",true);
                                    prefsEditor.apply();
                                }

                                // Conversation rows use view type 1 and ad rows view type 3.
                                conv.setViewType(1);
                                convList.add(conv);

                            }

                            //Inserting ad entries at random positions in the list
                            Random random = new Random();
                            // The bound is the server count, not the growing convList. next falls
                            // in i+1..i+2 and is a convList index that already includes earlier
                            // ads; the loop goes on after the ad. Example with 6 conversations:
                            // random 0 gives an ad at 1, and i becomes 2 after i++. Then random 1
                            // gives an ad at 4, and i becomes 5.
                            for(int i=0;i<convArray.length();i++){

                                int next = i+random.nextInt(2)+1;
                                // Example: a single conversation gives next 1 or 2, neither below
                                // 1, so no ad is added. With two, next 1 puts an ad between them
                                // and next 2 adds none.
                                if(next<convArray.length()){
                                    ConvBean conv = new ConvBean();
                                    conv.setViewType(3);
                                    convList.add(next,conv);
                                    i=next;
                                }
                            }

                            // The adapter is handed the same convList it was built with.
                            adapter.conversations = convList;
                            adapter.notifyDataSetChanged();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // The list was cleared above, so the view is told it changed.
                            adapter.notifyDataSetChanged();
                        }
                    }
                    // Dismissed whether or not success was 1.
                    progressDialog.dismiss();

                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse() {
                Toast.makeText(ConversationListActivity.this, "Network Issue, Try again later", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        });
        request.setRetryPolicy(new BackoffRetryPolicy(1000 * 10 , 1.0F));
        requestQueue.add(request);

    }

    public void backPress(View v){
        onBackPressed();
    }

    public void openSettings(View view) {
        startActivity(new Intent(this, SettingsActivity.class));
    }
}
