/*
 * Draws a chat between one patient and one doctor in a list, putting the patient's messages on the
 * left and the doctor's on the right. getView inflates item_messages once per recycled view and
 * stores its subviews in a string-keyed ViewHolder set as the view's tag, then on each call picks
 * the side by comparing the sender ID with the patient's username. An image message hides that
 * side's text and loads the image with Glide; otherwise any pending load is cleared and the text
 * shown. Each side also shows a name, a gender-based thumbnail and a time from
 * getHumanReadableLocalTime.
 */
package in.torvarex.thegooddoctor_doctorapp.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import in.torvarex.thegooddoctor_doctorapp.Models.ChatMessageOld;
import in.torvarex.thegooddoctor_doctorapp.Models.Doctor;
import in.torvarex.thegooddoctor_doctorapp.Models.Patient;
import in.torvarex.thegooddoctor_doctorapp.R;

import io.github.rockerhieu.emojicon.EmojiconTextView;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

public class MessageAdapter extends ArrayAdapter<ChatMessageOld> {
    /**
     * The usernames of these two are matched against each message's sender ID to choose the side,
     * and their names and genders fill that side's header.
     */
    Patient patient;
    Doctor doctor;

    public MessageAdapter(Context context, int resource, List<ChatMessageOld> objects, Patient patient, Doctor doctor) {
        super(context, resource, objects);
        this.patient = patient;
        this.doctor = doctor;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ChatMessageOld message = getItem(position);

        if (view == null) {
            ViewHolder holder = new ViewHolder();
            // The context must be an Activity, since its layout inflater is used; the subview
            // lookups below run only on first inflation and are reused through the tag afterwards.
            view = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.item_messages, parent, false);
            holder.setView("img_right", (ImageView) view.findViewById(R.id.img_right));
            holder.setView("img_left", (ImageView) view.findViewById(R.id.img_left));
            holder.setView("right_container", (LinearLayout) view.findViewById(R.id.right_container));
            holder.setView("txt_right", (EmojiconTextView) view.findViewById(R.id.txt_right));
            holder.setView("txt_right_name", (TextView) view.findViewById(R.id.txt_right_name));
            holder.setView("right_thumbnail", (ImageView) view.findViewById(R.id.right_thumbnail));
            holder.setView("time_right", (TextView) view.findViewById(R.id.time_right));
            holder.setView("left_container", (LinearLayout) view.findViewById(R.id.left_container));
            holder.setView("txt_left", (EmojiconTextView) view.findViewById(R.id.txt_left));
            holder.setView("txt_left_name", (TextView) view.findViewById(R.id.txt_left_name));
            holder.setView("left_thumbnail", (ImageView) view.findViewById(R.id.left_thumbnail));
            holder.setView("time_left", (TextView) view.findViewById(R.id.time_left));
            view.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) view.getTag();
        // Exact, case-sensitive match against the patient's username; the photo view is then taken
        // from the same side as the text.
        boolean fromPatient = message.getSenderID().equals(patient.getUsername());
        ImageView photoImageView = holder.getView(fromPatient ? "img_left" : "img_right", ImageView.class);
        LinearLayout rightContainer = holder.getView("right_container",LinearLayout.class);
        EmojiconTextView txtRight = holder.getView("txt_right", EmojiconTextView.class);
        TextView textRightName = holder.getView("txt_right_name", TextView.class);
        ImageView rightThumbnail = holder.getView("right_thumbnail", ImageView.class);
        TextView timeRight = holder.getView("time_right", TextView.class);

        LinearLayout leftContainer = holder.getView("left_container",LinearLayout.class);
        EmojiconTextView txtLeft = holder.getView("txt_left", EmojiconTextView.class);
        TextView txtLeftName = holder.getView("txt_left_name", TextView.class);
        ImageView leftThumbnail  = holder.getView("left_thumbnail", ImageView.class);
        TextView timeLeft = holder.getView("time_left", TextView.class);

            // This image/text choice is applied to the sender's side: the patient's on the left,
            // anyone else's on the right.
            EmojiconTextView txtMessage = fromPatient ? txtLeft : txtRight;
            if (message.getImgURL() != null) {
                txtMessage.setVisibility(View.GONE);
                Glide.with(photoImageView.getContext()).
                        load(message.getImgURL()).
                        dontAnimate().
                        into(photoImageView);
            } else {
                // Cancels any load left from the view's previous use and empties the image before
                // the text is shown.
                Glide.clear(photoImageView);
                txtMessage.setVisibility(View.VISIBLE);
                txtMessage.setText(message.getTextMessage());
            }

            if (fromPatient) {
                leftContainer.setVisibility(View.VISIBLE);
                txtLeftName.setText(patient.getFullName());
                txtLeft.setText(message.getTextMessage());

                // Male patient picture by default, replaced only when gender is "F" in any letter
                // case; every other value keeps the male picture.
                leftThumbnail.setImageResource(R.drawable.male_patient);
                if (patient.getGender().toUpperCase().equals("F"))
                    leftThumbnail.setImageResource(R.drawable.female_patient);
                timeLeft.setText(getHumanReadableLocalTime(message));
                rightContainer.setVisibility(View.GONE);
            } else if (message.getSenderID().equals(doctor.getUsername())){
                rightContainer.setVisibility(View.VISIBLE);
                textRightName.setText(doctor.getFullName());
                txtRight.setText(message.getTextMessage());
                rightThumbnail.setImageResource(R.drawable.male_doctor);
                if (doctor.getGender().toUpperCase().equals("F"))
                    rightThumbnail.setImageResource(R.drawable.female_doctor);
                timeRight.setText(getHumanReadableLocalTime(message));

                leftContainer.setVisibility(View.GONE);

            }
        return view;

    }

    /**
     * Maps string keys to subviews. The typed getView casts with Class.cast, so a key paired with
     * the wrong class throws ClassCastException, and an unknown key gives null.
     */
    private class ViewHolder {
        private int type;
        private Hashtable<String, View> holder;

        private ViewHolder() {
            holder = new Hashtable<String, View>();
        }

        public int getViewType() {
            return type;
        }

        public void setViewType(int type) {
            this.type = type;
        }

        public void setView(String id, View v) {
            holder.put(id, v);
        }

        public View getView(String id) {
            return holder.get(id);
        }

        public <T> T getView(String id, Class<T> type) {
            return type.cast(getView(id));
        }
    }

    /**
     * Uses the default time zone. Hour 0 shows as 12 and minutes have two digits. For example,
     * 14:05 on 3 March gives "3 Mar, 2:05 PM" and noon gives "… 12:00 PM". Month names always come
     * from Locale.US.
     */
    public String getHumanReadableLocalTime (ChatMessageOld message) {
        Calendar c = Calendar.getInstance();
        c.setTime(message.getLocalTimeStamp());
        String meridian;
        if (c.get(Calendar.AM_PM) == Calendar.PM){
            meridian = "PM";
        } else {
            meridian = "AM";
        }
        // The day of the month is printed without padding and the year is left out, so 9 March at
        // 00:30 reads "9 Mar, 12:30 AM".
        return c.get(Calendar.DATE) + " " + c.getDisplayName(Calendar.MONTH,Calendar.SHORT,Locale.US) + ", " + (c.get(Calendar.HOUR) == 0 ? 12 : c.get(Calendar.HOUR)) + ":" + String.format(Locale.US, "%02d", c.get(Calendar.MINUTE)) + " " + meridian;
    }
}
