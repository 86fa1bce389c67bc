package in.torvarex.thegooddoctor_doctorapp.Activities;

import android.os.Bundle;

/**
 * Placeholder so that its starters compile; the screen itself is still to be written.
 */
public class ForgotPasswordActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
