/*
 * Fetches the country list from the server once when the screen opens, and only if kac reports a
 * network, then shows it in a RecyclerView. getCountry builds a Retrofit client and enqueues the
 * get_country_list call. On a successful reply whose flag reads "true", callback installs a
 * CountryAdapter over the returned data. Each row's click handler packs the chosen country into
 * the result intent and finishes the activity, so the caller reads name, code and id in its
 * onActivityResult.
 */
package kepl.com.video.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.concurrent.TimeUnit;

import kepl.com.video.KEPLAPIS;
import kepl.com.video.KEPLApplicationController;
import kepl.com.video.R;
import kepl.com.video.models.Country;
import kepl.com.video.models.CountryData;
import kepl.com.video.utils.DialogFactory;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Country picker, started for result (request code 100): lists the server's countries; a tap
 * returns the country's "name", "code" (dial code) and "id".
 */
public class CountryCodeActivity extends AppCompatActivity {

    /**
     * Application object cast once in onCreate; here it is used only to check the network before
     * the request.
     */
    KEPLApplicationController kac;
    RecyclerView countryView;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_code);
        kac = (KEPLApplicationController) getApplicationContext();
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        countryView = (RecyclerView) findViewById(R.id.CountryView);
        // A RecyclerView draws nothing without a layout manager; this one stacks the rows
        // vertically.
        countryView.setLayoutManager(new LinearLayoutManager(this));

        if (kac.isNetworkAvailable()) {
            getCountry();
        } else {
            // With no network no request is made and the list stays empty; the dialog gets no
            // click listener.
            DialogFactory.getDialog(this, getResources().getString(R.string.internet_msg), "Ok", null).show();
        }
    }

    private void getCountry() {
        progressBar.setVisibility(View.VISIBLE);
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // Level.NONE makes the logging interceptor write nothing, so requests and replies are not
        // logged.
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        // Both the connect and read timeouts are 60 seconds; a slower server ends in onFailure.
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                .addInterceptor(interceptor)
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getResources().getString(R.string.main_url))
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
        KEPLAPIS apiService = retrofit.create(KEPLAPIS.class);
        // The string names the server action to run; Gson parses the reply into Country.
        Call<Country> call = apiService.getCountry("get_country_list");
        // enqueue returns at once; on Android Retrofit delivers the callback on the main thread,
        // which lets it touch the views directly.
        call.enqueue(callback);
    }

    private Callback<Country> callback = new Callback<Country>() {
        @Override
        public void onResponse(Call<Country> call, Response<Country> response) {
            // The spinner is hidden before any check, so it goes away whatever the reply holds.
            progressBar.setVisibility(View.GONE);
            // A non-2xx HTTP status falls through: the list stays empty and no dialog is shown.
            if (response.isSuccessful()) {
                // The flag is a string compared without case, so "true" and "TRUE" both count as
                // success; any other value shows the server's message instead.
                if (response.body().response.equalsIgnoreCase("true")) {
                    countryView.setAdapter(new CountryAdapter(response.body().data));
                } else {
                    DialogFactory.getDialog(CountryCodeActivity.this, response.body().message, "Ok", null).show();
                }
            }
        }

        @Override
        public void onFailure(Call<Country> call, Throwable t) {
            progressBar.setVisibility(View.GONE);
            // Network and parse errors are only logged; the user sees an empty list with no
            // message.
            Log.wtf("Failure is:", t.toString());
        }
    };

    class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.ViewHolder> {
        List<CountryData> objects;

        CountryAdapter(List<CountryData> objects) {
            this.objects = objects;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.country_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // final so that the click listener below can capture this row's country.
            final CountryData country = objects.get(position);
            holder.country_name.setText(country.name);
            // The dial code is stored without the plus sign; a code of 1 shows as +1.
            holder.country_code.setText("+" + country.code);
            // A flag is requested from Picasso only when a path is present; a null or empty path
            // loads nothing.
            if (country.image_path != null && country.image_path.length() != 0) {
                Picasso.with(CountryCodeActivity.this).load(country.image_path).into(holder.flag_img);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("name", country.name);
                    intent.putExtra("code", country.code);
                    intent.putExtra("id", country.id);
                    // RESULT_OK with the extras; the caller must have used startActivityForResult
                    // to receive them.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            return objects.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView flag_img;
            TextView country_name, country_code;

            ViewHolder(View itemView) {
                super(itemView);
                flag_img = (ImageView) itemView.findViewById(R.id.flag_img);
                country_name = (TextView) itemView.findViewById(R.id.country_name);
                country_code = (TextView) itemView.findViewById(R.id.country_code);
            }
        }
    }
}
