package com.torvevan.smartphone.library.elements;

import java.util.ArrayList;

/**
 * User element class
 */
public class User {
    /**
     * Every field starts at a non-null default: numbers at 0, flags at false, strings empty and an
     * empty device list. The setters store whatever they are given, null included, without checks.
     */
    private int userID = 0;
    private String username = "";
    private String forename = "";
    private String surname = "";
    private String image = "";
    private String homeeImage = "";
    private String homeeName = "";
    private int role = 0;
    private int type = 0;
    private String email = "";
    private String phone = "";
    private int access = 0;
    private int added = 0;
    /**
     * Notification settings come as a grid: cube, warning, node, update and api settings, each for
     * push, email and SMS. Presence detection, homeegram and plan push each have a single setting.
     * All are plain ints, and this class applies no range check to them.
     */
    private int cubePushNotifications = 0;
    private int warningPushNotifications = 0;
    private int nodePushNotifications = 0;
    private int updatePushNotifications = 0;
    private int cubeEmailNotifications = 0;
    private int warningEmailNotifications = 0;
    private int nodeEmailNotifications = 0;
    private int updateEmailNotifications = 0;
    private int cubeSmsNotifications = 0;
    private int warningSmsNotifications = 0;
    private int nodeSmsNotifications = 0;
    private int updateSmsNotifications = 0;
    private int apiPushNotifications = 0;
    private int apiEmailNotifications = 0;
    private int apiSmsNotifications = 0;
    private int presenceDetectionNotification = 0;
    private int homeegramNotification = 0;
    private int planPushNotification = 0;
    /**
     * These three presence flags are set independently. This class does not tie one to another, so
     * for example isPresent can be true while presenceDetectionEnabled is false.
     */
    private boolean hasPresenceDetection = false;
    private boolean presenceDetectionEnabled = false;
    private boolean isPresent = false;
    /**
     * Unlike the other fields, this one is package-private. Classes in the same package can read
     * or replace the list directly without going through setDevices.
     */
    ArrayList<Device> devices = new ArrayList<Device>();

