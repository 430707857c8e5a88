/*
 * Lets the user look up another account by login name and reset that account's password through
 * two server calls. The search button sends the current user's account and the typed login name;
 * on success it fills an info panel and stores the found account's id in userId. The reset button
 * then sends only that userId. The two calls share state only through userId, so a reset acts on
 * whichever account the last successful lookup found. A hint line above the form changes with the
 * current user's type code.
 */
package com.ixbeto.ETabSpec;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvirex.FriendlyReminderView.FriendlyReminderView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.fenvirex.PullView.PullToRefreshListView;
import com.tianyou.jindu.R;

import app.net.ApiRequester;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends MyActivity {
    public LinearLayout userInfoLayout;
    public EditText loginNameEdit;
    public TextView tipTextView;
    public TextView nameView;
    public TextView userNameView;
    public TextView userTypeView;
    public TextView departView;
    public Button searchButton;
    public Button resetButton;
    private JSONArray dataArray = new JSONArray();
    /*重置密码用户ID*/
    public String userId = "";

    /**
     * Binds the title bar, keeps the form views in fields so the request callbacks can update them
     * later, picks the hint text and wires both buttons.
     */
    public final void initViews() {
        LMTitleView lMTitleView = (LMTitleView) findViewById(R.id.lMTitleView);
        lMTitleView.setTitleRelativeLayoutColor(LMApplication.getUserColor());
        lMTitleView.setTitleName("重置密码");
        lMTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        lMTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        final PullToRefreshListView pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        final FriendlyReminderView friendlyReminderView = (FriendlyReminderView) findViewById(R.id.friendlyReminderView);

        this.userInfoLayout = (LinearLayout) findViewById(R.id.userInfoLinearLayout);
        this.loginNameEdit =(EditText)  findViewById(R.id.loginName);
        this.tipTextView = (TextView) findViewById(R.id.cxsm);
        this.nameView = (TextView) findViewById(R.id.nameTextView);
        this.userNameView = (TextView) findViewById(R.id.userName);
        this.userTypeView = (TextView) findViewById(R.id.userType);
        this.departView = (TextView) findViewById(R.id.departTextView);
        this.searchButton = (Button)findViewById(R.id.search_user);
        this.resetButton = (Button)findViewById(R.id.resetPassword);

        String type = LMApplication.getUType();
        // Putting the literal on the left means a null type does not throw. A null type, or any
        // code other than "5" and "6", gets the third hint.
        if ("5".equals(type)){
            tipTextView.setText("省级用户只能重置地市一级用户账号。");
        } else if ("6".equals(type)){
            tipTextView.setText("市级用户只能重置区县一级用户账号。");
        } else {
            tipTextView.setText("区县用户能够重置社工、学员以及学校管理员账号。");
        }

        this.searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryUserInfo();
            }
        });
        this.resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPasswordReset();
            }
        });
    }
    /**
     * The login name is trimmed, so " abc " and "abc" search for the same account, and an empty
     * field is still sent. In the callback, code 1 parses the result, codes 2 and 3 show the
     * result text as a message, and any other code is ignored. Codes 2 and 3 leave the panel and
     * userId as the previous lookup left them.
     */
    public final void queryUserInfo() {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("account", LMApplication.getAccount());
        hashMap.put("loginName", loginNameEdit.getText().toString().trim());

        ApiRequester.request(ResetPasswordActivity.this, "查询用户信息", "userService/queryUserPGJD", hashMap,
                null, "1", new ApiRequester.ResultCallback() {
                    @Override
                    public void onResult(int code, String result) {
                        switch (code) {
                            case 1:
                                try {
                                    // The panel is shown before parsing. If parsing fails, it is
                                    // hidden again and the earlier lookup's userId is cleared.
                                    userInfoLayout.setVisibility(View.VISIBLE);

                                    // The result holds the user type under "yhlx" and the user
                                    // record under "user". The "user" value is read as text and
                                    // parsed again as an object. getString throws JSONException
                                    // when a key is missing, which sends control to the catch.
                                    JSONObject jsonObject = new JSONObject(result);
                                    String userType = jsonObject.getString("yhlx");
                                    userTypeView.setText(userType);

                                    String userInfo = jsonObject.getString("user");
                                    JSONObject userObject = new JSONObject(userInfo);
                                    String userName = userObject.getString("name");
                                    nameView.setText(userName);
                                    String loginName = userObject.getString("loginName");
                                    userNameView.setText(loginName);
                                    String officeName = userObject.getString("officeName");
                                    departView.setText(officeName);
                                    // userId is set only after every other field parses.
                                    userId = userObject.getString("id");

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // Views filled before the failing key keep their new text, but
                                    // they are hidden with the panel.
                                    userInfoLayout.setVisibility(View.GONE);
                                    userId = "";
                                }
                                break;
                            case 2:
                                LMApplication.showMessage(ResetPasswordActivity.this, result);
                                break;
                            case 3:
                                LMApplication.showMessage(ResetPasswordActivity.this, result);
                                break;
                        }
                    }
                });
    }

    /**
     * Sends whatever userId holds: the empty string until a lookup has parsed, or else the id of
     * the last account found. Every result code only shows the result text, so userId is unchanged
     * after a reset and the same account can be reset again without a new search.
     */
    public final void  submitPasswordReset() {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("userId", userId);

        ApiRequester.request(ResetPasswordActivity.this, "重置密码", "userService/updatePasswordPGJD", hashMap,
                null, "1", new ApiRequester.ResultCallback() {
                    @Override
                    public void onResult(int code, String result) {
                        switch (code) {
                            case 1:
                                LMApplication.showMessage(ResetPasswordActivity.this, result);
                                break;
                            case 2:
                                LMApplication.showMessage(ResetPasswordActivity.this, result);
                                break;
                            case 3:
                                LMApplication.showMessage(ResetPasswordActivity.this, result);
                                break;
                        }
                    }
                });
    }
    public final void initOptional() {
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView has to come before initViews, whose findViewById calls would otherwise
        // return null.
        setContentView(R.layout.activity_resetpassword);
        initViews();
        initOptional();
    }
}
