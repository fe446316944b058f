/*
 * Mutable record of one stored hub login: the hub name and uid, the access token with its expiry
 * and fetch time, and the user's ID, device ID, name and password. Every field starts as an empty
 * string or 0 rather than null, so a new record can be read without null checks.
 */
package com.torvevan.homee.smartphone.elements;

/** One hub this app has logged in to (a row of APIHomeesDatabase). */
public class Homee {
    private String homeeName = "";
    private String uid = "";
    private String accessToken = "";
    private int userID = 0;
    private String deviceID = "";
    /**
     * Both this and the fetch time below are plain ints that start at 0, so a record with no token
     * yet reads 0 for both.
     */
    private int expires = 0;
    private int getAccessTokenTimestampInSec = 0;
    private String userName = "";
    private String userPassword = "";

    public String getHomeeName() { return homeeName; }
    public void setHomeeName(String homeeName) { this.homeeName = homeeName; }
    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getAccessToken() { return accessToken; }
    public void setAccessToken(String accessToken) { this.accessToken = accessToken; }
    public int getUserID() { return userID; }
    public void setUserID(int userID) { this.userID = userID; }
    public String getDeviceID() { return deviceID; }
    public void setDeviceID(String deviceID) { this.deviceID = deviceID; }
    public int getExpires() { return expires; }
    public void setExpires(int expires) { this.expires = expires; }
    public int getGetAccessTokenTimestampInSec() { return getAccessTokenTimestampInSec; }
    public void setGetAccessTokenTimestampInSec(int seconds) { this.getAccessTokenTimestampInSec = seconds; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getUserPassword() { return userPassword; }
    public void setUserPassword(String userPassword) { this.userPassword = userPassword; }
}
