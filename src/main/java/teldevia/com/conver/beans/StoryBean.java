/*
 * Holds one story entry as mutable fields with plain getters and setters that store and return
 * values unchanged.
 */
package teldevia.com.conver.beans;

public class StoryBean {
    private int viewType;
    private String storyName;
    private String icon;
    private String storyId;
    /**
     * The timestamp is kept as a String, so this class neither parses it nor orders stories by it.
     */
    private String timestamp;
    /**
     * The count starts at 0 and accepts any int, negative included.
     */
    private int replyCount;

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getStoryId() {
        return storyId;
    }

    public void setStoryId(String storyId) {
        this.storyId = storyId;
    }


    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public String getStoryName() {
        return storyName;
    }

    public void setStoryName(String storyName) {
        this.storyName = storyName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
