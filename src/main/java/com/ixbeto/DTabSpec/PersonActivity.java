/*
 * Shows the personal centre: the user's avatar, name and organisation or school line, plus links
 * to profile, account, password change, the privacy agreement, logout and an account-cancellation
 * notice. onCreate binds the views and hides rows by user type and app type. onResume refreshes
 * the header on every return to the screen, using stored values or, for user type "1", a getUser
 * request. Logout clears the stored session values and restarts at the login activity in a new
 * task.
 */
package com.ixbeto.DTabSpec;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.ixbeto.ATabSpec.AWebViewActivity;
import com.tianyou.jindu.R;

import app.common.image.ImageLoader;
import app.common.dialog.MessageDialog;
import app.net.ApiRequester;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *个人中心
 */
public class PersonActivity extends MyActivity {
    public LinearLayout rootLayout;
    public ImageView iconView;
    public TextView nickNameView;
    public TextView jobView;
    public TextView userAgreementView;
    /**
     * Row containers bound in initViews and given their click handlers there; onCreate may hide
     * the account and password rows.
     */
    public RelativeLayout logoutLayout, alterPassLayout, infoLayout, accountLayout, cancelAccountLayout;

    /**
     * Requests the current user by uid and fills the header from the "user" object of the
     * response; only result code 1 changes the views.
     */
    public final void loadUserInfo() {
        ApiRequester.request(this, "获取学分任务数据", "userService/getUser/", null, "正在加载", "1", LMApplication.getUid(), new ApiRequester.ResultCallback() {
            @Override
            public void onResult(int resultCode, String result) {
                switch (resultCode) {  // 1: success
                    case 1:
                        try {
                            JSONObject rspns = new JSONObject(result);
                            JSONObject user = rspns.optJSONObject("user");
                            String imgUrl = user.optString("picImg");
                            // Replaces the avatar set from stored data in onResume with the
                            // server's image, passing default_head as the fallback image.
                            ImageLoader.getInstance(PersonActivity.this).displayImage(iconView, imgUrl, R.mipmap.default_head);
                            nickNameView.setText(user.optString("userName"));
                            int uType = Integer.parseInt(LMApplication.getUType());
                            // Stays empty unless deptName passes isValid, so an invalid value
                            // shows as an empty organisation rather than its raw text.
                            String dept = "";
                            if (LMApplication.isValid(user.optString("deptName"))) {
                                dept = user.optString("deptName");
                            }
                            // Types 1 and 2 show the organisation, type 5 the school, and type 6
                            // the school plus grade and class joined with no separator, e.g. grade
                            // "三年级" and class "2班" give "三年级2班"; any other type leaves the text as
                            // it was.
                            switch (uType) {
                                case 1:
                                    jobView.setText("我的机构：" + dept);
                                    break;
                                case 2:
                                    jobView.setText("我的机构：" + dept);
                                    break;
                                case 5:
                                    jobView.setText("学校名称：" + user.optString("schoolName"));
                                    break;
                                case 6:
                                    jobView.setText("学校名称：" + user.optString("schoolName") + "  班级名称：" + user.optString("gradeName") + user.optString("className"));
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
    }

    public final void initViews() {
        String color = LMApplication.getUserColor();
        rootLayout = (LinearLayout)findViewById(R.id.personLinearLayout);
        accountLayout = (RelativeLayout)findViewById(R.id.accountRelativeLayout);
        alterPassLayout = (RelativeLayout)findViewById(R.id.alterPassRelativeLayout);
        rootLayout.setBackgroundColor(Color.parseColor(color));
        iconView = (ImageView)findViewById(R.id.iv_person_icon);
        nickNameView = (TextView)findViewById(R.id.tv_person_nickName);
        jobView = (TextView)findViewById(R.id.tv_person_job);
        userAgreementView = (TextView)findViewById(R.id.userCon);
        logoutLayout = (RelativeLayout)findViewById(R.id.exitLoginRelativeLayout);
        infoLayout = (RelativeLayout)findViewById(R.id.myinfoRelativeLayout);
        cancelAccountLayout = (RelativeLayout)findViewById(R.id.zxzhRelativeLayout);

        logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageDialog dialog = MessageDialog.create(PersonActivity.this);
                dialog.setMessage("确认退出？");
                dialog.setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Resets each stored session value to an empty string before leaving, so
                        // the login screen starts without a user.
                        LMApplication.setUid("");
                        LMApplication.setAccount("");
                        LMApplication.setPass("");
                        LMApplication.setUType("");
                        LMApplication.setUName("");
                        LMApplication.setUImage("");
                        Intent intent = new Intent(PersonActivity.this, LoginYKNewActivity.class);
                        // CLEAR_TASK together with NEW_TASK removes the task's existing
                        // activities, so Back cannot return to this screen after logout.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("flag", true);
                        startActivity(intent);
                    }
                });
                dialog.setNegativeButton("取消", null);
                dialog.show();
            }
        });

        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(PersonActivity.this, PMyInfoActivity.class);
                startActivity(in);
            }
        });
        accountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(PersonActivity.this, PAccountActivity.class);
                startActivity(in);
            }
        });
        alterPassLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(PersonActivity.this, PAlterPassActivity.class);
                startActivity(in);
            }
        });

        // Only shows a notice that users cannot cancel their own account and must ask a superior
        // administrator.
        cancelAccountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageDialog dialog = MessageDialog.create(PersonActivity.this);
                dialog.setMessage("当前用户无法自行注销用户，如有需要，请联系上级管理员。");
                dialog.setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                dialog.setNegativeButton("取消", null);
                dialog.show();
            }
        });

        findViewById(R.id.userCon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent webView = new Intent(PersonActivity.this, AWebViewActivity.class);
                // The page address travels in the "date" extra, built by appending the policy path
                // to LMApplication.baseUrl, and the page title travels in "name".
                webView.putExtra("date", LMApplication.baseUrl +"infoAPP/yszc_info.html");
                webView.putExtra("name", "用户隐私协议");
                startActivity(webView);
            }
        });
    }

    public final void  initTitleBar() {
        LMTitleView titleView = (LMTitleView)findViewById(R.id.lMTitleView);
        titleView.setTitleRelativeLayoutColor(LMApplication.getUserColor());
        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        // Eight hex digits are read as ARGB, so an alpha of 00 makes the title's divider line
        // fully transparent.
        titleView.setTitleLineViewColor("#00000000");
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person);
        initTitleBar();
        initViews();

        // Appends the app's version name and code to the agreement label; if the lookup fails, the
        // label keeps its layout text.
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = packageInfo.versionName;
            int versionCode = packageInfo.versionCode;
            userAgreementView.setText("用户须知及隐私协议V"+versionName+"("+versionCode+")");
        }catch (Exception e){
            e.printStackTrace();
        }


        String apptype = LMApplication.getAppType();
        // Compares against the literal string "null", not a null reference; in that case, and for
        // the "assess" app type, the password and account rows are hidden.
        if ("null".equals(LMApplication.getUType())) {
            alterPassLayout.setVisibility(View.GONE);
            accountLayout.setVisibility(View.GONE);
        }
        if ("assess".equals(apptype)) {
            alterPassLayout.setVisibility(View.GONE);
            accountLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on each return to the screen, so changes made in the profile or account screens appear
     * without restarting it.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Shows the stored avatar at once; for type "1", loadUserInfo may replace it when the
        // response arrives.
        ImageLoader.getInstance(this).displayImage(iconView, LMApplication.getUImage(), R.mipmap.default_head);
        if ("1".equals(LMApplication.getUType())) {
            loadUserInfo();
        } else {
            // Users of any type other than "1" see the stored department and name rather than
            // server data.
            jobView.setText("我的机构："+LMApplication.getUDept());
            nickNameView.setText(LMApplication.getUName());
        }
    }

}
