package in.torvarex.thegooddoctor_doctorapp.Fragments;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Placeholder for the doctor's bot list; the list itself is still to be written. Shared instance
 * as in the sibling fragments.
 */
public class BotListFragment extends Fragment {

    Context context;

    static BotListFragment instance;

    public BotListFragment() {}

    public static BotListFragment getInstance(Context context) {
        if (instance == null) {
            instance = new BotListFragment();
        }
        instance.context = context;
        return instance;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }
}
