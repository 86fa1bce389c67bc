/*
 * Shows four WalkthroughFragment pages in a ViewPager and passes this activity to each one as its
 * listener. When a fragment reports the end, the completion flag is saved in shared preferences
 * and the activity closes.
 */
package in.torvarex.thegooddoctor_doctorapp.Activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import in.torvarex.thegooddoctor_doctorapp.Fragments.WalkthroughFragment;
import in.torvarex.thegooddoctor_doctorapp.R;

/**
 * Four walkthrough pages, shown once before the first login.
 */
public class WalkthroughActivity extends BaseActivity implements WalkthroughFragment.WalkthroughEventListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_walkthrough);
        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return WalkthroughFragment.newInstance(WalkthroughActivity.this, position);
            }

            @Override
            public int getCount() {
                // getItem is asked only for positions 0 through 3.
                return 4;
            }
        });
    }

    @Override
    public void onWalkthroughEnded() {
        sharedPrefsHelper.setAppWalkthroughComplete();
        finish();
    }
}
