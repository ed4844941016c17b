/*
 * Runs a one-question-at-a-time quiz for a chapter, module or course. onCreate reads the quiz kind
 * and the serialized question set from the launching intent and passes them to showQuiz,
 * showmoduleQuiz or showcourseQuiz. Each of these renders the question at index totalQuestions as
 * radio buttons or, for "multicheck" questions, checkboxes. View listeners write the user's choice
 * into shared fields (quiz_question_ans_id, is_correct, selected_ids, selected_ans), and the
 * Next/Submit button turns those fields into one answer. The button posts that answer through
 * sendQuiz, then increments totalQuestions and either renders the next question or opens
 * CongratulationsActivity. The label that a show method puts on the button decides which path a
 * click takes, so a show method must have run before the first click; each answer travels in its
 * own asynchronous Retrofit call whose outcome only surfaces as a dialog.
 */
package kepl.com.video.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import kepl.com.video.KEPLAPIS;
import kepl.com.video.KEPLApplicationController;
import kepl.com.video.R;
import kepl.com.video.models.ChapterQuiz;
import kepl.com.video.models.CourseQuiz;
import kepl.com.video.models.LoginData;
import kepl.com.video.models.ModuleQuiz;
import kepl.com.video.utils.DialogFactory;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * At most one of chapterQuestion, moduleQuestions or courseQuestions is filled, chosen by quizType
 * in onCreate, and every later step re-tests quizType with the same three case-insensitive
 * comparisons to pick the matching set and request method.
 */
public class QuizActivity extends AppCompatActivity {

    /**
     * Container for single-choice options. Its children alternate between a RadioButton and a
     * 1-pixel divider View, so it holds twice as many children as there are options.
     */
    RadioGroup radioGroup;
    TextView quiz_question;
    TextView quiz_header;
    Button quiz_next_btn;
    /**
     * Quiz id copied from the question set each time a question is displayed and sent with every
     * answer by sendQuiz.
     */
    String quiz_id;
    CourseQuiz courseQuestions;
    ModuleQuiz moduleQuestions;
    ChapterQuiz chapterQuestion;
    /**
     * Id of the question currently on screen, overwritten by each show method and read by sendQuiz
     * when the answer is posted.
     */
    String quiz_question_id;
    /**
     * Answer sent for the current question: one option id for radio questions, or ids joined by
     * commas in tick order, such as "12,15", for multicheck. The show methods reset it to null
     * whenever a new question is displayed.
     */
    String quiz_question_ans_id = null;
    /**
     * Correctness flag sent with the answer as a string. For radio questions it is copied from the
     * chosen option's correct_answer tag; for multicheck it is computed in the click handler from
     * every ticked option.
     */
    String is_correct = "0";
    int total_size;
    /**
     * qtype of the question on screen; the click handler compares it with "multicheck" to decide
     * whether to read the checkbox lists or the radio group.
     */
    String questionType;
    /**
     * The on-screen question's total_correct value, kept as a string and compared with the count
     * of ticked boxes so that a multicheck answer counts as correct only when it ticks exactly
     * that many options.
     */
    String totalcorrect;
    /**
     * Quiz kind from the intent, expected to be "chapter", "course" or "module" in any letter
     * case; it selects the question set, the request method and the type extra passed to
     * CongratulationsActivity.
     */
    String quizType;
    KEPLApplicationController kac;
    /**
     * Static handle to the running instance, assigned in onCreate so that other code can reach
     * this activity.
     */
    public static Activity activity;
    /**
     * Holds one row per option of a multicheck question; the click handler empties it once an
     * answer is accepted.
     */
    LinearLayout multichoice;
    /**
     * Answer ids of the ticked boxes, in tick order; selected_ans runs alongside it with the
     * correct_answer tag of each ticked box.
     */
    ArrayList<String> selected_ids;
    ArrayList<String> selected_ans;

