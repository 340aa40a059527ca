/*
 * Holds one conversation entry as plain mutable fields. Each getter and setter returns or stores
 * its value with no check, so unset strings stay null, numbers stay 0 and the flag stays false.
 */
package teldevia.com.conver.beans;

public class ConvBean {
    private String conversationId;
    private String name;
    private String userId;
    private String countryName;
    private String countryFlag;
    /**
     * This field is read through isLastMine and written through setLastMine, so the accessor pair
     * drops the field's own is prefix.
     */
    private boolean isLastMine;
    private String profieImage;
    /**
     * The count starts at 0 and is stored as given; nothing here bounds it or keeps it in step
     * with the other fields.
     */
    private int messageCount;
    /**
     * This class gives viewType and viewStatus no meaning and accepts any int for either.
     */
    private int viewType;
    private int viewStatus;

    public int getViewStatus() {
        return viewStatus;
    }

    public void setViewStatus(int viewStatus) {
        this.viewStatus = viewStatus;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }


    public String getCountryFlag() {
        return countryFlag;
    }

    public void setCountryFlag(String countryFlag) {
        this.countryFlag = countryFlag;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public boolean isLastMine() {
        return isLastMine;
    }

    public void setLastMine(boolean lastMine) {
        isLastMine = lastMine;
    }

    public String getProfieImage() {
        return profieImage;
    }

    public void setProfieImage(String getProfieImage) {
        this.profieImage = getProfieImage;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
