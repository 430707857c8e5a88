/*
 * Builds a personal-menu screen whose rows open other screens. onCreate inflates the layout, then
 * fills the header bar with the user's colour, name and avatar, reveals one section and sets a
 * title image. Taps on menu rows all go through dtabClick, which maps each row id to a native
 * activity, a web page shown in AWebViewActivity, the credit page or the phone dialog. Web pages
 * are built from LMApplication.baseUrl plus a page path and passed with a title as intent extras.
 * User data is read from LMApplication each time it is needed, and the class keeps no fields of
 * its own.
 */
package com.ixbeto.ETabSpec;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvirex.CircleImageView.CircleImageView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.MyBase.MyActivity;
import com.ixbeto.ATabSpec.AWebViewActivity;
import com.ixbeto.DTabSpec.PMyAnswerActivity;
import com.ixbeto.DTabSpec.PMyBlogActivity;
import com.ixbeto.DTabSpec.PMyCollectActivity;
import com.ixbeto.DTabSpec.PMyCourseActivity;
import com.ixbeto.DTabSpec.PMyExamActivity;
import com.ixbeto.DTabSpec.PMyFocusActivity;
import com.ixbeto.DTabSpec.PMyHelpActivity;
import com.ixbeto.DTabSpec.PMyQuestionActivity;
import com.ixbeto.DTabSpec.PMySuggestActivity;
import com.ixbeto.DTabSpec.PSgXyCourseActivity;
import com.ixbeto.DTabSpec.PersonActivity;
import com.tianyou.jindu.R;

import app.common.image.ImageLoader;
import app.common.dialog.MessageDialog;

