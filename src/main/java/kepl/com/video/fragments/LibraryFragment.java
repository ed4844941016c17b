/*
 * Lists library courses from the server, ten to a page, filtered by the spinner's value and, while
 * tag_cat is set, by the stored tags. reload restarts at page 1 from onStart and from spinner
 * changes, and the scroll listener raises page for later pages. The shared callback clears the
 * rows for page 1 and appends them for later pages. An inner adapter reads the fragment's course
 * list directly and opens CategoryVideolistActivity for a tapped course.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kepl.com.video.KEPLAPIS;
import kepl.com.video.KEPLApplicationController;
import kepl.com.video.R;
import kepl.com.video.activities.CategoryVideolistActivity;
import kepl.com.video.activities.TopicSelectionActivity;
import kepl.com.video.models.LibraryData;
import kepl.com.video.models.LibraryDetails;
import kepl.com.video.utils.DialogFactory;
import kepl.com.video.utils.RoundedTransformation;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The content library: courses from the server, ten a page, narrowed by the filter spinner and, while
 * tag_cat is set, by the tag categories chosen in TopicSelectionActivity (stored in kac.gettags()).
 */
public class LibraryFragment extends Fragment {

    /** Set when the tag picker is opened; TopicSelectionActivity clears it when the picker is backed out of. */
    public static boolean tag_cat;

    RecyclerView recyclerView;
    LinearLayoutManager mLayoutManager;
    Spinner filter;
    TextView tag_filter;
    ProgressBar progressBar;
    KEPLApplicationController kac;
    /**
     * Read directly by LibraryAdapter, which keeps no copy of its own.
     */
    List<LibraryDetails> courses = new ArrayList<>();
    LibraryAdapter adapter;
    /**
     * page is the 1-based page sent to the server. total_records is the server's count of courses
     * and stops paging once that many rows are loaded.
     */
    int page = 1, total_records = 0;
    /**
     * Blocks a second request while one is waiting for its reply.
     */
    boolean loading = false;
    /**
     * The spinner's selected text in lower case, starting as "all".
     */
    String filter_value = "all";

    public DialogInterface.OnClickListener cancelDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken in onCreate because reload and the request both need it once the view exists.
        kac = (KEPLApplicationController) getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_library, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.library_list);
        filter = (Spinner) view.findViewById(R.id.filter);
        tag_filter = (TextView) view.findViewById(R.id.tag_filter);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new LibraryAdapter();
        recyclerView.setAdapter(adapter);

        // Near the end of the loaded rows, the next page is asked for while the server has more.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // For example, with 10 courses loaded, total_records at 23 and the last visible
                // position at 9, page 2 is requested. Once all 23 are loaded, courses.size() <
                // total_records fails and paging stops.
                if (dy > 0 && !loading && courses.size() < total_records
                        && mLayoutManager.findLastVisibleItemPosition() >= courses.size() - 1) {
                    page++;
                    getLibrary();
                }
            }
        });
        filter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String value = parent.getItemAtPosition(position).toString().toLowerCase();
                // A selection whose lower-cased text equals the current value, such as "All" while
                // filter_value is "all", sends no request.
                if (!value.equals(filter_value)) {
                    filter_value = value;
                    reload();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        tag_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the picker opens, so the next request, sent from onStart, includes
                // the stored tags.
                tag_cat = true;
                Intent intent = new Intent(getActivity(), TopicSelectionActivity.class);
                intent.putExtra("fromprofile", "library");
                startActivity(intent);
            }
        });
        return view;
    }

    /**
     * Runs again when the tag picker closes, so the chosen tags apply at once.
     */
    @Override
    public void onStart() {
        super.onStart();
        // onStart also runs when the fragment is first shown, so this is the first load too.
        reload();
    }

    private void reload() {
        if (kac.isNetworkAvailable()) {
            // Resetting to page 1 makes the callback clear the old rows, not append to them. When
            // offline, page and the rows are left unchanged.
            page = 1;
            getLibrary();
        } else {
            DialogFactory.getDialog(getActivity(), getResources().getString(R.string.internet_msg), "Ok", cancelDialogListener).show();
        }
    }

    private void getLibrary() {
        // Set before the call is queued so that scroll events cannot start a second one.
        loading = true;
        progressBar.setVisibility(View.VISIBLE);
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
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
        // The stored tags are sent only while tag_cat is set; otherwise the tag argument is an
        // empty string.
        Call<LibraryData> call = apiService.getlibrary("get_library", kac.getuser_token(), kac.getuserid(), kac.getprofile(),
                filter_value, tag_cat ? kac.gettags() : "", String.valueOf(page));
        call.enqueue(callback);
    }

    private Callback<LibraryData> callback = new Callback<LibraryData>() {
        @Override
        public void onResponse(Call<LibraryData> call, Response<LibraryData> response) {
            // Cleared before the status is checked, so later scrolls can page again after any
            // reply.
            loading = false;
            if (response.isSuccessful()) {
                progressBar.setVisibility(View.GONE);
                // A first page replaces the rows; a later page is added below them.
                if (page == 1) {
                    courses.clear();
                }
                if (response.body().response.equalsIgnoreCase("true")) {
                    courses.addAll(response.body().data);
                    total_records = Integer.parseInt(response.body().total_records);
                } else {
                    // A total of zero stops the scroll listener from paging, because
                    // courses.size() < 0 never holds.
                    total_records = 0;
                    DialogFactory.getDialog(getActivity(), response.body().message, "Ok", cancelDialogListener).show();
                }
                // Called on both branches, so a page-1 reply that cleared the list with no new
                // data shows the empty list.
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFailure(Call<LibraryData> call, Throwable t) {
            loading = false;
            progressBar.setVisibility(View.GONE);
            Log.wtf("Failure is:", t.toString());
        }
    };

    /**
     * Draws the fragment's courses list. Each row shows the name, whether the course is paid or
     * free, and a rounded thumbnail.
     */
    class LibraryAdapter extends RecyclerView.Adapter<LibraryAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.library_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final LibraryDetails course = courses.get(position);
            holder.name.setText(course.fullname);
            // Only a Paid value of "1" counts as paid; null or any other value shows "Free". For
            // example, Paid "1" with price "499" gives "Paid: 499".
            holder.price.setText("1".equals(course.Paid) ? "Paid: " + course.price : "Free");
            // The placeholder drawable shows while the thumbnail loads and again if loading fails.
            Picasso.with(getActivity()).load(course.video_thumbnail).placeholder(R.drawable.cover_pic_normal)
                    .error(R.drawable.cover_pic_normal).transform(new RoundedTransformation(3, 0)).into(holder.thumb);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), CategoryVideolistActivity.class);
                    // Passes only the course id, under the "videoItem" key.
                    intent.putExtra("videoItem", course.id);
                    getActivity().startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return courses.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView name, price;
            ImageView thumb;

            ViewHolder(View view) {
                super(view);
                name = (TextView) view.findViewById(R.id.course_name);
                price = (TextView) view.findViewById(R.id.course_price);
                thumb = (ImageView) view.findViewById(R.id.course_thumb);
            }
        }
    }
}
