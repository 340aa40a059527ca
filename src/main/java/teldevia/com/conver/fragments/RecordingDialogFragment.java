/*
 * Runs a dialog that records one microphone clip of up to 60 seconds, plays it back and lets the
 * user record again. It posts the clip by handing the file path, mode and length to an
 * AudioUploader run by PostRecordingRunner. A single record button drives the dialog through
 * recordState, while progressAnimator serves as both the progress bar and the timer whose end
 * stops a capped take or finished playback. The click listeners and the animator listener share
 * recordState, isRecording, isPlaying, recorder and player. onCreateDialog builds all of this, and
 * onDismiss frees the recorder and player.
 */
package teldevia.com.conver.fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import teldevia.com.conver.AudioUploader;
import teldevia.com.conver.PostRecordingRunner;
import teldevia.com.conver.R;
import teldevia.com.conver.beans.UserBean;
import teldevia.com.conver.callbacks.StringCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

public class RecordingDialogFragment extends DialogFragment {
    private static String TAG = RecordingDialogFragment.class.getSimpleName();

    /**
     * Created in onCreateDialog and released in onDismiss; the player is replaced by a new
     * instance after each take.
     */
    private MediaRecorder recorder;
    private MediaPlayer player;
    private Context context;
    /**
     * Every take writes to the same file, so a new recording overwrites the previous one.
     */
    private String audioPath;
    private FrameLayout recordButton;
    private ImageView recordImage;
    private TextView postButton;
    private TextView reRecordButton;
    private TextView questionText;
    // 0 = about to record, 1 = ready to record, 2 = recording or playing, 3 = recorded and ready
    // to play
    private int recordState;
    private ProgressBar progressBar;
    private ObjectAnimator progressAnimator;
    /**
     * Set from the player after a stop tap, or fixed on the cap. It sets the progress length
     * during playback and is passed to the uploader, and it stays 0 if no take has ended.
     */
    private int durationMs;
    private RotateAnimation rotateAnimation;
    /**
     * Mode 1 shows a random question and posts with an empty storyId. Modes 2 to 4 pass the other
     * user and story id, and any other value passes only mode and duration.
     */
    private int mode;
    private UserBean otherUser;
    private String storyId;
    /**
     * recordState is 2 both while recording and while playing, so these flags tell the animator
     * listener which one to stop.
     */
    private boolean isRecording = false;
    private boolean isPlaying = false;
    private StringCallback listener;
    private String className;

