/*
 * A plain holder for a chat room. It keeps the members map, the last message and its time, unread
 * counts per key, the names of both sides, session state and a hospital id. It has no logic: each
 * setter stores its argument as given, and each getter returns the stored reference.
 */
package in.torvarex.thegooddoctor_doctorapp.Models;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

public class OldChatRoom implements Serializable {

    /**
     * Java serialization of this object also serializes the maps and lastMessage. Any values put
     * there must themselves be serializable for writeObject to succeed.
     */
    private Map<String, Boolean> members;
    private Date lastMsgTimeStamp;
    private ChatMessageOld lastMessage;
    /**
     * The getter returns this same map, not a copy. Changing a count through it changes this
     * room's counts.
     */
    private Map<String, Integer> unreadCount;
    private String roomID;
    private String doctorName;
    private String patientName;
    /**
     * sessionActive starts false, and sessionDeactivateTimeStamp starts null. Nothing here keeps
     * the two consistent.
     */
    private boolean sessionActive;
    private Date sessionDeactivateTimeStamp;
    /**
     * Starts at 0 until setHospitalID is called.
     */
    private int hospitalID;

    public void setMembers(Map<String, Boolean> members) {
        this.members = members;
    }

    public void setLastMsgTimeStamp(Date lastMsgTimeStamp) {
        this.lastMsgTimeStamp = lastMsgTimeStamp;
    }

    public void setLastMessage(ChatMessageOld lastMessage) {
        this.lastMessage = lastMessage;
    }

    public void setUnreadCount(Map<String, Integer> unreadCount) {
        this.unreadCount = unreadCount;
    }

    public void setRoomID(String roomID) {
        this.roomID = roomID;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public void setSessionActive(boolean sessionActive) {
        this.sessionActive = sessionActive;
    }

    public void setSessionDeactivateTimeStamp(Date sessionDeactivateTimeStamp) {
        this.sessionDeactivateTimeStamp = sessionDeactivateTimeStamp;
    }

    public void setHospitalID(int hospitalID) {
        this.hospitalID = hospitalID;
    }

    public Map<String, Boolean> getMembers() {
        return members;
    }

    public Date getLastMsgTimeStamp() {
        return lastMsgTimeStamp;
    }

    public ChatMessageOld getLastMessage() {
        return lastMessage;
    }

    public Map<String, Integer> getUnreadCount() {
        return unreadCount;
    }

    public String getRoomID() {
        return roomID;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getPatientName() {
        return patientName;
    }

    public boolean isSessionActive() {
        return sessionActive;
    }

    public Date getSessionDeactivateTimeStamp() {
        return sessionDeactivateTimeStamp;
    }

    public int getHospitalID() {
        return hospitalID;
    }
}
