/*
 * Holds a user's identity, profile and location as mutable fields with plain getters and setters,
 * none of which validate or convert. It implements Serializable so an instance can be stored
 * whole. RecordingDialogFragment does this when it puts the other user into its argument Bundle
 * with putSerializable and casts it back in onCreateDialog. No field is transient, so every field
 * listed here travels with the object.
 */
package teldevia.com.conver.beans;

import java.io.Serializable;

public class UserBean implements Serializable {
    private String userId;
    /**
     * Latitude and longitude are strings, so no numeric range is checked and any text is accepted.
     */
    private String latitude;
    private String longitude;
    private String country;
    private String firebaseId;
    private String email;
    private String loginId;

    public String getFirebaseId() {
        return firebaseId;
    }

    public void setFirebaseId(String firebaseId) {
        this.firebaseId = firebaseId;
    }

    /**
     * These fields sit after the firebaseId accessors, but they belong to the same instance state;
     * declaration order changes nothing.
     */
    private String countryFlag;
    private String city;
    /**
     * This is an int rather than a boolean, so callers may store any number; it defaults to 0.
     */
    private int anonymous;
    private String gender;
    private String name;
    private String profileImage;
    /**
     * profileImage, profileImageEncoded and profileImageUpdated are separate strings, and setting
     * one leaves the other two as they were.
     */
    private String profileImageEncoded;
    private String profileImageUpdated;
    /**
     * The boxed Boolean can be null, which differs from false. Unboxing the getter's result while
     * it is unset throws a NullPointerException at the call site.
     */
    private Boolean updateRequired;
    /**
     * The date of birth is a plain string that is never parsed here.
     */
    private String dob;
    private String deviceId;

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public Boolean getUpdateRequired() {
        return updateRequired;
    }

    public void setUpdateRequired(Boolean updateRequired) {
        this.updateRequired = updateRequired;
    }

    public String getProfileImageEncoded() {
        return profileImageEncoded;
    }

    public void setProfileImageEncoded(String profileImageEncoded) {
        this.profileImageEncoded = profileImageEncoded;
    }

    public String getProfileImageUpdated() {
        return profileImageUpdated;
    }

    public void setProfileImageUpdated(String profileImageUpdated) {
        this.profileImageUpdated = profileImageUpdated;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountryFlag() {
        return countryFlag;
    }

    public void setCountryFlag(String countryFlag) {
        this.countryFlag = countryFlag;
    }


    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getAnonymous() {
        return anonymous;
    }

    public void setAnonymous(int anonymous) {
        this.anonymous = anonymous;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }


    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
