/*
 * Lets the user compose and send one of three kinds of post, chosen by the integer "type" extra of
 * the launching intent: 1 sends title, content and summary, 2 sends title and content, and 3 sends
 * content only. onCreate wires the screen in a fixed order: the title bar, then the edit fields
 * (hiding the rows a type does not use), then the submit button. The button's background follows
 * the user's role from LMApplication.getUType(), not the intent. A click re-reads the intent type
 * and calls one submit method, which either shows a toast for the first field out of range or
 * posts the fields through ApiRequester. Every request's callback shows a MessageDialog, and only
 * a result of type 1 closes the screen when its button is pressed.
 */
package com.ixbeto.BTabSpec;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.net.ApiRequester;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.tianyou.jindu.R;

import app.common.dialog.MessageDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BSubmitActivity extends MyActivity{

    /**
     * Assigned in setupSubmitButton. Its click listener is the only path into the three submit
     * methods.
     */
    public TextView submitView;
    /**
     * The three edit fields are assigned in initViews and read by the submit methods, so initViews
     * must have run before any submit can happen.
     */
    public EditText contentEditText;
    public EditText titleEditText;
    public EditText summaryEditText;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bsubmit);
        setupTitleBar();
        // Must come before setupSubmitButton: a click reads the EditText fields that initViews
        // assigns, and would hit null fields otherwise.
        initViews();
        setupSubmitButton();
    }

    /**
     * 设置标题栏
     */
    public final void setupTitleBar() {
        LMTitleView titleView = findViewById(R.id.lMTitleView);
        titleView.setTitleRelativeLayoutColor(LMApplication.getUserColor());
        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A missing extra yields 0, which falls to the default branch and leaves the title text as
        // the layout sets it.
        int type = getIntent().getIntExtra("type", 0);
        switch (type){
            case 1:
                titleView.setTitleName("发表博客");

                break;
            case 2:
                titleView.setTitleName("发表提问");

                break;
            case 3:
                titleView.setTitleName("发表意见");

                break;
            default:

                break;
        }
    }

    /**
     * 根据type设置相关属性有无
     */
    public final void initViews() {
        titleEditText = findViewById(R.id.et_bsubmit_title);
        contentEditText = findViewById(R.id.et_bsubmit_content);
        summaryEditText = findViewById(R.id.et_bsubmit_summary);
        // Hiding rows only changes what the user sees. Each submit method decides for itself which
        // fields to validate and send, so this switch and those methods must stay in step.
        int type = getIntent().getIntExtra("type", 0);
        switch (type){
            case 1:
                // 发表博客

                break;
            case 2:
                // 发表提问
                findViewById(R.id.summaryRelativeLayout).setVisibility(View.GONE);

                break;
            case 3:
                // 发表意见
                findViewById(R.id.summaryRelativeLayout).setVisibility(View.GONE);
                // Type 3 also hides the title row and leaves only content, which matches
                // submitOpinion reading just contentEditText.
                findViewById(R.id.tileRelativeLayout).setVisibility(View.GONE);

                break;
            default:

                break;
        }
    }

    /**
     * 设置提交按钮
     */
    public final void setupSubmitButton() {
        submitView = findViewById(R.id.tv_submit);
        // This is the stored user role, not the intent extra. parseInt throws
        // NumberFormatException if the role string is not a decimal integer. Roles 1, 3 and 4 and
        // any other value keep the type1 shape, while roles 2, 5 and 6 each get their own.
        int type = Integer.parseInt(LMApplication.getUType());
        int backgroundDrawableId = R.drawable.shape_corner_type1;
        switch (type){
            case 1:

                break;
            case 2:
                backgroundDrawableId = R.drawable.shape_corner_type2;

                break;
            case 3:

                break;
            case 4:

                break;
            case 5:
                backgroundDrawableId = R.drawable.shape_corner_type5;

                break;
            case 6:
                backgroundDrawableId = R.drawable.shape_corner_type6;

                break;
            default:

                break;
        }
        submitView.setBackground(getDrawable(backgroundDrawableId));
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type is read again at click time from the same intent, so a type outside 1
                // to 3 makes the button do nothing.
                int type = getIntent().getIntExtra("type", 0);
                switch (type){
                    case 1:
                        // 发表博客
                        submitBlog();

                        break;
                    case 2:
                        // 发表提问
                        submitQuestion();

                        break;
                    case 3:
                        // 发表意见
                        submitOpinion();

                        break;
                    default:

                        break;
                }
            }
        });
    }

    /**
     * 提交博客
     */
    public final void submitBlog() {
        // Checks run in the order title, content, summary, and only the first failing one shows
        // its toast. For example, a 16-character title stops here even when the other fields are
        // empty. Lengths are of the raw text, so spaces count: a title of three spaces passes.
        if (titleEditText.getText().length() >=1 && titleEditText.getText().length() <= 15){
            if (contentEditText.getText().length() >= 1 && contentEditText.getText().length() <= 300){
                if (summaryEditText.getText().length() >= 1 && summaryEditText.getText().length() <= 100){
                    Map<String, String> paramsMap = new HashMap<>();
                    paramsMap.put("userId", LMApplication.getUid());
                    // Values are sent exactly as typed, without trimming.
                    paramsMap.put("title", titleEditText.getText().toString());
                    paramsMap.put("content", contentEditText.getText().toString());
                    paramsMap.put("summary", summaryEditText.getText().toString());
                    // The callback's type picks the dialog. Type 1 parses result as JSON, shows
                    // its msg field and gives a button that finishes the activity. Types 2 and 3
                    // show result as raw text and leave the screen open. Any other value shows
                    // nothing.
                    ApiRequester.request(this, "发表博客", "blogService/toAddBlog", paramsMap, "正在保存", "1", new ApiRequester.ResultCallback() {
                        @Override
                        public void onResult(int type, String result) {
                            switch (type){
                                case 1:
                                    try {
                                        JSONObject jsonResult = new JSONObject(result);
                                        MessageDialog messageDialog = MessageDialog.create(BSubmitActivity.this);
                                        // optString does not throw when msg is missing, so only a
                                        // result that is not a JSON object reaches the catch
                                        // block, and then no dialog appears.
                                        messageDialog.setMessage(jsonResult.optString("msg"));
                                        messageDialog.setPositiveButton("确定", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The screen closes only from this button, so the
                                                // server's message is seen before the activity
                                                // finishes.
                                                finish();
                                            }
                                        });
                                        messageDialog.show();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    break;
                                case 2:
                                    MessageDialog messageDialog = MessageDialog.create(BSubmitActivity.this);
                                    messageDialog.setMessage(result);
                                    messageDialog.setPositiveButton("确定", null);
                                    messageDialog.show();

                                    break;
                                case 3:
                                    MessageDialog messageDialog1 = MessageDialog.create(BSubmitActivity.this);
                                    messageDialog1.setMessage(result);
                                    messageDialog1.setPositiveButton("确定", null);
                                    messageDialog1.show();

                                    break;
                                default:

                                    break;
                            }
                        }
                    });
                } else {
                    // Reached only when title and content have already passed their checks.
                    LMApplication.showToast(this, "请输入1-100个字");
                }
            } else {
                LMApplication.showToast(this, "请输入1-300个字");
            }
        } else {
            LMApplication.showToast(this, "请输入1-15个字");
        }
    }

    /**
     * 提交提问
     */
    public final void submitQuestion() {
        String content = contentEditText.getText().toString().trim();
        String title = titleEditText.getText().toString().trim();
        // The raw length and the trimmed length must both be in range. A title of three spaces has
        // raw length 3 and passes the raw check, but trims to 0 and fails the trimmed check.
        if (titleEditText.getText().length() >=1 && titleEditText.getText().length() <= 15){
            if (title.length() >= 1 && title.length() <= 15){
                if (content.length() >= 1 && content.length() <= 300){
                    if (contentEditText.getText().length() >= 1 && contentEditText.getText().length() <= 300){
                        Map<String, String> paramsMap = new HashMap<>();
                        paramsMap.put("userId", LMApplication.getUid());
                        // The map holds the untrimmed text, so "  abc  " is sent with its spaces
                        // even though its trimmed length of 3 was what got checked.
                        paramsMap.put("title", titleEditText.getText().toString());
                        paramsMap.put("content", contentEditText.getText().toString());
                        // Uses a different endpoint from submitBlog and sends no summary. Its
                        // dialog handling for result types 1, 2 and 3 is the same.
                        ApiRequester.request(this, "发表提问", "questionsService/add", paramsMap, "正在保存", "1", new ApiRequester.ResultCallback() {
                            @Override
                            public void onResult(int type, String result) {
                                switch (type){
                                    case 1:
                                        try {
                                            JSONObject jsonResult = new JSONObject(result);
                                            MessageDialog messageDialog = MessageDialog.create(BSubmitActivity.this);
                                            messageDialog.setMessage(jsonResult.optString("msg"));
                                            messageDialog.setPositiveButton("确定", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    finish();
                                                }
                                            });
                                            messageDialog.show();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        break;
                                    case 2:
                                        MessageDialog messageDialog = MessageDialog.create(BSubmitActivity.this);
                                        messageDialog.setMessage(result);
                                        messageDialog.setPositiveButton("确定", null);
                                        messageDialog.show();

                                        break;
                                    case 3:
                                        MessageDialog messageDialog1 = MessageDialog.create(BSubmitActivity.this);
                                        messageDialog1.setMessage(result);
                                        messageDialog1.setPositiveButton("确定", null);
                                        messageDialog1.show();

                                        break;
                                    default:

                                        break;
                                }
                            }
                        });
                    } else {
                        // Both content checks show the same range message, so the toast does not
                        // tell whether only spaces were entered.
                        LMApplication.showToast(this, "请输入1-300个字");
                    }
                } else {
                   LMApplication.showToast(this, "请输入1-300个字");
                }
            } else {
                LMApplication.showToast(this, "请输入1-15个字");
            }
        } else {
            LMApplication.showToast(this, "请输入1-15个字");
        }
    }

    /**
     * 提交意见
     */
    public final void submitOpinion() {
        // Only content is validated and sent, since type 3 hides the title and summary rows. A
        // 301-character entry falls through to the toast.
        if (contentEditText.getText().length() >= 1 && contentEditText.getText().length() <= 300){
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("userId", LMApplication.getUid());
            paramsMap.put("content", contentEditText.getText().toString());
            // Third endpoint, with the same dialog handling as the other two submit methods.
            ApiRequester.request(this, "发表意见", "messageService/add", paramsMap, "正在保存", "1", new ApiRequester.ResultCallback() {
                @Override
                public void onResult(int type, String result) {
                    switch (type){
                        case 1:
                            try {
                                JSONObject jsonResult = new JSONObject(result);
                                MessageDialog messageDialog = MessageDialog.create(BSubmitActivity.this);
                                messageDialog.setMessage(jsonResult.optString("msg"));
                                messageDialog.setPositiveButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        finish();
                                    }
                                });
                                messageDialog.show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            break;
                        case 2:
                            MessageDialog messageDialog = MessageDialog.create(BSubmitActivity.this);
                            messageDialog.setMessage(result);
                            messageDialog.setPositiveButton("确定", null);
                            messageDialog.show();

                            break;
                        case 3:
                            MessageDialog messageDialog1 = MessageDialog.create(BSubmitActivity.this);
                            messageDialog1.setMessage(result);
                            messageDialog1.setPositiveButton("确定", null);
                            messageDialog1.show();

                            break;
                        default:

                            break;
                    }
                }
            });
        } else {
            LMApplication.showToast(this, "请输入1-300个字");
        }
    }
}
