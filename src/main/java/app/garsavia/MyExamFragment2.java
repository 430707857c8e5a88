/*
 * Shows the current user's exam records in a pull-to-refresh list, 30 per page, and opens a result
 * page in AWebViewActivity when a row is tapped. A pull from either end runs ExamRefreshTask,
 * which sleeps a second in the background and then calls loadExamList. That request picks the page
 * from the list's current mode and pageNo, and then either replaces examList (pull from start) or
 * appends to it. ExamAdapter reads examList on each redraw. The mode also decides whether empty or
 * failed results go to reminderView or to a toast.
 */
package app.garsavia;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenvirex.FriendlyReminderView.FriendlyReminderView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.PullView.PullToRefreshBase;
import com.fenvirex.PullView.PullToRefreshListView;
import com.ixbeto.ATabSpec.AWebViewActivity;
import com.tianyou.jindu.R;

import app.net.ApiRequester;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyExamFragment2 extends Fragment {

    /**********************************成员变量**********************************/
    /**
     * Activity上下文
     */
    public Context context;
    /**
     * 下拉列表
     */
    public PullToRefreshListView listView;
    /**
     * 异常提示
     */
    public FriendlyReminderView reminderView;
    /**
     * 列表适配器
     */
    public ExamAdapter adapter;
    /**
     * 页号
     */
    public int pageNo = 1;
    /**
     * 数据列表
     */
    public JSONArray examList = new JSONArray();
    /**********************************生命周期&初始化**********************************/
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the host Activity; requests, the Intent and the toasts use this field, so it must
        // be set before any of them run.
        this.context = getActivity();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pmyexam, container, false);
        // bindViews must run first, since setupViews dereferences listView and reminderView.
        bindViews(view);
        setupViews();
        return view;
    }
    public final void bindViews(View view) {
        listView = (PullToRefreshListView) view.findViewById(R.id.pullToRefreshListView);//下拉列表
        reminderView = (FriendlyReminderView) view.findViewById(R.id.friendlyReminderView);//异常提示
    }
    public void setupViews() {
        adapter = new ExamAdapter();//创建列表适配器
        adapter = new ExamAdapter();
        listView.setAdapter(adapter);//绑定列表适配器
        // BOTH allows a pull from the top to reload page 1 and a pull from the bottom to fetch the
        // next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);//开启上下拉刷新
        //列表条目点击
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row JSON comes from ExamAdapter.getItem; the URL needs its
                // examRecord.recordsId together with the current uid.
                JSONObject data = (JSONObject) parent.getAdapter().getItem(position);

                Intent intent = new Intent(context, AWebViewActivity.class);
                String recordsId = data.optJSONObject("examRecord").optString("recordsId");
                // For example, recordsId 42 and uid 7 give baseUrl +
                // "infoAPP/result_info.html?recordsId=42&userId=7", passed in the "date" extra.
                intent.putExtra("date", LMApplication.baseUrl+"infoAPP/result_info.html?recordsId="+recordsId+"&userId="+LMApplication.getUid());
                intent.putExtra("name", "试题解析");
                startActivity(intent);
            }
        });
        //上下拉刷新事件
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A new task is created on each pull because an AsyncTask instance can be executed
                // only once.
                new ExamRefreshTask().execute();
            }
        });
        //异常提示状态改变事件
        reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
            @Override
            public void onStateChanged(int state) {
                // Only reminder states 2 and 3 react, calling scrollToTop, which switches to
                // PULL_FROM_START so the next load fetches page 1 and replaces the list.
                switch (state){
                    case 2:
                    case 3:
                        scrollToTop();
                        break;
                }
            }
        });
    }

    /**********************************自定义方法**********************************/
    /**
     * 滚动到顶部
     */
    public void scrollToTop(){
        listView.getRefreshableView().setSelection(0);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setRefreshing(false);
    }
    /**
     * 加载考试列表
     */
    public final void loadExamList(){
        // PULL_FROM_START always requests page 1, and any other mode requests the page after the
        // field; for example, with pageNo 2 a pull from the bottom asks for page 3. The field
        // itself changes only when rows arrive.
        final int pageNo = listView.getCurrentMode()!=PullToRefreshBase.Mode.PULL_FROM_START?1+this.pageNo:1;
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", LMApplication.getUid());
        params.put("type", "3");
        params.put("pageSize", "30");
        params.put("pageNo", "" + pageNo);
        ApiRequester.request(context, "我的考试","examService/getMyExamList", params, null, "1", new ApiRequester.ResultCallback() {
            @Override
            public void onResult(int state, String content) {
                // Ends the pull indicator first, for every state.
                listView.onRefreshComplete();
                switch (state){
                    case 1:
                        reminderView.hide();
                        try{
                            JSONObject resultData=new JSONObject(content);
                            if (resultData.has("list") && LMApplication.isValid(resultData.optString("list"))
                                    && resultData.optJSONArray("list").length()!=0) {
                                JSONArray dataArray = resultData.optJSONArray("list");
                                if (listView.getCurrentMode()==PullToRefreshBase.Mode.PULL_FROM_START){
                                    // The fresh first page replaces the list and resets the
                                    // counter, so later bottom pulls continue from page 2.
                                    MyExamFragment2.this.pageNo=1;
                                    examList=dataArray;
                                }else{
                                    // Advances only when a page actually has rows; for example,
                                    // with pageNo 3 and nothing left, page 4 comes back empty, a
                                    // toast shows and the next bottom pull asks for page 4 again.
                                    MyExamFragment2.this.pageNo++;
                                    for (int i=0;i<dataArray.length();i++){
                                        // getJSONObject throws for an element that is not an
                                        // object; the catch below then leaves the rows already
                                        // appended in examList and skips notifyDataSetChanged.
                                        examList.put(dataArray.getJSONObject(i));
                                    }
                                }
                                adapter.notifyDataSetChanged();
                            }else{
                                if (listView.getCurrentMode()==PullToRefreshBase.Mode.PULL_FROM_START){
                                    reminderView.setFriendlyReminderStateFailure("暂无数据");
                                }else {
                                    LMApplication.showToast(context,"暂无更多数据");
                                }
                                // The return skips the mode reset at the end, so the list keeps
                                // its current mode.
                                return;
                            }
                        }catch (JSONException e){
                            // A body that is not JSON is only logged; the old rows stay and the
                            // mode is still reset to BOTH below.
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        // State 2 shows content as a failure in reminderView at the top; state 3
                        // below does the same with the overtime state.
                        if (listView.getCurrentMode()==PullToRefreshBase.Mode.PULL_FROM_START){
                            reminderView.setFriendlyReminderStateFailure(content);
                        }else {
                            LMApplication.showToast(context,content);
                        }
                        break;
                    case 3:
                        if (listView.getCurrentMode()==PullToRefreshBase.Mode.PULL_FROM_START){
                            reminderView.setFriendlyReminderStateOvertime(content);
                        }else {
                            LMApplication.showToast(context,content);
                        }
                        break;
                }
                // Restores both pull directions, which also undoes the PULL_FROM_START set by
                // scrollToTop.
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        });
    }
    /**********************************子类**********************************/
    /**
     * 列表适配器
     */
    public class ExamAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            // Reads the outer examList directly, so both replacing and appending in loadExamList
            // show up after notifyDataSetChanged.
            return examList.length();
        }

        @Override
        public Object getItem(int position) {
            try {
                return examList.getJSONObject(position);
            }catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ExamViewHolder holder;
            if (convertView==null){
                // Inflated with a null parent, so layout_ attributes on the row's root are not
                // resolved against the ListView.
                convertView= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pmyexam_bottom,null,false);
                holder=new ExamViewHolder(convertView);
                convertView.setTag(holder);
            }else{
                holder=(ExamViewHolder) convertView.getTag();
            }
            JSONObject data = examList.optJSONObject(position);
            // optJSONObject returns null when examRecord is missing or not an object, and
            // String.valueOf then hands isValid the text "null".
            JSONObject examRecord=data.optJSONObject("examRecord");
            // The other fields are filled only when examRecord is there and passes isValid.
            // Otherwise the row shows the title alone.
            holder.titleView.setText(data.optString("bankName"));
            if (LMApplication.isValid(String.valueOf(examRecord))){
                holder.typeView.setText("考试分数："+examRecord.optString("score"));
                holder.countView.setText("考试时长："+data.optString("commitTimeStr"));
                // A missing commitTime is read as 0 before going through LMApplication.formatTime.
                holder.timeView.setText("考试时间："+LMApplication.formatTime(examRecord.optLong("commitTime")));
            }else{
                // The texts are cleared because a recycled view would otherwise still show the
                // scores and times of an earlier row.
                holder.typeView.setText("");
                holder.countView.setText("");
                holder.timeView.setText("");
            }
            return convertView;
        }
        public class ExamViewHolder{
            public TextView titleView,typeView,countView,timeView;
            public ExamViewHolder(View view){
                titleView=(TextView) view.findViewById(R.id.tv_xexam_title);
                typeView=(TextView)view.findViewById(R.id.tv_xexam_typeName);
                countView=(TextView)view.findViewById(R.id.tv_xexam_bankCount);
                timeView=(TextView)view.findViewById(R.id.tv_xexam_time);
            }
        }
    }
    /**
     * 考试刷新列表
     */
    public class ExamRefreshTask extends AsyncTask<Void, Void, String[]> {
        @Override
        public String[] doInBackground(Void... params) {
            try {
                // The one-second delay runs on a background thread; an interruption is ignored and
                // the load still follows.
                Thread.sleep(1000);
            } catch (InterruptedException e) { }
            return null;
        }

        @Override
        public void onPostExecute(String[] result) {
            // onPostExecute runs on the main thread, where loadExamList reads the list's current
            // mode to pick the page.
            loadExamList();
            super.onPostExecute(result);
        }
    }
}
