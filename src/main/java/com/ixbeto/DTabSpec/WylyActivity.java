/*
 * Collects a title, the message text and an optional contact phone, and submits them for the
 * current user. The submit button calls submitMessage, which checks the required fields before it
 * sends any request. On success it shows a toast and opens DTabSpecActivity; a failure shows the
 * server's text, and a timeout shows a fixed message.
 */
package com.ixbeto.DTabSpec;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.tianyou.jindu.R;

import app.net.ApiRequester;

import java.util.HashMap;
import java.util.Map;

public class WylyActivity extends MyActivity {
    private EditText contentEdit;
    private EditText phoneEdit;
    private EditText titleEdit;
    private Button submitButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wyly);

        initTitleBar();
        // initScrollView hands the layout's ScrollView to LMApplication.scrollToTop; initViews
        // then binds the fields that the submit handler reads.
        initScrollView();
        initViews();
    }

    private void initScrollView() {
        ScrollView sv = (ScrollView) findViewById(R.id.scrollView);
        LMApplication.scrollToTop(sv);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    protected void initViews() {
        contentEdit = (EditText) findViewById(R.id.wylyEditText);
        phoneEdit = (EditText)findViewById(R.id.lxdhEditText);
        titleEdit = (EditText)findViewById(R.id.lytitleEditText);

        submitButton = (Button) findViewById(R.id.tv_wyly_save);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitMessage();
            }
        });
    }

    private void initTitleBar() {
        LMTitleView lMTitleView = (LMTitleView) findViewById(R.id.lMTitleView);
        lMTitleView.setTitleRelativeLayoutColor(LMApplication.getUserColor());
        lMTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        lMTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    protected void submitMessage() {
        // Content is checked before title, so a form with both empty reports only the missing
        // content; only the exact empty string is rejected, so text of spaces passes.
        if (contentEdit.getText().toString().equals("") || contentEdit.getText().toString() == null) {

            LMApplication.showToast(this, "请填写留言内容！");
        } else if(titleEdit.getText().toString().equals("") || titleEdit.getText().toString() == null) {
            LMApplication.showToast(this, "请填写留言标题！");
        }else{
            // The phone number is sent even when it is empty, because only content and title are
            // required.
            Map<String, String> params = new HashMap<>();
            params.put("userId", LMApplication.getUid());
            params.put("content", contentEdit.getText().toString());
            params.put("lxdh",phoneEdit.getText().toString());
            params.put("title",titleEdit.getText().toString());
            ApiRequester.request(this, "新增留言", "msgService/messages/ajax/add", params, "正在保存", "1", new ApiRequester.ResultCallback() {
                @Override
                public void onResult(int code, String result) {
                    // 1: success, 2: failure, 3: timeout
                    if (code == 1) {
                        Toast.makeText(WylyActivity.this, "留言成功！", Toast.LENGTH_SHORT).show();
                        // Success opens DTabSpecActivity as a new screen instead of returning a
                        // result to the caller.
                        Intent intent = new Intent(WylyActivity.this, DTabSpecActivity.class);
                        startActivity(intent);
                    } else if (code == 2) {
                        Toast.makeText(WylyActivity.this, result, Toast.LENGTH_SHORT).show();
                    } else if (code == 3) {
                        // The timeout branch shows a fixed message and ignores the server text,
                        // unlike the failure branch.
                        Toast.makeText(WylyActivity.this, "留言超时！", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
}
