/*
 * Background task that reads a recorded audio file, Base64-encodes it and fills the uploader's
 * AudioBean with the current user's id, name and location plus the story id and duration. It then
 * posts the bean as JSON to the upload endpoint through the uploader's request queue. The extra
 * fields sent depend on the uploader's mode, and only mode 1 shows a notification with the
 * server's message.
 */
package teldevia.com.conver;

import android.os.AsyncTask;
import android.util.Base64;

import teldevia.com.conver.beans.AudioBean;

import com.android.volley.toolbox.JsonObjectRequest;
import com.torbeto.BackoffRetryPolicy;
import com.torbeto.Request;
import com.torbeto.Response;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

import org.json.JSONException;
import org.json.JSONObject;

//Handles upload of audio file and displays notification
public final class PostRecordingRunner extends AsyncTask {

    final AudioUploader uploader;

    public PostRecordingRunner(final AudioUploader uploader) {
        super();
        this.uploader = uploader;
    }

    /**
     * Any exception while reading, encoding or building the request lands in the empty catch, so
     * nothing is queued and the task still returns null.
     */
    private Void uploadAudio() {
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            FileInputStream fis = new FileInputStream(new File(uploader.filePath));
            byte[] buf = new byte[1024];
            int read;
            // Copies the file into memory in 1 KB chunks; the whole file is then held again as a
            // byte array and as the Base64 string.
            while (-1 != (read = fis.read(buf)))
                outputStream.write(buf, 0, read);
            fis.close();

            byte[] audioBytes = outputStream.toByteArray();
            String audioString = Base64.encodeToString(audioBytes, Base64.DEFAULT);

            uploader.audio.setUserId(uploader.currentUser.getUserId());
            uploader.audio.setUserName(uploader.currentUser.getName());
            uploader.audio.setLatitude(uploader.currentUser.getLatitude());
            uploader.audio.setLongitude(uploader.currentUser.getLongitude());
            uploader.audio.setAudio(audioString);
            uploader.audio.setStoryId(uploader.storyId);
            uploader.audio.setDuration(uploader.duration);

            Gson gson = new Gson();
            // Gson serialises the bean, and the result is parsed back into a JSONObject so that
            // mode-specific keys can be added to it.
            JSONObject params = new JSONObject(gson.toJson(uploader.audio, AudioBean.class));
            params.put("mode", uploader.mode);

            // Modes 2 to 4 need uploader.user to be set. Mode 3 adds the sender's name, and mode 4
            // also sends storyId again as conversationId. Mode 1 sends only the bean fields and
            // the mode.
            if (uploader.mode == 2) {
                params.put("otherUserId", uploader.user.getUserId());
                params.put("otherUserFirebaseId", uploader.user.getFirebaseId());

            } else if (uploader.mode == 3) {
                params.put("userName", uploader.currentUser.getName());
                params.put("otherUserId", uploader.user.getUserId());
                params.put("otherUserFirebaseId", uploader.user.getFirebaseId());

            } else if (uploader.mode == 4) {
                params.put("conversationId", uploader.storyId);
                params.put("userName", uploader.currentUser.getName());
                params.put("otherUserId", uploader.user.getUserId());
                params.put("otherUserFirebaseId", uploader.user.getFirebaseId());
            }

            Request req = new JsonObjectRequest(
                    Request.Method.POST,
                    uploader.url,
                    params,
                    new Response.Listener() {
                        @Override
                        public final void onResponse(Object response) {

                            final JSONObject jsonData = (JSONObject) response;

                            try {

                                // Only mode 1 uses the response. A reply without a message key
                                // throws JSONException, which is printed, and no notification
                                // appears.
                                if (uploader.mode == 1) {
                                    AudioUploader.showNotification(
                                            uploader,
                                            jsonData.getString("message")
                                    );
                                }//if
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public final void onErrorResponse() {
                        }
                    }
            );

            req.setRetryPolicy(new BackoffRetryPolicy(60000, 1.5f));
            uploader.requestQueue.add(req);
        } catch (Exception e) {
        }

        return null;
    }//fun uploadAudio

    @Override
    protected final Object doInBackground(Object[] params) {
        return uploadAudio();
    }
}//class PostRecordingRunner
