/*
 * Shows the title, content and reply of one message, whose id arrives in the "id" intent extra set
 * by the message list screen. onCreate binds the three TextViews, and each onResume sends that id
 * to msgService/getMessagesById and fills the views from the response's "data" object. Result
 * codes other than 1 leave the views unchanged.
 */
package com.ixbeto.DTabSpec;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.tianyou.jindu.R;

import app.net.ApiRequester;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WdlyxqActivity extends MyActivity {
    private TextView titleText;
    private TextView contentText;
    private TextView replyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwdlyxq);

        initTitleBar();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because this runs in onResume, the detail is fetched again each time the screen returns
        // to the foreground; the views it fills are bound in onCreate, which always runs first.
        loadMessageDetail();
    }

    private void loadMessageDetail() {
        //获取传过来的msgId
        String msgId = getIntent().getStringExtra("id");
        Map<String, String> params = new HashMap<>();
        // The id is sent exactly as received, and getStringExtra yields null when the extra is
        // absent.
        params.put("msgId", msgId);

        ApiRequester.request(this, "留言详情", "msgService/getMessagesById", params, null, "1", new ApiRequester.ResultCallback() {
            @Override
            public void onResult(int code, String result) {
                // 1: success
                if (code == 1) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // A response without a "data" object throws here and is only logged, so
                        // the views keep their previous text.
                        JSONObject msgJson = jsonObject.getJSONObject("data");
                        // optString returns an empty string for a missing field, so a message with
                        // no replyContent shows a blank reply.
                        titleText.setText(msgJson.optString("title"));
                        contentText.setText(msgJson.optString("content"));
                        replyText.setText(msgJson.optString("replyContent"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void initTitleBar() {
        LMTitleView lMTitleView = (LMTitleView) findViewById(R.id.lMTitleView);
        lMTitleView.setTitleRelativeLayoutColor(LMApplication.getUserColor());
        lMTitleView.setTitleName("留言详情");
        lMTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        lMTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.liuyanTitleText);
        contentText = (TextView) findViewById(R.id.contentTextView);
        replyText = (TextView) findViewById(R.id.replyContentTextView);
    }
}
