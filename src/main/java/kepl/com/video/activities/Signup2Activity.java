/*
 * Shows a signup step screen whose Next button opens SignupActivity with a slide animation and
 * whose login text is underlined HTML.
 */
package kepl.com.video.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import kepl.com.video.R;

public class Signup2Activity extends AppCompatActivity {
    TextView login_txt;
    Button next_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup2);
        login_txt = (TextView) findViewById(R.id.login_txt);
        next_btn = (Button) findViewById(R.id.next_btn);
        next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Signup2Activity.this, SignupActivity.class);
                startActivity(intent);
                // Called right after startActivity so these animations apply to that transition.
                overridePendingTransition(R.anim.slide_out_left, R.anim.slide_in_right);
            }
        });
        // Html.fromHtml turns the u tag into an underline span on the login text.
        login_txt.setText(Html.fromHtml("Already Member ? <u>Login</u>"));
    }
}
