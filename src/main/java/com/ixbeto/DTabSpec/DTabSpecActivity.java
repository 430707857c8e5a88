/*
 * Builds the personal tab: a header with the user's colour, avatar and shortened name, a rounded
 * title image, and one entry panel chosen by user type. onCreate fills the header, reveals the
 * panel and sets the title image, and onResume refreshes the header again so that changes to the
 * name or avatar show on return. Taps on entries arrive at dtabClick, which maps the tapped view
 * id to a screen, a web page, the hotline dialog or no action. openCreditPage and
 * showServiceHotline are shared by several entry ids.
 */
package com.ixbeto.DTabSpec;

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
import com.ixbeto.ETabSpec.MessageHistoryActivity;
import com.tianyou.jindu.R;

import app.common.dialog.MessageDialog;
import app.common.image.ImageLoader;

public class DTabSpecActivity extends MyActivity {


    /**
     * Shows the service hours and hotline number with call and cancel buttons; call builds an
     * ACTION_CALL intent for that number.
     */
    public final void showServiceHotline(){
        MessageDialog dialog = MessageDialog.create(this);
        dialog.setMessage("服务时间：8:30-18:00\n服务电话：0000-0000000");
        dialog.setPositiveButton("呼叫", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_CALL);
                Uri data = Uri.parse("tel:" + "0000-0000000");
                intent.setData(data);
                // ACTION_CALL dials directly and needs CALL_PHONE; without that grant the click
                // returns, no call starts, and this code makes no request for the permission.
                if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                startActivity(intent);
            }
        });
        dialog.setNegativeButton("取消", null);
        dialog.show();
    }

    /**
     * Opens the credit page in AWebViewActivity. The URL travels in the extra named date and is
     * built from baseUrl, the infoAPP/dh.html path and the user id as the userId query value; the
     * page title travels in name.
     */
    public final void openCreditPage(){
        Intent intent = new Intent(DTabSpecActivity.this, AWebViewActivity.class);
        intent.putExtra("date",LMApplication.baseUrl + "infoAPP/dh.html?userId="+LMApplication.getUid());
        intent.putExtra("name", "我的学分");
        startActivity(intent);
    }

    /**
     * 按用户类型显示对应的入口面板
     */
    public final void showRoleEntries(){
        LinearLayout dtabLinearLayout1 = (LinearLayout) findViewById(R.id.dtabLinearLayout1);
        LinearLayout dtabLinearLayout2 = (LinearLayout) findViewById(R.id.dtabLinearLayout2);
        LinearLayout dtabLinearLayout4 = (LinearLayout) findViewById(R.id.dtabLinearLayout4);
        LinearLayout dtabLinearLayout5 = (LinearLayout) findViewById(R.id.dtabLinearLayout5);
        LinearLayout dtabLinearLayout6 = (LinearLayout) findViewById(R.id.dtabLinearLayout6);
        // The stored user type must parse as an integer. Types 1, 2, 4, 5 and 6 each reveal their
        // own panel, and any other value, such as 3, leaves all five as the layout set them. The
        // method never hides a panel, so it relies on the layout's starting visibility.
        int userType = Integer.parseInt(LMApplication.getUType());
        switch (userType){
            case 1:
                dtabLinearLayout1.setVisibility(View.VISIBLE);
                break;
            case 2:
                dtabLinearLayout2.setVisibility(View.VISIBLE);
                break;
            case 4:
                dtabLinearLayout4.setVisibility(View.VISIBLE);
                break;
            case 5:
                dtabLinearLayout5.setVisibility(View.VISIBLE);
                break;
            case 6:
                dtabLinearLayout6.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 获取我的界面上方背景设置
     */
    public final void initTitleImage(){
        ImageView ivTitle = (ImageView) findViewById(R.id.iv_person_titil);
        // Decodes the personal_title resource, passes it through LMApplication.roundBitmap with 30
        // and shows the result; wrapping it in a BitmapDrawable and calling getBitmap hands back
        // that same bitmap.
        Bitmap bitmap= BitmapFactory.decodeResource(getResources(), R.mipmap.personal_title);
        BitmapDrawable bd = new BitmapDrawable(getResources(), LMApplication.roundBitmap(bitmap,30));
        bitmap = bd.getBitmap();
        ivTitle.setImageBitmap(bitmap);
    }
    
    /**
     * Handles taps on the entries of all role panels by view id, and ids that differ only by a
     * numeric suffix lead to the same place. Every case that breaks has assigned intent, so the
     * code after the switch never sees null. Cases that return have either done their own work or,
     * for dtabStuLinearLayout5 and unknown ids, take no action.
     */
    public void dtabClick(View v){
        Intent intent = null;
        // only some entries pass a page title
        String title = null;
        switch (v.getId()){
            case R.id.dtabAnswerLinearLayout:
                intent = new Intent(DTabSpecActivity.this, PMyAnswerActivity.class);
                break;
            case R.id.dtabAnswerLinearLayout4:
                intent = new Intent(DTabSpecActivity.this, PMyAnswerActivity.class);
                break;
            case R.id.dtabBlogLinearLayout:
                intent = new Intent(DTabSpecActivity.this, PMyBlogActivity.class);
                break;
            case R.id.dtabCollectLinearLayout:
                intent = new Intent(DTabSpecActivity.this, PMyCollectActivity.class);
                break;
            case R.id.dtabCollectLinearLayout2:
                intent = new Intent(DTabSpecActivity.this, PMyCollectActivity.class);
                break;
            case R.id.dtabCollectLinearLayout6:
                intent = new Intent(DTabSpecActivity.this, PMyCollectActivity.class);
                break;
            case R.id.dtabCoueseLinearLayout6:
                intent = new Intent(DTabSpecActivity.this, PMyCourseActivity.class);
                break;
            case R.id.dtabCourseLinearLayout:
                intent = new Intent(DTabSpecActivity.this, PSgXyCourseActivity.class);
                break;
            case R.id.dtabCourseLinearLayout2:
                intent = new Intent(DTabSpecActivity.this, PSgXyCourseActivity.class);
                break;
            case R.id.dtabCourseLinearLayout4:
                intent = new Intent(DTabSpecActivity.this, PGarsaViaActivity.class);
                break;
            case R.id.dtabExamLinearLayout:
                intent = new Intent(DTabSpecActivity.this, PMyExamActivity.class);
                break;
            case R.id.dtabExamLinearLayout2:
                intent = new Intent(DTabSpecActivity.this, PMyExamActivity.class);
                break;
            case R.id.dtabExamLinearLayout6:
                intent = new Intent(DTabSpecActivity.this, PMyExamActivity.class);
                break;
            case R.id.dtabFocusLinearLayout:
                intent = new Intent(DTabSpecActivity.this, PMyFocusActivity.class);
                break;
            // Web entries open AWebViewActivity with the page URL in the extra named date, and
            // they set title for the name extra added after the switch.
            case R.id.dtabGzznLinearLayout:
                intent = new Intent(DTabSpecActivity.this, AWebViewActivity.class);
                intent.putExtra("date", LMApplication.baseUrl + "infoAPP/sgGuide.html");
                title = "工作指南";
                break;
            case R.id.dtabHelpLinearLayout:
                intent = new Intent(DTabSpecActivity.this, PMyHelpActivity.class);
                break;
            case R.id.dtabHelpLinearLayout2:
                intent = new Intent(DTabSpecActivity.this, PMyHelpActivity.class);
                break;
            case R.id.dtabHelpLinearLayout4:
                intent = new Intent(DTabSpecActivity.this, PMyHelpActivity.class);
                break;
            case R.id.dtabHelpLinearLayout5:
                intent = new Intent(DTabSpecActivity.this, PMyHelpActivity.class);
                break;
            case R.id.dtabHelpLinearLayout6:
                intent = new Intent(DTabSpecActivity.this, PMyHelpActivity.class);
                break;
            // The hotline entries return at once, because the result is a dialog rather than a new
            // screen.
            case R.id.dtabPhoneLinearLayout:
                showServiceHotline();
                return;
            case R.id.dtabPhoneLinearLayout2:
                showServiceHotline();
                return;
            case R.id.dtabPhoneLinearLayout4:
                showServiceHotline();
                return;
            case R.id.dtabPhoneLinearLayout5:
                showServiceHotline();
                return;
            case R.id.dtabPhoneLinearLayout6:
                showServiceHotline();
                return;
            case R.id.dtabQuestLinearLayout:
                intent = new Intent(DTabSpecActivity.this, PMyQuestionActivity.class);
                break;
            // openCreditPage starts its own activity, so these cases return instead of reaching
            // the shared startActivity below.
            case R.id.dtabScoreLinearLayout:
                openCreditPage();
                return;
            case R.id.dtabScoreLinearLayout2:
                openCreditPage();
                return;
            case R.id.dtabScoreLinearLayout6:
                openCreditPage();
                return;
            case R.id.dtabSuggLinearLayout:
                intent = new Intent(DTabSpecActivity.this, PMySuggestActivity.class);
                break;
            case R.id.dtabSuggLinearLayout2:
                intent = new Intent(DTabSpecActivity.this, PMySuggestActivity.class);
                break;
            // Tapping this entry is handled by returning with no action.
            case R.id.dtabStuLinearLayout5:
                return;
            // Like the credit page, this page gets the user id as a query value; the notes,
            // ms_main and article pages get none.
            case R.id.dtabStudyLinearLayout:
                intent = new Intent(DTabSpecActivity.this, AWebViewActivity.class);
                intent.putExtra("date",LMApplication.baseUrl + "infoAPP/rank.html?userId="+LMApplication.getUid());
                title = "积分规则";
                break;
            case R.id.myMessageLinearLayout:
                intent = new Intent(DTabSpecActivity.this, MessageHistoryActivity.class);
                break;
            case R.id.myMessageLinearLayout2:
                intent = new Intent(DTabSpecActivity.this, MessageHistoryActivity.class);
                break;
            case R.id.myMessageLinearLayout4:
                intent = new Intent(DTabSpecActivity.this, MessageHistoryActivity.class);
                break;
            case R.id.myMessageLinearLayout5:
                intent = new Intent(DTabSpecActivity.this, MessageHistoryActivity.class);
                break;
            case R.id.myMessageLinearLayout6:
                intent = new Intent(DTabSpecActivity.this, MessageHistoryActivity.class);
                break;
            case R.id.myNotesLinearLayout:
                intent = new Intent(DTabSpecActivity.this, AWebViewActivity.class);
                intent.putExtra("date",LMApplication.baseUrl + "infoAPP/bj_main.html");
                title = "我的笔记";
                break;
            case R.id.myNotesLinearLayout2:
                intent = new Intent(DTabSpecActivity.this, AWebViewActivity.class);
                intent.putExtra("date",LMApplication.baseUrl + "infoAPP/bj_main.html");
                title = "我的笔记";
                break;
            case R.id.myMsLinearLayout:
                intent = new Intent(DTabSpecActivity.this, AWebViewActivity.class);
                intent.putExtra("date",LMApplication.baseUrl + "infoAPP/ms_main.html");
                title = "我的面授";
                break;
            case R.id.myMsLinearLayout2:
                intent = new Intent(DTabSpecActivity.this, AWebViewActivity.class);
                intent.putExtra("date",LMApplication.baseUrl + "infoAPP/ms_main.html");
                title = "我的面授";
                break;
            case R.id.myArticleLinearLayout:
                intent = new Intent(DTabSpecActivity.this, AWebViewActivity.class);
                intent.putExtra("date",LMApplication.baseUrl + "infoAPP/wdwz_main.html");
                title = "我的文章";
                break;
            case R.id.myArticleLinearLayout2:
                intent = new Intent(DTabSpecActivity.this, AWebViewActivity.class);
                intent.putExtra("date",LMApplication.baseUrl + "infoAPP/wdwz_main.html");
                title = "我的文章";
                break;
            // Unlike the other titled entries, this one opens a native screen, XZjwxActivity,
            // which still receives the title in name.
            case R.id.myArticleLinearLayout4:
                intent = new Intent(DTabSpecActivity.this, XZjwxActivity.class);
                title = "我的文献";
                break;
            case R.id.wdlyLinearLayout1:
                intent = new Intent(DTabSpecActivity.this, WdlyActivity.class);
                break;
            case R.id.wdlyLinearLayout2:
                intent = new Intent(DTabSpecActivity.this, WdlyActivity.class);
                break;
            case R.id.wdlyLinearLayout6:
                intent = new Intent(DTabSpecActivity.this, WdlyActivity.class);
                break;
            case R.id.wylyLinearLayout1:
                intent = new Intent(DTabSpecActivity.this, WylyActivity.class);
                break;
            case R.id.wylyLinearLayout2:
                intent = new Intent(DTabSpecActivity.this, WylyActivity.class);
                break;
            case R.id.wylyLinearLayout6:
                intent = new Intent(DTabSpecActivity.this, WylyActivity.class);
                break;
            default:
                return;
        }

        // Only the web entries and the literature entry set title; every other destination starts
        // without a name extra.
        if (title != null) {
            intent.putExtra("name", title);
        }
        startActivity(intent);
    }

    /**
     * 填充个人信息
     */
    public final void initUserInfo(){
        // Tints the header bar with the user's colour string, which Color.parseColor must be able
        // to read.
        RelativeLayout barLinearLayout = (RelativeLayout) findViewById(R.id.barLinearLayout);
        barLinearLayout.setBackgroundColor(Color.parseColor(LMApplication.getUserColor()));
        ImageView imageView = (CircleImageView) findViewById(R.id.iv_back_person);
        TextView nickNameView = (TextView) findViewById(R.id.tv_nickName);
        String nickName="";
        int length = 6;
        // Names of up to 6 characters are shown whole, and longer names are cut to their first 7
        // characters. For example, an 8-character name loses its last character, while a
        // 6-character name keeps all 6.
        if(LMApplication.getUName().length()<=6){
            nickName = LMApplication.getUName();
            length = nickName.length();
        }else{
            nickName = LMApplication.getUName();
            length=7;
        }
        nickName=nickName.substring(0,length);
        System.out.println("LMApplication||uname=====>"+nickName);
        nickNameView.setText(nickName);
        // Loads the avatar with default_head as a placeholder; tapping it opens PersonActivity.
        ImageLoader.getInstance(this).displayImage(imageView , LMApplication.getUImage() , R.mipmap.default_head);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DTabSpecActivity.this, PersonActivity.class);
                startActivity(intent);
            }
        });
    }

    public final void initQuestionViews(){
        TextView qxjTextView = (TextView) findViewById(R.id.qxjTextView);
        TextView qxjTextView2 = (TextView) findViewById(R.id.qxjTextView2);
        TextView qxjTextView4 = (TextView) findViewById(R.id.qxjTextView4);
        TextView qxjTextView5 = (TextView) findViewById(R.id.qxjTextView5);
        TextView qxjTextView6 = (TextView) findViewById(R.id.qxjTextView6);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_dtabspec_activity);
        // setContentView has to come first, because every init step looks its views up by id in
        // that layout.
        initUserInfo();
        initQuestionViews();
        showRoleEntries();
        initTitleImage();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the header is refreshed on resume; the role panel and the title image stay as
        // onCreate set them.
        initUserInfo();
    }
}
