/*
 * Turns JSON objects from the server into app model objects. Each method writes the org.json
 * object back out as text and hands it to a new Gson instance, which fills the target class's
 * fields by matching JSON keys to field names, or to @SerializedName where a model declares it.
 * Keys with no matching field are dropped, and fields whose key is missing keep their default
 * values. A JSON value that does not fit a field's type makes Gson throw its own unchecked
 * JsonSyntaxException rather than a JSONException.
 */
package in.torvarex.thegooddoctor_doctorapp.HelperClasses;

import com.google.gson.Gson;

import in.torvarex.thegooddoctor_doctorapp.Models.Bot;
import in.torvarex.thegooddoctor_doctorapp.Models.BotFieldResponse;
import in.torvarex.thegooddoctor_doctorapp.Models.ChatMessage;
import in.torvarex.thegooddoctor_doctorapp.Models.ChatRoom;
import in.torvarex.thegooddoctor_doctorapp.Models.ConsultMedicine;
import in.torvarex.thegooddoctor_doctorapp.Models.Consultation;
import in.torvarex.thegooddoctor_doctorapp.Models.Patient;
import in.torvarex.thegooddoctor_doctorapp.Models.PatientBotReminderResponse;
import in.torvarex.thegooddoctor_doctorapp.Models.PatientDocument;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonToModelParsers {

    public static Patient parsePatientObject(JSONObject object) throws JSONException {
        // Gson fills Patient by reflection, so renaming a Patient field changes which JSON key
        // fills it.
        return new Gson().fromJson(object.toString(), Patient.class);
    }

    public static ConsultMedicine parseMedicineInfo(JSONObject object) throws JSONException {
        return new Gson().fromJson(object.toString(), ConsultMedicine.class);
    }

    public static Consultation parseConsultation(JSONObject object) throws JSONException {
        return new Gson().fromJson(object.toString(), Consultation.class);
    }

    public static PatientDocument parsePatientDocument(JSONObject object) throws JSONException {
        return new Gson().fromJson(object.toString(), PatientDocument.class);
    }

    public static Bot parseBotDocument(JSONObject object) throws JSONException {
        return new Gson().fromJson(object.toString(), Bot.class);
    }

    public static PatientBotReminderResponse parsePatientBotReminderResponseDocument(JSONObject object) throws JSONException {
        return new Gson().fromJson(object.toString(), PatientBotReminderResponse.class);
    }

    public static ChatRoom parseChatRoomObject(JSONObject object) throws JSONException {
        return new Gson().fromJson(object.toString(), ChatRoom.class);
    }

    /**
     * NotificationUtils uses this to read the chat object of a push payload.
     */
    public static ChatMessage parseChatMessageObject(JSONObject object) throws JSONException {
        return new Gson().fromJson(object.toString(), ChatMessage.class);
    }
    public static BotFieldResponse parseBotFieldResponseObject(JSONObject object) throws JSONException {
        return new Gson().fromJson(object.toString(), BotFieldResponse.class);
    }
}
