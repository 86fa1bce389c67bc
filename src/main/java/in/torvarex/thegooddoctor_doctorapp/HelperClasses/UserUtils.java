package in.torvarex.thegooddoctor_doctorapp.HelperClasses;

import android.os.Bundle;

import in.torvarex.thegooddoctor_doctorapp.Models.ChatMember;
import in.torvarex.thegooddoctor_doctorapp.Models.ChatRoom;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Date helpers for the server's strings, and lookups on chat rooms. Server datetimes look like
 * "2019-03-05T14:07:00+05:30" (a zone of "Z" and fractional seconds are taken too); dates like
 * "2019-03-05".
 */
public class UserUtils {

    /**
     * Copies each key of the object into a Bundle, keeping numbers and booleans as such and
     * writing anything else as text.
     */
    public static Bundle jsonToBundle(JSONObject jsonObject) throws JSONException {
        Bundle bundle = new Bundle();
        if (jsonObject == null) {
            return bundle;
        }
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = jsonObject.get(key);
            if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Double) {
                bundle.putDouble(key, (Double) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else {
                bundle.putString(key, value.toString());
            }
        }
        return bundle;
    }

    /**
     * Age in whole years from a "yyyy-MM-dd" birth date, e.g. "34 years". "" when the date is
     * missing, unreadable or in the future.
     */
    public static String getAge(String dob) {
        Date birthDate = parseDateString(dob);
        if (birthDate == null) {
            return "";
        }
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthDate);
        Calendar today = Calendar.getInstance();
        if (birth.after(today)) {
            return "";
        }
        int years = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        int monthDiff = today.get(Calendar.MONTH) - birth.get(Calendar.MONTH);
        if (monthDiff < 0 || (monthDiff == 0 && today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            years--;
        }
        return years == 1 ? "1 year" : years + " years";
    }

    /**
     * A server datetime in the device's time zone as "5 Mar, 2:07 PM", or only "2:07 PM" when
     * timeOnly is true. "" when the text cannot be read.
     */
    public static String formatDateTimeWithTimeZoneToDayTimeString(String dateTime, boolean timeOnly) {
        Date date = parseDateTimeString(dateTime);
        if (date == null) {
            return "";
        }
        String pattern = timeOnly ? "h:mm a" : "d MMM, h:mm a";
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /**
     * Returns null for null or unreadable text. Without a zone the time is taken as local.
     */
    public static Date parseDateTimeString(String dateTime) {
        if (dateTime == null) {
            return null;
        }
        String text = dateTime.trim().replace(' ', 'T');
        // Drop fractional seconds: the server may send microseconds, which SSS would misread.
        text = text.replaceFirst("(T\\d{2}:\\d{2}:\\d{2})\\.\\d+", "$1");
        // "Z" and "+05:30" become "+0000" and "+0530" for the Z pattern.
        if (text.endsWith("Z")) {
            text = text.substring(0, text.length() - 1) + "+0000";
        }
        text = text.replaceFirst("([+-]\\d{2}):(\\d{2})$", "$1$2");
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mmZ", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm"};
        for (String pattern : patterns) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                format.setLenient(false);
                return format.parse(text);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return null;
    }

    /**
     * A "yyyy-MM-dd" date (anything after the date is ignored) at local midnight, or null.
     */
    public static Date parseDateString(String date) {
        if (date == null) {
            return null;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            format.setLenient(false);
            return format.parse(date.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The gd_patient id of the room's patient member, or 0 when there is none.
     */
    public static int getPatientIdFromChatRoom(ChatRoom chatRoom) {
        ChatMember patient = getPatientMember(chatRoom);
        return patient == null ? 0 : patient.getPatientId();
    }

    /**
     * The name of the room's patient member, or "" when there is none.
     */
    public static String getPatientNameFromChatRoom(ChatRoom chatRoom) {
        ChatMember patient = getPatientMember(chatRoom);
        return (patient == null || patient.getName() == null) ? "" : patient.getName();
    }

    private static ChatMember getPatientMember(ChatRoom chatRoom) {
        if (chatRoom == null || chatRoom.getMembers() == null) {
            return null;
        }
        for (ChatMember member : chatRoom.getMembers()) {
            if (member != null && member.isPatient()) {
                return member;
            }
        }
        return null;
    }
}
