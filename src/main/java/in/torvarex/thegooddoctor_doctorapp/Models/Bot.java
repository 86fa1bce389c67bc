/*
 * Describes a bot: its id, name, default price and list of reminders, read from JSON through Gson
 * field names. getParams turns it back into string form parameters and nests each reminder's own
 * JSON as an array string.
 */
package in.torvarex.thegooddoctor_doctorapp.Models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Bot implements Serializable {
    private int id;
    private String cid, name;
    @SerializedName("default_price")
    private int defaultPrice;

    private ArrayList<BotReminder> reminders;

    public int getId() {
        return this.id;
    }

    public String getCid() {
        return this.cid;
    }

    public String getName() {
        return name;
    }

    public ArrayList<BotReminder> getReminders() {
        return reminders;
    }

    public int getDefaultPrice() {
        return this.defaultPrice;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReminders(ArrayList<BotReminder> reminders) {
        this.reminders = reminders;
    }

    public void setDefaultPrice(int defaultPrice) {
        this.defaultPrice = defaultPrice;
    }

    /**
     * id is sent only when positive, so a bot with id 0 leaves it out, and name goes in even when
     * null. Reminders are serialised through BotReminder.getJson in list order. A null or empty
     * list yields "[]", so the "reminders" key is always present.
     */
    public HashMap<String, String> getParams() {
        HashMap<String, String> params = new HashMap<>();
        if (this.id > 0) {
            params.put("id", String.valueOf(this.id));
        }
        params.put("name", name);
        params.put("default_price", String.valueOf(defaultPrice));

        ArrayList<JSONObject> remindersJson = new ArrayList<>();

        if (reminders != null) {
            for (int i = 0; i < reminders.size(); i++) {
                remindersJson.add(reminders.get(i).getJson());
            }
        }

        params.put("reminders", new JSONArray(remindersJson).toString());
        return params;
    }
}
