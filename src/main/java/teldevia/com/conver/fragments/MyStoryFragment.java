/*
 * Lists the current user's own stories from the web service in a RecyclerView through
 * StoryAdapter. loadStories is started from three places: view creation, the visibility hint once
 * the view exists, and resume while visible. The loading flag keeps those triggers from starting
 * overlapping requests. A successful answer replaces the adapter's list and raises the
 * "NewStoryReply" preference when any story has replies.
 */
package teldevia.com.conver.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import teldevia.com.conver.MyApplication;
import teldevia.com.conver.R;
import teldevia.com.conver.adapters.StoryAdapter;
import teldevia.com.conver.beans.StoryBean;
import teldevia.com.conver.beans.UserBean;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.torbeto.BackoffRetryPolicy;
import com.torbeto.Request;
import com.torbeto.RequestQueue;
import com.torbeto.Response;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyStoryFragment extends Fragment {
    private static final String TAG = MyStoryFragment.class.getSimpleName();

    private SharedPreferences prefs;
    private Context context;
    private UserBean user;
    private StoryAdapter adapter;

    private RequestQueue requestQueue;

    private ArrayList<StoryBean> stories;
    /**
     * True from the start of loadStories until its answer or error comes back; each trigger checks
     * it before loading.
     */
    private boolean loading = false;
    /**
     * Set at the end of onViewCreated once the adapter exists, because setUserVisibleHint can
     * arrive before the view does.
     */
    private boolean viewReady = false;
    /**
     * Last value passed to setUserVisibleHint; onResume reloads only while it is true.
     */
    private Boolean visibleToUser = false;

    private void loadStories() {
        loading = true;
        String getStoriesUrl = context.getString(R.string.webservice) + "getMyStoryList.php";
        JSONObject params = new JSONObject();
        try {
            params.put("userId", user.getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Request postRequest = new JsonObjectRequest(Request.Method.POST, getStoriesUrl, params, new Response.Listener() {
            @Override
            public final void onResponse(Object o) {
                JSONObject response = (JSONObject) o;
                try {
                    int success = response.getInt("success");
                    if (success == 1) {
                        // A new list is built on each success, so stories no longer returned
                        // disappear; any other success value leaves the shown list unchanged.
                        stories = new ArrayList<>();
                        try {
                            JSONArray jsonArray = response.getJSONArray("Stories");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject myStory = jsonArray.getJSONObject(i);
                                StoryBean storyBean = new Gson().fromJson(myStory.toString(), StoryBean.class);
                                // Flag that some story has replies
                                if (storyBean.getReplyCount() != 0) {
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putBoolean("NewStoryReply", true);
                                    editor.apply();
                                }
                                storyBean.setViewType(1);
                                stories.add(storyBean);
                            }
                            // The adapter's list is swapped for the new one before notifying, so
                            // the adapter and this field then refer to the same list.
                            adapter.stories = stories;
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    loading = false;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public final void onErrorResponse() {
                // Clearing the flag on error lets the next trigger try again.
                loading = false;
            }
        });
        postRequest.setRetryPolicy(new BackoffRetryPolicy(10000, 1.0F));
        requestQueue.add(postRequest);
    }

    public static MyStoryFragment newInstance() {
        return new MyStoryFragment();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_story, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // context, prefs, user and the queue are set here, not in onCreate, so loadStories must
        // not run before this method; viewReady makes the other triggers wait for it.
        context = getActivity();
        prefs = ((MyApplication) context.getApplicationContext()).appPrefs;
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler);

        user = ((MyApplication) context.getApplicationContext()).user;
        requestQueue = Volley.newRequestQueue(context);

        stories = new ArrayList<>();

        adapter = new StoryAdapter(context, stories);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        viewReady = true;
        // Example: if setUserVisibleHint(true) arrived first it skipped loading because viewReady
        // was false, so this call does the first load.
        if (!loading) {
            loadStories();
        }
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = isVisibleToUser;
        if (viewReady && isVisibleToUser) {
            if (!loading) {
                loadStories();
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (viewReady && visibleToUser) {
            if (!loading) {
                loadStories();
            }
        }
    }

}
