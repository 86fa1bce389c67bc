/*
 * Shared string keys, prefixed FB, for chat rooms, messages, doctors, patients, users and uploaded
 * photo, PDF and Word files, plus the device type value.
 */
package in.torvarex.thegooddoctor_doctorapp.HelperClasses;

public interface Consts {

    String FB_CHAT_ROOMS_KEY = "chatRooms";
    String FB_MESSAGES_KEY = "messages";
    String FB_DOCTORS_KEY = "doctors";
    String FB_PATIENTS_KEY = "patients";
    String FB_USERS_KEY = "users";
    String FB_CHAT_PHOTOS_KEY = "chat_photos";
    String FB_CHAT_PDF_KEY = "chat_pdf";
    String FB_CHAT_WORD_DOC_KEY = "chat_word_doc";

    String ANDROID_DEVICE_TYPE = "android";

}
