/*
 * Holds a chat room as mapped by Gson: its id, hospital id, unread count, active flag, latest
 * message preview and time, expiry and member list. The time and expiry stay as raw strings, so
 * any parsing is left to the code that reads them.
 */
package in.torvarex.thegooddoctor_doctorapp.Models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ChatRoom implements Serializable {
    int id;
    @SerializedName("hospital_id")
    int hospitalId;
    @SerializedName("unread_count")
    int unreadCount;
    boolean active;
    @SerializedName("latest_message")
    String latestMessage;
    @SerializedName("latest_message_time")
    String latestMessageTime;
    String expiry;
    ArrayList<ChatMember> members;


    public int getId() {
        return id;
    }

    public int getHospitalId() {
        return hospitalId;
    }

    public boolean isActive() {
        return active;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    /**
     * Returns an empty string instead of null when the JSON lacks latest_message, so a preview can
     * be shown without a null check.
     */
    public String getLatestMessage() {
        return (this.latestMessage == null) ? "" : this.latestMessage;
    }

    public String getLatestMessageTime() {
        return latestMessageTime;
    }

    public ArrayList<ChatMember> getMembers() {
        return this.members;
    }
    /**
     * hospitalId and expiry have getters only; the setters below cover the other fields.
     */
    public String getExpiry(){ return this.expiry; }

    public void setId(int id) {
        this.id = id;
    }

    public void setActive(boolean active) {
        this.active = active;
    }


    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public void setLatestMessage(String latestMessage) {
        this.latestMessage = latestMessage;
    }

    public void setLatestMessageTime(String latestMessageTime) {
        this.latestMessageTime = latestMessageTime;
    }

    public void setMembers(ArrayList<ChatMember> members) {
        this.members = members;
    }

}
