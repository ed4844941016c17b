/*
 * Shows a paged leaderboard, either the individual board or the company board, above a card with
 * the user's own rank, courses, badges and points. showBoard resets the list and starts at page 1.
 * Scrolling near the last row raises page and calls getLeaderBoard again while more records
 * remain. The shared callback clears loading, fills the own card, and appends rows only if the
 * reply's "filter" query parameter still matches the current board. The badges and points areas
 * each open LeaderDashboardActivity, with a type extra that names the tab.
 */
package kepl.com.video.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import de.hdodenhof.circleimageview.CircleImageView;

import kepl.com.video.KEPLAPIS;
import kepl.com.video.KEPLApplicationController;
import kepl.com.video.R;
import kepl.com.video.activities.LeaderDashboardActivity;
import kepl.com.video.adapters.LeaderBoardAdapter;
import kepl.com.video.models.CompanyBoard;
import kepl.com.video.models.LeaderBoard;
import kepl.com.video.models.SelfDetails;
import kepl.com.video.utils.CircleTransform;
import kepl.com.video.utils.DialogFactory;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The individual or the company board, ten rows a page, under the user's own rank, points and
 * badges. The own badges and points open the dashboard on that tab.
 */
public class LeaderboardFragment extends Fragment {

    RecyclerView recyclerView;
    LinearLayoutManager mLayoutManager;
    TextView my_rank, fullname, course_completed, badges_earned, point, individual, company;
    CircleImageView profileImage;
    ProgressBar progressBar;
    KEPLApplicationController kac;
    /**
     * The rows shown by the adapter. Only showBoard clears it, so later pages are added below
     * earlier ones.
     */
    List<CompanyBoard> board = new ArrayList<>();
    LeaderBoardAdapter adapter;
    /**
     * page is the 1-based page sent to the server. total_records is the server's count for the
     * current board and stops paging once the board holds that many rows.
     */
    int page = 1, total_records = 0;
    /**
     * True from the moment a request is sent until it is answered, so scroll events cannot start a
     * second request at the same time.
     */
    boolean loading = false;
    /**
     * The board currently shown. It is sent with each request and compared with each reply.
     */
    String filter = "individual";

    public DialogInterface.OnClickListener cancelDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken in onCreate because showBoard, which runs from onCreateView, needs it for the
        // network check.
        kac = (KEPLApplicationController) getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_leaderboard, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.leader_list);
        my_rank = (TextView) view.findViewById(R.id.my_rank);
        fullname = (TextView) view.findViewById(R.id.fullname);
        course_completed = (TextView) view.findViewById(R.id.course_completed);
        badges_earned = (TextView) view.findViewById(R.id.badges_earned);
        point = (TextView) view.findViewById(R.id.point);
        individual = (TextView) view.findViewById(R.id.individual);
        company = (TextView) view.findViewById(R.id.company);
        profileImage = (CircleImageView) view.findViewById(R.id.profileImage);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Pages only on a downward scroll once the last row is visible. For example, with
                // 10 rows loaded, total_records at 25 and the last visible position at 9, page
                // goes from 1 to 2 and the next request is sent.
                if (dy > 0 && !loading && board.size() < total_records
                        && mLayoutManager.findLastVisibleItemPosition() >= board.size() - 1) {
                    page++;
                    getLeaderBoard();
                }
            }
        });
        individual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBoard("individual");
            }
        });
        company.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBoard("company");
            }
        });
        view.findViewById(R.id.badges_click).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LeaderDashboardActivity.class);
                // The type extra tells the dashboard which tab to open: "frombadges" here and
                // "frompoints" for the points area.
                intent.putExtra("type", "frombadges");
                startActivity(intent);
            }
        });
        view.findViewById(R.id.points_click).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LeaderDashboardActivity.class);
                intent.putExtra("type", "frompoints");
                startActivity(intent);
            }
        });
        // Every new view starts on the individual board.
        showBoard("individual");
        return view;
    }

    /**
     * Starts the chosen board again from its first page.
     */
    private void showBoard(String type) {
        filter = type;
        // The selected tab is drawn in colorPrimary and the other in dashboard_color.
        individual.setTextColor(getResources().getColor(type.equals("individual") ? R.color.colorPrimary : R.color.dashboard_color));
        company.setTextColor(getResources().getColor(type.equals("company") ? R.color.colorPrimary : R.color.dashboard_color));
        board.clear();
        // A new adapter is built with the board type, since rows may look different for each
        // board. It shares the cleared list.
        adapter = new LeaderBoardAdapter(board, getActivity(), type);
        recyclerView.setAdapter(adapter);
        if (kac.isNetworkAvailable()) {
            // Reset only when a request can actually be sent; when offline, the list stays cleared
            // and the dialog is shown instead.
            page = 1;
            getLeaderBoard();
        } else {
            DialogFactory.getDialog(getActivity(), getResources().getString(R.string.internet_msg), "Ok", cancelDialogListener).show();
        }
    }

    private void getLeaderBoard() {
        // Set before the call is queued, so the scroll listener cannot fire the same page twice.
        loading = true;
        progressBar.setVisibility(View.VISIBLE);
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // Body logging is switched off for this client. Like the other requests, it uses 60-second
        // timeouts.
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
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
        // The page goes out as a string, together with the token, the user id and the current
        // filter.
        Call<LeaderBoard> call = apiService.leaderBoard("get_leaderboard", kac.getuser_token(), kac.getuserid(), filter, String.valueOf(page));
        call.enqueue(callback);
    }

    private Callback<LeaderBoard> callback = new Callback<LeaderBoard>() {
        @Override
        public void onResponse(Call<LeaderBoard> call, Response<LeaderBoard> response) {
            // Cleared before the status is checked, so scrolling can request again after any
            // reply.
            loading = false;
            if (response.isSuccessful()) {
                progressBar.setVisibility(View.GONE);
                if (response.body().response.equalsIgnoreCase("true")) {
                    // A reply for a board the user has left meanwhile fills neither the own card nor the rows.
                    if (call.request().url().queryParameter("filter").equals(filter)) {
                        // The own card is refreshed from every page that matches the current
                        // board, not just the first.
                        SelfDetails self = response.body().data.self_details;
                        my_rank.setText(self.my_rank);
                        fullname.setText(self.fullname);
                        course_completed.setText(self.course_completed + " courses completed");
                        badges_earned.setText(self.badges_earned);
                        point.setText(self.point);
                        // A null or empty image URL shows the ic_photo resource. Otherwise the
                        // image is loaded as a circle, with a placeholder used while loading and
                        // on error.
                        if (self.profileImage != null && self.profileImage.length() != 0) {
                            Picasso.with(getActivity()).load(self.profileImage).transform(new CircleTransform()).placeholder(R.drawable.cover_pic_normal).error(R.drawable.cover_pic_normal).into(profileImage);
                        } else {
                            profileImage.setImageResource(R.mipmap.ic_photo);
                        }
                        board.addAll(response.body().data.company_board);
                        // The count arrives as a string and is parsed. A value that is not a
                        // number would make parseInt throw here.
                        total_records = Integer.parseInt(response.body().total_records);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // Any reply whose response is not "true" shows the server's message in a
                    // dialog.
                    DialogFactory.getDialog(getActivity(), response.body().message, "Ok", cancelDialogListener).show();
                }
            }
        }

        @Override
        public void onFailure(Call<LeaderBoard> call, Throwable t) {
            loading = false;
            // A failed request is only logged. page keeps the value it was raised to before the
            // request.
            progressBar.setVisibility(View.GONE);
            Log.wtf("Failure is:", t.toString());
        }
    };
}