    /**
     * Get userID
     * @return user id
     */
    public int getUserID() {
        return userID;
    }
    /**
     * Set userID
     * @param userID user id
     */
    public void setUserID(int userID) {
        this.userID = userID;
    }
    /**
     * Get username
     * @return username
     */
    public String getUsername() {
        return username;
    }
    /**
     * Set username
     * @param username username
     */
    public void setUsername(String username) {
        this.username = username;
    }
    /**
     * Get forename
     * @return forename
     */
    public String getForename() {
        return forename;
    }
    /**
     * Set forename
     * @param forename forename
     */
    public void setForename(String forename) {
        this.forename = forename;
    }
    /**
     * Get surname
     * @return surname
     */
    public String getSurname() {
        return surname;
    }
    /**
     * Set surname
     * @param surname surname
     */
    public void setSurname(String surname) {
        this.surname = surname;
    }
    /**
     * Get image
     * @return image
     */
    public String getImage() {
        return image;
    }
    /**
     * Set image
     * @param image image
     */
    public void setImage(String image) {
        this.image = image;
    }
    /**
     * Get homeeImage
     * @return homeeImage
     */
    public String getHomeeImage() {
        return homeeImage;
    }
    /**
     * Set homeeImage
     * @param homeeImage homeeImage
     */
    public void setHomeeImage(String homeeImage) {
        this.homeeImage = homeeImage;
    }
    /**
     * Get homeeName
     * @return homeeName
     */
    public String getHomeeName() {
        return homeeName;
    }
    /**
     * Set homeeName
     * @param homeeName homeeName
     */
    public void setHomeeName(String homeeName) {
        this.homeeName = homeeName;
    }
    /**
     * Get role
     * @return role
     */
    public int getRole() {
        return role;
    }
    /**
     * Set role
     * @param role role
     */
    public void setRole(int role) {
        this.role = role;
    }
    /**
     * Get type
     * @return type
     */
    public int getType() {
        return type;
    }
    /**
     * Set type
     * @param type type
     */
    public void setType(int type) {
        this.type = type;
    }
    /**
     * Get email
     * @return email
     */
    public String getEmail() {
        return email;
    }
    /**
     * Set email
     * @param email email
     */
    public void setEmail(String email) {
        this.email = email;
    }
    /**
     * Get phone
     * @return phone
     */
    public String getPhone() {
        return phone;
    }
    /**
     * Set phone
     * @param phone phone
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }
    /**
     * Get access
     * @return access
     */
    public int getAccess() {
        return access;
    }
    /**
     * Set access
     * @param access access
     */
    public void setAccess(int access) {
        this.access = access;
    }
    /**
     * Get added
     * @return added
     */
    public int getAdded() {
        return added;
    }
    /**
     * Set added
     * @param added added
     */
    public void setAdded(int added) {
        this.added = added;
    }
    /**
     * Get cubePushNotifications
     * @return cubePushNotifications
     */
    public int getCubePushNotifications() {
        return cubePushNotifications;
    }
    /**
     * Set cubePushNotifications
     * @param cubePushNotifications cubePushNotifications
     */
    public void setCubePushNotifications(int cubePushNotifications) {
        this.cubePushNotifications = cubePushNotifications;
    }
    /**
     * Get warningPushNotifications
     * @return warningPushNotifications
     */
    public int getWarningPushNotifications() {
        return warningPushNotifications;
    }
    /**
     * Set warningPushNotifications
     * @param warningPushNotifications warningPushNotifications
     */
    public void setWarningPushNotifications(int warningPushNotifications) {
        this.warningPushNotifications = warningPushNotifications;
    }
    /**
     * Get nodePushNotifications
     * @return nodePushNotifications
     */
    public int getNodePushNotifications() {
        return nodePushNotifications;
    }
    /**
     * Set nodePushNotifications
     * @param nodePushNotifications nodePushNotifications
     */
    public void setNodePushNotifications(int nodePushNotifications) {
        this.nodePushNotifications = nodePushNotifications;
    }
    /**
     * Get updatePushNotifications
     * @return updatePushNotifications
     */
    public int getUpdatePushNotifications() {
        return updatePushNotifications;
    }
    /**
     * Set updatePushNotifications
     * @param updatePushNotifications updatePushNotifications
     */
    public void setUpdatePushNotifications(int updatePushNotifications) {
        this.updatePushNotifications = updatePushNotifications;
    }
    /**
     * Get cubeEmailNotifications
     * @return cubeEmailNotifications
     */
    public int getCubeEmailNotifications() {
        return cubeEmailNotifications;
    }
    /**
     * Set cubeEmailNotifications
     * @param cubeEmailNotifications cubeEmailNotifications
     */
    public void setCubeEmailNotifications(int cubeEmailNotifications) {
        this.cubeEmailNotifications = cubeEmailNotifications;
    }
    /**
     * Get warningEmailNotifications
     * @return warningEmailNotifications
     */
    public int getWarningEmailNotifications() {
        return warningEmailNotifications;
    }
    /**
     * Set warningEmailNotifications
     * @param warningEmailNotifications warningEmailNotifications
     */
    public void setWarningEmailNotifications(int warningEmailNotifications) {
        this.warningEmailNotifications = warningEmailNotifications;
    }
    /**
     * Get nodeEmailNotifications
     * @return nodeEmailNotifications
     */
    public int getNodeEmailNotifications() {
        return nodeEmailNotifications;
    }
    /**
     * Set nodeEmailNotifications
     * @param nodeEmailNotifications nodeEmailNotifications
     */
    public void setNodeEmailNotifications(int nodeEmailNotifications) {
        this.nodeEmailNotifications = nodeEmailNotifications;
    }
    /**
     * Get updateEmailNotifications
     * @return updateEmailNotifications
     */
    public int getUpdateEmailNotifications() {
        return updateEmailNotifications;
    }
    /**
     * Set updateEmailNotifications
     * @param updateEmailNotifications updateEmailNotifications
     */
    public void setUpdateEmailNotifications(int updateEmailNotifications) {
        this.updateEmailNotifications = updateEmailNotifications;
    }
    /**
     * Get cubeSmsNotifications
     * @return cubeSmsNotifications
     */
    public int getCubeSmsNotifications() {
        return cubeSmsNotifications;
    }
    /**
     * Set cubeSmsNotifications
     * @param cubeSmsNotifications cubeSmsNotifications
     */
    public void setCubeSmsNotifications(int cubeSmsNotifications) {
        this.cubeSmsNotifications = cubeSmsNotifications;
    }
    /**
     * Get warningSmsNotifications
     * @return warningSmsNotifications
     */
    public int getWarningSmsNotifications() {
        return warningSmsNotifications;
    }
    /**
     * Set warningSmsNotifications
     * @param warningSmsNotifications warningSmsNotifications
     */
    public void setWarningSmsNotifications(int warningSmsNotifications) {
        this.warningSmsNotifications = warningSmsNotifications;
    }
    /**
     * Get nodeSmsNotifications
     * @return nodeSmsNotifications
     */
    public int getNodeSmsNotifications() {
        return nodeSmsNotifications;
    }
    /**
     * Set nodeSmsNotifications
     * @param nodeSmsNotifications nodeSmsNotifications
     */
    public void setNodeSmsNotifications(int nodeSmsNotifications) {
        this.nodeSmsNotifications = nodeSmsNotifications;
    }
    /**
     * Get updateSmsNotifications
     * @return updateSmsNotifications
     */
    public int getUpdateSmsNotifications() {
        return updateSmsNotifications;
    }
    /**
     * Set updateSmsNotifications
     * @param updateSmsNotifications updateSmsNotifications
     */
    public void setUpdateSmsNotifications(int updateSmsNotifications) {
        this.updateSmsNotifications = updateSmsNotifications;
    }
    /**
     * Get devices
     * @return devices
     */
    public ArrayList<Device> getDevices() {
        // Returns the stored list itself, so adding or removing devices through it changes this
        // user.
        return devices;
    }
    /**
     * Set devices
     * @param devices devices
     */
    public void setDevices(ArrayList<Device> devices) {
        // Keeps the given list, not a copy. If null is stored here, getDeepValueCopy throws
        // NullPointerException when it walks the devices.
        this.devices = devices;
    }
    /**
     * Get apiPushNotifications
     * @return apiPushNotifications
     */
    public int getApiPushNotifications() {
        return apiPushNotifications;
    }
    /**
     * Set apiPushNotifications
     * @param apiPushNotifications apiPushNotifications
     */
    public void setApiPushNotifications(int apiPushNotifications) {
        this.apiPushNotifications = apiPushNotifications;
    }
    /**
     * Get apiEmailNotifications
     * @return apiEmailNotifications
     */
    public int getApiEmailNotifications() {
        return apiEmailNotifications;
    }
    /**
     * Set apiEmailNotifications
     * @param apiEmailNotifications apiEmailNotifications
     */
    public void setApiEmailNotifications(int apiEmailNotifications) {
        this.apiEmailNotifications = apiEmailNotifications;
    }
    /**
     * Get apiSmsNotifications
     * @return apiSmsNotifications
     */
    public int getApiSmsNotifications() {
        return apiSmsNotifications;
    }
    /**
     * Set apiSmsNotifications
     * @param apiSmsNotifications apiSmsNotifications
     */
    public void setApiSmsNotifications(int apiSmsNotifications) {
        this.apiSmsNotifications = apiSmsNotifications;
    }
    /**
     * Get presenceDetectionNotification
     * @return presenceDetectionNotification
     */
    public int getPresenceDetectionNotification() {
        return presenceDetectionNotification;
    }
    /**
     * Set presenceDetectionNotification
     * @param presenceDetectionNotification presenceDetectionNotification
     */
    public void setPresenceDetectionNotification(int presenceDetectionNotification) {
        this.presenceDetectionNotification = presenceDetectionNotification;
    }

