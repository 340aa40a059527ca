/*
 * Plain data holder for one audio item that Gson fills field by field from JSON in loadReplies.
 * The field names therefore have to match the server's keys exactly; a renamed field is silently
 * left at null or 0.
 */
package teldevia.com.conver.beans;

/**
 * One audio: a story, a reply or a conversation message. duration is in ms; audio is the Base64
 * text of the file when it travels with the bean.
 */
public class AudioBean {
    private String audioId;
    private String userId;
    private String userName;
    /**
     * Coordinates are kept as text, as LoginActivity also stores them on the user.
     */
    private String latitude;
    private String longitude;
    private String audio;
    /**
     * A path on the server; MyStoryReplyActivity also uses it as the local file name under the
     * music folder and as the key of its sender map.
     */
    private String audioPath;
    private String storyId;
    /**
     * Kept as the server's text; nothing here parses it.
     */
    private String timestamp;
    private int duration;
    /**
     * Set to 1 by MyStoryReplyActivity after parsing, overriding whatever the JSON held, before
     * the list goes to AudioAdapter.
     */
    private int viewType;
    private int viewStatus;

    public String getAudioId() {
        return audioId;
    }

    public void setAudioId(String audioId) {
        this.audioId = audioId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public String getStoryId() {
        return storyId;
    }

    public void setStoryId(String storyId) {
        this.storyId = storyId;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public int getViewStatus() {
        return viewStatus;
    }

    public void setViewStatus(int viewStatus) {
        this.viewStatus = viewStatus;
    }
}
