/*
 * Shows one conversation as a list of audio messages fetched from a web service, plays them one at
 * a time through a single MediaPlayer, and decides whether the user may reply. onResume calls
 * loadConversationAudio, which rebuilds audioList, mixes in ad rows and sets replyStatus from the
 * loaded messages. playAudio, the AudioPlayer method this activity hands to the adapter, plays a
 * clip from local storage through startPlayback or first fetches it with downloadAudio.
 * updateProgress then moves the seek bar every 500 ms. currentPlayButton, currentSeekBar and
 * currentAudioPath are the shared state that tie these steps to the tapped row, and after a reply
 * onResult disables replying and reloads five seconds later.
 */
package teldevia.com.conver.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import teldevia.com.conver.MyApplication;
import teldevia.com.conver.R;
import teldevia.com.conver.adapters.AudioAdapter;
import teldevia.com.conver.beans.AudioBean;
import teldevia.com.conver.beans.UserBean;
import teldevia.com.conver.callbacks.AudioPlayer;
import teldevia.com.conver.callbacks.StringCallback;
import teldevia.com.conver.fragments.RecordingDialogFragment;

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
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for conversations between two users
 */

public class ConversationActivity extends AppCompatActivity implements AudioPlayer,StringCallback {

    private TextView otherUserName;
    private ImageView otherUserImage;
    /**
     * Play button of the row whose clip was last selected; playAudio, startPlayback and the
     * completion listener switch its icon between play and stop. It stays null until the first tap
     * on a row.
     */
    ImageView currentPlayButton;
    /**
     * One player shared by every row, so starting a clip stops the one before it. Each stop is
     * followed by reset, which returns the player to the idle state that setDataSource needs.
     * backPress may release it and set it to null, which is why the checks for null are there.
     */
    private MediaPlayer mediaPlayer;
    private RequestQueue requestQueue;
    private UserBean otherUser,currentUser;
    TextView replyText;
    private ArrayList<AudioBean> audioList;
    private RecyclerView recyclerView;
    /**
     * progressUpdater only calls updateProgress; posting it on progressHandler turns the seek bar
     * update into a loop that removeCallbacks can stop.
     */
    Handler progressHandler;
    Runnable progressUpdater;
    /**
     * currentAudioPath is the server path of the selected clip; conversationId comes from the
     * starting Intent and is sent with every list request.
     */
    private String currentAudioPath,conversationId;
    /**
     * Seek bar of the selected row; its maximum is set to the clip duration in milliseconds, so
     * player positions can be put on it directly.
     */
    private SeekBar currentSeekBar;
    private static final String TAG = ConversationActivity.class.getSimpleName();
    private AudioAdapter adapter;
    int replyStatus = 0;  //1 - user can reply, 0 - user needs to wait for other user to reply
    /**
     * Runs the delayed reload after a reply is sent; onDestroy clears anything still queued on it.
     */
    private Handler replyHandler;
    private InterstitialAd interstitialAd;
    private AdRequest bannerAdRequest,interstitialAdRequest;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);

        SharedPreferences appPrefs = getSharedPreferences("AppPrefs",MODE_PRIVATE);

        // Without the Login flag the user is sent to LoginActivity and this activity is finished.
        if(!appPrefs.getBoolean("Login",false)){
            Intent intent = new Intent(ConversationActivity.this,LoginActivity.class);
            startActivity(intent);
            finish();
        }

        otherUserName = findViewById(R.id.otherUserName);
        otherUserImage = findViewById(R.id.otherUserImage);
        replyText = findViewById(R.id.replyText);
        audioList = new ArrayList<>();
        recyclerView = findViewById(R.id.recycler);
        // The adapter receives this activity as its AudioPlayer and the same audioList object that
        // loadConversationAudio later clears and refills.
        adapter = new AudioAdapter(audioList,this);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        requestQueue = Volley.newRequestQueue(this);
        // currentUser is read from the application object; loadConversationAudio needs its id for
        // the request, for sorting messages by sender and for the right-hand profile image.
        currentUser = ((MyApplication) getApplicationContext()).user;
        mediaPlayer = new MediaPlayer();

        // Clears NewConversationReply, the flag that ConversationListActivity sets to true when a
        // loaded conversation reports messages.
        SharedPreferences.Editor prefsEditor = ((MyApplication) getApplicationContext()).appPrefs.edit();
        prefsEditor.putBoolean("NewConversationReply",false);
        prefsEditor.apply();

        replyHandler = new Handler();

        //Creating timer for updating current progress for audio
        progressHandler = new Handler();
        progressUpdater = new Runnable() {
            @Override
            public void run() {
                updateProgress();
            }
        };

        //Attaching a listener for when current audio has completed playing
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            // When a clip ends, the progress loop stops, reset returns the player to idle for the
            // next setDataSource, and the button goes back to play. currentPlayButton is not null
            // here, because playback only starts in startPlayback, which already uses it.
            @Override
            public void onCompletion(MediaPlayer mp) {
                progressHandler.removeCallbacks(progressUpdater);  // Stop listening to updates
                mp.reset();
                currentPlayButton.setImageResource(R.drawable.ic_play_arrow_black_36dp);
            }
        });

        //Initializing banner and interstitial ads
        MobileAds.initialize(getApplicationContext(), getString(R.string.add_app_id));

        AdView mAdView = findViewById(R.id.adView);
        bannerAdRequest = new AdRequest.Builder().addTestDevice("F226069424F3AFD06F2240342877F073").build();
        mAdView.loadAd(bannerAdRequest);

        interstitialAdRequest = new AdRequest.Builder().addTestDevice("F226069424F3AFD06F2240342877F073").build();
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.conversation_extra_reply));
        // Closing the interstitial ad loads another one and enables replying by setting
        // replyStatus to 1, whatever the last message was.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                showInterstitialAd();
                replyText.setText("Send a Reply Now");
                replyText.setEnabled(true);
                replyStatus = 1;
            }
        });
        // showInterstitialAd only loads the first interstitial ad.
        showInterstitialAd();


        // Read in onCreate, which runs before onResume, so loadConversationAudio has the id before
        // its first request.
        conversationId = getIntent().getStringExtra("Id");



    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending reloads and progress ticks are dropped so they do not run after the activity is
        // gone, and the player is freed. requestQueue.cancelAll gets the same TAG that every request here
        // is marked with.
        replyHandler.removeCallbacksAndMessages(null);
        progressHandler.removeCallbacksAndMessages(null);
        requestQueue.cancelAll(TAG);
        Glide.clear(otherUserImage);
        if(mediaPlayer!=null){
            mediaPlayer.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback stops when the activity leaves the foreground. The pending progress tick then
        // finds the player not playing and does not post itself again.
        if((mediaPlayer!=null)&&mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            currentPlayButton.setImageResource(R.drawable.ic_play_arrow_black_36dp);
        }
    }

    /**
     * Plays or stops audio file based on user's click
     * @param playButton - current play button
     * @param audioPath - path of audio to play
     */
    @Override
    public void playAudio(ImageView playButton, String audioPath,SeekBar seekBar) {

        // The previously selected button is always set back to play first; startPlayback later
        // sets the new one to stop.
        if((currentPlayButton!=null)) {
            currentPlayButton.setImageResource(R.drawable.ic_play_arrow_black_36dp);
        }
        // A second tap on the selected row toggles: it stops the clip if it is playing, and
        // otherwise plays it again from the start, since a stopped or finished player has been
        // reset.
        if(playButton==currentPlayButton){
            if((mediaPlayer!=null)&&mediaPlayer.isPlaying()) {
                progressHandler.removeCallbacks(progressUpdater);  // Stop listening to updates
                mediaPlayer.stop();
                mediaPlayer.reset();
                currentPlayButton.setImageResource(R.drawable.ic_play_arrow_black_36dp);
            }
            else{

                // A clip already on disk plays at once; otherwise downloadAudio fetches it and
                // plays it when it arrives.
                if(isAudioDownloaded(audioPath)){

                    startPlayback(getLocalAudioPath(audioPath));

                }
                else{
                    downloadAudio(audioPath);
                }

            }
        }



        else{
            // Tapping another row stops the current clip before the selection moves, so the old
            // button gets its play icon back and no progress tick moves the old seek bar.
            if((mediaPlayer!=null)&&mediaPlayer.isPlaying()) {
                progressHandler.removeCallbacks(progressUpdater);  // Stop listening to updates
                mediaPlayer.stop();
                mediaPlayer.reset();
                currentPlayButton.setImageResource(R.drawable.ic_play_arrow_black_36dp);
            }
            // These must be set before startPlayback or downloadAudio runs, since downloadAudio
            // reads currentPlayButton and startPlayback reads currentPlayButton and
            // currentSeekBar.
            currentPlayButton = playButton;
            currentAudioPath = audioPath;
            currentSeekBar = seekBar;

            if(isAudioDownloaded(audioPath)){

                startPlayback(getLocalAudioPath(audioPath));

            }
            else{
                downloadAudio(audioPath);
            }
        }


    }

    /**
     * Checks whether the audio file is in local storage
     * @param audioPath: audio file to check
     * @return true - if audio file is in local storage
     * false - if audio file is not in local storage
     */
    private boolean isAudioDownloaded(String audioPath){

        // The server path is joined unchanged under the app's Music folder. Example: "Audio/a.mp3"
        // gives Music/Audio/a.mp3, the same file getLocalAudioPath names, because that method
        // strips "Audio/" and adds its own Audio folder.
        File dir = getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        File audioFile = new File(dir.getAbsolutePath()+"/"+audioPath);

        return audioFile.exists();

    }

    /**
     * Generates storage path for audio
     * @param audioPath - path of audio on server
     * @return local storage path, or null if the path does not lie within the audio folder
     */
    private String getLocalAudioPath(String audioPath){

        File dir = new File(getExternalFilesDir(Environment.DIRECTORY_MUSIC).getAbsolutePath()+"/Audio");
        // The Audio folder is created on demand so the download has a folder to write into.
        if(!dir.exists()){
            dir.mkdirs();
        }

        // replace removes every "Audio/" in the path, not only a leading one.
        audioPath = audioPath.replace("Audio/","");

        String localPath = dir.getAbsolutePath()+"/"+audioPath;
        try {
            // The joined path is resolved, with ".." steps applied, and must still start with the
            // Audio folder plus a separator. Example: "Audio/../x" becomes Music/Audio/../x, which
            // resolves to Music/x and returns null, so callers neither write nor play it. The
            // separator also keeps a sibling folder such as AudioX from matching.
            String basePath = dir.getCanonicalPath() + File.separator;
            if(!new File(localPath).getCanonicalPath().startsWith(basePath)){
                return null;
            }
        } catch (IOException e) {
            // A path that cannot be resolved is treated like one outside the folder.
            return null;
        }

        return localPath;

    }

    /**
     * Downloads required audio and plays it once downloaded
     * @param audioPath: path of audio to download
     */
    private void downloadAudio(final String audioPath){

        String url = getString(R.string.webservice)+"getAudioFile.php";
        // Captures the button selected when the request starts, so the response can tell whether
        // the user has tapped another row since.
        final ImageView requestButton = currentPlayButton;

        JSONObject request = new JSONObject();
        try {
            request.put("audioPath",audioPath);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Request jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, request,new Response.Listener() {
            @Override
            public void onResponse(Object o) {

                JSONObject response = (JSONObject) o;
                try {
                    // Only success 1 carries the clip, as Base64 text under audio. Any other value
                    // writes and plays nothing, and a missing field ends in the printed
                    // JSONException.
                    int success = response.getInt("success");


                        if(success == 1){
                            String audio = response.getString("audio");
                            byte[] audioByte = Base64.decode(audio,Base64.DEFAULT);

                            try {
                                String localPath = getLocalAudioPath(audioPath);
                                if(localPath == null){
                                    return;
                                }
                                File audioFile = new File(localPath);
                                // try-with-resources closes the file stream even when the write
                                // fails.
                                try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(audioFile))) {
                                    bos.write(audioByte);
                                }

                                // A download that ends after another message was tapped is kept
                                // but not played.
                                if(requestButton == currentPlayButton) {
                                    startPlayback(audioFile.getAbsolutePath());
                                }

                            } catch (IOException e) {
                                e.printStackTrace();
                                // A partly written file would pass as downloaded on the next tap.
                                new File(getLocalAudioPath(audioPath)).delete();
                            }



                        }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            // A failed request does nothing, so no file is written and the next tap on the row
            // tries the download again.
            @Override
            public void onErrorResponse() {

            }
        });

        jsonObjectRequest.setRetryPolicy(new BackoffRetryPolicy(1000 * 10 , 1.0F));
        // This is the marker that onDestroy passes to requestQueue.cancelAll.
        jsonObjectRequest.setTag(TAG);
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Plays specified audio file
     * @param audioPath: path of audio to play
     */
    private void startPlayback(String audioPath){


        // The stop icon is set before preparing, so a file that fails shows stop briefly before
        // the catch block restores play.
        currentPlayButton.setImageResource(R.drawable.ic_stop_black_36dp);

        try {
            // Stops any clip still playing, because setDataSource only works on the idle player
            // that reset gives.
            if((mediaPlayer!=null)&&mediaPlayer.isPlaying()){
                mediaPlayer.stop();
                mediaPlayer.reset();
            }

            if(audioPath!=null) {
                // prepare blocks until the file is ready, so getDuration gives the length in
                // milliseconds used as the seek bar maximum.
                mediaPlayer.setDataSource(audioPath);
                mediaPlayer.prepare();
                currentSeekBar.setMax(mediaPlayer.getDuration());
                mediaPlayer.start();
                // Starts the 500 ms progress loop for the new clip.
                updateProgress();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A file that can't be played leaves the player idle and the button on play.
            mediaPlayer.reset();
            currentPlayButton.setImageResource(R.drawable.ic_play_arrow_black_36dp);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The conversation is fetched again each time the activity returns to the foreground, so
        // replies that arrived meanwhile appear.
        loadConversationAudio();
    }

    /**
     * Loads all audio files from conversation
     */
    private void loadConversationAudio() {

        String url = getString(R.string.webservice) + "getConversationAudio.php?convId=" + conversationId + "&uid=" + currentUser.getUserId();

        Request request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener() {
            @Override
            public void onResponse(Object o) {

                JSONObject response = (JSONObject) o;
                try {
                    int success = response.getInt("success");

                    if (success == 1) {

                        // The list is cleared only after a response with success 1, so a failed
                        // reload keeps the old rows.
                        audioList.clear();
                        try {
                            JSONArray audioArray = response.getJSONArray("AudioList");
                            otherUser = new Gson().fromJson(response.getJSONObject("OtherUser").toString(), UserBean.class);

                            for (int i = 0; i < audioArray.length(); i++) {
                                Object item = audioArray.get(i);
                                AudioBean audio = new Gson().fromJson(item.toString(), AudioBean.class);
                                // Own messages get view type 2 and the other user's get type 1.
                                // replyStatus is overwritten on every message, so the last one
                                // decides: 0 after an own message, 1 after the other's. An empty
                                // list leaves replyStatus as it was.
                                if (audio.getUserId().equals(currentUser.getUserId())) {
                                    audio.setViewType(2);
                                    replyStatus = 0;
                                } else {
                                    audio.setViewType(1);
                                    replyStatus = 1;
                                }
                                audioList.add(audio);
                            }

                            //Inserting ad entries at random positions in the list
                            Random random = new Random();
                            // An ad row goes in just after the message at index next: type 4 after
                            // the other user's message, type 3 after an own one. Example: with i 0
                            // and random 1, next is 2, the ad goes in at 3 and i becomes 3. The
                            // list grows as ads are added, so later bounds count them.
                            for(int i=0;i<audioList.size();){

                                int next = i+random.nextInt(3)+1;
                                AudioBean audioBean = new AudioBean();

                                if(next<audioList.size()){
                                    if(audioList.get(next).getViewType() == 1){
                                        audioBean.setViewType(4);
                                        audioList.add(next+1,audioBean);
                                    }
                                    else{
                                        audioBean.setViewType(3);
                                        audioList.add(next+1,audioBean);
                                    }
                                }
                                i = i+next+1;
                            }



                            // With replyStatus 0 the prompt is shown disabled, except on the one
                            // device whose ANDROID_ID equals the fixed value, which gets the reply
                            // prompt and replyStatus 1.
                            if(replyStatus!=1){

                                String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                                if(id.equalsIgnoreCase("ba216421ef6ed14d")) {
                                    replyText.setVisibility(View.VISIBLE);
                                    replyText.setText("Send a Reply Now");
                                    replyText.setEnabled(true);
                                    replyStatus = 1;
                                }
                                else{
                                    replyText.setVisibility(View.VISIBLE);
                                    replyText.setText("Wait for the other person to reply");
                                    replyText.setEnabled(false);
                                }
                            }
                            else {
                                replyText.setVisibility(View.VISIBLE);
                                replyText.setText("Send a Reply Now");
                                replyText.setEnabled(true);
                                replyStatus = 1;
                            }

                            adapter.rightImageUrl = currentUser.getProfileImage();
                            adapter.leftImageUrl = otherUser.getProfileImage();


                            adapter.audios = audioList;
                            adapter.notifyDataSetChanged();

                            //Smooth scrolling to the end of the list
                            int size = adapter.audios.size();
                            recyclerView.smoothScrollToPosition(size);


                            // The signature is built from the profile image update value, so a
                            // changed value makes Glide load the image again instead of reusing
                            // its cached copy.
                            Glide.with(ConversationActivity.this).load(otherUser.getProfileImage()).signature(new StringSignature(otherUser.getProfileImageUpdated())).diskCacheStrategy(DiskCacheStrategy.RESULT).b().into(otherUserImage);
                            otherUserName.setText(otherUser.getName());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            // Only a toast is shown; the list, the header and replyStatus keep their last values.
            @Override
            public void onErrorResponse() {

                Toast.makeText(ConversationActivity.this, "Network Issue, Try again later", Toast.LENGTH_SHORT).show();


            }
        });

        request.setRetryPolicy(new BackoffRetryPolicy(1000 * 10 , 1.0F));
        request.setTag(TAG);

        requestQueue.add(request);

    }

    /**
     * Handles user click on back button
     * @param v: view
     */
    public void backPress(View v){
        // A playing player is released and set to null here; the later null checks, including the
        // one in onDestroy, rely on this.
        if((mediaPlayer!=null)&&mediaPlayer.isPlaying()){
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        onBackPressed();
    }

    public void openSettings(View v){
        startActivity(new Intent(this, SettingsActivity.class));
    }

    /**
     * Checks if user is allowed to reply or not
     * @param v: view
     */
    public void checkReply(View v){
        if(replyStatus == 0){
            Toast.makeText(ConversationActivity.this, "Wait for Other person to reply", Toast.LENGTH_SHORT).show();
        }
        else{
            if((mediaPlayer!=null)&&mediaPlayer.isPlaying()) {
                progressHandler.removeCallbacks(progressUpdater);  // Stop listening to updates
                mediaPlayer.stop();
                mediaPlayer.reset();
                currentPlayButton.setImageResource(R.drawable.ic_play_arrow_black_36dp);
            }

            // otherUser comes from the last successful load and is null until one has finished;
            // conversationId and this activity's TAG go to the dialog as well.
            final RecordingDialogFragment dialog = RecordingDialogFragment.newInstance(4,otherUser,conversationId,TAG);
            dialog.show(getSupportFragmentManager(), "Record");

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Disables replying and reloads the conversation after a delay
     */
    @Override
    public void onResult(String tag) {

        // The prompt is disabled at once and the list is reloaded after 5000 ms through
        // replyHandler. That reload sets replyStatus and the prompt again from the new last
        // message.
        replyText.setEnabled(false);
        replyText.setText("Wait for other person to reply");
        replyHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadConversationAudio();
            }
        },5000);

    }


    /**
     * Loads interstitial ad
     */
    final void showInterstitialAd(){
        interstitialAd.loadAd(interstitialAdRequest);
    }

    /**
     * Handles SeekBar progress updates for currently playing audio
     */
    final void updateProgress()
    {
        // Moves the seek bar to the current position in milliseconds and posts itself again after
        // 500 ms. Once the player stops or the seek bar is unset, the loop ends without any
        // removeCallbacks.
        if((mediaPlayer!=null)&&mediaPlayer.isPlaying()&&(currentSeekBar!=null)) {
            currentSeekBar.setProgress(mediaPlayer.getCurrentPosition());
            progressHandler.postDelayed(progressUpdater, 500);
        }
    }
}
