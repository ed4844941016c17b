/*
 * Declares the Retrofit endpoints the app calls on its backend. Every method targets the relative
 * path "?", so all requests go to the same base URL and the "request" query value names the
 * operation. The other parameters go as query values for GET, as form fields for form-encoded
 * POST, or as multipart parts for the profile picture upload. Each method returns an unstarted
 * Call that sends its request only when executed or enqueued, and the body is parsed into the
 * model type in the signature. Apart from the multipart upload, every argument is a String, so
 * numeric and flag values are sent as text.
 */
package kepl.com.video;

import kepl.com.video.activities.StartToken;
import kepl.com.video.models.App_Tour;
import kepl.com.video.models.Conference;
import kepl.com.video.models.Congrats;
import kepl.com.video.models.Country;
import kepl.com.video.models.CourseDetails;
import kepl.com.video.models.DashboardResponse;
import kepl.com.video.models.DeviceData;
import kepl.com.video.models.Faq;
import kepl.com.video.models.FriendsList;
import kepl.com.video.models.InviteFriendData;
import kepl.com.video.models.JoinNowData;
import kepl.com.video.models.LeaderBoard;
import kepl.com.video.models.LibraryData;
import kepl.com.video.models.LoginData;
import kepl.com.video.models.MainVideoDetails;
import kepl.com.video.models.Message;
import kepl.com.video.models.NotificationCountData;
import kepl.com.video.models.NotificationData;
import kepl.com.video.models.OfflineData;
import kepl.com.video.models.ProfilepicData;
import kepl.com.video.models.RandomVideoListItem;
import kepl.com.video.models.Topics;
import kepl.com.video.models.UserDetails;
import kepl.com.video.models.UserIdleConference;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface KEPLAPIS {

    /**
     * Sent as a form-encoded POST: request stays in the URL query, while username, password, imei,
     * model number and device token go in the body. The Java parameter password is sent under the
     * field name "pwd".
     */
    @FormUrlEncoded
    @POST("?")
    Call<LoginData> login(@Query("request") String request,
                          @Field("username") String username,
                          @Field("pwd") String password,
                          @Field("imei") String imei,
                          @Field("model_number") String model_number,
                          @Field("device_token") String device_token);


    /**
     * Looks up a user by username, with the token as a query value; a null argument makes Retrofit
     * leave that query parameter out of the URL.
     */
    @GET("?")
    Call<UserDetails> userDetails(@Query("request") String request,
                                  @Query("token") String token,
                                  @Query("username") String username);


    /**
     * Needs only the request name; the response parses into Country.
     */
    @GET("?")
    Call<Country> getCountry(@Query("request") String request);

    /**
     * allow_download is passed as a string, so the caller chooses its textual form; the reply is
     * read as LoginData, like many of the account calls.
     */
    @GET("?")
    Call<LoginData> sendCertificate(@Query("request") String request,
                                    @Query("s3_name") String s3_name,
                                    @Query("name") String name,
                                    @Query("userid") String userid,
                                    @Query("allow_download") String allow_download);

    /**
     * Identifies the device by imei and model_number alongside the mobile number;
     * switchdevice_resendOtp sends the same three values.
     */
    @GET("?")
    Call<LoginData> resendOtp(@Query("request") String request,
                              @Query("mobile") String mobile,
                              @Query("imei") String imei,
                              @Query("model_number") String model_number);


    /**
     * The whole offline_data payload travels as one query value, which Retrofit percent-encodes
     * into the URL.
     */
    @GET("?")
    Call<OfflineData> getOfflineVideo(@Query("request") String request,
                                      @Query("offline_data") String offline_data);

    /**
     * The free text in text_body is also sent in the query string and URL-encoded; the reply
     * shares the OfflineData type with getOfflineVideo.
     */
    @GET("?")
    Call<OfflineData> contactadmin(@Query("request") String request,
                                   @Query("text_body") String text_body,
                                   @Query("imei") String imei,
                                   @Query("mobile") String mobile);


    /**
     * The emails go out under the names personal_email and company_email here, while createUser
     * uses personalemail and companyemail.
     */
    @GET("?")
    Call<LoginData> userOtp(@Query("request") String request,
                            @Query("username") String username,
                            @Query("mobile") String mobile,
                            @Query("imei") String imei,
                            @Query("model_number") String model_number,
                            @Query("personal_email") String personal_email,
                            @Query("company_email") String company_email);


    /**
     * The Java parameter new_psw is sent as the field "new_pass"; the wire name comes from the
     * annotation, not from the parameter.
     */
    @FormUrlEncoded
    @POST("?")
    Call<LoginData> newPassword(@Query("request") String request,
                                @Field("username") String username,
                                @Field("new_pass") String new_psw);


    /**
     * Unlike newPassword, the field names here are old_psw and new_psw, and both the old and new
     * values go in the POST body.
     */
    @FormUrlEncoded
    @POST("?")
    Call<LoginData> changePassword(@Query("request") String request,
                                   @Field("username") String username,
                                   @Field("old_psw") String old_psw,
                                   @Field("new_psw") String new_psw);

    /**
     * There are two submitSquiz overloads; Java picks this one when eight strings are passed. It
     * sends the course, quiz, question and answer ids with is_correct.
     */
    @GET("?")
    Call<LoginData> submitSquiz(@Query("request") String request,
                                @Query("token") String token,
                                @Query("userid") String userid,
                                @Query("course_id") String course_id,
                                @Query("quiz_id") String quiz_id,
                                @Query("quiz_question_id") String quiz_question_id,
                                @Query("quiz_question_ans_id") String quiz_question_ans_id,
                                @Query("is_correct") String is_correct);

    /**
     * The twelve-argument overload adds module_id, video_id, chap_id and is_last_question; the
     * last Java parameter is named last_question but goes out as is_last_question.
     */
    @GET("?")
    Call<LoginData> submitSquiz(@Query("request") String request,
                                @Query("token") String token,
                                @Query("userid") String userid,
                                @Query("course_id") String course_id,
                                @Query("module_id") String module_id,
                                @Query("quiz_id") String quiz_id,
                                @Query("video_id") String video_id,
                                @Query("quiz_question_id") String quiz_question_id,
                                @Query("quiz_question_ans_id") String quiz_question_ans_id,
                                @Query("is_correct") String is_correct,
                                @Query("chap_id") String chap_id,
                                @Query("is_last_question") String last_question);


    /**
     * Carries the username and device identifiers; forgotOtp is the separate call that sends an
     * otp together with mobile and imei.
     */
    @GET("?")
    Call<LoginData> forgotPassword(@Query("request") String request,
                                   @Query("username") String username,
                                   @Query("imei") String imei,
                                   @Query("model_number") String model_number);


    /**
     * profile is also sent by courseDetails, getlibrary, videoList and get_conference_list.
     */
    @GET("?")
    Call<DashboardResponse> dashboardData(@Query("request") String request,
                                          @Query("token") String token,
                                          @Query("userid") String userid,
                                          @Query("profile") String profile);

    /**
     * Every profile field, including pancard and aadhaarcard, goes in the query string of a GET;
     * passing null for a field leaves it out of the URL.
     */
    @GET("?")
    Call<LoginData> updateUser(@Query("request") String request,
                               @Query("token") String token,
                               @Query("username") String username,
                               @Query("firstname") String firstname,
                               @Query("lastname") String lastname,
                               @Query("personal_email") String personal_email,
                               @Query("company_email") String company_email,
                               @Query("pancard") String pancard,
                               @Query("aadhaarcard") String aadhaarcard,
                               @Query("country") String country);

    /**
     * A form-encoded POST whose fields all go in the body, including the password and identity
     * numbers; only request is in the URL.
     */
    @FormUrlEncoded
    @POST("?")
    Call<LoginData> switchMobile(@Query("request") String request,
                                 @Field("token") String token,
                                 @Field("userid") String userid,
                                 @Field("mobile") String mobile,
                                 @Field("email") String email,
                                 @Field("password") String password,
                                 @Field("pancard") String pancard,
                                 @Field("aadhaarcard") String aadhaarcard,
                                 @Field("imei") String imei,
                                 @Field("model_number") String model_number);


    /**
     * Same form fields as switchMobile minus token, in a different order, which does not change
     * their meaning; the reply parses into DeviceData instead of LoginData.
     */
    @FormUrlEncoded
    @POST("?")
    Call<DeviceData> switchdevice(@Query("request") String request,
                                  @Field("userid") String userid,
                                  @Field("mobile") String mobile,
                                  @Field("imei") String imei,
                                  @Field("email") String email,
                                  @Field("pancard") String pancard,
                                  @Field("aadhaarcard") String aadhaarcard,
                                  @Field("password") String password,
                                  @Field("model_number") String model_number);

    /**
     * Confirms with the otp and sends both the new imei and old_imei in one query string.
     */
    @GET("?")
    Call<LoginData> switchdeviceotp(@Query("request") String request,
                                    @Query("userid") String userid,
                                    @Query("mobile") String mobile,
                                    @Query("imei") String imei,
                                    @Query("old_imei") String old_imei,
                                    @Query("otp") String otp,
                                    @Query("email") String email);

    /**
     * Takes the same three identifiers as resendOtp, so the request value passed in decides which
     * server operation runs.
     */
    @GET("?")
    Call<LoginData> switchdevice_resendOtp(@Query("request") String request,
                                           @Query("mobile") String mobile,
                                           @Query("imei") String imei,
                                           @Query("model_number") String model_number);


    /**
     * Sends old_mobile and the new mobile together with the otp, so both numbers arrive in one
     * request.
     */
    @GET("?")
    Call<LoginData> changemobileOtp(@Query("request") String request,
                                    @Query("token") String token,
                                    @Query("old_mobile") String old_mobile,
                                    @Query("mobile") String mobile,
                                    @Query("userid") String userid,
                                    @Query("imei") String imei,
                                    @Query("otp") String otp,
                                    @Query("email") String email);


    /**
     * Fetches one course by id; coursefilterDetails returns the same type but swaps profile for
     * module_id.
     */
    @GET("?")
    Call<CourseDetails> courseDetails(@Query("request") String request,
                                      @Query("token") String token,
                                      @Query("id") String id,
                                      @Query("userid") String userid,
                                      @Query("profile") String profile);


    /**
     * Sends module_id in place of profile and parses into the same CourseDetails type.
     */
    @GET("?")
    Call<CourseDetails> coursefilterDetails(@Query("request") String request,
                                            @Query("token") String token,
                                            @Query("id") String id,
                                            @Query("userid") String userid,
                                            @Query("module_id") String module_id);
    /**
     * Takes no token, unlike most content calls; is_sequential is passed as text alongside the
     * course, module and chapter ids.
     */
    @GET("?")
    Call<MainVideoDetails> mainVideoDetails(@Query("request") String request,
                                            @Query("id") String id,
                                            @Query("course_id") String course_id,
                                            @Query("module_id") String module_id,
                                            @Query("chap_id") String chap_id,
                                            @Query("is_sequential") String is_sequential,
                                            @Query("userid") String userid);

    /**
     * Identifies the message by its text, author username, type, conference and message_time; the
     * reply is read as NotificationCountData.
     */
    @GET("?")
    Call<NotificationCountData> report_abuse(@Query("request") String request,
                                             @Query("userid") String userid,
                                             @Query("token") String token,
                                             @Query("abuse_message") String abuse_message,
                                             @Query("abuse_username") String abuse_username,
                                             @Query("type") String type,
                                             @Query("conference_id") String conference_id,
                                             @Query("message_time") String message_time);


    /**
     * Sends the invitee as a single mobile_email query value; the reply uses InviteFriendData, the
     * type the friend-request calls also use.
     */
    @GET("?")
    Call<InviteFriendData> invite_friends(@Query("request") String request,
                                          @Query("userid") String userid,
                                          @Query("mobile_email") String mobile_email,
                                          @Query("token") String token);

    /**
     * Registration is a form-encoded POST carrying country_id, names, contact details, password,
     * otp and device data; device_token is the same field that login sends.
     */
    @FormUrlEncoded
    @POST("?")
    Call<LoginData> createUser(@Query("request") String request,
                               @Field("country_id") String country_id,
                               @Field("username") String username,
                               @Field("firstname") String firstname,
                               @Field("lastname") String lastname,
                               @Field("mobile") String mobile,
                               @Field("personalemail") String personalemail,
                               @Field("companyemail") String companyemail,
                               @Field("password") String password,
                               @Field("otp") String otp,
                               @Field("imei") String imei,
                               @Field("model_number") String model_number,
                               @Field("device_token") String device_token);


    /**
     * getTopics and updateTopics both reply with Topics, so a save returns the same shape as a
     * load.
     */
    @GET("?")
    Call<Topics> getTopics(@Query("request") String request,
                           @Query("token") String token,
                           @Query("userid") String userid);

    /**
     * The whole selection travels as one catagory_list query string.
     */
    @GET("?")
    Call<Topics> updateTopics(@Query("request") String request,
                              @Query("token") String token,
                              @Query("userid") String userid,
                              @Query("catagory_list") String catagory_list);


    /**
     * page is a string like every other argument, so the caller formats the page number itself;
     * filter, tag_cat and profile travel with it.
     */
    @GET("?")
    Call<LibraryData> getlibrary(@Query("request") String request,
                                 @Query("token") String token,
                                 @Query("userid") String userid,
                                 @Query("profile") String profile,
                                 @Query("filter") String filter,
                                 @Query("tag_cat") String tag_cat,
                                 @Query("page") String page);




    /**
     * Takes filter and page as text query values, just as getlibrary does.
     */
    @GET("?")
    Call<LeaderBoard> leaderBoard(@Query("request") String request,
                                  @Query("token") String token,
                                  @Query("userid") String userid,
                                  @Query("filter") String filter,
                                  @Query("page") String page);


    /**
     * Same arguments as the eight-argument submitSquiz plus module_id; it has its own method name,
     * so no overload resolution is involved.
     */
    @GET("?")
    Call<LoginData> modulesubmitSquiz(@Query("request") String request,
                                      @Query("token") String token,
                                      @Query("userid") String userid,
                                      @Query("course_id") String course_id,
                                      @Query("module_id") String module_id,
                                      @Query("quiz_id") String quiz_id,
                                      @Query("quiz_question_id") String quiz_question_id,
                                      @Query("quiz_question_ans_id") String quiz_question_ans_id,
                                      @Query("is_correct") String is_correct);


    /**
     * The chapter goes out as chapter_id here, whereas the long submitSquiz and congratulations
     * use chap_id.
     */
    @GET("?")
    Call<LoginData> chapsubmitSquiz(@Query("request") String request,
                                    @Query("token") String token,
                                    @Query("userid") String userid,
                                    @Query("course_id") String course_id,
                                    @Query("module_id") String module_id,
                                    @Query("quiz_id") String quiz_id,
                                    @Query("chapter_id") String chapter_id,
                                    @Query("quiz_question_id") String quiz_question_id,
                                    @Query("quiz_question_ans_id") String quiz_question_ans_id,
                                    @Query("is_correct") String is_correct);

    /**
     * coursecongo, chaptercongo and congratulations all parse into Congrats.
     */
    @GET("?")
    Call<Congrats> coursecongo(@Query("request") String request,
                               @Query("token") String token,
                               @Query("userid") String userid,
                               @Query("course_id") String course_id);

    /**
     * Sends only request and token, with no user or course id.
     */
    @GET("?")
    Call<Congrats> chaptercongo(@Query("request") String request,
                                @Query("token") String token);

    /**
     * with_quiz is passed as text alongside the course, module, video and chapter ids.
     */
    @GET("?")
    Call<Congrats> congratulations(@Query("request") String request,
                                   @Query("token") String token,
                                   @Query("userid") String userid,
                                   @Query("course_id") String course_id,
                                   @Query("module_id") String module_id,
                                   @Query("video_id") String video_id,
                                   @Query("with_quiz") String with_quiz,
                                   @Query("chap_id") String chap_id);

    /**
     * flag is sent as a text query value; the reply reuses LoginData.
     */
    @GET("?")
    Call<LoginData> advisor(@Query("request") String request,
                            @Query("token") String token,
                            @Query("userid") String userid,
                            @Query("flag") String flag);


    /**
     * The response type StartToken lives in the activities package rather than in models, unlike
     * the other responses.
     */
    @GET("?")
    Call<StartToken> getappstartDay(@Query("request") String request,
                                    @Query("userid") String userid,
                                    @Query("token") String token);


    /**
     * Needs only request and token; the reply parses into App_Tour.
     */
    @GET("?")
    Call<App_Tour> take_me_tour(@Query("request") String request,
                                @Query("token") String token);


    /**
     * Takes no user or token; Faq is also the reply type of the account and conference actions
     * further down.
     */
    @GET("?")
    Call<Faq> getfaq(@Query("request") String request);


    /**
     * Multipart upload: every argument, including the request name, is a ready-built
     * MultipartBody.Part. So request travels in the body rather than the query string, and each
     * part must carry its own form-data name.
     */
    @Multipart
    @POST("?")
    Call<ProfilepicData> profilepic(@Part MultipartBody.Part request,
                                    @Part MultipartBody.Part token,
                                    @Part MultipartBody.Part userid,
                                    @Part MultipartBody.Part image);

    //Notification API

    @GET("?")
    Call<NotificationData> notification_list(@Query("request") String request,
                                             @Query("userid") String userid,
                                             @Query("token") String token);


    /**
     * join_later and notif_join_now both answer with JoinNowData; only notif_join_now also sends
     * username.
     */
    @GET("?")
    Call<JoinNowData> join_later(@Query("request") String request,
                                 @Query("userid") String userid,
                                 @Query("token") String token,
                                 @Query("conference_id") String conference_id,
                                 @Query("notification_id") String notification_id,
                                 @Query("friendid") String friendid);


    /**
     * Sends conference_id, notification_id, friendid and username together in one query string.
     */
    @GET("?")
    Call<JoinNowData> notif_join_now(@Query("request") String request,
                                     @Query("userid") String userid,
                                     @Query("token") String token,
                                     @Query("conference_id") String conference_id,
                                     @Query("notification_id") String notification_id,
                                     @Query("friendid") String friendid,
                                     @Query("username") String username);

    /**
     * Names one user in one conference by userid, username and conference_id; the reply is
     * UserIdleConference.
     */
    @GET("?")
    Call<UserIdleConference> user_idle_check(@Query("request") String request,
                                             @Query("userid") String userid,
                                             @Query("token") String token,
                                             @Query("username") String username,
                                             @Query("conference_id") String conference_id);

    /**
     * Needs only userid and token; the reply reuses the Faq type.
     */
    @GET("?")
    Call<Faq> deactivate_account(@Query("request") String request,
                                 @Query("userid") String userid,
                                 @Query("token") String token);

    /**
     * online_users is sent as one text value with the join.
     */
    @GET("?")
    Call<Faq> join_conference(@Query("request") String request,
                              @Query("userid") String userid,
                              @Query("conference_id") String conference_id,
                              @Query("token") String token,
                              @Query("online_users") String online_users);

    /**
     * Sends username where join_conference sends online_users.
     */
    @GET("?")
    Call<Faq> leave_conference(@Query("request") String request,
                               @Query("userid") String userid,
                               @Query("conference_id") String conference_id,
                               @Query("token") String token,
                               @Query("username") String username);

    /**
     * The message text goes in the query string and is URL-encoded; the conference is named by
     * mongo_conference_id, not conference_id.
     */
    @GET("?")
    Call<Faq> post_message(@Query("request") String request,
                           @Query("userid") String userid,
                           @Query("mongo_conference_id") String mongo_conference_id,
                           @Query("token") String token,
                           @Query("username") String username,
                           @Query("message") String message);

    /**
     * user_action is sent as text; the same parameter name appears in the friend-request calls.
     */
    @GET("?")
    Call<Faq> conference_invite(@Query("request") String request,
                                @Query("userid") String userid,
                                @Query("token") String token,
                                @Query("conference_id") String conference_id,
                                @Query("username") String username,
                                @Query("friendid") String friendid,
                                @Query("user_action") String user_action);

    /**
     * max_limit and last_seen_chat are passed as text, and the conference is again named by
     * mongo_conference_id, as in post_message.
     */
    @GET("?")
    Call<Message> get_conference_msgs(@Query("request") String request,
                                      @Query("userid") String userid,
                                      @Query("mongo_conference_id") String mongo_conference_id,
                                      @Query("token") String token,
                                      @Query("username") String username,
                                      @Query("max_limit") String max_limit,
                                      @Query("last_seen_chat") String last_seen_chat);


    /**
     * The token is the last argument here, unlike the calls that take it second.
     */
    @GET("?")
    Call<Conference> get_conference_list(@Query("request") String request,
                                         @Query("userid") String userid,
                                         @Query("profile") String profile,
                                         @Query("username") String username,
                                         @Query("token") String token);

    /**
     * Sends friendid, user_action and message; notificationsend_friend_request takes the same six
     * values plus notification_id.
     */
    @GET("?")
    Call<InviteFriendData> send_friend_request(@Query("request") String request,
                                               @Query("userid") String userid,
                                               @Query("friendid") String friendid,
                                               @Query("user_action") String user_action,
                                               @Query("message") String message,
                                               @Query("token") String token);


    /**
     * Sends type and conference_id with the user's id and token; the reply uses InviteFriendData,
     * like invite_friends.
     */
    @GET("?")
    Call<InviteFriendData> conference_invite_friends(@Query("request") String request,
                                                     @Query("userid") String userid,
                                                     @Query("token") String token,
                                                     @Query("type") String type,
                                                     @Query("conference_id") String conference_id);


    /**
     * Shares its NotificationCountData reply type with report_abuse.
     */
    @GET("?")
    Call<NotificationCountData> get_notification_count(@Query("request") String request,
                                                       @Query("userid") String userid,
                                                       @Query("token") String token);

    /**
     * The same as send_friend_request, with notification_id added as one more query value.
     */
    @GET("?")
    Call<InviteFriendData> notificationsend_friend_request(@Query("request") String request,
                                                           @Query("userid") String userid,
                                                           @Query("friendid") String friendid,
                                                           @Query("user_action") String user_action,
                                                           @Query("message") String message,
                                                           @Query("token") String token,
                                                           @Query("notification_id") String notification_id);


    /**
     * search_text is a query value; passing null leaves it out of the URL.
     */
    @GET("?")
    Call<FriendsList> get_friends_list(@Query("request") String request,
                                       @Query("userid") String userid,
                                       @Query("search_text") String search_text,
                                       @Query("token") String token);


    /**
     * Sends mobile, imei and the entered otp, with no username or token.
     */
    @GET("?")
    Call<LoginData> forgotOtp(@Query("request") String request,
                              @Query("mobile") String mobile,
                              @Query("imei") String imei,
                              @Query("otp") String otp);


    /**
     * videoList and videoListoptions both parse into RandomVideoListItem; the options form adds
     * filter and videoname.
     */
    @GET("?")
    Call<RandomVideoListItem> videoList(@Query("request") String request,
                                        @Query("userid") String userid,
                                        @Query("profile") String profile);

    /**
     * videoname travels in the query string and is URL-encoded by Retrofit.
     */
    @GET("?")
    Call<RandomVideoListItem> videoListoptions(@Query("request") String request,
                                               @Query("userid") String userid,
                                               @Query("filter") String filter,
                                               @Query("videoname") String videoname,
                                               @Query("profile") String profile);

}
