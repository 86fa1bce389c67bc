package in.torvarex.thegooddoctor_doctorapp.Models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One answer choice of a bot reminder.
 */
public class BotReminderResponse implements Serializable {

    private int id;
    private String text;

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    /**
     * Same keys as the Gson fields. As in BotReminder, the id is written only when positive.
     */
    public JSONObject getJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("text", this.text);
            if (this.id > 0) {
                json.put("id", this.id);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
