/*
 * Describes a reminder that a bot sends: its text, answer type, time, repeat interval in days and
 * its possible answers. getJson builds the JSON object that Bot.getParams embeds, calling getJson
 * on each BotReminderResponse in turn.
 */
package in.torvarex.thegooddoctor_doctorapp.Models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BotReminder implements Serializable {
    private int id, time;

    /**
     * The same key, "repeat_after_days", is written by getJson, so values read through Gson go
     * back out under the name they came in with.
     */
    @SerializedName("repeat_after_days")
    private int repeatDuration;

    private String text, type;

    private ArrayList<BotReminderResponse> responses;

    public String getText() {
        return text;
    }

    public String getType() {
        return type;
    }

    public int getRepeatDuration() {
        return repeatDuration;
    }

    public int getTime() {
        return time;
    }

    public ArrayList<BotReminderResponse> getResponses() {
        return responses;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setRepeatDuration(int repeatDuration) {
        this.repeatDuration = repeatDuration;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setResponses(ArrayList<BotReminderResponse> responses) {
        this.responses = responses;
    }

    /**
     * id is added only when positive, so an id of 0 is left out. A null responses list still sends
     * an empty "responses" array. A JSONException is printed, and the object filled up to that
     * point is still returned.
     */
    public JSONObject getJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("text", this.text);
            json.put("type", this.type);
            json.put("time", this.time);
            json.put("repeat_after_days", this.repeatDuration);

            if (this.id > 0) {
                json.put("id", this.id);
            }

            ArrayList<JSONObject> reminderResponsesJson = new ArrayList<>();

            if (this.responses != null) {
                for (int i = 0; i < responses.size(); i++) {
                    reminderResponsesJson.add(responses.get(i).getJson());
                }
            }

            json.put("responses", new JSONArray(reminderResponsesJson));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * String values meant for the type field; getJson sends whatever type holds, so nothing here
     * forces type to be one of them.
     */
    public static class ReminderTypes {
        public static final String TYPE_TEXT = "text", TYPE_NUMBER = "number", TYPE_SINGLE_CHOICE = "single_choice",
         TYPE_MULTIPLE_CHOICE = "multiple_choice";

    }
}
