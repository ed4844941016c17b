/*
 * Loads the signed-in user's details into editable fields, saves them back, and opens pickers for
 * country, user type, topics and photo. onCreateView binds every view, wires the listeners, then
 * starts userDetails if the network is up. userDetails and updateUser each build their own
 * Retrofit service with apiService and post with the token and username held by the application
 * controller. Their callbacks check isAdded before touching views. The country picker is started
 * from the fragment, so its result returns to this fragment's onActivityResult. The camera and
 * gallery are started from the activity, which handles codes 1 and 2.
 */
package kepl.com.video.fragments;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.concurrent.TimeUnit;

import kepl.com.video.KEPLAPIS;
import kepl.com.video.KEPLApplicationController;
import kepl.com.video.R;
import kepl.com.video.activities.CountryCodeActivity;
import kepl.com.video.activities.TopicSelectionActivity;
import kepl.com.video.activities.UserTypeActivity;
import kepl.com.video.main.NavigationActivity;
import kepl.com.video.models.LoginData;
import kepl.com.video.models.UserDetails;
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
 * "MY PROFILE": the user's details from the server, edited and saved; the profile photo from the
 * camera (request 1) or the gallery (request 2), both started on the activity so that
 * NavigationActivity.onActivityResult sees the raw codes, then cropped and handed back through
 * setReceivedBitmap.
 */
public class ProfileFragment extends Fragment {

    /**
     * Public and static, so the URI the camera writes to outlives this instance and can be read by
     * whoever handles result code 1.
     */
    public static Uri mCapturedImageURI;
    public static String PROFILE_PIC;

    KEPLApplicationController kac;
    ProgressBar progressBar;
    ImageView profile_img;
    TextView camera_txt, gallery_txt, mobile_txt, usertype_txt, topics_txt;
    EditText firstname_txt, lastname_txt, personalmail_txt, companymail_txt, pan_txt, adhar_txt, country_txt;
    Button save_btn;

    /**
     * A public no-argument constructor lets the framework recreate the fragment on its own, for
     * example after a configuration change.
     */
    public ProfileFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the application class to be KEPLApplicationController, or it throws
        // ClassCastException.
        kac = (KEPLApplicationController) getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        profile_img = (ImageView) view.findViewById(R.id.profile_img);
        camera_txt = (TextView) view.findViewById(R.id.camera_txt);
        gallery_txt = (TextView) view.findViewById(R.id.gallery_txt);
        mobile_txt = (TextView) view.findViewById(R.id.mobile_txt);
        firstname_txt = (EditText) view.findViewById(R.id.firstname_txt);
        lastname_txt = (EditText) view.findViewById(R.id.lastname_txt);
        personalmail_txt = (EditText) view.findViewById(R.id.personalmail_txt);
        companymail_txt = (EditText) view.findViewById(R.id.comapnymail_txt);
        pan_txt = (EditText) view.findViewById(R.id.pan_txt);
        adhar_txt = (EditText) view.findViewById(R.id.adhar_txt);
        country_txt = (EditText) view.findViewById(R.id.country_txt);
        save_btn = (Button) view.findViewById(R.id.save_btn);
        usertype_txt = (TextView) view.findViewById(R.id.usertype_txt);
        topics_txt = (TextView) view.findViewById(R.id.topics_txt);
        kac.setupUI((RelativeLayout) view.findViewById(R.id.main_layout), getActivity());

