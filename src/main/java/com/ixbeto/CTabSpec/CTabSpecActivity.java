/*
 * Shows the signed-in teacher's classes as a list and opens a class's detail screen on tap.
 * onCreate inflates the layout and initViews wires the header, the avatar and the list adapter.
 * onResume then calls loadClassList, which fetches the teacher record and replaces the shared
 * classList array. ClassAdapter reads that field directly, so replacing it and calling
 * notifyDataSetChanged is all a refresh takes. initViews must run before loadClassList, because
 * the request callback uses adapter.
 */
package com.ixbeto.CTabSpec;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvirex.CircleImageView.CircleImageView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.MyBase.MyActivity;
import com.fenvirex.MyBase.MyListView;
import com.ixbeto.DTabSpec.PersonActivity;
import com.tianyou.jindu.R;

import app.common.dialog.MessageDialog;
import app.common.image.ImageLoader;
import app.net.ApiRequester;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CTabSpecActivity extends MyActivity {
    public MyListView classListView = null;
    public ClassAdapter adapter = null;
    /**
     * Starts empty, so the list shows zero rows until the first successful load; each load
     * replaces it rather than appending to it.
     */
    public JSONArray classList = new JSONArray();

    /**
     * Sends the current user id as userId to teacherService/getTeacher. Status 1 replaces
     * classList with teacher.classList when that array is present and otherwise keeps the previous
     * list. Statuses 2 and 3 show the returned text in a dialog with a confirm button, and any
     * other status changes nothing.
     */
    public final void loadClassList(){
        String did= LMApplication.getUid();
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", did);
        ApiRequester.request(this, "我的班级", "teacherService/getTeacher", params, null, "1",
                new ApiRequester.ResultCallback() {
                    @Override
                    public void onResult(int status, String result) {
                        if (status == 1) {
                            try {
                                JSONObject response = new JSONObject(result);
                                JSONObject jo = response.optJSONObject("teacher");
                                if (jo.optJSONArray("classList") != null){
                                    classList = jo.optJSONArray("classList");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Runs even when parsing failed, so the list redraws with whatever
                            // classList holds.
                            adapter.notifyDataSetChanged();
                        } else if (status == 2 || status == 3) {
                            MessageDialog dialog = MessageDialog.create(CTabSpecActivity.this);
                            dialog.setMessage(result);
                            dialog.setPositiveButton("确定", null);
                            dialog.show();
                        }
                    }
                }
        );
    }
    /**
     * Tints the header bar with the user's colour string, loads the avatar with default_head as a
     * placeholder, and attaches the adapter to the list.
     */
    public final void initViews(){
        RelativeLayout barLinearLayout = (RelativeLayout) findViewById(R.id.barLinearLayout);
        barLinearLayout.setBackgroundColor(Color.parseColor(LMApplication.getUserColor()));
        CircleImageView imageView = (CircleImageView) findViewById(R.id.iv_back_person);
        ImageLoader.getInstance(this).displayImage(imageView , LMApplication.getUImage() , R.mipmap.default_head);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CTabSpecActivity.this, PersonActivity.class);
                startActivity(intent);
            }
        });
        adapter = new ClassAdapter();
        classListView = (MyListView) findViewById(R.id.myListView);
        classListView.setAdapter(adapter);
        classListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem yields the row's JSONObject, which goes to CAccountActivity as a string
                // extra named data.
                JSONObject json = (JSONObject) parent.getAdapter().getItem(position);
                Intent intent = new Intent(CTabSpecActivity.this , CAccountActivity.class);
                intent.putExtra("data" , json.toString());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_ctabspec_activity);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every return to the screen, not only the first, so the list matches the
        // server each time it is shown.
        loadClassList();
    }

    /**
     * Reads the activity's classList field on every call, so getCount and getView always see the
     * most recently assigned array.
     */
    public class ClassAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return classList.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns null when the position holds no JSONObject, because getJSONObject throws and
            // the exception is caught here.
            JSONObject jsonObject = null;
            try {
                jsonObject = classList.getJSONObject(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ClassViewHolder holder = null;
            // Inflates a row only when no recycled view is offered; the holder is kept as the
            // view's tag, so reused rows skip the findViewById lookups.
            if (convertView == null){
                convertView = LayoutInflater.from(CTabSpecActivity.this).inflate(R.layout.item_ctab, null);
                holder = new ClassViewHolder(convertView);
                convertView.setTag(holder);
            }
            holder = (ClassViewHolder) convertView.getTag();
            JSONObject json = classList.optJSONObject(position);
            // Joins gradeName and className with no separator; for example, "Grade 3" and "Class
            // 2" give "Grade 3Class 2", and a missing key adds an empty string.
            holder.classNameView.setText(json.optString("gradeName")+json.optString("className"));
            JSONArray array = json.optJSONArray("studentList");
            // The count is the number of entries in studentList, e.g. 35 entries shows "学生数：35人";
            // a class without one shows 0.
            holder.studentCountView.setText("学生数："+ (array == null ? 0 : array.length())+"人");
            return convertView;
        }

        /**
         * Caches the two text views of one row layout.
         */
        public class ClassViewHolder{
            public TextView classNameView;
            public TextView studentCountView;

            public ClassViewHolder(View convertView){
                classNameView = (TextView) convertView.findViewById(R.id.tv_ctab_class);
                studentCountView = (TextView) convertView.findViewById(R.id.tv_ctab_stu);
            }
        }
    }
}