public class PgjdGlActivity extends MyActivity {
    /**
     * Dials the service number with ACTION_CALL, which places the call at once rather than opening
     * the dialer. The permission is checked at the moment the call button is tapped, and the code
     * never asks the user to grant it.
     */
    public final void showCallDialog() {
        MessageDialog dialog = MessageDialog.create(this);
        dialog.setMessage("服务时间：8:30-18:00\n服务电话：0000-5550100");
        dialog.setPositiveButton("呼叫", new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_CALL);
                Uri data = Uri.parse("tel:0000-5550100");
                intent.setData(data);
                // Without the call permission the dialog does nothing
                if (checkSelfPermission(Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                startActivity(intent);
            }
        });
        dialog.setNegativeButton("取消", null);
        dialog.show();
    }

    /**
     * Dispatches on the clicked view's id. Several ids share one target: for example, the three
     * score rows all open the credit page. Cases that start their own page or dialog return early.
     * Every case that breaks has assigned an intent, so the single startActivity at the end never
     * receives null. Ids not listed do nothing.
     */
    public void dtabClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.dtabScoreLinearLayout:
            case R.id.dtabScoreLinearLayout6:
            case R.id.dtabScoreLinearLayout2:
                openCreditPage();
                return;

            case R.id.dtabQuestLinearLayout:
                intent = new Intent(PgjdGlActivity.this, PMyQuestionActivity.class);
                break;

            case R.id.myMsLinearLayout:
            case R.id.myMsLinearLayout2:
                intent = new Intent(PgjdGlActivity.this, AWebViewActivity.class);
                // The extra "date" carries the full page address and "name" carries its title.
                // Every web case in this method uses the same two keys.
                intent.putExtra("date", LMApplication.baseUrl + "infoAPP/ms_main.html");
                intent.putExtra("name", "我的面授");
                break;

            case R.id.myNotesLinearLayout:
            case R.id.myNotesLinearLayout2:
                intent = new Intent(PgjdGlActivity.this, AWebViewActivity.class);
                intent.putExtra("date", LMApplication.baseUrl + "infoAPP/bj_main.html");
                intent.putExtra("name", "我的笔记");
                break;

            case R.id.myArticleLinearLayout:
            case R.id.myArticleLinearLayout2:
                intent = new Intent(PgjdGlActivity.this, AWebViewActivity.class);
                intent.putExtra("date", LMApplication.baseUrl + "infoAPP/wdwz_main.html");
                intent.putExtra("name", "我的文章");
                break;

            // The plain message row opens the native MessageHistoryActivity, while its variant 2 opens
            // the web message centre. The two ids do not lead to the same screen.
            case R.id.myMessageLinearLayout:
                intent = new Intent(PgjdGlActivity.this, MessageHistoryActivity.class);
                break;
            case R.id.myMessageLinearLayout2:
                intent = new Intent(PgjdGlActivity.this, AWebViewActivity.class);
                intent.putExtra("date", LMApplication.baseUrl + "infoAPP/xxzx_main.html");
                intent.putExtra("name", "消息中心");
                break;
            case R.id.dtabPhoneLinearLayout:
            case R.id.dtabPhoneLinearLayout2:
            case R.id.dtabPhoneLinearLayout5:
            case R.id.dtabPhoneLinearLayout6:
                showCallDialog();
                return;
            case R.id.dtabHelpLinearLayout5:
                // The variant-5 help row opens the password reset screen, not the help screen that
                // the other help ids open.
                intent = new Intent(PgjdGlActivity.this, ResetPasswordActivity.class);
                break;
            case R.id.dtabFocusLinearLayout:
                intent = new Intent(PgjdGlActivity.this, PMyFocusActivity.class);
                break;
            case R.id.dtabStudyLinearLayout:
                intent = new Intent(PgjdGlActivity.this, AWebViewActivity.class);
                // Only this page and the credit page append the user id as a query parameter. With
                // getUid() returning 42, the address ends in rank.html?userId=42.
                intent.putExtra("date", LMApplication.baseUrl + "infoAPP/rank.html" + "?" + "userId=" + LMApplication.getUid());
                intent.putExtra("name", "学习报表");
                break;
            case R.id.dtabAnswerLinearLayout:
                intent = new Intent(PgjdGlActivity.this, PMyAnswerActivity.class);
                break;
            case R.id.dtabCourseLinearLayout:
            case R.id.dtabCourseLinearLayout2:
                intent = new Intent(PgjdGlActivity.this, PSgXyCourseActivity.class);
                break;
            case R.id.dtabExamLinearLayout:
            case R.id.dtabExamLinearLayout2:
            case R.id.dtabExamLinearLayout6:
                intent = new Intent(PgjdGlActivity.this, PMyExamActivity.class);
                break;
            case R.id.dtabCoueseLinearLayout6:
                intent = new Intent(PgjdGlActivity.this, PMyCourseActivity.class);
                break;
            case R.id.dtabSuggLinearLayout2:
            case R.id.dtabSuggLinearLayout:
                intent = new Intent(PgjdGlActivity.this, PMySuggestActivity.class);
                break;
            case R.id.dtabBlogLinearLayout:
                intent = new Intent(this, PMyBlogActivity.class);
                break;
            case R.id.dtabCollectLinearLayout:
            case R.id.dtabCollectLinearLayout6:
            case R.id.dtabCollectLinearLayout2:
                intent = new Intent(this, PMyCollectActivity.class);
                break;
            case R.id.dtabStuLinearLayout5:
                // This id returns without opening anything, the same as an unknown id.
                return;
            case R.id.dtabHelpLinearLayout6:
            case R.id.dtabHelpLinearLayout:
            case R.id.dtabHelpLinearLayout2:
                intent = new Intent(this, PMyHelpActivity.class);
                break;

            case R.id.dtabGzznLinearLayout:
                intent = new Intent(PgjdGlActivity.this, AWebViewActivity.class);
                intent.putExtra("date", LMApplication.baseUrl + "infoAPP/sgGuide.html");
                intent.putExtra("name", "工作指南");
                break;
            default:
                return;
        }
        startActivity(intent);
    }

    /**
     * Uses the same web-page route as the switch cases. It lives in its own method because three
     * score ids call it and then return straight away.
     */
    public final void openCreditPage() {
        Intent intent = new Intent(PgjdGlActivity.this,AWebViewActivity.class);
        intent.putExtra("date",LMApplication.baseUrl + "infoAPP/dh.html?userId=" + LMApplication.getUid());
        intent.putExtra("name","我的学分");
        startActivity(intent);
    }

    /**
     * Color.parseColor throws IllegalArgumentException if the user's colour string is not a valid
     * colour such as "#RRGGBB", so an empty or malformed value stops onCreate here. The avatar is
     * loaded only once, with R.mipmap.default_head passed as the fallback image, and tapping it
     * opens PersonActivity.
     */
    public final void initUserHeader() {
        RelativeLayout linearLayout = findViewById(R.id.barLinearLayout);
        linearLayout.setBackgroundColor(Color.parseColor(LMApplication.getUserColor()));

        CircleImageView iv_head = findViewById(R.id.iv_back_person);
        TextView mob = findViewById(R.id.tv_nickName);
        mob.setText(LMApplication.getUName());
        ImageLoader.getInstance(this).displayImage(iv_head,LMApplication.getUImage(),R.mipmap.default_head);
        iv_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PgjdGlActivity.this, PersonActivity.class);
                startActivity(intent);
            }
        });
    }

    public final void initQxjView(){
        TextView qxjTextView = findViewById(R.id.qxjTextViewPgjd);
    }

    /**
     * Makes the dtabLinearLayout5 section visible every time the screen is created, whatever
     * visibility the layout file gives it.
     */
    public final void showStudyLayout(){
        LinearLayout study_layout5 =findViewById(R.id.dtabLinearLayout5);
        study_layout5.setVisibility(View.VISIBLE);
    }

    /**
     * Decodes the title image and passes it with the value 30 to LMApplication.roundBitmap, then
     * shows the returned bitmap. The BitmapDrawable wrapper only hands that same bitmap back
     * through getBitmap.
     */
    public final void initTitleImage() {
        ImageView tv_title = findViewById(R.id.iv_person_titil);
        Bitmap bitmap_t= BitmapFactory.decodeResource(getResources(),R.mipmap.personal_title);
        BitmapDrawable bd_t=new BitmapDrawable(getResources(),LMApplication.roundBitmap(bitmap_t,30));
        Bitmap bt=bd_t.getBitmap();
        tv_title.setImageBitmap(bt);
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before the init calls, because each of them looks up views in
        // this layout. Before it, findViewById would return null and the first setBackgroundColor
        // would fail.
        setContentView(R.layout.tab_pgjdgl_activity);
        initUserHeader();
        initQxjView();
        showStudyLayout();
        initTitleImage();
    }
}
