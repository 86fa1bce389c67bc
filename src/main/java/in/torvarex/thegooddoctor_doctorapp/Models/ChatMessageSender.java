package in.torvarex.thegooddoctor_doctorapp.Models;

import java.io.Serializable;

/**
 * The sender of a ChatMessage, under its "user" key. type is "patient" or "doctor".
 */
public class ChatMessageSender implements Serializable {

    String type;
    String name;
    String photo;

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }
}
