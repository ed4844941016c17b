/*
 * Shows a learner dashboard with four tabs (courses, badges, points and achievements) and fills it
 * from one Retrofit request. onCreate takes the application controller and the arguments, and
 * onCreateView binds the views and wires the tab handlers. onStart then builds a new pager adapter
 * and sends the dashboard request, so the views must exist before that call. The reply is kept in
 * dashboardResponse, which the tab handlers and the badge grid read; showData turns its course
 * list into pager pages and may open the badges or points tab at once, driven by the "type"
 * argument. An achievement row's icon asks for confirmation and then posts a second request that
 * emails a certificate, and the reply's message is shown in a dialog.
 */
package kepl.com.video.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.util.List;
import java.util.concurrent.TimeUnit;

import kepl.com.video.KEPLAPIS;
import kepl.com.video.KEPLApplicationController;
import kepl.com.video.R;
import kepl.com.video.activities.CategoryVideolistActivity;
import kepl.com.video.adapters.BadgeGrid;
import kepl.com.video.adapters.DashboardPagerAdapter;
import kepl.com.video.models.Achievements;
import kepl.com.video.models.Badges;
import kepl.com.video.models.DashboardData;
import kepl.com.video.models.DashboardResponse;
import kepl.com.video.models.LoginData;
import kepl.com.video.models.Points;
import kepl.com.video.utils.DialogFactory;

import me.relex.circleindicator.CircleIndicator;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * All view fields are bound in onCreateView, and kac and bundle are set in onCreate. Every later
 * method, including both network callbacks, relies on those fields being set first.
 */
public class DashBoardFragment extends Fragment{

