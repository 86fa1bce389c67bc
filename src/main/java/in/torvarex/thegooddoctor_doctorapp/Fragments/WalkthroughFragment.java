/*
 * Shows one of four walkthrough pages, chosen by position 0 to 3, each with its own title,
 * subtitle and GIF. onCreateView fills in the text and wires the skip and submit buttons to the
 * listener. onResume and setUserVisibleHint together start the page's GIF only while the page is
 * visible to the user.
 */
package in.torvarex.thegooddoctor_doctorapp.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.torvarex.thegooddoctor_doctorapp.HelperClasses.AnalyticsEvents;
import in.torvarex.thegooddoctor_doctorapp.R;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class WalkthroughFragment extends Fragment {

    GifImageView gifView;
    /**
     * Told when the user leaves the walkthrough. When the fragment is recreated it can be null
     * here, and onCreateView then falls back to the activity.
     */
    WalkthroughEventListener listener;
    int position;

    /**
     * The position also goes into the arguments. A fragment the system recreates reads it back in
     * onCreateView and takes its activity as the listener.
     */
    public static WalkthroughFragment newInstance(WalkthroughEventListener listener, int position){
        WalkthroughFragment fragment = new WalkthroughFragment();
        fragment.listener = listener;
        fragment.position = position;
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Position is read back from the arguments because the field is lost when the system
        // recreates the fragment.
        position = getArguments().getInt("position");
        if(listener == null)
            listener = (WalkthroughEventListener) getActivity();
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_walkthrough, container, false);
        gifView = view.findViewById(R.id.gif);
        // Only the last page, position 3, shows the get_started control. Any position outside 0 to
        // 3 keeps the layout's own text.
        switch (position){
            case 0:
                ((TextView)view.findViewById(R.id.text)).setText(R.string.wt1_title);
                ((TextView)view.findViewById(R.id.sub_text)).setText(R.string.wt1_subtext);
                view.findViewById(R.id.get_started).setVisibility(View.INVISIBLE);
                break;
            case 1:
                ((TextView)view.findViewById(R.id.text)).setText(R.string.wt2_title);
                ((TextView)view.findViewById(R.id.sub_text)).setText(R.string.wt2_subtext);
                view.findViewById(R.id.get_started).setVisibility(View.INVISIBLE);
                break;
            case 2:
                ((TextView)view.findViewById(R.id.text)).setText(R.string.wt3_title);
                ((TextView)view.findViewById(R.id.sub_text)).setText(R.string.wt3_subtext);
                view.findViewById(R.id.get_started).setVisibility(View.INVISIBLE);
                break;
            case 3:
                ((TextView)view.findViewById(R.id.text)).setText(R.string.wt4_title);
                ((TextView)view.findViewById(R.id.sub_text)).setText(R.string.wt4_subtext);
                view.findViewById(R.id.get_started).setVisibility(View.VISIBLE);
                break;
        }
        // Skip and submit both end the walkthrough and differ only in the analytics event they
        // send. Neither does anything when there is no listener.
        view.findViewById(R.id.skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    listener.onWalkthroughEnded();
                    AnalyticsEvents.sendAnalyticsEvent(getActivity(), R.string.event_walkthrough_skip);
                }
            }
        });
        view.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    listener.onWalkthroughEnded();
                    AnalyticsEvents.sendAnalyticsEvent(getActivity(), R.string.event_walkthrough_complete);
                }
            }
        });
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the page becomes visible after it was already resumed, onResume is called by hand
        // so that its GIF starts. A page that becomes visible before resuming gets its GIF from
        // the normal onResume.
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pages that are resumed but not visible do not load a GIF.
        if(!getUserVisibleHint()){
            return;
        }
        // Each position loads a new GIF drawable set to play once, so the animation starts again
        // every time the page comes back into view. A drawable that fails to load is logged, and
        // the view keeps its earlier image.
        switch (position){
            case 0:
                try {
                    GifDrawable drawable = new GifDrawable(getResources(), R.drawable.chat);
                    drawable.setLoopCount(1);
                    gifView.setVisibility(View.VISIBLE);
                    gifView.setImageDrawable(drawable);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    GifDrawable drawable = new GifDrawable(getResources(), R.drawable.whatsapp);
                    drawable.setLoopCount(1);
                    gifView.setVisibility(View.VISIBLE);
                    gifView.setImageDrawable(drawable);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    GifDrawable drawable = new GifDrawable(getResources(), R.drawable.video);
                    drawable.setLoopCount(1);
                    gifView.setVisibility(View.VISIBLE);
                    gifView.setImageDrawable(drawable);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case 3:
                try {
                    GifDrawable drawable = new GifDrawable(getResources(), R.drawable.bot);
                    drawable.setLoopCount(1);
                    gifView.setVisibility(View.VISIBLE);
                    gifView.setImageDrawable(drawable);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Implemented by the host activity, or passed to newInstance, to hear that the walkthrough has
     * ended.
     */
    public interface WalkthroughEventListener{
        public void onWalkthroughEnded();
    }
}
