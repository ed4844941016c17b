/*
 * Shows a signup step screen whose Next button opens PhotoActivity with a slide animation, with
 * the same underlined login text as the earlier step.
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

public class Signup3Activity extends AppCompatActivity {

    Button next_btn;
    TextView login_txt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup3);
        next_btn = (Button) findViewById(R.id.next_btn);
        login_txt = (TextView) findViewById(R.id.login_txt);
        login_txt.setText(Html.fromHtml("Already Member ? <u>Login</u>"));
        next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Signup3Activity.this, PhotoActivity.class);
                startActivity(intent);
                // Called right after startActivity so these animations apply to that transition.
                overridePendingTransition(R.anim.slide_out_left, R.anim.slide_in_right);
            }
        });
    }
}