    /**
     * These are the four count labels on the tab headers. The selected tab's label is tinted
     * colorPrimary and the other three are tinted dashboard_color.
     */
    TextView course_value,badges_value,points_value,achieve_value;
    DashboardPagerAdapter dashboardPagerAdapter;
    ViewPager viewPager;
    CircleIndicator indicator;
    /**
     * These are the four tab headers. Each click handler recolors the labels and shows exactly one
     * panel: the pager with its indicator, the badge grid, the points scroll view or the
     * achievements scroll view.
     */
    RelativeLayout badgetap,coursetap,pointstap,acheievementtap;
    GridView Badges_layout;
    /**
     * The scroll views are the panels that get shown or hidden. Rows are appended to the linear
     * layouts inside them.
     */
    ScrollView points_view,achieve_view;
    LinearLayout points_layout,achieve_layout;
    ProgressBar progressBar;
    /**
     * This is the inflater passed to onCreateView, kept for showData, showPoints and
     * showAchievements. Those methods inflate rows later, after the network reply arrives.
     */
    LayoutInflater layoutinflater;
    /**
     * This is the application context cast to KEPLApplicationController. It supplies the network
     * check and the user token, id and profile sent with each request.
     */
    KEPLApplicationController kac;
    /**
     * These are the fragment arguments and may be null. Only showData reads them, looking for the
     * "type" key.
     */
    Bundle bundle;
    /**
     * This listener only dismisses the dialog. The offline dialog and both server-error dialogs
     * share it.
     */
    public DialogInterface.OnClickListener cancelDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };
    /**
     * This stays null until a 2xx reply arrives whose "response" field equals "true". Every tab
     * handler checks for null before reading it.
     */
    DashboardResponse dashboardResponse;
    private String response;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(
                R.layout.fragment_dash_board, container, false);
        layoutinflater = inflater;
        course_value = (TextView)view.findViewById(R.id.course_dvalue);
        badges_value = (TextView)view.findViewById(R.id.badges_dvalue);
        achieve_value = (TextView)view.findViewById(R.id.achieve_dvalue);
        points_value = (TextView)view.findViewById(R.id.points_dvalue);
        viewPager = (ViewPager)view.findViewById(R.id.view_pager);
        coursetap = (RelativeLayout)view.findViewById(R.id.course_click);
        badgetap = (RelativeLayout)view.findViewById(R.id.badge_click);
        pointstap = (RelativeLayout)view.findViewById(R.id.points_click);
        acheievementtap = (RelativeLayout)view.findViewById(R.id.achievements_click);
        Badges_layout = (GridView)view.findViewById(R.id.badges_layout);
        points_view = (ScrollView)view.findViewById(R.id.point_view);
        achieve_view = (ScrollView)view.findViewById(R.id.achievements_view);
        points_layout = (LinearLayout)view.findViewById(R.id.points_layout);
        achieve_layout = (LinearLayout)view.findViewById(R.id.achievements_layout);
        indicator = (CircleIndicator)view.findViewById(R.id.indicator_unselected_background);
        progressBar = (ProgressBar)view.findViewById(R.id.progressBar);

        // buttonEffect only adds a touch highlight. The click listeners set below still fire,
        // because the touch listener does not consume the event.
        buttonEffect(coursetap);
        buttonEffect(badgetap);
        buttonEffect(pointstap);
        buttonEffect(acheievementtap);

        // Courses is the starting tab, so only its label gets the highlight color at first.
        course_value.setTextColor (getResources().getColor(R.color.colorPrimary));

        // This shows the course pager and its page indicator and hides the other three panels. It
        // does not rebuild the pages, since showData added them once per reply.
        coursetap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                course_value.setTextColor(getResources().getColor(R.color.colorPrimary));
                badges_value.setTextColor(getResources().getColor(R.color.dashboard_color));
                achieve_value.setTextColor(getResources().getColor(R.color.dashboard_color));
                points_value.setTextColor(getResources().getColor(R.color.dashboard_color));
                indicator.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.VISIBLE);
                Badges_layout.setVisibility(View.GONE);
                points_view.setVisibility(View.GONE);
                achieve_view.setVisibility(View.GONE);
            }
        });


        badgetap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                course_value.setTextColor(getResources().getColor(R.color.dashboard_color));
                badges_value.setTextColor(getResources().getColor(R.color.colorPrimary));
                achieve_value.setTextColor(getResources().getColor(R.color.dashboard_color));
                points_value.setTextColor(getResources().getColor(R.color.dashboard_color));
                indicator.setVisibility(View.GONE);
                viewPager.setVisibility(View.GONE);
                Badges_layout.setVisibility(View.VISIBLE);
                points_view.setVisibility(View.GONE);
                achieve_view.setVisibility(View.GONE);
                // This reads dashboardResponse, so the grid stays empty until a successful
                // dashboard reply has been stored. The grid adapter is rebuilt on each tap, so
                // repeated taps do not add extra badges.
                if (dashboardResponse != null) {
                    showBadges(dashboardResponse.data.badges);
                }
            }
        });


        pointstap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                course_value.setTextColor(getResources().getColor(R.color.dashboard_color));
                badges_value.setTextColor(getResources().getColor(R.color.dashboard_color));
                achieve_value.setTextColor(getResources().getColor(R.color.dashboard_color));
                points_value.setTextColor(getResources().getColor(R.color.colorPrimary));
                indicator.setVisibility(View.GONE);
                // Existing rows are removed before showPoints appends new ones. With three point
                // entries, two taps still leave three rows rather than six.
                points_layout.removeAllViews();
                viewPager.setVisibility(View.GONE);
                Badges_layout.setVisibility(View.GONE);
                points_view.setVisibility(View.VISIBLE);
                achieve_view.setVisibility(View.GONE);
                if (dashboardResponse != null) {
                    showPoints(dashboardResponse.data.points);
                }
            }
        });

        acheievementtap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                course_value.setTextColor(getResources().getColor(R.color.dashboard_color));
                badges_value.setTextColor(getResources().getColor(R.color.dashboard_color));
                achieve_value.setTextColor(getResources().getColor(R.color.colorPrimary));
                points_value.setTextColor(getResources().getColor(R.color.dashboard_color));
                indicator.setVisibility(View.GONE);
                viewPager.setVisibility(View.GONE);
                Badges_layout.setVisibility(View.GONE);
                points_view.setVisibility(View.GONE);
                achieve_view.setVisibility(View.VISIBLE);
                // This is cleared for the same reason as the points list, so repeated taps rebuild
                // the achievement rows instead of stacking duplicates.
                achieve_layout.removeAllViews();
                if (dashboardResponse != null) {
                    showAchievements(dashboardResponse.data.achievements);
                }
            }
        });



        // position indexes dashboardResponse.data.badges, the same list showBadges gave to the
        // grid adapter. For example, tapping the second cell opens a dialog with the name and
        // summary of badges.get(1).
        Badges_layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showDialog(dashboardResponse.data.badges.get(position).badge_name,dashboardResponse.data.badges.get(position).course_summary);
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        return view;
    }

    /**
     * This runs before onCreateView, so kac and bundle are ready by the time onStart sends the
     * request.
     */
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        kac = (KEPLApplicationController) getActivity().getApplicationContext();
        bundle = getArguments();
    }

    /**
     * A fresh adapter is built on each start, so when the fragment starts again the pages are
     * rebuilt from the new reply instead of being added to the old ones. The indicator is bound to
     * the pager, and its observer is registered so the dots follow each notifyDataSetChanged in
     * showData. When offline, no request is sent and the panels stay empty.
     */
    public void onStart(){
        super.onStart();
        dashboardPagerAdapter = new DashboardPagerAdapter();
        viewPager.setAdapter(dashboardPagerAdapter);
        indicator.setViewPager(viewPager);
        dashboardPagerAdapter.registerDataSetObserver(indicator.getDataSetObserver());
        if(kac.isNetworkAvailable()) {
            sendUserRequirement();
        }else{
            DialogFactory.getDialog(getActivity(), getResources().getString(R.string.internet_msg),
                    "Ok", cancelDialogListener).show();
        }
    }

    /**
     * This shows the progress bar, builds a client with 60-second connect and read timeouts, and
     * posts the "get_my_courses" action with the user's token, id and profile. enqueue returns at
     * once, and callback handles the reply later.
     */
    private void sendUserRequirement(){
        progressBar.setVisibility(View.VISIBLE);
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // the request carries the user token, so it is not logged
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient okHttpClient = new OkHttpClient();
        // newBuilder copies the default client's settings before the interceptor and timeouts are
        // added.
        OkHttpClient clientWith60sTimeout = okHttpClient.newBuilder()
                .addInterceptor(interceptor)
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .build();

        // The base URL comes from the main_url string resource, and Gson maps the reply body onto
        // DashboardResponse.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getResources().getString(R.string.main_url))
                .addConverterFactory(GsonConverterFactory.create())
                .client(clientWith60sTimeout)
                .build();

        KEPLAPIS apiService = retrofit.create(KEPLAPIS.class);
        Call<DashboardResponse> call = apiService.dashboardData("get_my_courses",kac.getuser_token(),kac.getuserid(),kac.getprofile());
        call.enqueue(callback);
    }

    /**
     * Runs on the main thread once the dashboard call finishes. Only a successful HTTP reply whose
     * body field "response" equals "true", ignoring case, fills dashboardResponse. The tab
     * handlers and the badge grid read that field. A reply that arrives after the fragment has
     * left its activity is dropped.
     */
    private Callback<DashboardResponse> callback = new Callback<DashboardResponse>() {
        @Override
        public void onResponse(Call<DashboardResponse> call, Response<DashboardResponse> response) {
            // getResources and getActivity need an attached activity, so a reply that arrives
            // after detaching is ignored.
            if (!isAdded()) {
                return;
            }
            if (response.isSuccessful()) {
                progressBar.setVisibility(View.GONE);
                Log.d("hellooooo",response.body().toString());
                // The comparison ignores case, so "TRUE" and "true" both count as success. Any
                // other value goes to the else branch.
                if (response.body().response .equalsIgnoreCase( "true")) {
                    dashboardResponse = response.body();
                    course_value.setText(response.body().data.toplevel_values.total_course_count);
                    badges_value.setText(response.body().data.toplevel_values.badges);
                    points_value.setText(response.body().data.toplevel_values.points);
                    achieve_value.setText(response.body().data.toplevel_values.achievements);
                    // dashboardResponse is assigned before this call, so showData can read either
                    // data or dashboardResponse.data and get the same object.
                    showData(response.body().data);
                }else{
                    // A reply that is not "true" disables all four tabs and shows no message. The
                    // screen stays on the courses panel with no pages.
                    coursetap.setEnabled(false);
                    pointstap.setEnabled(false);
                    acheievementtap.setEnabled(false);
                    badgetap.setEnabled(false);
                }
            } else {
                // A non-2xx status hides the spinner and shows the generic server-error dialog.
                // dashboardResponse keeps its earlier value.
                progressBar.setVisibility(View.GONE);
                DialogFactory.getDialog(getActivity(), getResources().getString(R.string.server_error_msg),
                        "Ok", cancelDialogListener).show();
            }
        }

        @Override
        public void onFailure(Call<DashboardResponse> call, Throwable t) {
            // A connection error, timeout or body that cannot be parsed only hides the spinner and
            // logs the error. No dialog is shown.
            progressBar.setVisibility(View.GONE);
            Log.wtf("Failure is:", t.toString());
        }
    };

    /**
     * This adds one pager page per course, at positions 0 to n-1 in list order. It then applies
     * the optional "type" argument to open another tab.
     */
    private void showData(DashboardData data){
        for (int j = 0; j < data.my_courses.size(); j++){
            // The page view is inflated with no parent because the pager adapter adds it to the
            // pager.
            View course_view = layoutinflater.inflate(R.layout.dashboard_course_item,null);

            TextView modules_left = (TextView)course_view.findViewById(R.id.modules_left);
            TextView days_left = (TextView)course_view.findViewById(R.id.days_left);
            TextView company = (TextView)course_view.findViewById(R.id.companycourse_done);
            TextView title = (TextView)course_view.findViewById(R.id.titledashboard);
            TextView sub_title = (TextView)course_view.findViewById(R.id.sub_titledashboard);
            CircularProgressBar circular = (CircularProgressBar) course_view.findViewById(R.id.courseCircularProgressbar);
            // Each course ring fills from its current value to the course percentage over 2500 ms.
            int animationDuration = 2500; // 2500ms = 2,5s
            // course_percentage arrives as a string and is parsed here. For example, "45.5" gives
            // a ring at 45.5 and the label "45.5%". A non-numeric value throws
            // NumberFormatException, and a null value throws NullPointerException.
            circular.setProgressWithAnimation(Float.parseFloat(data.my_courses.get(j).course_percentage), animationDuration);
            TextView course = (TextView)course_view.findViewById(R.id.course);
            TextView module_done = (TextView)course_view.findViewById(R.id.module_done);
            final TextView view_details = (TextView) course_view.findViewById(R.id.details);
            course.setText(data.my_courses.get(j).course_percentage + "%");
            modules_left.setText(data.my_courses.get(j).total_modules+" modules");
            days_left.setText(data.my_courses.get(j).days_left+" days left");
            module_done.setText(data.my_courses.get(j).modules_completed);
            title.setText(data.my_courses.get(j).fullname);
            sub_title.setText(data.my_courses.get(j).course_summary);
            company.setText(data.my_courses.get(j).company_name);
            // The course id is stored on the details button. The click listener reads it back with
            // getTag().toString() and passes it to CategoryVideolistActivity as the "videoItem"
            // extra.
            view_details.setTag(data.my_courses.get(j).id);

            view_details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(),CategoryVideolistActivity.class);
                    intent.putExtra("videoItem",view_details.getTag().toString());
                    getActivity().startActivity(intent);
                }
            });

            // The page is added at index j, and notifyDataSetChanged runs after each page so the
            // pager and indicator count it.
            dashboardPagerAdapter.addView(course_view,j);
            dashboardPagerAdapter.notifyDataSetChanged();
        }
        // When the "type" key is present the title is always set to "DASHBOARD". Only "frombadges"
        // or "frompoints", compared ignoring case, then switch the tab. Any other value leaves the
        // courses panel showing.
        if(bundle!=null && bundle.containsKey("type")) {
            getActivity().setTitle("DASHBOARD");
            if (bundle.getString("type").equalsIgnoreCase("frombadges")) {
                course_value.setTextColor(getResources().getColor(R.color.dashboard_color));
                badges_value.setTextColor(getResources().getColor(R.color.colorPrimary));
                achieve_value.setTextColor(getResources().getColor(R.color.dashboard_color));
                points_value.setTextColor(getResources().getColor(R.color.dashboard_color));
                indicator.setVisibility(View.GONE);
                viewPager.setVisibility(View.GONE);
                Badges_layout.setVisibility(View.VISIBLE);
                points_view.setVisibility(View.GONE);
                achieve_view.setVisibility(View.GONE);
                // This does the same work as a badges tab tap. Here it runs without the null
                // check, because data comes from the reply just stored.
                showBadges(data.badges);
            }else if (bundle.getString("type").equalsIgnoreCase("frompoints")) {
                course_value.setTextColor(getResources().getColor(R.color.dashboard_color));
                badges_value.setTextColor(getResources().getColor(R.color.dashboard_color));
                achieve_value.setTextColor(getResources().getColor(R.color.dashboard_color));
                points_value.setTextColor(getResources().getColor(R.color.colorPrimary));
                indicator.setVisibility(View.GONE);
                points_layout.removeAllViews();
                viewPager.setVisibility(View.GONE);
                Badges_layout.setVisibility(View.GONE);
                points_view.setVisibility(View.VISIBLE);
                achieve_view.setVisibility(View.GONE);
                // This reads dashboardResponse rather than data, but both refer to the same object
                // because the callback stores the body before calling showData.
                showPoints(dashboardResponse.data.points);
            }
        }
    }

    /**
     * Each call installs a new adapter, replacing the grid's contents. A null list leaves the
     * previous adapter in place.
     */
    private void showBadges(List<Badges> data){
            if(data != null){
                BadgeGrid adapter = new BadgeGrid(getActivity(), data);
                Badges_layout.setAdapter(adapter);
            }
    }

    /**
     * This only appends a row per entry, with its action name and point value. Callers clear
     * points_layout first, so the list is not duplicated.
     */
    private void showPoints(List<Points> data){
        if(data != null){
            for(int j=0;j< data.size();j++){
                View course_view = layoutinflater.inflate(R.layout.points_item,null);

                TextView points_name = (TextView)course_view.findViewById(R.id.points_name);
                TextView points_txt = (TextView)course_view.findViewById(R.id.points_txt);

                points_txt.setText(data.get(j).points);
                points_name.setText(data.get(j).action_name);

                points_layout.addView(course_view);
            }
        }
    }

    /**
     * This appends one row per achievement. Each row's icon is tagged with the row index, so its
     * click handler can find the matching entry in data, which is captured as final for the dialog
     * callbacks.
     */
    private void showAchievements(final List<Achievements> data) {
        if (data != null) {
            for (int j = 0; j < data.size(); j++) {
                View course_view = layoutinflater.inflate(R.layout.achievement_item, null);
                TextView points_name = (TextView) course_view.findViewById(R.id.points_name);
                ImageView download_icon = (ImageView) course_view.findViewById(R.id.download_icon);
                points_name.setText(data.get(j).name);
                download_icon.setTag(j);
                achieve_layout.addView(course_view);
                download_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tag holds the row index. For example, the third row's tag is 2, so
                        // confirming sends data.get(2)'s download_url, name and allow_download.
                        final int pos = Integer.parseInt(view.getTag().toString());
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                        alertDialogBuilder.setTitle("KELP");
                        alertDialogBuilder
                                .setMessage("Do you want to Send Certificate in Email?")
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        Log.wtf("Download url is", data.get(pos).download_url);
                                        sendCertificate(data.get(pos).download_url,data.get(pos).name,data.get(pos).allow_download);
                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.cancel();
                                    }
                                });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }
                });
            }
        }
    }

    /**
     * This shows a badge's name and summary in the custom badge_dialog layout. The window
     * background is made transparent so only the layout's own drawing shows around the content.
     */
    private void showDialog(String name, String summary){
        final android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.badge_dialog, null);
        dialogBuilder.setView(dialogView);
        final android.support.v7.app.AlertDialog alertDialog = dialogBuilder.create();
        // getWindow returns the window only after create, so the background is set between create
        // and show.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        // The ids login_btn, header and radio_group are the badge_dialog views used here as the
        // close button, the title and the summary.
        Button cancel_btn = (Button) dialogView.findViewById(R.id.login_btn);
        TextView badge_name = (TextView) dialogView.findViewById(R.id.header);
        TextView course_summary = (TextView) dialogView.findViewById(R.id.radio_group);

        badge_name.setText(name);
        course_summary.setText(summary);

        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * This is static and keeps no fragment state. It turns the view gray while pressed and white
     * on release, with any earlier background replaced by white.
     */
    public static void buttonEffect(View button){
        button.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        v.setBackgroundColor(Color.GRAY);
                        v.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        v.setBackgroundColor(Color.WHITE);
                        v.invalidate();
                        break;
                    }
                }
                // Returning false leaves the touch event unconsumed, so the view's normal click
                // handling still runs and its OnClickListener fires.
                return false;
            }
        });
    }

    /**
     * This has the same detach guard and status handling as the dashboard callback. A "true" reply
     * shows the server's message in a dialog. Any other value only hides the spinner and shows
     * nothing.
     */
    private Callback<LoginData> certificatecallback = new Callback<LoginData>() {
        @Override
        public void onResponse(Call<LoginData> call, Response<LoginData> response) {
            if (!isAdded()) {
                return;
            }
            if (response.isSuccessful()) {
                progressBar.setVisibility(View.GONE);
                Log.d("hellooooo",response.body().toString());
                // The message shown is whatever text the server sends back in the message field.
                if (response.body().response .equalsIgnoreCase( "true")) {

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    alertDialogBuilder.setTitle("KELP");
                    alertDialogBuilder
                            .setMessage(response.body().message)
                            .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            } else {
                progressBar.setVisibility(View.GONE);
                DialogFactory.getDialog(getActivity(), getResources().getString(R.string.server_error_msg),
                        "Ok", cancelDialogListener).show();
            }
        }

        @Override
        public void onFailure(Call<LoginData> call, Throwable t) {
            // A failed certificate request only hides the spinner and logs the error. No dialog is
            // shown.
            progressBar.setVisibility(View.GONE);
            Log.wtf("Failure is:", t.toString());
        }
    };

    /**
     * This posts the "send_achieve_email" action with the achievement's download URL, name and
     * allow_download flag plus the user id, using the same 60-second timeouts as the dashboard
     * request.
     */
    private void sendCertificate(String download_url, String name,String allow_download){
        progressBar.setVisibility(View.VISIBLE);
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // With Level.BODY, the interceptor logs the headers and bodies of this request and its
        // reply.
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient okHttpClient = new OkHttpClient();
        OkHttpClient clientWith60sTimeout = okHttpClient.newBuilder()
                .addInterceptor(interceptor)
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getResources().getString(R.string.main_url))
                .addConverterFactory(GsonConverterFactory.create())
                .client(clientWith60sTimeout)
                .build();

        KEPLAPIS apiService = retrofit.create(KEPLAPIS.class);
        Call<LoginData> call = apiService.sendCertificate("send_achieve_email",download_url,name,kac.getuserid(),allow_download);
        call.enqueue(certificatecallback);
    }
}
