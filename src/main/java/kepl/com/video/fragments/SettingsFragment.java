/*
 * Offers three account actions. Change password and switch mobile only start their own activities.
 * Deactivate first checks the network, shows the spinner and calls deactivate, which builds a
 * Retrofit service and posts the user id and token. On success the server's message is shown, and
 * its OK button hands the host NavigationActivity the same item index its drawer uses to log out.
 * The host must be a NavigationActivity for that cast to work.
 */
package kepl.com.video.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import kepl.com.video.KEPLAPIS;
import kepl.com.video.KEPLApplicationController;
import kepl.com.video.R;
import kepl.com.video.activities.ChangePasswordActivity;
import kepl.com.video.activities.SwitchMobileActivity;
import kepl.com.video.main.NavigationActivity;
import kepl.com.video.models.Faq;
import kepl.com.video.utils.DialogFactory;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * "SETTINGS": change password, switch mobile number, deactivate the account.
 */
public class SettingsFragment extends Fragment {

    KEPLApplicationController kac;
    ProgressBar progressBar;

    public SettingsFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the application class to be KEPLApplicationController.
        kac = (KEPLApplicationController) getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // These views are used only to set their listeners, so they stay local rather than
        // becoming fields.
        TextView changepassword_txt = (TextView) view.findViewById(R.id.changepassword_txt);
        TextView switchmobile_txt = (TextView) view.findViewById(R.id.switchmobile_txt);
        TextView deactivate_txt = (TextView) view.findViewById(R.id.deactivate_txt);

        changepassword_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ChangePasswordActivity.class));
            }
        });
        switchmobile_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SwitchMobileActivity.class));
            }
        });
        deactivate_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deactivation needs the network; the spinner shown before deactivate is hidden
                // only by the callback.
                if (!kac.isNetworkAvailable()) {
                    DialogFactory.getDialog(getActivity(), getResources().getString(R.string.internet_msg), "Ok", cancelDialogListener).show();
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    deactivate();
                }
            }
        });
        return view;
    }

    private void deactivate() {
        // Level.BODY logs full request and response bodies; both timeouts are 60 seconds.
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient okHttpClient = new OkHttpClient();
        OkHttpClient clientWith60sTimeout = okHttpClient.newBuilder()
                .addInterceptor(interceptor)
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .build();
        // The base URL comes from the main_url string resource, and Gson maps the reply onto Faq.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getResources().getString(R.string.main_url))
                .addConverterFactory(GsonConverterFactory.create())
                .client(clientWith60sTimeout)
                .build();
        KEPLAPIS apiService = retrofit.create(KEPLAPIS.class);
        // The arguments are the action name, then the user id, then the token, matching the API
        // method's parameter order.
        Call<Faq> call = apiService.deactivate_account("deactivate_account", kac.getuserid(), kac.getuser_token());
        // The reply arrives on the main thread through callback.
        call.enqueue(callback);
    }

    private Callback<Faq> callback = new Callback<Faq>() {
        @Override
        public void onResponse(Call<Faq> call, Response<Faq> response) {
            // isAdded keeps a late reply from using a null activity once the fragment has left it.
            if (response.isSuccessful() && isAdded()) {
                progressBar.setVisibility(View.GONE);
                // A case-insensitive "true" in the response field means the account was
                // deactivated.
                if (response.body().response.equalsIgnoreCase("true")) {
                    // This dialog gets its own listener because dismissing it must also log the
                    // user out, not just close.
                    DialogFactory.getDialog(getActivity(), response.body().message, "Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Logged out as by the drawer's LOGOUT entry (position 13).
                            ((NavigationActivity) getActivity()).OnitemclickListener(13);
                        }
                    }).show();
                } else {
                    // On a refusal the message is only shown and the user stays signed in.
                    DialogFactory.getDialog(getActivity(), response.body().message, "Ok", cancelDialogListener).show();
                }
            }
        }

        @Override
        public void onFailure(Call<Faq> call, Throwable t) {
            // A failed call just hides the spinner and logs; the account is left as it was.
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
