/*
 * Finds and plays one random audio story from the web service at a time. loadRandomAudio posts the
 * user id, plus the last story's id once one has been shown, and runs a ripple while waiting. On
 * success it fills a card with the poster's photo, name, country and flag, and writes the Base64
 * audio to one file in the app's music folder that the play button then plays. canFetch stops taps
 * on the search area from starting a second fetch while one runs, and every request carries TAG so
 * onDestroy can cancel them.
 */
package teldevia.com.conver.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import teldevia.com.conver.MyApplication;
import teldevia.com.conver.R;
import teldevia.com.conver.beans.AudioBean;
import teldevia.com.conver.beans.UserBean;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.torbeto.BackoffRetryPolicy;
import com.torbeto.Request;
import com.torbeto.RequestQueue;
import com.torbeto.Response;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.google.gson.Gson;
import com.rodolfonavalon.shaperipplelibrary.ShapeRipple;
import com.rodolfonavalon.shaperipplelibrary.model.Circle;
import jp.wasabeef.glide.transformations.BlurTransformation;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalStoryFragment extends Fragment {
    static final String TAG = GlobalStoryFragment.class.getSimpleName();
    /**
     * Set from each successful answer and null before the first, so the first request leaves out
     * lastAudioId.
     */
    public AudioBean currentAudio;
    private ImageButton reportButton;
    private RequestQueue requestQueue;
    private Context context;
    private UserBean user;
    /**
     * Poster of the current story, parsed from the same answer as currentAudio and handed to the
     * reply dialog.
     */
    UserBean storyUser;

    MediaPlayer player;
    ShapeRipple ripple;
    private FrameLayout rippleContainer;
    private LinearLayout scanTapLayout;
    private ImageView myPhotoView;
    /**
     * Path of the file written by the last successful fetch; every fetch overwrites the same file.
     */
    String audioFilePath;
    TextView tapText;
    private SharedPreferences prefs;
    private ImageView personImageView;
    private TextView personNameView;
    private ImageView countryFlagView;
    private TextView countryNameView;
    private LinearLayout audioCardLayout;
    private ImageButton cancelButton;
    ImageButton playButton;
    private ImageButton replyButton;

    /**
     * Gates tap-to-search. It is cleared when a fetch starts and set back to true once the audio
     * file is written or fails to be, at once on an unreadable answer, or 5 s after a failed or
     * empty result.
     */
    boolean canFetch = true;
    public static GlobalStoryFragment newInstance() {
        return new GlobalStoryFragment();
    }
    public final void loadRandomAudio() {
        // Cleared before anything else so a tap on the search area while this request is in flight
        // is ignored.
        canFetch = false;
        // Playback of the previous story is stopped and the player reset so it can take the new
        // file later.
        if (player != null && player.isPlaying()) {
            player.stop();
            player.reset();
        }
        playButton.setImageResource(R.drawable.ic_play);
        ripple.startRipple();
        rippleContainer.setVisibility(View.VISIBLE);
        audioCardLayout.setVisibility(View.GONE);
        // The service address comes from the webservice string resource with the script name
        // appended.
        String url = context.getString(R.string.webservice) + "getAnyAudio.php";
        JSONObject data = new JSONObject();
        try {
            data.put("userId", user.getUserId());
            if (currentAudio != null) {
                data.put("lastAudioId", currentAudio.getAudioId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Request jsonRequest = new JsonObjectRequest(Request.Method.POST, url, data, new Response.Listener() {
            @Override
            public final void onResponse(Object o) {
                JSONObject response = (JSONObject) o;
                try {
                    int success = response.getInt("success");
                    if (success == 1) {
                        rippleContainer.setVisibility(View.GONE);
                        audioCardLayout.setVisibility(View.VISIBLE);
                        // The one answer object is read twice by Gson, once as the audio and once
                        // as its poster, so both beans take their fields from the same top-level
                        // keys.
                        currentAudio = new Gson().fromJson(response.toString(), AudioBean.class);
                        storyUser = new Gson().fromJson(response.toString(), UserBean.class);
                        // Anonymous story owners get a transformed avatar
                        if (storyUser.getAnonymous() == 1) {
                            Glide.with(context).load(storyUser.getProfileImage()).b().bitmapTransform(new BlurTransformation(context)).diskCacheStrategy(DiskCacheStrategy.NONE).c().into(personImageView);
                        } else {
                            Glide.with(context).load(storyUser.getProfileImage()).b().diskCacheStrategy(DiskCacheStrategy.NONE).c().into(personImageView);
                        }
                        personNameView.setText(storyUser.getName());
                        countryNameView.setText(storyUser.getCountry());
                        playButton.setImageResource(R.drawable.ic_play);
                        // The flag path is appended to the service base; when it is absent the
                        // flag view keeps whatever it showed before.
                        if (storyUser.getCountryFlag() != null) {
                            Glide.with(context).load(context.getString(R.string.webservice) + storyUser.getCountryFlag()).b().diskCacheStrategy(DiskCacheStrategy.RESULT).into(countryFlagView);
                        }

                        // The audio field is Base64 text decoded to raw bytes; for example "AAEC"
                        // becomes the three bytes 0, 1, 2, which are written to the file
                        // unchanged.
                        byte[] audioData = Base64.decode(currentAudio.getAudio(), Base64.DEFAULT);
                        try {
                            File temp = new File(context.getExternalFilesDir(Environment.DIRECTORY_MUSIC).getAbsolutePath() + "/AudioReceived.amr");
                            // The stream is closed before audioFilePath is set, so the path is
                            // published only after the write has finished.
                            try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(temp))) {
                                bos.write(audioData);
                            }
                            audioFilePath = temp.getAbsolutePath();
                            canFetch = true;
                        } catch (IOException e) {
                            e.printStackTrace();
                            canFetch = true;
                        }

                    } else {
                        // A success value other than 1 keeps the ripple running for 5 s, then
                        // stops it, reopens the search and shows the no-stories text.
                        rippleContainer.setVisibility(View.VISIBLE);
                        audioCardLayout.setVisibility(View.GONE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                ripple.stopRipple();
                                canFetch = true;
                                tapText.setText("No Stories near you now");
                            }
                        }, 5000);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // An unreadable answer ends the search, so the next tap can search again.
                    ripple.stopRipple();
                    canFetch = true;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public final void onErrorResponse() {
                // A request error is handled the same way as an answer without success 1.
                rippleContainer.setVisibility(View.VISIBLE);
                audioCardLayout.setVisibility(View.GONE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        ripple.stopRipple();
                        canFetch = true;
                        tapText.setText("No Stories near you now");
                    }
                }, 5000);
            }
        });
        jsonRequest.setRetryPolicy(new BackoffRetryPolicy(10000, 1.0F));
        // The same TAG is later passed to requestQueue.cancelAll in onDestroy().
        jsonRequest.setTag(TAG);
        requestQueue.add(jsonRequest);
    }
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_global_story, container, false);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // Built in onCreate, not with the view, so the queue lives as long as the fragment and is
        // cancelled by TAG in onDestroy.
        requestQueue = Volley.newRequestQueue(context);
        user = ((MyApplication) context.getApplicationContext()).user;
        prefs = ((MyApplication) context.getApplicationContext()).appPrefs;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        personImageView = (ImageView) view.findViewById(R.id.personImage);
        personNameView = (TextView) view.findViewById(R.id.personName);
        countryFlagView = (ImageView) view.findViewById(R.id.countryFlag);
        countryNameView = (TextView) view.findViewById(R.id.countryName);
        audioCardLayout = (LinearLayout) view.findViewById(R.id.audioCard);
        cancelButton = (ImageButton) view.findViewById(R.id.cancelAudio);
        playButton = (ImageButton) view.findViewById(R.id.playAudio);
        replyButton = (ImageButton) view.findViewById(R.id.reply);
        reportButton = (ImageButton) view.findViewById(R.id.reportAudio);
        player = new MediaPlayer();
        rippleContainer = (FrameLayout) view.findViewById(R.id.rippleSearch);
        scanTapLayout = (LinearLayout) view.findViewById(R.id.scanTap);
        tapText = (TextView) view.findViewById(R.id.tap);
        ripple = (ShapeRipple) view.findViewById(R.id.ripple);
        ripple.setRippleShape(new Circle());
        ripple.setRippleDuration(4000);
        ripple.setRippleInterval(2.0F);
        player = new MediaPlayer();
        // On completion the button returns to the play icon and the player is reset to idle so the
        // next tap can set a data source again.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public final void onCompletion(MediaPlayer mp) {
                playButton.setImageResource(R.drawable.ic_play);
                mp.reset();
            }
        });
        myPhotoView = (ImageView) view.findViewById(R.id.myPhoto);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Dismissing a story reports it as viewed, then fetches the next one.
                updateViewCount(currentAudio.getAudioId());
                loadRandomAudio();
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // A tap while playing stops and resets the player; otherwise the file from the
                // last fetch is prepared synchronously and started.
                if (player.isPlaying()) {
                    playButton.setImageResource(R.drawable.ic_play);
                    player.stop();
                    player.reset();
                } else {
                    try {
                        player.setDataSource(audioFilePath);
                        player.prepare();
                        playButton.setImageResource(R.drawable.ic_stop);
                        player.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed load leaves the player idle for the next tap.
                        player.reset();
                    }
                }
            }
        });
        replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (player != null && player.isPlaying()) {
                    player.stop();
                    player.reset();
                }
                playButton.setImageResource(R.drawable.ic_play);
                // The dialog gets the number 2, the poster, the current story's id and this
                // fragment's TAG.
                RecordingDialogFragment dialog = RecordingDialogFragment.newInstance(2, storyUser, currentAudio.getAudioId(), TAG);
                dialog.show(getFragmentManager(), "Record");
            }
        });
        scanTapLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Taps are ignored until the running fetch has reached one of the points that set
                // canFetch back to true.
                if (canFetch) {
                    loadRandomAudio();
                }
            }
        });
        // A first search starts as soon as the view is ready, without waiting for a tap.
        loadRandomAudio();


    }

    @Override
    public final void onResume() {
        super.onResume();
        Glide.with(context).load(user.getProfileImage()).diskCacheStrategy(DiskCacheStrategy.RESULT).signature(new StringSignature(prefs.getString("Profile", ""))).b().a().into(myPhotoView);
        // Resets the prompt, replacing the no-stories text an earlier failed search may have left.
        tapText.setText("Tap to Search");
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Leaving the screen stops playback and resets the player, so it can take a file again on
        // return.
        if (player != null && player.isPlaying()) {
            player.stop();
            player.reset();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        Glide.clear(personImageView);
        Glide.clear(countryFlagView);
        // Pending fetch and view-count requests share TAG, so both kinds are dropped here before
        // the player is released.
        requestQueue.cancelAll(TAG);
        player.release();
    }

    public final void updateViewCount(String storyId) {
        // Both ids go in the query string and the body is null; the answer and any error are
        // ignored, so a failed count goes unnoticed.
        String url = getString(R.string.webservice) + "updateAudioViewGlobal.php?userId=" + user.getUserId() + "&storyId=" + storyId;
        Request jsonRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener() {
            @Override
            public final void onResponse(Object o) {

            }
        }, new Response.ErrorListener() {
            @Override
            public final void onErrorResponse() {

            }
        });
        jsonRequest.setTag(TAG);
        requestQueue.add(jsonRequest);
    }


}
