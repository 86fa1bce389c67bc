/*
 * Holds one answer to a bot field: the field itself, the answer text, its id, attached files and
 * child answers.
 */
package in.torvarex.thegooddoctor_doctorapp.Models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class BotFieldResponse implements Serializable {
    @SerializedName("bot_field")
    BotField botField;
    @SerializedName("bot_field_file_responses")
    ArrayList<BotFieldFile> botFieldFileResponses;
    /**
     * Each child is again a BotFieldResponse, so answers can nest to any depth; the list may be
     * null when the JSON omits it.
     */
    @SerializedName("field_response_children")
    ArrayList<BotFieldResponse> fieldResponseChildren;
    String text;

    int id;

    public int getId() {
        return id;
    }

    public String getText() {
        return this.text;
    }

    public BotField getBotField() {
        return botField;
    }

    public ArrayList<BotFieldResponse> getFieldResponseChildren() {
        return this.fieldResponseChildren;
    }

    public ArrayList<BotFieldFile> getBotFieldFileResponse() {
        return this.botFieldFileResponses;
    }
}
