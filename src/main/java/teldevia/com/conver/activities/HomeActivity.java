/*
 * Hosts the two story fragments in one container, shows one at a time, and shows unread-reply
 * marks kept as flags in the app's shared preferences. onCreate reuses fragments restored by tag,
 * or creates both with My Stories hidden, and then picks the first page from the launching intent.
 * onResult lets a recording result advance the global story.
 */
package teldevia.com.conver.activities;

import android.app.FragmentManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import teldevia.com.conver.MyApplication;
import teldevia.com.conver.R;
import teldevia.com.conver.callbacks.StringCallback;
import teldevia.com.conver.fragments.GlobalStoryFragment;
import teldevia.com.conver.fragments.MyStoryFragment;
import teldevia.com.conver.fragments.RecordingDialogFragment;

/**
 * Home: the global story page and the My Stories page, one at a time, with the record,
 * conversations and settings buttons
 */
public class HomeActivity extends AppCompatActivity implements StringCallback {
    private static final String TAG = HomeActivity.class.getSimpleName();
    private GlobalStoryFragment globalStory;
    private MyStoryFragment myStory;
    private SharedPreferences prefs;
    private View newStoryMark;
    private View newConversationMark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        prefs = ((MyApplication) getApplicationContext()).appPrefs;
        newStoryMark = findViewById(R.id.newStoryMark);
        newConversationMark = findViewById(R.id.newConversationMark);

        FragmentManager manager = getFragmentManager();
        globalStory = (GlobalStoryFragment) manager.findFragmentByTag("Global");
        myStory = (MyStoryFragment) manager.findFragmentByTag("Mine");
        // Creation happens only when the Global fragment is missing; commitNow adds both
        // synchronously so that showPage below can show and hide them straight away.
        if (globalStory == null) {
            globalStory = GlobalStoryFragment.newInstance();
            myStory = MyStoryFragment.newInstance();
            manager.beginTransaction().add(R.id.container, globalStory, "Global").add(R.id.container, myStory, "Mine").hide(myStory).commitNow();
        }

        // A notification's click opens My Stories
        if ("OpenMyStory".equals(getIntent().getAction())) {
            showMyStories(null);
        } else {
            showGlobalStories(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume, so a flag set while this screen was hidden shows up on return.
        newConversationMark.setVisibility(prefs.getBoolean("NewConversationReply", false) ? View.VISIBLE : View.GONE);
        newStoryMark.setVisibility(prefs.getBoolean("NewStoryReply", false) ? View.VISIBLE : View.GONE);
    }

    // Shows one page and hides the other, telling each, as a pager does
    private void showPage(Fragment shown, Fragment hidden) {
        // The commit runs later, but the visibility hints change at once, the outgoing page first.
        getFragmentManager().beginTransaction().show(shown).hide(hidden).commit();
        hidden.setUserVisibleHint(false);
        shown.setUserVisibleHint(true);
    }

    public void showGlobalStories(View v) {
        showPage(globalStory, myStory);
    }

    public void showMyStories(View v) {
        showPage(myStory, globalStory);
        // Clearing the stored flag as well as the mark keeps onResume from bringing the mark back.
        prefs.edit().putBoolean("NewStoryReply", false).apply();
        newStoryMark.setVisibility(View.GONE);
    }

    public void record(View v) {
        // If the dialog reports this activity's name back, onResult ignores it, since only
        // GlobalStoryFragment's name advances the story.
        RecordingDialogFragment.newQuestionInstance(TAG).show(getSupportFragmentManager(), "Record");
    }

    public void openConversations(View v) {
        startActivity(new Intent(this, ConversationListActivity.class));
    }

    public void openSettings(View v) {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    /**
     * A reply to the global story counts it as viewed and loads the next one, as skip does
     */
    @Override
    public void onResult(String tag) {
        if (GlobalStoryFragment.class.getSimpleName().equals(tag)) {
            // Needs a current audio on the global page; its id is counted before loadRandomAudio
            // replaces it.
            globalStory.updateViewCount(globalStory.currentAudio.getAudioId());
            globalStory.loadRandomAudio();
        }
    }
}