        camera_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inserting an image row titled profile_pic first gives a content URI; passed as
                // EXTRA_OUTPUT, it makes the camera store the full-size photo there rather than
                // return only a thumbnail.
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, "profile_pic");
                mCapturedImageURI = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                // Started on the activity rather than the fragment, so the activity receives
                // request code 1 as it stands.
                getActivity().startActivityForResult(intent, 1);
            }
        });
        gallery_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks from the shared external image store; the activity receives the result
                // under request code 2.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                getActivity().startActivityForResult(intent, 2);
            }
        });
        // TYPE_NULL keeps the soft keyboard from opening, so the country can only be set by the
        // picker.
        country_txt.setInputType(InputType.TYPE_NULL);
        country_txt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the first touch-down starts the picker, so one gesture opens it once and
                // not again on move or up events. Returning false lets the field handle the touch
                // as usual.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Started from the fragment with code 100, so the chosen country comes back to
                    // onActivityResult below.
                    startActivityForResult(new Intent(getActivity(), CountryCodeActivity.class), 100);
                }
                return false;
            }
        });
        usertype_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), UserTypeActivity.class);
                intent.putExtra("fromprofile", "profile");
                startActivity(intent);
            }
        });
        topics_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TopicSelectionActivity.class);
                intent.putExtra("fromprofile", "profile");
                startActivity(intent);
            }
        });
        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving needs the network; the spinner shown before updateUser is hidden only by
                // updatecallback.
                if (!kac.isNetworkAvailable()) {
                    DialogFactory.getDialog(getActivity(), getResources().getString(R.string.internet_msg), "Ok", cancelDialogListener).show();
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    updateUser();
                }
            }
        });

        // The details load once each time the view is built; with no network the fields stay empty
        // behind the internet dialog.
        if (kac.isNetworkAvailable()) {
            progressBar.setVisibility(View.VISIBLE);
            userDetails();
        } else {
            DialogFactory.getDialog(getActivity(), getResources().getString(R.string.internet_msg), "Ok", cancelDialogListener).show();
        }
        return view;
    }

    /**
     * The cropped picture from NavigationActivity (request 100): shown here and uploaded.
     */
    public void setReceivedBitmap(Bitmap bitmap) {
        // profile_img is bound in onCreateView, so this may only be called once the view exists.
        profile_img.setImageBitmap(bitmap);
        NavigationActivity.convetbase64(getActivity(), bitmap);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns no data, which leaves the field unchanged; otherwise the
        // "name" extra becomes the field text.
        if (requestCode == 100 && data != null) {
            country_txt.setText(data.getExtras().getString("name"));
        }
    }

    /**
     * Builds a new client and service on every call, with 60-second connect and read timeouts;
     * Level.BODY logs the full request and response bodies.
     */
    private KEPLAPIS apiService() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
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
        return retrofit.create(KEPLAPIS.class);
    }

    private void userDetails() {
        // The server action name comes first, then the token and username stored in the
        // application controller.
        Call<UserDetails> call = apiService().userDetails("get_user_details", kac.getuser_token(), kac.getusername());
        call.enqueue(detailscallback);
    }

    private Callback<UserDetails> detailscallback = new Callback<UserDetails>() {
        @Override
        public void onResponse(Call<UserDetails> call, Response<UserDetails> response) {
            // isAdded stops a reply that lands after the fragment has left its activity from
            // touching views or a null getActivity.
            if (response.isSuccessful() && isAdded()) {
                progressBar.setVisibility(View.GONE);
                if (response.body().response.equalsIgnoreCase("true")) {
                    firstname_txt.setText(response.body().data.firstname);
                    lastname_txt.setText(response.body().data.lastname);
                    personalmail_txt.setText(response.body().data.email);
                    companymail_txt.setText(response.body().data.email2);
                    pan_txt.setText(response.body().data.pancard);
                    adhar_txt.setText(response.body().data.aadhaarcard);
                    country_txt.setText(response.body().data.country);
                    mobile_txt.setText(response.body().data.phone1);
                    // A photo is loaded only for a path that is neither null nor empty; otherwise
                    // the layout's own image stays. Picasso crops it to a circle and shows the
                    // cover drawable while loading and on error.
                    if (response.body().data.profile_image_path != null && response.body().data.profile_image_path.length() != 0) {
                        Picasso.with(getActivity()).load(response.body().data.profile_image_path).transform(new CircleTransform())
                                .placeholder(R.drawable.cover_pic_normal).error(R.drawable.cover_pic_normal).into(profile_img);
                    }
                } else {
                    DialogFactory.getDialog(getActivity(), response.body().message, "Ok", cancelDialogListener).show();
                }
            }
        }

        @Override
        public void onFailure(Call<UserDetails> call, Throwable t) {
            progressBar.setVisibility(View.GONE);
            Log.wtf("Failure is:", t.toString());
        }
    };

    private void updateUser() {
        // Every field is sent as currently shown, edited or not, in the order the updateUser API
        // method declares its parameters.
        Call<LoginData> call = apiService().updateUser("update_user_details", kac.getuser_token(), kac.getusername(),
                firstname_txt.getText().toString(), lastname_txt.getText().toString(),
                personalmail_txt.getText().toString(), companymail_txt.getText().toString(),
                pan_txt.getText().toString(), adhar_txt.getText().toString(), country_txt.getText().toString());
        call.enqueue(updatecallback);
    }

    private Callback<LoginData> updatecallback = new Callback<LoginData>() {
        @Override
        public void onResponse(Call<LoginData> call, Response<LoginData> response) {
            // Same isAdded guard as the details callback, since a save can finish after the user
            // leaves the screen.
            if (response.isSuccessful() && isAdded()) {
                progressBar.setVisibility(View.GONE);
                // The stored name and country are updated only when the server reports success.
                if (response.body().response.equalsIgnoreCase("true")) {
                    // The drawer header and the home title read these stored values.
                    kac.setfullname(response.body().data.fullname);
                    kac.setcountry(response.body().data.country);
                }
                // The server's message is shown whether or not the save succeeded.
                DialogFactory.getDialog(getActivity(), response.body().message, "Ok", cancelDialogListener).show();
            }
        }

        @Override
        public void onFailure(Call<LoginData> call, Throwable t) {
            // The spinner is hidden and the error logged; the typed values remain for another try.
            progressBar.setVisibility(View.GONE);
            Log.wtf("Failure is:", t.toString());
        }
    };

    public DialogInterface.OnClickListener cancelDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };
}
