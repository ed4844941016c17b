/*
 * Fetches a list of tag categories from the server, shows them in a grid and lets the user toggle
 * items, keeping the chosen ids in selected_ids. The fromprofile extra picks the mode. "library"
 * gives a two-column filter grid whose Done button stores the joined ids through kac.settags and
 * closes; launches with no extras, or with a fromprofile value other than library, also send those
 * ids to the server through updateTopics. When the grid loads, ids the server already marks as
 * selected are added to the list. Both requests build a new Retrofit client each time and report
 * through their own callbacks.
 */
package kepl.com.video.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import kepl.com.video.KEPLAPIS;
import kepl.com.video.KEPLApplicationController;
import kepl.com.video.R;
import kepl.com.video.adapters.CustomGrid;
import kepl.com.video.fragments.LibraryFragment;
import kepl.com.video.main.NavigationActivity;
import kepl.com.video.models.Topics;
import kepl.com.video.utils.DialogFactory;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TopicSelectionActivity extends AppCompatActivity {
    GridView gridView;
    KEPLApplicationController kac;
    /**
     * Save rebuilds selectedTopics as a comma-joined id list. Because it is static, the value
     * outlives this activity instance until the next Save resets it.
     */
    public static String selectedItem, selectedTopics = "";
    TextView save_txt, BackSelectedItem, GridViewItems,header_tag;

    ProgressBar progressBar;
    /**
     * Holds the chosen ids in tap order. The load callback adds the ids that arrive pre-selected
     * and each tap adds or removes one, and Save joins whatever is here.
     */
    ArrayList<String> selected_ids;
    ImageView back_btn;
    int backposition = -1;
    boolean is_first = true;
    /**
     * The last successful topics reply. Tap handlers look items up in topic.data by grid position,
     * so the grid must be built from this same list.
     */
    Topics topic;
    /**
     * The fromprofile extra, or null when it is absent, handed unchanged to the CustomGrid
     * adapter.
     */
    String type = "";

    /**
     * Set to non-null only for a library launch; it switches item taps to rounded-shape styling
     * tracked through selected_ids.
     */
    String fromwhere = null;
    /**
     * "get_tagcatagory_list_filter" for a library launch, else "get_tagcatagory_list".
     */
    private String request_type = "get_tagcatagory_list";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_topic_selection);
        kac = (KEPLApplicationController) getApplicationContext();
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        save_txt = (TextView) findViewById(R.id.save);
        back_btn = (ImageView) findViewById(R.id.back_btn);
        header_tag = (TextView) findViewById(R.id.header_tag);
        selected_ids = new ArrayList<>();
        gridView = (GridView) findViewById(R.id.grid);

        // With no extras, the screen keeps its defaults: a hidden back button, the plain request
        // type and the layout's own grid settings.
        if (getIntent().getExtras() != null) {

            type = getIntent().getExtras().getString("fromprofile");
            // Any fromprofile key shows the back button, even one whose value is not "library".
            if (getIntent().getExtras().containsKey("fromprofile")) {
                back_btn.setVisibility(View.VISIBLE);
                request_type = "get_tagcatagory_list";
            }
            // The literal is on the left, so a missing extra (null) just skips this branch instead
            // of throwing.
            if ("library".equalsIgnoreCase(getIntent().getExtras().getString("fromprofile"))){
                header_tag.setText("TAG CATEGORIES");
                fromwhere = "library";
                save_txt.setText("Done");
                gridView.setNumColumns(2);
                gridView.setPadding(15,15,15,15);
                gridView.setHorizontalSpacing(20);
                gridView.setVerticalSpacing(20);
                // Overrides the value set just above, so a library launch asks for the filtered
                // list.
                request_type = "get_tagcatagory_list_filter";
            }


        }



        // Topics load only with a network; otherwise the grid stays empty and no message is shown.
        if (kac.isNetworkAvailable()) {
            progressBar.setVisibility(View.VISIBLE);
            getTopics();
        }
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back sets LibraryFragment.tag_cat to false and stores empty tags before closing,
                // so leaving this way discards the selection.
                LibraryFragment.tag_cat = false;
                kac.settags("");
                finish();
            }
        });
        save_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset first so an empty selection leaves selectedTopics empty instead of holding
                // the previous join.
                selectedTopics = "";
                // Joins the ids in the order they were selected, e.g. ["3","7"] becomes "3,7"; an
                // empty selection stores no tags.
                for (int i = 0; i < selected_ids.size(); i++) {
                    // Ids are joined in selection order, e.g. ["3","7"] becomes "3,7"; the first
                    // id has no leading comma.
                    if (i == 0) {
                        selectedTopics = selected_ids.get(i);

                    } else {
                        selectedTopics = selectedTopics + "," + selected_ids.get(i);
                    }
                    Log.wtf("selected topics:", selectedTopics + "selectedids size:" + selected_ids.size());

                }
                // Stored before any request, so the tags are kept locally even when updateTopics
                // is not sent or fails.
                kac.settags(selectedTopics);
                if (getIntent().getExtras() != null) {
                    if (getIntent().getExtras().containsKey("fromprofile")) {
                        // Library mode only closes; the ids stay in kac.settags and are not sent
                        // to the server from here.
                        if (getIntent().getExtras().getString("fromprofile").equalsIgnoreCase("library")){
                            finish();
                        }else {
                            if (kac.isNetworkAvailable()) {
                                progressBar.setVisibility(View.VISIBLE);
                                updateTopics();
                            }
                        }

                    }
                } else {
                    // With no extras at all the selection is sent as well. A launch that has
                    // extras but no fromprofile key does nothing after storing the tags.
                    if (kac.isNetworkAvailable()) {
                        progressBar.setVisibility(View.VISIBLE);
                        updateTopics();
                    }
                }

            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {

                // Library mode decides the toggle from selected_ids. A selected item gets primary
                // fill with accent text, and an unselected one gets accent fill with
                // title-coloured text, each drawn as a new shape with corner radius 8.
                if (fromwhere != null){
                    if (selected_ids.contains(topic.data.get(position).id)) {
                        // The id is a String, so this removes the matching entry by value, not by
                        // index.
                        selected_ids.remove(topic.data.get(position).id);

                        TextView txt = (TextView) view.findViewById(R.id.grid_text);
                        txt.setTextColor(getResources().getColor(R.color.title_color));
                        GradientDrawable shape = new GradientDrawable();
                        shape.setCornerRadius(8);
                        shape.setColor(getResources().getColor(R.color.colorAccent));
                        view.setBackground(shape);

                    } else {
                        selected_ids.add(topic.data.get(position).id);

                        Log.d("Selected position", "" + position);
                        TextView txt = (TextView) view.findViewById(R.id.grid_text);
                        txt.setTextColor(getResources().getColor(R.color.colorAccent));
                        GradientDrawable shape = new GradientDrawable();
                        shape.setCornerRadius(8);
                        shape.setColor(getResources().getColor(R.color.colorPrimary));
                        view.setBackground(shape);

                    }
                }else {
                    // Other modes read the item's state from its current background colour rather
                    // than from selected_ids, and ignore taps until topic has loaded.
                    if (topic != null) {
                        is_first = false;
                        TextView txt = (TextView) view.findViewById(R.id.grid_text);
                        ImageView imageView = (ImageView) view.findViewById(R.id.grid_image);
                        int desiredBackgroundColor = getResources().getColor(R.color.colorPrimary);

                        // A null background means the item has not been painted yet; such a tap
                        // only paints it primary and leaves selected_ids unchanged. Any other
                        // background is cast to ColorDrawable.
                        ColorDrawable viewColor = (ColorDrawable) view.getBackground();
                        if (viewColor == null) {
                            view.setBackgroundColor(desiredBackgroundColor);
                        } else {
                            int currentColorId = viewColor.getColor();
                            // A primary background means the item is currently selected, so this
                            // tap deselects it: accent background, title-coloured text, a fully
                            // transparent icon filter and the id removed.
                            if (currentColorId == desiredBackgroundColor) {
                                view.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                                txt.setTextColor(getResources().getColor(R.color.title_color));
                                imageView.setColorFilter(Color.argb(0, 0, 0, 1));
                                selected_ids.remove(topic.data.get(position).id);
                            } else {
                                // Otherwise the item is selected: primary background, accent text,
                                // an opaque white filter over the icon and the id added.
                                view.setBackgroundColor(desiredBackgroundColor);
                                txt.setTextColor(getResources().getColor(R.color.colorAccent));
                                imageView.setColorFilter(Color.argb(255, 255, 255, 255));
                                selected_ids.add(topic.data.get(position).id);
                            }
                        }
                    }
                }


            }
        });

    }

    /**
     * Wraps d with DrawableCompat, tints the wrapper and returns it. Callers must use the returned
     * drawable, since the tint is set on the wrapper.
     */
    public static Drawable setTint(Drawable d, int color) {
        final Drawable wrappedDrawable = DrawableCompat.wrap(d);
        DrawableCompat.setTint(wrappedDrawable, color);
        return wrappedDrawable;
    }

    /**
     * Load reply. On "true" it keeps the body in topic, builds the grid from its data with type,
     * and adds each id whose isSelected field is "true" in any letter case to selected_ids.
     */
    private retrofit2.Callback<Topics> callback = new retrofit2.Callback<Topics>() {
        @Override
        public void onResponse(Call<Topics> call, Response<Topics> response) {
            progressBar.setVisibility(View.GONE);
            if (response.isSuccessful()) {

                if (response.body().response.equalsIgnoreCase("true")) {
                    topic = response.body();
                    CustomGrid adapter = new CustomGrid(TopicSelectionActivity.this, response.body().data, type);
                    gridView.setAdapter(adapter);
                    for (int i = 0; i < response.body().data.size(); i++) {
                        if (response.body().data.get(i).isSelected.equalsIgnoreCase("true")) {
                            selected_ids.add(response.body().data.get(i).id);

                        }

                    }
                } else {

                    // A reply whose response field is not "true" shows the server's own message.
                    DialogFactory.getDialog(TopicSelectionActivity.this, response.body().message, "Ok",
                            cancelDialogListener).show();

                }
            } else {
                DialogFactory.getDialog(TopicSelectionActivity.this, getResources().getString(R.string.server_error_msg), "Ok",
                        cancelDialogListener).show();
            }

        }

        @Override
        public void onFailure(Call<Topics> call, Throwable t) {
            // Failures only hide the progress bar and log; unlike an HTTP error status, they show
            // the user no dialog.
            progressBar.setVisibility(View.GONE);
            Log.wtf("Failure is:", t.toString());
        }
    };

    /**
     * Declared after callback but read only when a reply arrives, after all field initialisers
     * have run, so the callbacks never see it null.
     */
    public DialogInterface.OnClickListener cancelDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    /**
     * Update reply. On "true" it shows the server's message, and the Ok button decides where to go
     * next.
     */
    private retrofit2.Callback<Topics> updatecallback = new retrofit2.Callback<Topics>() {
        @Override
        public void onResponse(Call<Topics> call, Response<Topics> response) {
            progressBar.setVisibility(View.GONE);
            if (response.isSuccessful()) {
                Log.d("hellooooo", response.body().toString());

                if (response.body().response.equalsIgnoreCase("true")) {

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(TopicSelectionActivity.this);

                    // set title
                    alertDialogBuilder.setTitle("KELP");

                    // set dialog message
                    alertDialogBuilder
                            .setMessage(response.body().message)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    // A launch with a fromprofile key just closes, and a launch
                                    // with no extras goes to NavigationActivity. With extras but
                                    // no fromprofile key, Ok leaves the screen open.
                                    if (getIntent().getExtras() != null) {
                                        if (getIntent().getExtras().containsKey("fromprofile")) {
                                            finish();

                                        }
                                    } else {
                                        Intent intent = new Intent(getApplicationContext(),
                                                NavigationActivity.class);
                                        // CLEAR_TOP brings an existing NavigationActivity forward
                                        // with the activities above it closed, and finish() then
                                        // closes this screen as well.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                        finish();
                                    }

                                }
                            });

                    // create alert dialog
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    // show it
                    alertDialog.show();


                } else {

                    DialogFactory.getDialog(TopicSelectionActivity.this, response.body().message, "Ok",
                            cancelDialogListener).show();

                }
            } else {
                DialogFactory.getDialog(TopicSelectionActivity.this, getResources().getString(R.string.server_error_msg), "Ok",
                        cancelDialogListener).show();
            }

        }

        @Override
        public void onFailure(Call<Topics> call, Throwable t) {
            progressBar.setVisibility(View.GONE);
            Log.wtf("Failure is:", t.toString());
        }
    };

    /**
     * Builds a fresh client with 60-second connect and read timeouts and asks for topics with the
     * stored user token and user id; the reply fills the grid through callback.
     */
    private void getTopics() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // requests carry the user token, so they are not logged
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient okHttpClient = new OkHttpClient();
        OkHttpClient clientWith60sTimeout = okHttpClient.newBuilder().
                addInterceptor(interceptor).readTimeout(60, TimeUnit.SECONDS).connectTimeout(60, TimeUnit.SECONDS).
                build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getResources().getString(R.string.main_url))
                .addConverterFactory(GsonConverterFactory.create())
                .client(clientWith60sTimeout)
                .build();

        KEPLAPIS apiService = retrofit.create(KEPLAPIS.class);
        // request_type here is the value set by onCreate for this launch.
        Call<Topics> call = apiService.getTopics(request_type, kac.getuser_token(), kac.getuserid());

        call.enqueue(callback);

    }

    /**
     * Sends the static selectedTopics, so it must run after Save has rebuilt that field; the reply
     * goes to updatecallback.
     */
    private void updateTopics() {

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // requests carry the user token, so they are not logged
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient okHttpClient = new OkHttpClient();
        OkHttpClient clientWith60sTimeout = okHttpClient.newBuilder().
                addInterceptor(interceptor).readTimeout(60, TimeUnit.SECONDS).connectTimeout(60, TimeUnit.SECONDS).
                build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getResources().getString(R.string.main_url))
                .addConverterFactory(GsonConverterFactory.create())
                .client(clientWith60sTimeout)
                .build();

        KEPLAPIS apiService = retrofit.create(KEPLAPIS.class);
        // The request type is a fixed literal, and the tag argument is the comma-joined list, e.g.
        // "3,7", or an empty string when nothing is selected.
        Call<Topics> call = apiService.updateTopics("update_with_selected_tag_catagory", kac.getuser_token(), kac.getuserid(), selectedTopics);

        call.enqueue(updatecallback);

    }
}
