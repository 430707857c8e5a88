/*
 * Lists the students of one class, whose JSON arrives in the "data" intent extra, and offers two
 * actions per row. One opens CAlterPasActivity to set that student's password. The other freezes
 * the account through the user service. The shared students array backs the adapter. A successful
 * freeze removes the student's row from it once the confirmation dialog's button is pressed.
 */
package com.ixbeto.CTabSpec;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvirex.CircleImageView.CircleImageView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.tianyou.jindu.R;

import app.net.ApiRequester;

import app.common.dialog.MessageDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CAccountActivity extends MyActivity {

    public LMTitleView titleView;
    public ListView listView;
    public AccountAdapter adapter;
    /**
     * Replaced in full by loadStudents and shrunk by freezeAccount. getCount and getView read it
     * directly.
     */
    public JSONArray students = new JSONArray();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_caccount);
        // bindTitle must run first, because loadStudents writes the class name into titleView.
        bindTitle();
        loadStudents();
    }

    public final void bindTitle(){
        titleView = (LMTitleView) findViewById(R.id.lMTitleView);
        titleView.setTitleRelativeLayoutColor(LMApplication.getUserColor());
        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * position is the row index captured when the row was bound. It names the entry to drop after
     * a successful freeze.
     */
    public final void freezeAccount(String userId, final int position) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        ApiRequester.request(this, "冻结账号",
                "userService/freezeAccount", params, "正在请求", "1",
                new ApiRequester.ResultCallback() {
                    @Override
                    public void onResult(int code, String result) {
                        switch (code) {
                            case 1:
                            {
                                try {
                                    JSONObject object = new JSONObject(result);
                                    MessageDialog dialog = MessageDialog.create(CAccountActivity.this);
                                    // The dialog shows the server's "msg" field from the reply.
                                    dialog.setMessage(object.optString("msg"));
                                    dialog.setPositiveButton("确定",
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    // The row is removed only when the dialog's confirm
                                                    // button is pressed. notifyDataSetChanged then
                                                    // rebinds the rows, so their captured positions
                                                    // match the shortened array.
                                                    students.remove(position);
                                                    adapter.notifyDataSetChanged();
                                                }
                                            });
                                    dialog.show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            }
                            case 2:
                            case 3:
                                // States 2 and 3 show the returned text as a toast and leave the
                                // list unchanged.
                                LMApplication.showToast(CAccountActivity.this, result);
                                break;
                        }
                    }
                });
    }

    public final void loadStudents(){
        listView = (ListView) findViewById(R.id.myListView);
        adapter = new AccountAdapter();
        String data = getIntent().getStringExtra("data");
        try {
            JSONObject object = new JSONObject(data);
            // The title joins the grade and class names with no separator, for example "3" + "2"
            // gives "32".
            String className = object.optString("gradeName") + object.optString("className");
            titleView.setTitleName(className);
            // optJSONArray returns null when "studentList" is absent or not an array.
            JSONArray studentList = object.optJSONArray("studentList");
            // The adapter is attached only when there is at least one student. An empty or
            // missing list leaves the ListView without an adapter.
            if (studentList != null && studentList.length() > 0) {
                students = studentList;
                listView.setAdapter(adapter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public class AccountAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return students.length();
        }

        @Override
        public Object getItem(int i) {
            JSONObject object = null;
            try {
                object = students.getJSONObject(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return object;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            AccountViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_ctab_account, null, false);
                holder = new AccountViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (AccountViewHolder) view.getTag();
            }
            final JSONObject student = students.optJSONObject(position);
            holder.nameView.setText(student.optString("userName"));
            holder.accountView.setText("账号：" + student.optString("mobile"));
            // User types 1, 2, 5 and 6 each choose their own button shape. Any other type keeps
            // the type1 shape.
            int backgroundId = R.drawable.shape_corner_type1;
            switch (Integer.parseInt(LMApplication.getUType())) {
                case 1:
                    backgroundId = R.drawable.shape_corner_type1;
                    break;
                case 2:
                    backgroundId = R.drawable.shape_corner_type2;
                    break;
                case 5:
                    backgroundId = R.drawable.shape_corner_type5;
                    break;
                case 6:
                    backgroundId = R.drawable.shape_corner_type6;
                    break;
            }
            holder.passwordButton.setBackground(getDrawable(backgroundId));
            holder.passwordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the student's userName as "data" and their userId. CAlterPasActivity
                    // shows the first and submits the second.
                    Intent intent = new Intent(getApplicationContext(), CAlterPasActivity.class);
                    intent.putExtra("data", student.optString("userName"));
                    intent.putExtra("userId", student.optString("userId"));
                    startActivity(intent);
                }
            });
            holder.freezeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The freeze request uses this row's userId together with its current
                    // position.
                    freezeAccount(student.optString("userId"), position);
                }
            });
            return view;
        }

        /**
         * Holds one row's four views, so recycled rows skip findViewById.
         */
        public class AccountViewHolder{

            public TextView nameView;
            public TextView accountView;
            public TextView passwordButton;
            public TextView freezeButton;

            public AccountViewHolder(View view) {
                accountView = (TextView) view.findViewById(R.id.tv_caccount_name);
                nameView = (TextView) view.findViewById(R.id.tv_caccount_title);
                passwordButton = (TextView) view.findViewById(R.id.tvButtonName);
                freezeButton = (TextView) view.findViewById(R.id.tvAccountName);
            }
        }
    }
}
