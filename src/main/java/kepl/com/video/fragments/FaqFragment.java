/*
 * Fetches the FAQ text from the server each time the fragment's view is created and renders it as
 * styled text in a TextView. onCreate stores kac first, since onCreateView uses it to check the
 * network before getFaq runs. getFaq builds a Retrofit client with 60-second timeouts and enqueues
 * the get_faq call. callback then either sets the converted HTML or shows the server's message in
 * a dialog.
 */
package kepl.com.video.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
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
 * Shows the FAQ page the server sends as HTML in Faq.data.
 */
public class FaqFragment extends Fragment {

    TextView faq_text;
    ProgressBar progressBar;
    KEPLApplicationController kac;

    /**
     * Used by both dialogs here; OK only dismisses.
     */
    public DialogInterface.OnClickListener cancelDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, which runs before onCreateView reads it.
        kac = (KEPLApplicationController) getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_faq, container, false);
        faq_text = (TextView) view.findViewById(R.id.faq_text);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // Runs on every view creation, so coming back to this fragment from the back stack fetches
        // again.
        if (kac.isNetworkAvailable()) {
            getFaq();
        } else {
            DialogFactory.getDialog(getActivity(), getResources().getString(R.string.internet_msg), "Ok", cancelDialogListener).show();
        }
        return view;
    }

    private void getFaq() {
        progressBar.setVisibility(View.VISIBLE);
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // Level.NONE makes the interceptor log nothing.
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
        Call<Faq> call = apiService.getfaq("get_faq");
        call.enqueue(callback);
    }

    private Callback<Faq> callback = new Callback<Faq>() {
        @Override
        public void onResponse(Call<Faq> call, Response<Faq> response) {
            // Only a 2xx reply hides the spinner and is read.
            if (response.isSuccessful()) {
                progressBar.setVisibility(View.GONE);
                if (response.body().response.equalsIgnoreCase("true")) {
                    // Html.fromHtml converts the HTML into styled text for the TextView, not a
                    // full web page as a WebView would show.
                    faq_text.setText(Html.fromHtml(response.body().data));
                } else {
                    DialogFactory.getDialog(getActivity(), response.body().message, "Ok", cancelDialogListener).show();
                }
            }
        }

        @Override
        public void onFailure(Call<Faq> call, Throwable t) {
            progressBar.setVisibility(View.GONE);
            // Failures are only logged; the text stays empty.
            Log.wtf("Failure is:", t.toString());
        }
    };
}