    /**
     * The keys written here are the ones onCreateDialog reads back; the user travels as a
     * Serializable.
     */
    public static RecordingDialogFragment newInstance(int mode, UserBean user, String storyId, String className) {
        Bundle args = new Bundle();
        args.putInt("Mode", mode);
        args.putSerializable("OtherUser", user);
        args.putString("StoryId", storyId);
        args.putString("ClassName", className);
        RecordingDialogFragment fragment = new RecordingDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * No OtherUser or StoryId key is written, so otherUser and storyId stay null in this mode.
     */
    public static RecordingDialogFragment newQuestionInstance(String className) {
        Bundle args = new Bundle();
        args.putInt("Mode", 1);
        args.putString("ClassName", className);
        RecordingDialogFragment fragment = new RecordingDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        context = getActivity();
        // The host activity must implement StringCallback, or this cast throws ClassCastException.
        listener = (StringCallback) context;
        if (getArguments() != null) {
            Bundle args = getArguments();
            mode = args.getInt("Mode");
            className = args.getString("ClassName");
            // These keys are checked first because question instances leave them out.
            if (args.containsKey("OtherUser")) {
                otherUser = (UserBean) args.getSerializable("OtherUser");
            }
            if (args.containsKey("StoryId")) {
                storyId = args.getString("StoryId");
            }
        }
        // The dialog starts in state 1, so the first tap records.
        recordState = 1;
        recorder = new MediaRecorder();
        player = new MediaPlayer();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_recording, null);
        recordButton = (FrameLayout) view.findViewById(R.id.record);
        questionText = (TextView) view.findViewById(R.id.questionText);
        recordImage = (ImageView) view.findViewById(R.id.recordImage);
        reRecordButton = (TextView) view.findViewById(R.id.reRecord);
        postButton = (TextView) view.findViewById(R.id.post);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // The animator counts the bar from 0 to 1000 over 60000 ms, and its natural end is the
        // recording cap. The decelerate curve moves the bar faster early, but the end still comes
        // at the full duration.
        progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", 0, 1000);
        progressAnimator.setDuration(60000);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        // One unrepeated turn lasting 1000 ms matches the delay before recorder.start below, so
        // the icon spins once during the countdown.
        rotateAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        if (mode == 1) {
            ArrayList<String> stockList = new ArrayList<>();
            stockList.addAll(Arrays.asList(getResources().getStringArray(R.array.questions)));
            Random r = new Random();
            // nextInt(size) yields 0 to size-1; for example, five questions give an index from 0
            // to 4. An empty array would make nextInt throw.
            int index = r.nextInt(stockList.size());
            questionText.setText(stockList.get(index));
        }
        progressAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Cancelling an Animator calls onAnimationCancel and then onAnimationEnd. By the
                // time a cancel reaches this method both flags are already cleared, so only the UI
                // reset below runs again.
                if (isRecording) {
                    Toast.makeText(context, "You can Only Record for 60 Seconds Now", Toast.LENGTH_LONG).show();
                    try {
                        recorder.stop();
                        isRecording = false;
                        // When the cap ends a recording, the stop tap (case 2) never runs, so the
                        // player is given the take here. The duration is fixed so playback and
                        // upload get a length.
                        durationMs = 59000;
                        player.release();
                        player = new MediaPlayer();
                        player.setDataSource(audioPath);
                        player.prepare();
                    } catch (RuntimeException | IOException ignored) {
                    }
                }
                if (isPlaying) {
                    player.stop();
                    isPlaying = false;
                    // A stopped player is prepared again, so the next play tap can start it.
                    try {
                        player.prepare();
                    } catch (IOException ignored) {
                    }
                }
                // Every ending leaves the dialog in state 3, with the take playable and post
                // enabled.
                recordImage.setImageResource(R.drawable.ic_play_arrow_black_48dp);
                progressBar.clearAnimation();
                progressBar.setVisibility(View.GONE);
                reRecordButton.setVisibility(View.VISIBLE);
                recordState = 3;
                postButton.setEnabled(true);
                postButton.setAlpha(1);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (isRecording) {
                    try {
                        // The flag is cleared before stop so that it stays cleared even when stop
                        // throws.
                        isRecording = false;
                        recorder.stop();
                    } catch (RuntimeException ignored) {
                        // A stop right after the start fails on an empty take; reset makes the
                        // recorder usable for the next one.
                        recorder.reset();
                    }
                }
                if (isPlaying) {
                    player.stop();
                    isPlaying = false;
                }
                recordImage.setImageResource(R.drawable.ic_play_arrow_black_48dp);
                progressBar.clearAnimation();
                progressBar.setVisibility(View.GONE);
                reRecordButton.setVisibility(View.VISIBLE);
                recordState = 3;
                postButton.setEnabled(true);
                postButton.setAlpha(1);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        recordButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // State 0 has no case, so taps during the one-second countdown do nothing.
                switch (recordState) {
                    case 1:
                        // Taps are ignored until the delayed start below sets state 2.
                        recordState = 0;
                        postButton.setEnabled(false);
                        postButton.setAlpha(.5f);
                        // MediaRecorder needs source, format, encoder and output file set in this
                        // order before prepare. Stop returns it to its initial state, so each take
                        // sets them up again.
                        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_MUSIC), "AudioRecording.amr");
                        audioPath = file.getAbsolutePath();
                        recorder.setOutputFile(audioPath);
                        try {
                            recorder.prepare();
                            recordImage.startAnimation(rotateAnimation);
                            // The Handler posts to the thread that created it, the UI thread of
                            // this click, after the same 1000 ms the spin lasts.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Nothing starts once the dialog has closed.
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    recordState = 2;
                                    recordImage.setImageResource(R.drawable.ic_stop_black_48dp);
                                    recorder.start();
                                    isRecording = true;
                                    // The animator runs at whatever duration it holds. That is
                                    // 60000 ms at creation or after re-record, so the cap applies.
                                    progressAnimator.start();
                                    progressBar.setVisibility(View.VISIBLE);
                                    reRecordButton.setVisibility(View.INVISIBLE);
                                }
                            }, 1000);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        break;
                    // This case stops both a take and playback. The cancel's listener does the
                    // actual stop. The rebuilt player then reads the file from the start, so a
                    // 12-second take gives durationMs of about 12000.
                    case 2:
                        recordState = 3;
                        postButton.setEnabled(true);
                        postButton.setAlpha(1);
                        recordImage.setImageResource(R.drawable.ic_play_arrow_black_48dp);
                        progressBar.clearAnimation();
                        progressAnimator.cancel();
                        progressBar.setVisibility(View.GONE);
                        reRecordButton.setVisibility(View.VISIBLE);
                        player.release();
                        player = new MediaPlayer();
                        try {
                            player.setDataSource(audioPath);
                            player.prepare();
                            durationMs = player.getDuration();
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A take that can't be read can be neither played nor posted, so the
                            // next tap records again.
                            recordState = 1;
                            recordImage.setImageResource(R.drawable.ic_mic_black_48dp);
                            postButton.setEnabled(false);
                            postButton.setAlpha(.5f);
                        }
                        break;
                    // Post stays disabled while playing. The animator runs for durationMs so its
                    // end marks the end of playback, and state 2 makes the next tap a stop.
                    case 3:
                        postButton.setEnabled(false);
                        postButton.setAlpha(.5f);
                        isPlaying = true;
                        recordImage.setImageResource(R.drawable.ic_stop_black_48dp);
                        progressAnimator.setDuration(durationMs);
                        progressAnimator.start();
                        player.start();
                        progressBar.setVisibility(View.VISIBLE);
                        recordState = 2;
                        reRecordButton.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });


        reRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling first: its listener sets recordState to 3, which must not outlast
                // the reset to 1.
                progressAnimator.cancel();
                recordState = 1;
                recordImage.setImageResource(R.drawable.ic_mic_black_48dp);
                progressBar.clearAnimation();
                progressBar.setVisibility(View.GONE);
                // Playback shortened the animator to the take's length; this restores the
                // 60-second cap for the next recording.
                progressAnimator.setDuration(60000);
            }
        });

        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button at once keeps a second tap from posting twice before
                // dismiss runs.
                postButton.setEnabled(false);
                // The host gets className before the upload is built and started.
                listener.onResult(className);
                if (isRecording) {
                    recorder.stop();
                    isRecording = false;
                }
                if (isPlaying) {
                    player.stop();
                    isPlaying = false;
                }
                AudioUploader uploader = new AudioUploader(context, audioPath);
                uploader.mode = mode;
                uploader.duration = durationMs;
                // Cases 2, 3 and 4 set the same fields; mode 1 sends no user.
                switch (mode) {
                    case 1:
                        uploader.storyId = "";
                        break;
                    case 2:
                        uploader.user = otherUser;
                        uploader.storyId = storyId;
                        break;
                    case 3:
                        uploader.user = otherUser;
                        uploader.storyId = storyId;
                        break;
                    case 4:
                        uploader.user = otherUser;
                        uploader.storyId = storyId;
                        break;
                }
                // Dismiss follows at once, and onDismiss then releases the recorder and player;
                // the uploader keeps only the file path.
                new PostRecordingRunner(uploader).execute();
                dismiss();
            }
        });
        // The inflated layout is set on the builder's params with no layout id and no custom
        // spacing, so this view alone becomes the dialog content.
        builder.P.mView = view;
        builder.P.mViewLayoutResId = 0;
        builder.P.mViewSpacingSpecified = false;
        return builder.create();
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Cancelling stops a running take or playback before the recorder and player are freed.
        progressAnimator.cancel();
        // Both are released here, so this dialog instance cannot record or play after it is
        // dismissed.
        recorder.release();
        player.release();
    }

}
