/*
 * Hosts DashBoardFragment below a toolbar titled DASHBOARD. It copies only the "type" extra from
 * the launching intent into the fragment's arguments under the same key. Up in the toolbar behaves
 * like Back.
 */
package kepl.com.video.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import kepl.com.video.R;
import kepl.com.video.fragments.DashBoardFragment;

public class LeaderDashboardActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leader_dashboard);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorAccent));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText("DASHBOARD");
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle b=new Bundle();
        // Reading getExtras() assumes the launching intent carries extras. A missing "type" passes
        // on as null.
        b.putString("type",getIntent().getExtras().getString("type"));
        Fragment fragment=new DashBoardFragment();
        fragment.setArguments(b);
        // commitAllowingStateLoss lets the replace run even after state has been saved. The
        // fragment is then not restored from that saved state.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment).commitAllowingStateLoss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
