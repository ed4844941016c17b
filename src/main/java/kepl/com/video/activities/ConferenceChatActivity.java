/*
 * Runs one conference chat screen whose conference id, name, type, fetch limit and starting online
 * count come from the launching intent's extras. Messages arrive through a chained fetch: each
 * successful answer stores the server's cursor in last_seen_time, enqueues the next fetch with it
 * and appends the batch to arrayData, until a non-success answer or the cancel in onDestroy ends
 * the chain. A handler runs an idle check every 30 seconds, and a popup from it starts a 60-second
 * timer that leaves the conference unless STAY is pressed. Posting, leaving, inviting and
 * reporting each send one Retrofit request whose callback updates the views.
 */
package kepl.com.video.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kepl.com.video.KEPLAPIS;
import kepl.com.video.KEPLApplicationController;
import kepl.com.video.R;
import kepl.com.video.adapters.ChatListAdapter;
import kepl.com.video.models.Faq;
import kepl.com.video.models.InviteFriendData;
import kepl.com.video.models.Message;
import kepl.com.video.models.MessageList;
import kepl.com.video.models.NotificationCountData;
import kepl.com.video.models.UserIdleConference;
import kepl.com.video.utils.MyIntentService;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ConferenceChatActivity extends AppCompatActivity {

    /**
     * Carries only the idle-check loop started by user_idle_check; onDestroy removes everything
     * posted to it.
     */
    final Handler handler = new Handler();
    TextView Invite_txt;
    ChatListAdapter adapter;
    AlertDialog alertDialogstay;
    CountDownTimer cdt;
    /**
     * Every message received so far, in arrival order. Created empty in onCreate and only appended
     * to afterwards; each rebuilt adapter is given this same list, so notifyDataSetChanged sees
     * the new items.
     */
    List<MessageList> arrayData;
    RecyclerView recyclerView;
    TextView leave_conference;
    /**
     * The most recent message fetch; getmessage_list overwrites it on every link of the chain, so
     * onDestroy cancels the one still pending.
     */
    Call<Message> call;
    TextView online_users_txt;
    TextView reportabuse_txt;
    /**
     * Replaced by a new manager each time the adapter is rebuilt; the scroll listener reads its
     * last visible position to decide scroll_bottom.
     */
    LinearLayoutManager mLayoutManager;
    private Runnable runnable;
    Handler mHandler = new Handler();
    /**
     * 1000 * 120 ms, that is 120 seconds between runs of mHandlerTask.
     */
    private static final int INTERVAL = 1000 * 120;
    Runnable mHandlerTask = new Runnable() {
        @Override
        public void run() {
            if (kac.isNetworkAvailable()) {
            }
            // The repost happens whatever the network check gives, so once started the task
            // repeats every INTERVAL until stopRepeatingTask removes it.
            mHandler.postDelayed(mHandlerTask, INTERVAL);
        }
    };
    /**
     * Static so the static report_abuse and its callback can show and hide it; it points at the
     * view set by the latest onCreate.
     */
    private static ProgressBar progressBar;
    EditText message_txt;
    /**
     * While true, the next successful fetch rebuilds the adapter and jumps to the last message;
     * the scroll listener and a successful post change it.
     */
    private boolean scroll_bottom = true;
    TextView post_btn;
    /**
     * Cursor sent with each fetch and replaced by the server's last_message_seen after each
     * successful one. Static, so it is reset to "0" in onCreate, onDestroy and after leaving,
     * making each visit start with the cursor "0".
     */
    private static String last_seen_time = "0";
    /**
     * kac and the two report fields below are static so report_abuse, a static method, can read
     * the user's id and token and this conference's type and id; onCreate sets them.
     */
    static KEPLApplicationController kac;
    static String report_type;
    static String report_conference_id;
    /**
     * Context passed to report_abuse, kept for report_abuse_callback, which has no enclosing
     * activity to build its dialog on.
     */
    static Context con;
    /**
     * Last empty-message toast; a new tap cancels it before showing another, so repeated taps show
     * one toast instead of a queue.
     */
    private static Toast toast;

    /**
     * Closes the screen after any successful HTTP status, whatever the body's response field
     * holds, first clearing the cursor both here and in kac under "STATIC". A failed call only
     * logs and the screen stays open.
     */
    private retrofit2.Callback<Faq> leavecallback = new retrofit2.Callback<Faq>() {
        @Override
        public void onResponse(Call<Faq> call, Response<Faq> response) {
            progressBar.setVisibility(View.GONE);
            if (response.isSuccessful()) {
                kac.set_last_seen_chat("STATIC", "0");
                last_seen_time = "0";
                finish();
                if (response.body().response.equalsIgnoreCase("true")) {
                }
            }
        }

        @Override
        public void onFailure(Call<Faq> call, Throwable t) {
            Log.wtf("Failure is:", t.toString());

        }
    };
    /**
     * Drives the message chain. Only a successful status with response "true", or a failure that
     * wasn't a cancel, enqueues another fetch; any other answer ends the chain until the screen is
     * created again.
     */
    private retrofit2.Callback<Message> messagecallback = new retrofit2.Callback<Message>() {
        @Override
        public void onResponse(Call<Message> call, Response<Message> response) {
            if (response.isSuccessful()) {
                progressBar.setVisibility(View.GONE);
                if (response.body().response.equalsIgnoreCase("true")) {
                    // The cursor is updated before getmessage_list runs below, so the next request
                    // carries this batch's last_message_seen rather than the old value.
                    last_seen_time = response.body().data.last_message_seen;
                    kac.set_last_seen_chat("STATIC", response.body().data.last_message_seen);
                    // Enqueueing is asynchronous, so the next fetch goes out before this batch is
                    // appended; its answer arrives later on the main thread, after this method
                    // returns.
                    getmessage_list();
                    // The online count shown is replaced by the server's total_online on every
                    // batch.
                    online_users_txt.setText(response.body().data.total_online);

                    // Appends in server order; e.g. 3 messages on top of 40 leave 43, at positions
                    // 40 to 42.
                    for (int i = 0; i < response.body().data.message_list.size(); i++) {
                        arrayData.add(response.body().data.message_list.get(i));
                    }

                    // When the reader is at or near the bottom, a new adapter is built over the
                    // whole list and the view jumps to the last item. When scroll_bottom is false,
                    // the adapter is only told of the new items, with no scroll, so the reading
                    // position stays put.
                    if (scroll_bottom) {

                        adapter = new ChatListAdapter(arrayData, ConferenceChatActivity.this, "");
                        recyclerView.setHasFixedSize(true);

                        // use a linear layout manager
                        recyclerView.setAdapter(adapter);
                        // A fresh manager for each rebuild; it is attached after this block, which
                        // runs in both branches.
                        mLayoutManager = new LinearLayoutManager(ConferenceChatActivity.this);
                        // Scrolls to the last index, e.g. 43 items gives position 42; with an
                        // empty list no scroll is requested, since there is no item to show.
                        if (arrayData.size() > 0)
                            mLayoutManager.scrollToPosition(adapter.getItemCount() - 1);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    // In the else branch this reattaches the manager already in use.
                    recyclerView.setLayoutManager(mLayoutManager);
                }
            }
        }

        @Override
        public void onFailure(Call<Message> call, Throwable t) {
            // A fetch cancelled by onDestroy ends the loop.
            if (call.isCanceled()) return;
            // Any other failure enqueues the same request again at once with the unchanged cursor,
            // so the chain retries without a pause.
            getmessage_list();
            progressBar.setVisibility(View.GONE);
            Log.wtf("Failure is:", t.toString());
        }
    };
    /**
     * The post button, disabled when sending, is re-enabled on any answer or failure. Success
     * also clears the input and turns auto-scroll on so the user's own message is scrolled into
     * view on the next fetch.
     */
    private retrofit2.Callback<Faq> post_message_callback = new retrofit2.Callback<Faq>() {
        @Override
        public void onResponse(Call<Faq> call, Response<Faq> response) {
            progressBar.setVisibility(View.GONE);
            post_btn.setEnabled(true);
            if (response.isSuccessful()) {
                if (response.body().response.equalsIgnoreCase("true")) {
                    message_txt.setText("");
                    // With the text cleared, this puts the cursor at position 0.
                    message_txt.setSelection(message_txt.getText().length());
                    scroll_bottom = true;

                }
            }
        }

        @Override
        public void onFailure(Call<Faq> call, Throwable t) {
            progressBar.setVisibility(View.GONE);
            post_btn.setEnabled(true);
            Log.wtf("Failure is:", t.toString());

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conference_chat);
        // Keeps the keyboard closed on entry even though the screen has an input field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorAccent));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        // getExtras() is dereferenced directly here and in later calls, so the launching intent
        // must carry extras: CONFERENCE_NAME, TYPE, CONFERENCE_ID and ONLINE_USERS here, and
        // MAX_LIMIT for each fetch.
        mTitle.setText(getIntent().getExtras().getString("CONFERENCE_NAME"));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Reset here because the field is static and may still hold the cursor of an earlier
        // screen.
        last_seen_time = "0";
        report_type = getIntent().getExtras().getString("TYPE");
        report_conference_id = getIntent().getExtras().getString("CONFERENCE_ID");
        arrayData = new ArrayList<>();
        // Every request below takes the user id, token and name from kac.
        kac = (KEPLApplicationController) getApplicationContext();
        Invite_txt = (TextView) findViewById(R.id.invite_btn);
        message_txt = (EditText) findViewById(R.id.msg_post);
        online_users_txt = (TextView) findViewById(R.id.online_users_txt);
        leave_conference = (TextView) findViewById(R.id.leave_conference);
        reportabuse_txt = (TextView) findViewById(R.id.report_abuse);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        post_btn = (TextView) findViewById(R.id.post_btn);
        recyclerView = (RecyclerView) findViewById(R.id.list);
        message_txt.setMovementMethod(new ScrollingMovementMethod());
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.top);
        kac.setupUI(recyclerView, this);

        // Initial count only; each successful fetch replaces it with total_online.
        online_users_txt.setText(getIntent().getExtras().getString("ONLINE_USERS"));


        message_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                message_txt.setCursorVisible(true);
                message_txt.setSelectAllOnFocus(true);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Scrolling down within 5 items of the end turns auto-scroll back on. For example,
                // with 40 messages and item 36 last on screen, 36 + 5 >= 40 is true.
                if (dy > 0) {
                    if (mLayoutManager.findLastVisibleItemPosition() + 5 >= arrayData.size()) {
                        Log.v("...", "Last Item Wow !" + mLayoutManager.findLastVisibleItemPosition() + "5" + arrayData.size());
                        scroll_bottom = true;
                    }
                } else if (mLayoutManager.findLastVisibleItemPosition() + 5 <= arrayData.size()) {
                    scroll_bottom = false;
                    Log.d("Scroll", "Scrolls up");
                }
            }
        });


        leave_conference.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same confirmation as the back key; leaving happens only through its Ok button.
                show_alert();
            }
        });

        reportabuse_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportabuse_txt.setEnabled(false);
                sendDetails();
            }
        });


        // Both loops start only if the network is available at creation; otherwise neither runs
        // for this screen.
        if (kac.isNetworkAvailable()) {
            if (kac.isNetworkAvailable()) {
                progressBar.setVisibility(View.VISIBLE);

                // First fetch, sent with the cursor "0" set above.
                getmessage_list();
                // The idle check starts too; its first request goes out 30 seconds later.
                user_idle_check();
            } else {
                Toast.makeText(this, "Internet connection not there", Toast.LENGTH_SHORT).show();

            }
        }


        Invite_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled until invite_check_callback re-enables it, so one invite check runs at
                // a time.
                Invite_txt.setEnabled(false);
                invite_friends_list();
            }
        });


        post_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only input counts as empty: "   " trims to length 0 and shows the
                // toast instead of sending.
                if (message_txt.getText().toString().trim().length() != 0) {
                    if (kac.isNetworkAvailable()) {
                        // Disabled so a second tap can't send the same text twice while the
                        // request is pending; post_message_callback re-enables it.
                        post_btn.setEnabled(false);
                        post_message();
                    } else {
                        Toast.makeText(ConferenceChatActivity.this, "Internet connection not there", Toast.LENGTH_SHORT).show();

                    }
                } else {
                    if (toast != null) {
                        toast.cancel();
                    }
                    toast = Toast.makeText(ConferenceChatActivity.this, "Please write your comment", Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });

        recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // bottom < oldBottom means the list got shorter at its lower edge; e.g. a bottom
                // edge moving from 1800 to 1100 px triggers it, while growth does not.
                if (bottom < oldBottom) {
                    // The scroll is posted 100 ms later so it runs after the shrunken layout has
                    // been applied; the adapter check covers shrinks before the first successful
                    // fetch.
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter != null)
                                recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                        }
                    }, 100);
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Take appropriate action for each action item click
        switch (item.getItemId()) {
            // The toolbar's up arrow goes through onBackPressed, so it also asks before leaving.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called; the screen closes only through finish in
        // leavecallback.
        show_alert();
        Log.d("Onback pressed", "called");
    }


    /**
     * The dialog can't be dismissed by tapping outside or by back; Ok closes it and leaves only if
     * the network is available, otherwise nothing further happens.
     */
    private void show_alert() {
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(ConferenceChatActivity.this);
        alertDialogBuilder.setTitle("KELP");
        alertDialogBuilder.setMessage("Do you want to leave this Conference?").setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                if (kac.isNetworkAvailable()) {
                    leave_now();
                }
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        android.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    /**
     * Asks the server to remove this user from the conference; leavecallback closes the screen
     * once a successful status comes back.
     */
    public void leave_now() {
        progressBar.setVisibility(View.VISIBLE);

        // Each request method builds its own OkHttp client, with 60-second read and connect
        // timeouts and logging off, and a Retrofit instance on the main_url resource; the methods
        // below repeat the same setup.
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient okHttpClient = new OkHttpClient();
        OkHttpClient client = okHttpClient.newBuilder()
                .addInterceptor(interceptor)
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS).build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(kac.getApplicationContext().getResources().getString(R.string.main_url))
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        KEPLAPIS apiService = retrofit.create(KEPLAPIS.class);

        // The first argument names the server action; the rest identify the user, the conference,
        // the token and the username.
        Call<Faq> call = apiService.leave_conference("leave_mongo_conference", kac.getuserid(), getIntent().getExtras().getString("CONFERENCE_ID"), kac.getuser_token(), kac.getusername());
        call.enqueue(leavecallback);
    }


    /**
     * One link of the message chain: it sends the current cursor and the MAX_LIMIT extra, and
     * messagecallback calls it again after each batch.
     */
    public void getmessage_list() {

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient okHttpClient = new OkHttpClient();
        OkHttpClient client = okHttpClient.newBuilder()
                .addInterceptor(interceptor)
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS).build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(kac.getApplicationContext().getResources().getString(R.string.main_url))
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        KEPLAPIS apiService = retrofit.create(KEPLAPIS.class);

        // Overwriting call lets onDestroy cancel the newest pending fetch.
        call = apiService.get_conference_msgs("get_mongo_conference_messages", kac.getuserid(), getIntent().getExtras().getString("CONFERENCE_ID"), kac.getuser_token(), kac.getusername(), getIntent().getExtras().getString("MAX_LIMIT"), last_seen_time);
        call.enqueue(messagecallback);
    }


    /**
     * Sends the text as typed; trimming was only used for the emptiness check. The message isn't
     * added to arrayData here; the list changes only through messagecallback.
     */
    public void post_message() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient okHttpClient = new OkHttpClient();
        OkHttpClient client = okHttpClient.newBuilder()
                .addInterceptor(interceptor)
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS).build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(kac.getApplicationContext().getResources().getString(R.string.main_url))
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        KEPLAPIS apiService = retrofit.create(KEPLAPIS.class);

        Call<Faq> call = apiService.post_message("send_mongo_message", kac.getuserid(), getIntent().getExtras().getString("CONFERENCE_ID"), kac.getuser_token(), kac.getusername(), message_txt.getText().toString());
        call.enqueue(post_message_callback);
    }

    //Method That Starts Repeating Task

    void startRepeatingTask() {
        // Runs the task immediately on the calling thread; it then keeps itself going by reposting
        // every INTERVAL on mHandler.
        mHandlerTask.run();
    }

    //Method to Stop The Repeating Task

    void stopRepeatingTask() {
        // Removing the pending repost ends the repetition, since the task continues only by
        // reposting itself.
        mHandler.removeCallbacks(mHandlerTask);
    }

    /**
     * Ends the idle-check loop on handler, the message fetch loop and the stay dialog's timer.
     * mHandler is not touched here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so a later screen doesn't start from this one's cursor.
        last_seen_time = "0";
        handler.removeCallbacksAndMessages(null);
        if (call != null) call.cancel();
        if (cdt != null) cdt.cancel();
    }

    /**
     * Shows the keyboard for view only if it accepts focus; SHOW_IMPLICIT marks the request as not
     * explicitly made by the user.
     */
    public void showSoftKeyboard(View view) {
        if (view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Static, and reads progressBar, kac, report_type and report_conference_id, so an instance
     * must have run onCreate first. The reported user and time come from ChatListAdapter's static
     * USERNAME and TIME, not from parameters; message is the report text and context hosts the
     * result dialog.
     */
    public static void report_abuse(String message, Context context) {
        progressBar.setVisibility(View.VISIBLE);
        con = context;
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient okHttpClient = new OkHttpClient();
        OkHttpClient client = okHttpClient.newBuilder()
                .addInterceptor(interceptor)
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS).build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(kac.getApplicationContext().getResources().getString(R.string.main_url))
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        KEPLAPIS apiService = retrofit.create(KEPLAPIS.class);

        Call<NotificationCountData> call = apiService.report_abuse("send_abuse_email", kac.getuserid(), kac.getuser_token(), message, ChatListAdapter.USERNAME, report_type, report_conference_id, ChatListAdapter.TIME);
        call.enqueue(report_abuse_callback);

    }

    /**
     * Static so the static report_abuse can enqueue it. On a successful status it hides the
     * progress bar and, only on response "true", shows the server's message in a dialog on con;
     * failures only log.
     */
    private static retrofit2.Callback<NotificationCountData> report_abuse_callback = new retrofit2.Callback<NotificationCountData>() {
        @Override
        public void onResponse(Call<NotificationCountData> call, Response<NotificationCountData> response) {
            if (response.isSuccessful()) {
                progressBar.setVisibility(View.GONE);
                if (response.body().response.equalsIgnoreCase("true")) {

                    android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(con);
                    alertDialogBuilder.setTitle("KELP");
                    alertDialogBuilder.setMessage(response.body().message).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

                    android.app.AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();

                }
            }
        }

        @Override
        public void onFailure(Call<NotificationCountData> call, Throwable t) {
            Log.wtf("Failure is:", t.toString());
        }
    };

    /**
     * Asks the server whether invites are allowed for this conference type and id;
     * invite_check_callback acts on the answer.
     */
    public void invite_friends_list() {
        progressBar.setVisibility(View.VISIBLE);

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient okHttpClient = new OkHttpClient();
        OkHttpClient client = okHttpClient.newBuilder()
                .addInterceptor(interceptor)
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS).build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(kac.getApplicationContext().getResources().getString(R.string.main_url))
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        KEPLAPIS apiService = retrofit.create(KEPLAPIS.class);

        Call<InviteFriendData> call = apiService.conference_invite_friends("invite_conference_cheking", kac.getuserid(), kac.getuser_token(), getIntent().getExtras().getString("TYPE"), getIntent().getExtras().getString("CONFERENCE_ID"));
        call.enqueue(invite_check_callback);
    }


    /**
     * Re-enables the invite button on any HTTP response or failure. On "true" it opens the invite
     * list with this conference's id and type; otherwise it shows the server message.
     */
    private retrofit2.Callback<InviteFriendData> invite_check_callback = new retrofit2.Callback<InviteFriendData>() {
        @Override
        public void onResponse(Call<InviteFriendData> call, Response<InviteFriendData> response) {
            progressBar.setVisibility(View.GONE);
            Invite_txt.setEnabled(true);
            if (response.isSuccessful()) {
                if (response.body().response.equalsIgnoreCase("true")) {

                    // The invite list screen gets the id and type under the keys CONFERENCEID and
                    // CONFERENCETYPE, not the keys this screen received.
                    Intent intent = new Intent(ConferenceChatActivity.this, InviteConferenceListActivity.class);
                    intent.putExtra("CONFERENCEID", getIntent().getExtras().getString("CONFERENCE_ID"));
                    intent.putExtra("CONFERENCETYPE", getIntent().getExtras().getString("TYPE"));
                    startActivity(intent);

                } else {

                    android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(ConferenceChatActivity.this);
                    alertDialogBuilder.setTitle("KELP");
                    alertDialogBuilder.setMessage(response.body().message).setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

                    android.app.AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            }
        }

        @Override
        public void onFailure(Call<InviteFriendData> call, Throwable t) {
            progressBar.setVisibility(View.GONE);
            Invite_txt.setEnabled(true);
            Log.wtf("Failure is:", t.toString());

        }
    };


    /**
     * The first check runs 30 seconds after the call, then every 30 seconds: at 30 s, 60 s, 90 s
     * and so on. The runnable reposts itself only when the network is available at that moment, so
     * one check found offline stops the loop for this screen.
     */
    public void user_idle_check() {

        handler.postDelayed(new Runnable() {
            public void run() {
                if (kac.isNetworkAvailable()) {
                    user_idle_check_request();
                    handler.postDelayed(this, 1000 * 30);
                }
            }
        }, 1000 * 30);
    }


    /**
     * One idle check with action check_user_idle_conference; check_user_status_callback handles
     * the answer.
     */
    public void user_idle_check_request() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient okHttpClient = new OkHttpClient();
        OkHttpClient client = okHttpClient.newBuilder()
                .addInterceptor(interceptor)
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS).build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(kac.getApplicationContext().getResources().getString(R.string.main_url))
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        KEPLAPIS apiService = retrofit.create(KEPLAPIS.class);

        Call<UserIdleConference> call = apiService.user_idle_check("check_user_idle_conference", kac.getuserid(), kac.getuser_token(), kac.getusername(), getIntent().getExtras().getString("CONFERENCE_ID"));
        call.enqueue(check_user_status_callback);
    }


    /**
     * Handles three cases in order: show_popup "1" shows a STAY/LEAVE dialog and starts the
     * 60-second timer; otherwise user_left "1" shows a LEAVE-only dialog; a response other than
     * "true" shows the server's message. show_popup is tested first, so when both flags are "1"
     * only the stay dialog appears. The last two dialogs are skipped while the app is in the
     * background.
     */
    private retrofit2.Callback<UserIdleConference> check_user_status_callback = new retrofit2.Callback<UserIdleConference>() {
        @Override
        public void onResponse(Call<UserIdleConference> call, Response<UserIdleConference> response) {
            // Checked before logging because an error status can arrive with no body.
            if (response.body() != null) {
                Log.d("hello", response.body().show_popup + response.body().user_left + response.body().message + response.body().response);
            }
            if (response.isSuccessful()) {
                if (response.body().response.equalsIgnoreCase("true")) {
                    if (response.body().show_popup.equalsIgnoreCase("1")) {
                        // The timer is started before the dialog is created, so the 60 seconds
                        // count from here.
                        dismiss_dialog();
                        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(ConferenceChatActivity.this);
                        alertDialogBuilder.setTitle("KELP");
                        alertDialogBuilder.setMessage(response.body().message).setCancelable(false).setNegativeButton("STAY", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // STAY tells the server to keep the user and cancels the timer so
                                // the automatic leave doesn't fire.
                                stay_conference();
                                if (cdt != null) {
                                    cdt.cancel();
                                }

                            }
                        }).setPositiveButton("LEAVE", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // LEAVE sends the leave request only with a network; without one
                                // the dialog closes and the timer keeps running.
                                if (kac.isNetworkAvailable()) {
                                    leave_now();
                                }
                            }
                        });

                        // Kept in a field so the timer's onFinish can dismiss it.
                        alertDialogstay = alertDialogBuilder.create();
                        alertDialogstay.show();

                    } else if (response.body().user_left.equalsIgnoreCase("1")) {
                        // In the background no dialog is shown and the user_left answer has no
                        // other effect.
                        if (!MyIntentService.isAppIsInBackground(ConferenceChatActivity.this)) {
                            android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(ConferenceChatActivity.this);
                            alertDialogBuilder.setTitle("KELP");
                            alertDialogBuilder.setMessage(response.body().message).setCancelable(false).setPositiveButton("LEAVE", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    if (kac.isNetworkAvailable()) {
                                        leave_now();
                                        // The timer is cancelled only when the leave request was
                                        // sent.
                                        if (cdt != null) {
                                            cdt.cancel();
                                        }
                                    }
                                }
                            });

                            android.app.AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                        }
                    }
                } else {
                    if (!MyIntentService.isAppIsInBackground(ConferenceChatActivity.this)) {
                        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(ConferenceChatActivity.this);
                        alertDialogBuilder.setTitle("KELP");
                        alertDialogBuilder.setMessage(response.body().message).setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();

                            }
                        });

                        android.app.AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }

                }
            }
        }

        @Override
        public void onFailure(Call<UserIdleConference> call, Throwable t) {
            Log.wtf("Failure is:", t.toString());
        }
    };


    /**
     * Uses the same endpoint as the idle check with action stay_in_conference; check_stay_callback
     * handles the answer.
     */
    public void stay_conference() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient okHttpClient = new OkHttpClient();
        OkHttpClient client = okHttpClient.newBuilder()
                .addInterceptor(interceptor)
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS).build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(kac.getApplicationContext().getResources().getString(R.string.main_url))
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        KEPLAPIS apiService = retrofit.create(KEPLAPIS.class);

        Call<UserIdleConference> call = apiService.user_idle_check("stay_in_conference", kac.getuserid(), kac.getuser_token(), kac.getusername(), getIntent().getExtras().getString("CONFERENCE_ID"));
        call.enqueue(check_stay_callback);

    }

    /**
     * A "true" answer needs no action; any other answer on a successful status shows the server's
     * message. Failures only log.
     */
    private retrofit2.Callback<UserIdleConference> check_stay_callback = new retrofit2.Callback<UserIdleConference>() {
        @Override
        public void onResponse(Call<UserIdleConference> call, Response<UserIdleConference> response) {
            if (response.body() != null) {
                Log.d("hello", response.body().toString());
            }
            if (response.isSuccessful()) {
                if (response.body().response.equalsIgnoreCase("true")) {

                } else {
                    android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(ConferenceChatActivity.this);
                    alertDialogBuilder.setTitle("KELP");
                    alertDialogBuilder.setMessage(response.body().message).setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

                    android.app.AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            }
        }

        @Override
        public void onFailure(Call<UserIdleConference> call, Throwable t) {

            Log.wtf("Failure is:", t.toString());

        }
    };

    /**
     * Arms the auto-leave for the stay dialog: a CountDownTimer of 60000 ms ticking every 1000 ms,
     * with no work per tick. When it finishes it dismisses alertDialogstay and, if the network is
     * available, calls leave_now.
     */
    private void dismiss_dialog() {
        if (cdt != null) {
            cdt.cancel();
        }
        cdt = new CountDownTimer(60000, 1000) {


            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                // A new timer cancels and replaces cdt on every popup, so only the newest one
                // runs.
                if (alertDialogstay != null) {
                    alertDialogstay.dismiss();

                    // If the network is down at expiry the dialog still closes but no leave
                    // request is sent.
                    if (kac.isNetworkAvailable()) {
                        leave_now();
                        if (cdt != null) {
                            cdt.cancel();
                        }
                    }
                }
            }

        }.start();

    }

    /**
     * Fetches the report-abuse text through the FAQ endpoint. The report button stays disabled
     * until the answer or failure re-enables it.
     */
    private void sendDetails() {

        progressBar.setVisibility(View.VISIBLE);


        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient okHttpClient = new OkHttpClient();
        OkHttpClient client = okHttpClient.newBuilder()
                .addInterceptor(interceptor)
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS).build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getResources().getString(R.string.main_url))
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        KEPLAPIS apiService = retrofit.create(KEPLAPIS.class);

        Call<Faq> call = apiService.getfaq("report_abuse_message");
        call.enqueue(callback);

    }

    /**
     * Only a "false" answer shows a dialog, holding the server's message; a "true" answer, or any
     * unsuccessful status, shows nothing from this callback.
     */
    private retrofit2.Callback<Faq> callback = new retrofit2.Callback<Faq>() {
        @Override
        public void onResponse(Call<Faq> call, Response<Faq> response) {
            progressBar.setVisibility(View.GONE);
            reportabuse_txt.setEnabled(true);
            if (response.isSuccessful()) {
                Log.d("hellooooo", response.body().toString());
                if (response.body().response.equalsIgnoreCase("false")) {

                    android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(ConferenceChatActivity.this);
                    alertDialogBuilder.setTitle("KELP");
                    alertDialogBuilder.setMessage(response.body().message).setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();

                        }
                    });

                    android.app.AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            }
        }

        @Override
        public void onFailure(Call<Faq> call, Throwable t) {
            progressBar.setVisibility(View.GONE);
            reportabuse_txt.setEnabled(true);
            Log.wtf("Failure is:", t.toString());

        }
    };
}