    public int getHomeegramNotification() {
        return homeegramNotification;
    }

    public void setHomeegramNotification(int homeegramNotification) {
        this.homeegramNotification = homeegramNotification;
    }

    public int getPlanPushNotification() {
        return planPushNotification;
    }

    public void setPlanPushNotification(int planPushNotification) {
        this.planPushNotification = planPushNotification;
    }

    public boolean isPresenceDetectionEnabled() {
        return presenceDetectionEnabled;
    }

    public void setPresenceDetectionEnabled(boolean presenceDetectionEnabled) {
        this.presenceDetectionEnabled = presenceDetectionEnabled;
    }

    public boolean isPresent() {
        return isPresent;
    }

    public void setPresent(boolean isPresent) {
        // The parameter has the same name as the field, so "this." is what reaches the field.
        // Without it, the assignment would only change the parameter and the flag would stay as it
        // was.
        this.isPresent = isPresent;
    }

    public boolean isHasPresenceDetection() {
        return hasPresenceDetection;
    }

    public void setHasPresenceDetection(boolean hasPresenceDetection) {
        this.hasPresenceDetection = hasPresenceDetection;
    }

    /**
     * Get a copy of the current element
     * @return deep copy of the current value
     */
    public User getDeepValueCopy(){
        // Scalar fields are copied one by one. The setters only assign, so the order of these
        // calls has no effect. A field added to the class needs its own line here, or the copy
        // keeps that field's default. The strings are shared, which is harmless because Java
        // strings cannot be changed.
        User deepCopy = new User();

        deepCopy.setAdded(this.added);
        deepCopy.setCubeEmailNotifications(this.cubeEmailNotifications);
        deepCopy.setCubePushNotifications(this.cubePushNotifications);
        deepCopy.setCubeSmsNotifications(this.cubeSmsNotifications);
        deepCopy.setEmail(this.email);
        deepCopy.setForename(this.forename);
        deepCopy.setImage(this.image);
        deepCopy.setNodeEmailNotifications(this.nodeEmailNotifications);
        deepCopy.setNodePushNotifications(this.nodePushNotifications);
        deepCopy.setNodeSmsNotifications(this.nodeSmsNotifications);
        deepCopy.setPhone(this.phone);
        deepCopy.setAccess(this.access);
        deepCopy.setRole(this.role);
        deepCopy.setSurname(this.surname);
        deepCopy.setUpdateEmailNotifications(this.updateEmailNotifications);
        deepCopy.setUpdatePushNotifications(this.updatePushNotifications);
        deepCopy.setUpdateSmsNotifications(this.updateSmsNotifications);
        deepCopy.setUserID(this.userID);
        deepCopy.setUsername(this.username);
        deepCopy.setWarningEmailNotifications(this.warningEmailNotifications);
        deepCopy.setWarningPushNotifications(this.warningPushNotifications);
        deepCopy.setWarningSmsNotifications(this.warningSmsNotifications);
        deepCopy.setType(this.type);
        deepCopy.setHomeeImage(this.homeeImage);
        deepCopy.setHomeeName(this.homeeName);
        deepCopy.setApiPushNotifications(this.apiPushNotifications);
        deepCopy.setApiEmailNotifications(this.apiEmailNotifications);
        deepCopy.setApiSmsNotifications(this.apiSmsNotifications);
        deepCopy.setPresenceDetectionNotification(this.presenceDetectionNotification);
        deepCopy.setHomeegramNotification(this.homeegramNotification);
        deepCopy.setPlanPushNotification(this.planPushNotification);
        deepCopy.setPresenceDetectionEnabled(this.presenceDetectionEnabled);
        deepCopy.setPresent(this.isPresent);
        deepCopy.setHasPresenceDetection(this.hasPresenceDetection);

        // The device list is rebuilt rather than passed on. The copy gets a new list holding the
        // result of each device's getDeepValueCopy, in the same order as this user's list. Adding
        // or removing devices on the copy therefore leaves this user's list unchanged. A null
        // entry in the list throws NullPointerException here, and an empty list gives the copy an
        // empty list.
        ArrayList<Device> devicesCopy = new ArrayList<Device>();
        for(Device device: this.devices){
            devicesCopy.add(device.getDeepValueCopy());
        }
        deepCopy.setDevices(devicesCopy);

        return deepCopy;
    }
}
