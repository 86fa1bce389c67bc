/*
 * Holds one bot field as mapped by Gson: type, text, field id, active flag and attached files.
 * @SerializedName maps snake_case keys such as "field_id" onto these fields.
 */
package in.torvarex.thegooddoctor_doctorapp.Models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class BotField implements Serializable {
    String type, text;
    @SerializedName("field_id")
    String fieldId;
    boolean active;
    @SerializedName("bot_field_files")
    ArrayList<BotFieldFile> botFieldFiles;

    public String getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public String getFieldId() {
        return fieldId;
    }


    public boolean isActive() {
        return active;
    }

    /**
     * Null when the JSON has no "bot_field_files" key, because Gson leaves missing fields unset.
     */
    public ArrayList<BotFieldFile> getBotFieldFiles() {
        return botFieldFiles;
    }
}