    /**
     * Zero-based index of the question being shown. It is incremented once per accepted answer, so
     * it also counts the answers already sent; the show methods read the question at this index.
     */
    int totalQuestions = 0;
    /**
     * Shared by every validation and error dialog in this class; pressing the button only closes
     * the dialog, and the quiz stays on the current question.
     */
    public DialogInterface.OnClickListener cancelDialogListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz);

        // Set before any view or listener work so that the static handle is available as soon as
        // the activity exists.
        activity = this;
        quiz_next_btn = (Button) findViewById(R.id.quiz_next_btn);
        radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        quiz_header = (TextView) findViewById(R.id.quiz_header);
        quiz_question = (TextView) findViewById(R.id.quiz_question);
        multichoice = (LinearLayout) findViewById(R.id.multichoice_layout);
        selected_ids = new ArrayList<>();
        selected_ans = new ArrayList<>();
        // The application object supplies the user token and user id that sendQuiz puts on every
        // answer request.
        kac = (KEPLApplicationController) getApplicationContext();

        // The kind is read from the extra named "chapter_quiz". If the intent has no extras, or
        // the key is missing, the calls on this line throw, so the launcher must always supply
        // this extra.
        quizType = getIntent().getExtras().getString("chapter_quiz");
        // The "quiz_questions" extra is cast to the model that matches the kind, and the first
        // question is rendered right away. A kind that matches none of the three leaves every set
        // null and shows no question.
        if (quizType.equalsIgnoreCase("chapter")) {
            chapterQuestion = (ChapterQuiz) getIntent().getExtras().getSerializable("quiz_questions");
            showQuiz(chapterQuestion);
        } else if (quizType.equalsIgnoreCase("course")) {
            courseQuestions = (CourseQuiz) getIntent().getExtras().getSerializable("quiz_questions");
            showcourseQuiz(courseQuestions);
        } else if (quizType.equalsIgnoreCase("module")) {
            moduleQuestions = (ModuleQuiz) getIntent().getExtras().getSerializable("quiz_questions");
            showmoduleQuiz(moduleQuestions);
        }

        // Keeps the answer fields in step with the single radio selection, so that the click
        // handler only has to check that something is selected.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // After clearCheck the listener receives -1, findViewById returns null, and the
                // null check keeps the last chosen answer in the fields so that sendQuiz can still
                // read it.
                RadioButton radioBtn = (RadioButton) findViewById(checkedId);
                // Check which radio button has been clicked
                if (radioBtn != null) {
                    // Tag R.id.one carries the option's answer_id and tag R.id.two its
                    // correct_answer; both were attached when the show method built the button.
                    quiz_question_ans_id = radioBtn.getTag(R.id.one).toString();
                    is_correct = radioBtn.getTag(R.id.two).toString();
                }
            }
        });

        // One handler serves every question. The label the show method set ("Next" or "Submit")
        // decides whether a valid answer leads to the next question or ends the quiz.
        quiz_next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "Submit" is set only for the last question, or for the only one, so this branch
                // sends the answer and then leaves for CongratulationsActivity instead of
                // rendering another question.
                if (quiz_next_btn.getText().toString().equalsIgnoreCase("Submit")) {
                    if (questionType.equalsIgnoreCase("multicheck")) {
                        // A multicheck answer is built from the ticked boxes: their ids are joined
                        // by commas, and correctness is the product of their correct_answer values
                        // read as integers. For example, ticks tagged "1" and "1" give "1", while
                        // any "0" among them gives "0". A non-numeric tag makes Integer.parseInt
                        // throw NumberFormatException.
                        quiz_question_ans_id = "";
                        is_correct = "0";
                        for (int i = 0; i < selected_ids.size(); i++) {
                            if (i == 0) {
                                quiz_question_ans_id = selected_ids.get(i);
                                is_correct = selected_ans.get(i);
                            } else {
                                is_correct = String.valueOf(Integer.parseInt(is_correct) * Integer.parseInt(selected_ans.get(i)));
                                quiz_question_ans_id = quiz_question_ans_id + "," + selected_ids.get(i);
                            }
                            Log.wtf("selected topics:", quiz_question_ans_id);
                        }
                        // A product of "1" is kept only when the number of ticked boxes equals
                        // totalcorrect. With totalcorrect "3" and two correct boxes ticked, the
                        // sizes differ, so is_correct becomes "0".
                        if (is_correct.equalsIgnoreCase("1")) {
                            if (totalcorrect.equalsIgnoreCase(String.valueOf(selected_ans.size()))) {
                                is_correct = "1";
                            } else {
                                is_correct = "0";
                            }
                        }
                        // The check for an empty selection comes after the strings are built. With
                        // nothing ticked, the loop never runs, a dialog appears, and nothing is
                        // sent or advanced.
                        if (selected_ids.size() == 0) {
                            DialogFactory.getDialog(QuizActivity.this, "Please select atleast one answer", "Ok", cancelDialogListener).show();
                        } else {
                            // The rows and selected ids are cleared before sending. This is
                            // possible because sendQuiz reads only quiz_question_ans_id and
                            // is_correct, which the loop above has already computed.
                            totalQuestions++;
                            multichoice.removeAllViews();
                            selected_ids.clear();
                            // Each kind posts the answer and immediately starts
                            // CongratulationsActivity with the course id of its question set and a
                            // type of "fromcourse", "fromchapter" or "frommodule". The request
                            // completes in the background, and its result appears only as a dialog
                            // on this activity.
                            if (quizType.equalsIgnoreCase("course")) {
                                sendQuiz();
                                Intent intent = new Intent(QuizActivity.this, CongratulationsActivity.class);
                                intent.putExtra("course_id", courseQuestions.course_id);
                                intent.putExtra("type", "fromcourse");
                                startActivity(intent);
                            } else if (quizType.equalsIgnoreCase("chapter")) {
                                sendQuiz();
                                Intent intent = new Intent(QuizActivity.this, CongratulationsActivity.class);
                                intent.putExtra("course_id", chapterQuestion.course_id);
                                intent.putExtra("type", "fromchapter");
                                startActivity(intent);
                            } else if (quizType.equalsIgnoreCase("module")) {
                                sendQuiz();
                                Intent intent = new Intent(QuizActivity.this, CongratulationsActivity.class);
                                intent.putExtra("course_id", moduleQuestions.course_id);
                                intent.putExtra("type", "frommodule");
                                startActivity(intent);
                            }
                        }
                    } else {
                        // getCheckedRadioButtonId returns -1 while no option is selected, so the
                        // user is asked to choose before anything is sent.
                        if (radioGroup.getCheckedRadioButtonId() == -1) {
                            DialogFactory.getDialog(QuizActivity.this, "Please select atleast one answer", "Ok", cancelDialogListener).show();
                            // no radio buttons are checked
                        } else {
                            // clearCheck runs before the buttons are removed. Its -1 callback
                            // leaves the answer fields untouched (see the radio listener), so the
                            // values that sendQuiz reads just below are still the chosen option's.
                            radioGroup.clearCheck();
                            radioGroup.removeAllViews();
                            radioGroup.invalidate();
                            // one of the radio buttons is checked
                            totalQuestions++;
                            // Unlike onCreate, the radio path tests chapter first; the order does
                            // not matter because the three kinds are mutually exclusive.
                            if (quizType.equalsIgnoreCase("chapter")) {
                                sendQuiz();
                                Intent intent = new Intent(QuizActivity.this, CongratulationsActivity.class);
                                intent.putExtra("course_id", chapterQuestion.course_id);
                                intent.putExtra("type", "fromchapter");
                                startActivity(intent);
                            } else if (quizType.equalsIgnoreCase("course")) {
                                sendQuiz();
                                Intent intent = new Intent(QuizActivity.this, CongratulationsActivity.class);
                                intent.putExtra("course_id", courseQuestions.course_id);
                                intent.putExtra("type", "fromcourse");
                                startActivity(intent);
                            } else if (quizType.equalsIgnoreCase("module")) {
                                sendQuiz();
                                Intent intent = new Intent(QuizActivity.this, CongratulationsActivity.class);
                                intent.putExtra("course_id", moduleQuestions.course_id);
                                intent.putExtra("type", "frommodule");
                                startActivity(intent);
                            }
                        }
                    }
                } else {
                    // Path for every question except the last: validate, send, advance
                    // totalQuestions, then render the next question of the same kind.
                    if (questionType.equalsIgnoreCase("multicheck")) {
                        quiz_question_ans_id = "";
                        // is_correct starts empty here. An empty selection is caught below before
                        // anything is sent, so the empty string never reaches the request.
                        is_correct = "";
                        for (int i = 0; i < selected_ids.size(); i++) {
                            if (i == 0) {
                                is_correct = selected_ans.get(i);
                                quiz_question_ans_id = selected_ids.get(i);
                            } else {
                                is_correct = String.valueOf(Integer.parseInt(is_correct) * Integer.parseInt(selected_ans.get(i)));
                                quiz_question_ans_id = quiz_question_ans_id + "," + selected_ids.get(i);
                            }
                            Log.wtf("selected topics:", quiz_question_ans_id);
                        }
                        // Same completeness rule as on Submit: a product of "1" counts as correct
                        // only if exactly totalcorrect boxes were ticked.
                        if (is_correct.equalsIgnoreCase("1")) {
                            if (totalcorrect.equalsIgnoreCase(String.valueOf(selected_ans.size()))) {
                                is_correct = "1";
                            } else {
                                is_correct = "0";
                            }
                        }
                        if (selected_ids.size() == 0) {
                            DialogFactory.getDialog(QuizActivity.this, "Please select atleast one answer", "Ok", cancelDialogListener).show();
                        } else {
                            // Both selection lists are cleared so that the next question's
                            // checkboxes start with an empty selection; the removed rows no longer
                            // trigger the listeners that fill them.
                            totalQuestions++;
                            multichoice.removeAllViews();
                            selected_ids.clear();
                            selected_ans.clear();
                            // sendQuiz builds its request from the fields before the show method
                            // runs. The show method then resets quiz_question_ans_id to null and
                            // loads the next question's ids, so swapping these two calls would
                            // send the wrong answer.
                            if (quizType.equalsIgnoreCase("course")) {
                                sendQuiz();
                                showcourseQuiz(courseQuestions);
                            } else if (quizType.equalsIgnoreCase("chapter")) {
                                sendQuiz();
                                showQuiz(chapterQuestion);
                            } else if (quizType.equalsIgnoreCase("module")) {
                                sendQuiz();
                                showmoduleQuiz(moduleQuestions);
                            }
                        }
                    } else {
                        // Radio questions need a checked button. The id -1 means none is checked,
                        // and the quiz stays on the current question.
                        if (radioGroup.getCheckedRadioButtonId() == -1) {
                            DialogFactory.getDialog(QuizActivity.this, "Please select atleast one answer", "Ok", cancelDialogListener).show();
                            // no radio buttons are checked
                        } else {
                            // Emptying the group here matters because the show methods append
                            // options to it; leaving the old buttons in place would mix two
                            // questions' options in one group.
                            radioGroup.clearCheck();
                            radioGroup.removeAllViews();
                            radioGroup.invalidate();

                            // one of the radio buttons is checked
                            sendQuiz();
                            // The index is bumped after sending and before rendering, since the
                            // show methods read the question at totalQuestions.
                            totalQuestions++;
                            if (quizType.equalsIgnoreCase("chapter")) {
                                showQuiz(chapterQuestion);
                            } else if (quizType.equalsIgnoreCase("course")) {
                                showcourseQuiz(courseQuestions);
                            } else if (quizType.equalsIgnoreCase("module")) {
                                showmoduleQuiz(moduleQuestions);
                            }

                        }
                    }
                }
            }
        });
    }

    /**
     * Renders the chapter question at index totalQuestions and sets the button label: "Submit" for
     * a single-question set, otherwise "Next" while totalQuestions < size-1 and "Submit" at the
     * last index. For example, with 3 questions, indexes 0 and 1 show "Next" and index 2 shows
     * "Submit". Chapter options use R.layout.checkbox, a LinearLayout holding a CheckBox and a
     * separate TextView for the option text.
     */
    private void showQuiz(ChapterQuiz mq) {
        View v;
        // Clearing the answer id means a radio answer is set only by a new selection on this
        // question, not carried over from the previous one.
        quiz_question_ans_id = null;
        quiz_id = mq.quiz_id;
        // A single-question set always reads index 0 and goes straight to "Submit", so its only
        // click ends the quiz.
        if (mq.main_questions.size() == 1) {
            quiz_next_btn.setText("Submit");
            quiz_header.setText(mq.name);
            totalcorrect = mq.main_questions.get(0).total_correct;
            quiz_question.setText(mq.main_questions.get(0).question_name);
            quiz_question_id = mq.main_questions.get(0).question_id;
            questionType = mq.main_questions.get(0).qtype;
            // On first display totalQuestions is 0, so this test reads the same question as the
            // index-0 lines above it.
            if (mq.main_questions.get(totalQuestions).qtype.equalsIgnoreCase("multicheck")) {
                radioGroup.setVisibility(View.GONE);
                multichoice.setVisibility(View.VISIBLE);
                for (int i = 0; i < mq.main_questions.get(0).question_options.size(); i++) {
                    // Each row is inflated without a parent and added to multichoice at the end of
                    // the loop. The inner CheckBox carries the id and correctness tags, while the
                    // TextView shows the answer text.
                    LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(R.layout.checkbox, null);
                    CheckBox cb = (CheckBox) ll.findViewById(R.id.checkBox1);
                    TextView txt = (TextView) ll.findViewById(R.id.textView2);
                    txt.setText(mq.main_questions.get(0).question_options.get(i).answer);
                    txt.setTextColor(getResources().getColor(R.color.title_color));
                    cb.setTag(R.id.one, mq.main_questions.get(0).question_options.get(i).answer_id);
                    cb.setTag(R.id.two, mq.main_questions.get(0).question_options.get(i).correct_answer);
                    // Ticking a box appends to both lists, and unticking removes the first equal
                    // string from each. The lists keep matching lengths and the same set of
                    // correct_answer values, but after an untick their positions need not line up;
                    // the click handler only multiplies and counts those values, and neither
                    // result depends on order.
                    cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                selected_ids.add(buttonView.getTag(R.id.one).toString());
                                selected_ans.add(buttonView.getTag(R.id.two).toString());
                                Log.wtf("Checked id is", buttonView.getTag(R.id.one).toString());

                            } else {
                                selected_ids.remove(buttonView.getTag(R.id.one).toString());
                                selected_ans.remove(buttonView.getTag(R.id.two).toString());
                                Log.wtf("unChecked id is", buttonView.getTag(R.id.one).toString());
                            }
                        }
                    });
                    cb.setChecked(false);
                    // A generated id gives each option its own id at runtime.
                    cb.setId(View.generateViewId());
                    multichoice.addView(ll);
                }
            } else {
                // Only one of the two containers is visible at a time, matching questionType, so
                // the click handler's branch and the visible controls agree.
                radioGroup.setVisibility(View.VISIBLE);
                multichoice.setVisibility(View.GONE);
                for (int i = 0; i < mq.main_questions.get(0).question_options.size(); i++) {
                    Log.wtf("options is:", mq.main_questions.get(0).question_options.get(i).answer);
                    // A full-width View, 1 pixel high, in the title colour is added after each
                    // button as a divider between options.
                    v = new View(this);
                    v.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, 1));
                    v.setBackgroundColor(getResources().getColor(R.color.title_color));
                    // Each button gets margins of 10 pixels on every side; the layout params are
                    // created per button rather than shared.
                    RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(this, null);
                    params.setMargins(10, 10, 10, 10);
                    RadioButton rb = (RadioButton) getLayoutInflater().inflate(R.layout.custom_radiobutton, null);
                    rb.setLayoutParams(params);
                    rb.setText(mq.main_questions.get(0).question_options.get(i).answer);
                    rb.setTextColor(getResources().getColor(R.color.title_color));
                    rb.setTag(R.id.one, mq.main_questions.get(0).question_options.get(i).answer_id);
                    rb.setTag(R.id.two, mq.main_questions.get(0).question_options.get(i).correct_answer);
                    rb.setChecked(false);
                    // RadioGroup tracks the checked button by child id, so every button needs a
                    // unique generated id. The radio listener later looks that id up with
                    // findViewById to read the tags.
                    rb.setId(View.generateViewId());
                    radioGroup.addView(rb);
                    radioGroup.addView(v);
                }
            }
        } else {
            // With more than one question, every index before the last shows "Next", so the click
            // handler renders another question after sending.
            if (totalQuestions < mq.main_questions.size() - 1) {
                Log.wtf("nextSize is:", String.valueOf(totalQuestions));
                quiz_next_btn.setText("Next");
                quiz_header.setText(mq.name);
                // totalcorrect is refreshed for every question, so the completeness check always
                // uses the count of the question on screen.
                totalcorrect = mq.main_questions.get(totalQuestions).total_correct;
                quiz_question.setText(mq.main_questions.get(totalQuestions).question_name);
                quiz_question_id = mq.main_questions.get(totalQuestions).question_id;
                questionType = mq.main_questions.get(totalQuestions).qtype;
                if (mq.main_questions.get(totalQuestions).qtype.equalsIgnoreCase("multicheck")) {
                    radioGroup.setVisibility(View.GONE);
                    multichoice.setVisibility(View.VISIBLE);
                    for (int i = 0; i < mq.main_questions.get(totalQuestions).question_options.size(); i++) {
                        LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(R.layout.checkbox, null);
                        CheckBox cb = (CheckBox) ll.findViewById(R.id.checkBox1);
                        TextView txt = (TextView) ll.findViewById(R.id.textView2);
                        txt.setText(mq.main_questions.get(totalQuestions).question_options.get(i).answer);
                        txt.setTextColor(getResources().getColor(R.color.title_color));
                        cb.setTag(R.id.one, mq.main_questions.get(totalQuestions).question_options.get(i).answer_id);
                        cb.setTag(R.id.two, mq.main_questions.get(totalQuestions).question_options.get(i).correct_answer);
                        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked) {
                                    selected_ids.add(buttonView.getTag(R.id.one).toString());
                                    selected_ans.add(buttonView.getTag(R.id.two).toString());
                                    Log.wtf("Checked id is", buttonView.getTag(R.id.one).toString());

                                } else {
                                    selected_ids.remove(buttonView.getTag(R.id.one).toString());
                                    selected_ans.remove(buttonView.getTag(R.id.two).toString());
                                    Log.wtf("unChecked id is", buttonView.getTag(R.id.one).toString());
                                }
                            }
                        });
                        cb.setChecked(false);
                        cb.setId(View.generateViewId());
                        multichoice.addView(ll);

                    }
                } else {
                    radioGroup.setVisibility(View.VISIBLE);
                    multichoice.setVisibility(View.GONE);
                    for (int i = 0; i < mq.main_questions.get(totalQuestions).question_options.size(); i++) {
                        Log.wtf("options is:", mq.main_questions.get(totalQuestions).question_options.get(i).answer);
                        v = new View(this);
                        v.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, 1));
                        v.setBackgroundColor(getResources().getColor(R.color.title_color));
                        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(this, null);
                        params.setMargins(10, 10, 10, 10);
                        RadioButton rb = (RadioButton) getLayoutInflater().inflate(R.layout.custom_radiobutton, null);
                        rb.setLayoutParams(params);
                        rb.setText(mq.main_questions.get(totalQuestions).question_options.get(i).answer);
                        rb.setTextColor(getResources().getColor(R.color.title_color));
                        rb.setTag(R.id.one, mq.main_questions.get(totalQuestions).question_options.get(i).answer_id);
                        rb.setTag(R.id.two, mq.main_questions.get(totalQuestions).question_options.get(i).correct_answer);
                        rb.setChecked(false);
                        rb.setId(View.generateViewId());
                        radioGroup.addView(rb);
                        radioGroup.addView(v);
                    }
                }

            } else {
                // Reached at index size-1, when the label becomes "Submit". It is also reached
                // with an empty question list, where get(totalQuestions) throws
                // IndexOutOfBoundsException.
                Log.wtf("send elseSize is:", String.valueOf(totalQuestions));
                quiz_next_btn.setText("Submit");
                quiz_header.setText(mq.name);
                totalcorrect = mq.main_questions.get(totalQuestions).total_correct;
                quiz_question.setText(mq.main_questions.get(totalQuestions).question_name);
                quiz_question_id = mq.main_questions.get(totalQuestions).question_id;
                questionType = mq.main_questions.get(totalQuestions).qtype;
                if (mq.main_questions.get(totalQuestions).qtype.equalsIgnoreCase("multicheck")) {
                    radioGroup.setVisibility(View.GONE);
                    multichoice.setVisibility(View.VISIBLE);
                    for (int i = 0; i < mq.main_questions.get(totalQuestions).question_options.size(); i++) {
                        LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(R.layout.checkbox, null);
                        CheckBox cb = (CheckBox) ll.findViewById(R.id.checkBox1);
                        TextView txt = (TextView) ll.findViewById(R.id.textView2);
                        txt.setText(mq.main_questions.get(totalQuestions).question_options.get(i).answer);
                        txt.setTextColor(getResources().getColor(R.color.title_color));
                        cb.setTag(R.id.one, mq.main_questions.get(totalQuestions).question_options.get(i).answer_id);
                        cb.setTag(R.id.two, mq.main_questions.get(totalQuestions).question_options.get(i).correct_answer);
                        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked) {
                                    selected_ids.add(buttonView.getTag(R.id.one).toString());
                                    selected_ans.add(buttonView.getTag(R.id.two).toString());
                                    Log.wtf("Checked id is", buttonView.getTag(R.id.one).toString());

                                } else {
                                    selected_ids.remove(buttonView.getTag(R.id.one).toString());
                                    selected_ans.remove(buttonView.getTag(R.id.two).toString());
                                    Log.wtf("unChecked id is", buttonView.getTag(R.id.one).toString());
                                }
                            }
                        });
                        cb.setChecked(false);
                        cb.setId(View.generateViewId());
                        multichoice.addView(ll);
                    }
                } else {
                    radioGroup.setVisibility(View.VISIBLE);
                    multichoice.setVisibility(View.GONE);
                    for (int i = 0; i < mq.main_questions.get(totalQuestions).question_options.size(); i++) {
                        Log.wtf("options is:", mq.main_questions.get(totalQuestions).question_options.get(i).answer);
                        v = new View(this);
                        v.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, 1));
                        v.setBackgroundColor(getResources().getColor(R.color.title_color));
                        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(this, null);
                        params.setMargins(10, 10, 10, 10);
                        RadioButton rb = (RadioButton) getLayoutInflater().inflate(R.layout.custom_radiobutton, null);
                        rb.setLayoutParams(params);
                        rb.setText(mq.main_questions.get(totalQuestions).question_options.get(i).answer);
                        rb.setTextColor(getResources().getColor(R.color.title_color));
                        rb.setTag(R.id.one, mq.main_questions.get(totalQuestions).question_options.get(i).answer_id);
                        rb.setTag(R.id.two, mq.main_questions.get(totalQuestions).question_options.get(i).correct_answer);
                        rb.setChecked(false);
                        rb.setId(View.generateViewId());
                        radioGroup.addView(rb);
                        radioGroup.addView(v);

                    }
                }
            }
        }
    }

    /**
     * Same flow and labels as showQuiz, for a module question set. Multicheck options are inflated
     * from R.layout.custom_checkbox as a bare CheckBox that shows the answer text itself, so the
     * view passed to the listener is the one carrying the tags.
     */
    private void showmoduleQuiz(ModuleQuiz mq) {
        // Logs the number of questions each time a question is rendered, not only on the first.
        Log.wtf("Size is:", String.valueOf(mq.main_questions.size()));
        View v;
        quiz_question_ans_id = null;
        quiz_id = mq.quiz_id;
        // A single-question module set shows index 0 with "Submit", so one accepted answer ends
        // the quiz.
        if (mq.main_questions.size() == 1) {
            quiz_next_btn.setText("Submit");
            quiz_header.setText(mq.name);
            totalcorrect = mq.main_questions.get(0).total_correct;
            quiz_question.setText(mq.main_questions.get(0).question_name);
            quiz_question_id = mq.main_questions.get(0).question_id;
            questionType = mq.main_questions.get(0).qtype;
            if (mq.main_questions.get(totalQuestions).qtype.equalsIgnoreCase("multicheck")) {
                radioGroup.setVisibility(View.GONE);
                multichoice.setVisibility(View.VISIBLE);
                for (int i = 0; i < mq.main_questions.get(0).question_options.size(); i++) {
                    // The CheckBox is the whole row here and is added straight to multichoice,
                    // with its own text and colour set instead of a separate TextView.
                    CheckBox cb = (CheckBox) getLayoutInflater().inflate(R.layout.custom_checkbox, null);
                    cb.setText(mq.main_questions.get(0).question_options.get(i).answer);
                    cb.setTextColor(getResources().getColor(R.color.title_color));
                    cb.setTag(R.id.one, mq.main_questions.get(0).question_options.get(i).answer_id);
                    cb.setTag(R.id.two, mq.main_questions.get(0).question_options.get(i).correct_answer);
                    // The listener shares selected_ids and selected_ans with the click handler,
                    // which reads them when the button is pressed. Unticking removes the first
                    // equal string from each list.
                    cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                selected_ids.add(buttonView.getTag(R.id.one).toString());
                                selected_ans.add(buttonView.getTag(R.id.two).toString());
                                Log.wtf("Checked id is", buttonView.getTag(R.id.one).toString());

                            } else {
                                selected_ids.remove(buttonView.getTag(R.id.one).toString());
                                selected_ans.remove(buttonView.getTag(R.id.two).toString());
                                Log.wtf("unChecked id is", buttonView.getTag(R.id.one).toString());
                            }
                        }
                    });
                    cb.setChecked(false);
                    // Each checkbox receives a runtime-generated id, so every option on screen has
                    // a distinct id.
                    cb.setId(View.generateViewId());
                    multichoice.addView(cb);
                }
            } else {
                // Radio rendering is identical to showQuiz: each option is followed by a divider,
                // and each button gets a generated id for the group.
                radioGroup.setVisibility(View.VISIBLE);
                multichoice.setVisibility(View.GONE);
                for (int i = 0; i < mq.main_questions.get(0).question_options.size(); i++) {
                    Log.wtf("options is:", mq.main_questions.get(0).question_options.get(i).answer);
                    v = new View(this);
                    v.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, 1));
                    v.setBackgroundColor(getResources().getColor(R.color.title_color));
                    RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(this, null);
                    params.setMargins(10, 10, 10, 10);
                    RadioButton rb = (RadioButton) getLayoutInflater().inflate(R.layout.custom_radiobutton, null);
                    rb.setLayoutParams(params);
                    rb.setText(mq.main_questions.get(0).question_options.get(i).answer);
                    rb.setTextColor(getResources().getColor(R.color.title_color));
                    rb.setTag(R.id.one, mq.main_questions.get(0).question_options.get(i).answer_id);
                    rb.setTag(R.id.two, mq.main_questions.get(0).question_options.get(i).correct_answer);
                    rb.setChecked(false);
                    rb.setId(View.generateViewId());
                    radioGroup.addView(rb);
                    radioGroup.addView(v);
                }
            }
        } else {
            // The test is strict "<" against size-1. With 4 questions, indexes 0 to 2 take this
            // "Next" branch and index 3 falls through to "Submit".
            if (totalQuestions < mq.main_questions.size() - 1) {
                Log.wtf("nextSize is:", String.valueOf(totalQuestions));
                quiz_next_btn.setText("Next");
                quiz_header.setText(mq.name);
                totalcorrect = mq.main_questions.get(totalQuestions).total_correct;
                quiz_question.setText(mq.main_questions.get(totalQuestions).question_name);
                quiz_question_id = mq.main_questions.get(totalQuestions).question_id;
                // questionType is set before the options are built, and the click handler uses it
                // to choose between the checkbox lists and the radio group.
                questionType = mq.main_questions.get(totalQuestions).qtype;
                if (mq.main_questions.get(totalQuestions).qtype.equalsIgnoreCase("multicheck")) {
                    radioGroup.setVisibility(View.GONE);
                    multichoice.setVisibility(View.VISIBLE);
                    for (int i = 0; i < mq.main_questions.get(totalQuestions).question_options.size(); i++) {
                        CheckBox cb = (CheckBox) getLayoutInflater().inflate(R.layout.custom_checkbox, null);
                        cb.setText(mq.main_questions.get(totalQuestions).question_options.get(i).answer);
                        cb.setTextColor(getResources().getColor(R.color.title_color));
                        cb.setTag(R.id.one, mq.main_questions.get(totalQuestions).question_options.get(i).answer_id);
                        cb.setTag(R.id.two, mq.main_questions.get(totalQuestions).question_options.get(i).correct_answer);
                        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked) {
                                    selected_ids.add(buttonView.getTag(R.id.one).toString());
                                    selected_ans.add(buttonView.getTag(R.id.two).toString());
                                    Log.wtf("Checked id is", buttonView.getTag(R.id.one).toString());

                                } else {
                                    selected_ids.remove(buttonView.getTag(R.id.one).toString());
                                    selected_ans.remove(buttonView.getTag(R.id.two).toString());
                                    Log.wtf("unChecked id is", buttonView.getTag(R.id.one).toString());
                                }
                            }
                        });
                        cb.setChecked(false);
                        cb.setId(View.generateViewId());
                        multichoice.addView(cb);

                    }
                } else {
                    radioGroup.setVisibility(View.VISIBLE);
                    multichoice.setVisibility(View.GONE);
                    for (int i = 0; i < mq.main_questions.get(totalQuestions).question_options.size(); i++) {
                        Log.wtf("options is:", mq.main_questions.get(totalQuestions).question_options.get(i).answer);
                        v = new View(this);
                        v.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, 1));
                        v.setBackgroundColor(getResources().getColor(R.color.title_color));
                        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(this, null);
                        params.setMargins(10, 10, 10, 10);
                        RadioButton rb = (RadioButton) getLayoutInflater().inflate(R.layout.custom_radiobutton, null);
                        rb.setLayoutParams(params);
                        rb.setText(mq.main_questions.get(totalQuestions).question_options.get(i).answer);
                        rb.setTextColor(getResources().getColor(R.color.title_color));
                        rb.setTag(R.id.one, mq.main_questions.get(totalQuestions).question_options.get(i).answer_id);
                        rb.setTag(R.id.two, mq.main_questions.get(totalQuestions).question_options.get(i).correct_answer);
                        rb.setChecked(false);
                        rb.setId(View.generateViewId());
                        radioGroup.addView(rb);
                        radioGroup.addView(v);
                    }
                }

            } else {
                // Last-question branch: identical rendering, but the "Submit" label routes the
                // next valid click to CongratulationsActivity.
                Log.wtf("send elseSize is:", String.valueOf(totalQuestions));
                quiz_next_btn.setText("Submit");
                quiz_header.setText(mq.name);
                totalcorrect = mq.main_questions.get(totalQuestions).total_correct;
                quiz_question.setText(mq.main_questions.get(totalQuestions).question_name);
                quiz_question_id = mq.main_questions.get(totalQuestions).question_id;
                // The stored type and the test below read the same question, so the visible
                // controls match the branch the click handler will take.
                questionType = mq.main_questions.get(totalQuestions).qtype;
                if (mq.main_questions.get(totalQuestions).qtype.equalsIgnoreCase("multicheck")) {
                    radioGroup.setVisibility(View.GONE);
                    multichoice.setVisibility(View.VISIBLE);
                    for (int i = 0; i < mq.main_questions.get(totalQuestions).question_options.size(); i++) {
                        CheckBox cb = (CheckBox) getLayoutInflater().inflate(R.layout.custom_checkbox, null);
                        cb.setText(mq.main_questions.get(totalQuestions).question_options.get(i).answer);
                        cb.setTextColor(getResources().getColor(R.color.title_color));
                        cb.setTag(R.id.one, mq.main_questions.get(totalQuestions).question_options.get(i).answer_id);
                        cb.setTag(R.id.two, mq.main_questions.get(totalQuestions).question_options.get(i).correct_answer);
                        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked) {
                                    selected_ids.add(buttonView.getTag(R.id.one).toString());
                                    selected_ans.add(buttonView.getTag(R.id.two).toString());
                                    Log.wtf("Checked id is", buttonView.getTag(R.id.one).toString());

                                } else {
                                    selected_ids.remove(buttonView.getTag(R.id.one).toString());
                                    selected_ans.remove(buttonView.getTag(R.id.two).toString());
                                    Log.wtf("unChecked id is", buttonView.getTag(R.id.one).toString());
                                }
                            }
                        });
                        cb.setChecked(false);
                        cb.setId(View.generateViewId());
                        multichoice.addView(cb);
                    }
                } else {
                    radioGroup.setVisibility(View.VISIBLE);
                    multichoice.setVisibility(View.GONE);
                    for (int i = 0; i < mq.main_questions.get(totalQuestions).question_options.size(); i++) {
                        Log.wtf("options is:", mq.main_questions.get(totalQuestions).question_options.get(i).answer);
                        v = new View(this);
                        v.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, 1));
                        v.setBackgroundColor(getResources().getColor(R.color.title_color));
                        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(this, null);
                        params.setMargins(10, 10, 10, 10);
                        RadioButton rb = (RadioButton) getLayoutInflater().inflate(R.layout.custom_radiobutton, null);
                        rb.setLayoutParams(params);
                        rb.setText(mq.main_questions.get(totalQuestions).question_options.get(i).answer);
                        rb.setTextColor(getResources().getColor(R.color.title_color));
                        rb.setTag(R.id.one, mq.main_questions.get(totalQuestions).question_options.get(i).answer_id);
                        rb.setTag(R.id.two, mq.main_questions.get(totalQuestions).question_options.get(i).correct_answer);
                        rb.setChecked(false);
                        rb.setId(View.generateViewId());
                        radioGroup.addView(rb);
                        radioGroup.addView(v);

                    }
                }
            }
        }
    }

    /**
     * Course-level counterpart of showmoduleQuiz with identical rendering and labelling; only the
     * model type differs. Any change to how questions are displayed has to be repeated in all
     * three show methods to keep the quiz kinds consistent.
     */
    private void showcourseQuiz(CourseQuiz mq) {
        Log.wtf("Size is:", String.valueOf(mq.main_questions.size()));
        View v;
        // Clearing the answer id means the next request carries the answer chosen on this
        // question.
        quiz_question_ans_id = null;
        quiz_id = mq.quiz_id;
        // A one-question course set goes straight to "Submit" at index 0.
        if (mq.main_questions.size() == 1) {
            quiz_next_btn.setText("Submit");
            quiz_header.setText(mq.name);
            totalcorrect = mq.main_questions.get(0).total_correct;
            quiz_question.setText(mq.main_questions.get(0).question_name);
            quiz_question_id = mq.main_questions.get(0).question_id;
            questionType = mq.main_questions.get(0).qtype;
            if (mq.main_questions.get(totalQuestions).qtype.equalsIgnoreCase("multicheck")) {
                radioGroup.setVisibility(View.GONE);
                multichoice.setVisibility(View.VISIBLE);
                for (int i = 0; i < mq.main_questions.get(0).question_options.size(); i++) {
                    // A bare CheckBox inflated from custom_checkbox, as in the module quiz,
                    // carries both the text and the tags.
                    CheckBox cb = (CheckBox) getLayoutInflater().inflate(R.layout.custom_checkbox, null);
                    cb.setText(mq.main_questions.get(0).question_options.get(i).answer);
                    cb.setTextColor(getResources().getColor(R.color.title_color));
                    cb.setTag(R.id.one, mq.main_questions.get(0).question_options.get(i).answer_id);
                    cb.setTag(R.id.two, mq.main_questions.get(0).question_options.get(i).correct_answer);
                    cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                selected_ids.add(buttonView.getTag(R.id.one).toString());
                                selected_ans.add(buttonView.getTag(R.id.two).toString());
                                Log.wtf("Checked id is", buttonView.getTag(R.id.one).toString());

                            } else {
                                selected_ids.remove(buttonView.getTag(R.id.one).toString());
                                selected_ans.remove(buttonView.getTag(R.id.two).toString());
                                Log.wtf("unChecked id is", buttonView.getTag(R.id.one).toString());
                            }
                        }
                    });
                    cb.setChecked(false);
                    cb.setId(View.generateViewId());
                    // Rows accumulate in multichoice; the click handler removes them all once an
                    // answer is accepted.
                    multichoice.addView(cb);
                }
            } else {
                radioGroup.setVisibility(View.VISIBLE);
                multichoice.setVisibility(View.GONE);
                for (int i = 0; i < mq.main_questions.get(0).question_options.size(); i++) {
                    Log.wtf("options is:", mq.main_questions.get(0).question_options.get(i).answer);
                    v = new View(this);
                    v.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, 1));
                    v.setBackgroundColor(getResources().getColor(R.color.title_color));
                    RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(this, null);
                    params.setMargins(10, 10, 10, 10);
                    RadioButton rb = (RadioButton) getLayoutInflater().inflate(R.layout.custom_radiobutton, null);
                    rb.setLayoutParams(params);
                    rb.setText(mq.main_questions.get(0).question_options.get(i).answer);
                    rb.setTextColor(getResources().getColor(R.color.title_color));
                    rb.setTag(R.id.one, mq.main_questions.get(0).question_options.get(i).answer_id);
                    rb.setTag(R.id.two, mq.main_questions.get(0).question_options.get(i).correct_answer);
                    rb.setChecked(false);
                    rb.setId(View.generateViewId());
                    radioGroup.addView(rb);
                    radioGroup.addView(v);
                }
            }
        } else {
            // Every index before size-1 gets "Next". After the click handler increments
            // totalQuestions, this method is called again with the same course set.
            if (totalQuestions < mq.main_questions.size() - 1) {
                Log.wtf("nextSize is:", String.valueOf(totalQuestions));
                quiz_next_btn.setText("Next");
                quiz_header.setText(mq.name);
                // The question at the current index supplies totalcorrect, the text, the question
                // id and the type in turn.
                totalcorrect = mq.main_questions.get(totalQuestions).total_correct;
                quiz_question.setText(mq.main_questions.get(totalQuestions).question_name);
                quiz_question_id = mq.main_questions.get(totalQuestions).question_id;
                questionType = mq.main_questions.get(totalQuestions).qtype;
                if (mq.main_questions.get(totalQuestions).qtype.equalsIgnoreCase("multicheck")) {
                    radioGroup.setVisibility(View.GONE);
                    multichoice.setVisibility(View.VISIBLE);
                    for (int i = 0; i < mq.main_questions.get(totalQuestions).question_options.size(); i++) {
                        CheckBox cb = (CheckBox) getLayoutInflater().inflate(R.layout.custom_checkbox, null);
                        cb.setText(mq.main_questions.get(totalQuestions).question_options.get(i).answer);
                        cb.setTextColor(getResources().getColor(R.color.title_color));
                        cb.setTag(R.id.one, mq.main_questions.get(totalQuestions).question_options.get(i).answer_id);
                        cb.setTag(R.id.two, mq.main_questions.get(totalQuestions).question_options.get(i).correct_answer);
                        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked) {
                                    selected_ids.add(buttonView.getTag(R.id.one).toString());
                                    selected_ans.add(buttonView.getTag(R.id.two).toString());
                                    Log.wtf("Checked id is", buttonView.getTag(R.id.one).toString());

                                } else {
                                    selected_ids.remove(buttonView.getTag(R.id.one).toString());
                                    selected_ans.remove(buttonView.getTag(R.id.two).toString());
                                    Log.wtf("unChecked id is", buttonView.getTag(R.id.one).toString());
                                }
                            }
                        });
                        cb.setChecked(false);
                        cb.setId(View.generateViewId());
                        multichoice.addView(cb);

                    }
                } else {
                    radioGroup.setVisibility(View.VISIBLE);
                    multichoice.setVisibility(View.GONE);
                    for (int i = 0; i < mq.main_questions.get(totalQuestions).question_options.size(); i++) {
                        Log.wtf("options is:", mq.main_questions.get(totalQuestions).question_options.get(i).answer);
                        v = new View(this);
                        v.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, 1));
                        v.setBackgroundColor(getResources().getColor(R.color.title_color));
                        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(this, null);
                        params.setMargins(10, 10, 10, 10);
                        RadioButton rb = (RadioButton) getLayoutInflater().inflate(R.layout.custom_radiobutton, null);
                        rb.setLayoutParams(params);
                        rb.setText(mq.main_questions.get(totalQuestions).question_options.get(i).answer);
                        rb.setTextColor(getResources().getColor(R.color.title_color));
                        rb.setTag(R.id.one, mq.main_questions.get(totalQuestions).question_options.get(i).answer_id);
                        rb.setTag(R.id.two, mq.main_questions.get(totalQuestions).question_options.get(i).correct_answer);
                        rb.setChecked(false);
                        rb.setId(View.generateViewId());
                        radioGroup.addView(rb);
                        radioGroup.addView(v);
                    }
                }

            } else {
                // Final index: the label switches to "Submit". An empty list also lands here and
                // throws IndexOutOfBoundsException on get(totalQuestions).
                Log.wtf("send elseSize is:", String.valueOf(totalQuestions));
                quiz_next_btn.setText("Submit");
                quiz_header.setText(mq.name);
                totalcorrect = mq.main_questions.get(totalQuestions).total_correct;
                quiz_question.setText(mq.main_questions.get(totalQuestions).question_name);
                quiz_question_id = mq.main_questions.get(totalQuestions).question_id;
                questionType = mq.main_questions.get(totalQuestions).qtype;
                if (mq.main_questions.get(totalQuestions).qtype.equalsIgnoreCase("multicheck")) {
                    radioGroup.setVisibility(View.GONE);
                    multichoice.setVisibility(View.VISIBLE);
                    for (int i = 0; i < mq.main_questions.get(totalQuestions).question_options.size(); i++) {
                        CheckBox cb = (CheckBox) getLayoutInflater().inflate(R.layout.custom_checkbox, null);
                        cb.setText(mq.main_questions.get(totalQuestions).question_options.get(i).answer);
                        cb.setTextColor(getResources().getColor(R.color.title_color));
                        cb.setTag(R.id.one, mq.main_questions.get(totalQuestions).question_options.get(i).answer_id);
                        cb.setTag(R.id.two, mq.main_questions.get(totalQuestions).question_options.get(i).correct_answer);
                        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked) {
                                    selected_ids.add(buttonView.getTag(R.id.one).toString());
                                    selected_ans.add(buttonView.getTag(R.id.two).toString());
                                    Log.wtf("Checked id is", buttonView.getTag(R.id.one).toString());

                                } else {
                                    selected_ids.remove(buttonView.getTag(R.id.one).toString());
                                    selected_ans.remove(buttonView.getTag(R.id.two).toString());
                                    Log.wtf("unChecked id is", buttonView.getTag(R.id.one).toString());
                                }
                            }
                        });
                        cb.setChecked(false);
                        cb.setId(View.generateViewId());
                        multichoice.addView(cb);

                    }
                } else {
                    radioGroup.setVisibility(View.VISIBLE);
                    multichoice.setVisibility(View.GONE);
                    // Options are built in server order, each button followed by its divider, so
                    // the group's children alternate between button and divider.
                    for (int i = 0; i < mq.main_questions.get(totalQuestions).question_options.size(); i++) {

                        v = new View(this);
                        v.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, 1));
                        v.setBackgroundColor(getResources().getColor(R.color.title_color));
                        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(this, null);
                        params.setMargins(10, 10, 10, 10);
                        RadioButton rb = (RadioButton) getLayoutInflater().inflate(R.layout.custom_radiobutton, null);
                        rb.setLayoutParams(params);
                        rb.setText(mq.main_questions.get(totalQuestions).question_options.get(i).answer);
                        rb.setTextColor(getResources().getColor(R.color.title_color));
                        rb.setTag(R.id.one, mq.main_questions.get(totalQuestions).question_options.get(i).answer_id);
                        rb.setTag(R.id.two, mq.main_questions.get(totalQuestions).question_options.get(i).correct_answer);
                        rb.setChecked(false);
                        rb.setId(View.generateViewId());
                        radioGroup.addView(rb);
                        radioGroup.addView(v);

                    }
                }
            }
        }
    }

    /**
     * Posts the current answer as a "course_quiz_attempt" request. The call object captures the
     * field values at this moment, so when the next show method resets quiz_question_ans_id or
     * loads new ids, the request already queued is unaffected.
     */
    private void sendQuiz() {
        // A new logging client and Retrofit instance are built for every answer. BASIC logging
        // records only the request and response lines, not the bodies.
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient okHttpClient = new OkHttpClient();
        // newBuilder derives a client from the plain one, adding the logger and 60-second read and
        // connect timeouts.
        OkHttpClient clientWith60sTimeout = okHttpClient.newBuilder()
                .addInterceptor(interceptor)
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .build();


        // The base URL comes from the main_url string resource, and Gson converts the JSON reply
        // into LoginData.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getResources().getString(R.string.main_url))
                .addConverterFactory(GsonConverterFactory.create())
                .client(clientWith60sTimeout)
                .build();

        KEPLAPIS apiService =
                retrofit.create(KEPLAPIS.class);

        // The request method and ids depend on quizType. Chapter sends course, module and chapter
        // ids; module sends course and module ids; course sends only the course id. Every request
        // also carries the user token and user id, plus the quiz, question, answer and correctness
        // fields. If quizType matches none, call stays null and enqueue throws
        // NullPointerException.
        Call<LoginData> call = null;
        if (quizType.equalsIgnoreCase("chapter")) {
            call = apiService.chapsubmitSquiz("course_quiz_attempt",
                    kac.getuser_token(), kac.getuserid(), chapterQuestion.course_id, chapterQuestion.module_id, quiz_id,
                    chapterQuestion.chapter_id, quiz_question_id, quiz_question_ans_id, is_correct);
        } else if (quizType.equalsIgnoreCase("course")) {
            call = apiService.submitSquiz("course_quiz_attempt",
                    kac.getuser_token(), kac.getuserid(), courseQuestions.course_id, quiz_id,
                    quiz_question_id, quiz_question_ans_id, is_correct);
        } else if (quizType.equalsIgnoreCase("module")) {
            call = apiService.modulesubmitSquiz("course_quiz_attempt",
                    kac.getuser_token(), kac.getuserid(), moduleQuestions.course_id,
                    moduleQuestions.module_id, quiz_id, quiz_question_id, quiz_question_ans_id, is_correct);
        }
        // enqueue sends the request off the main thread, and on Android, Retrofit delivers
        // quizcallback on the main thread, so the callback can show dialogs directly.
        call.enqueue(quizcallback);
    }

    /**
     * A single callback instance handles every answer request. It does not touch quiz progress, so
     * the quiz advances whether or not the server accepts an answer.
     */
    private Callback<LoginData> quizcallback = new Callback<LoginData>() {
        @Override
        public void onResponse(Call<LoginData> call, Response<LoginData> response) {
            // Only an HTTP 2xx status reaches the body handling; any other status shows the server
            // error message with a plain dismiss button.
            if (response.isSuccessful()) {
                // Logs the parsed body's string form; a 2xx reply whose body is null would make
                // this line throw.
                Log.d("hellooooo", response.body().toString());
                if (response.body().response.equalsIgnoreCase("true")) {
                }

            } else {
                DialogFactory.getDialog(QuizActivity.this, getResources().getString(R.string.server_error_msg), "Ok", cancelDialogListener).show();
            }

        }

        @Override
        public void onFailure(Call<LoginData> call, Throwable t) {
            // Network errors, timeouts and failures to parse the reply arrive here; the error is
            // logged and the user sees the internet message dialog.
            Log.wtf("Failure is:", t.toString());
            DialogFactory.getDialog(QuizActivity.this, getResources().getString(R.string.internet_msg), "Ok", cancelDialogListener).show();
        }

    };

    /**
     * The action bar's Up item (android.R.id.home) behaves like the back key and reports the event
     * as handled. Other items go to the superclass, and its result is returned unchanged.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isBack = false;
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            isBack = true;
        } else {
            isBack = super.onOptionsItemSelected(item);
        }

        return isBack;
    }
}
