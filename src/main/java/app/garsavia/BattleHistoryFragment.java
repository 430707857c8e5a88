/*
 * Shows the current user's exam battle records in a pull-to-refresh list, fetched 30 at a time
 * from examService/getRecordList. A pull from either end runs RefreshTask, which waits off the
 * main thread and then calls loadRecords. The callback of loadRecords either replaces items (pull
 * from the start) or appends to them (pull from the end), moves page, and tells RecordAdapter to
 * redraw. items and page are the state shared between the request callback and the adapter. The
 * reminder view shows failures and timeouts of start loads, and its state listener calls
 * resetToTop for states 2 and 3.
 */
package app.garsavia;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import app.net.ApiRequester;
import com.tianyou.jindu.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BattleHistoryFragment extends Fragment{
    public PullToRefreshListView listView;
    /**
     * Set from getActivity() in onAttach, not from the passed context; it is the Context for
     * requests, toasts and the detail Intent.
     */
    public Context hostActivity;
    /**
     * Reads items directly, so every change to items has to be followed by notifyDataSetChanged.
     */
    public RecordAdapter adapter;
    /**
     * Rows shown by the adapter; a start load swaps in a new array and an end load appends to this
     * one.
     */
    public JSONArray items=new JSONArray();
    public FriendlyReminderView reminderView;
    /**
     * The last page loaded, the base for the page number of non-start loads. It starts at 0.
     */
    public int page = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pxsrdzls, container, false);
        // bindViews must run before initList, which dereferences both listView and reminderView.
        bindViews(rootView);
        initList();
        return rootView;
    }
    /**
     * Builds the page request from the current pull mode and handles the reply; here only
     * RefreshTask calls it, after the pull gesture has set that mode.
     */
    public final void loadRecords(){
        //获取对战列表
        int pageNo = 1;
        // Any mode other than pull from start counts as a load of the next page: with page at 2, a
        // pull from the end asks for pageNo 3, while a pull from the start always asks for 1.
        if(listView.getCurrentMode()!=PullToRefreshBase.Mode.PULL_FROM_START){
            pageNo = page+1;
        }
        // Every value is sent as a string, including the fixed page size and the computed page
        // number.
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("pageSize","30");
        paramsMap.put("pageNo",pageNo+"");
        paramsMap.put("userId", LMApplication.getUid());
        paramsMap.put("objectType", "examBattle");
        ApiRequester.request(hostActivity, "对战历史", "examService/getRecordList", paramsMap, null, "1", new ApiRequester.ResultCallback() {
            @Override
            public void onResult(int resultCode, String response) {
                // Stops the refresh indicator first, whatever the result code.
                listView.onRefreshComplete();
                switch (resultCode) {
                    case 2: // failure
                        // A start load reports the error in the reminder view; an end load keeps
                        // the rows already shown and only shows a toast.
                        if(listView.getCurrentMode()==PullToRefreshBase.Mode.PULL_FROM_START){
                            reminderView.setFriendlyReminderStateFailure(response);
                        }else{
                            LMApplication.showToast(hostActivity, response);
                        }
                        break;
                    case 3: // overtime
                        if(listView.getCurrentMode()==PullToRefreshBase.Mode.PULL_FROM_START){
                            reminderView.setFriendlyReminderStateOvertime(response);
                        }else{
                            LMApplication.showToast(hostActivity, response);
                        }
                        break;
                    case 1: // success
                        // Hidden on any success reply, even one whose list turns out empty, before
                        // the branch below may show it again.
                        reminderView.hide();
                        try{
                            JSONObject jsonObject = new JSONObject(response);
                            // A pull from the start replaces items and goes back to page 1;
                            // a pull from the end appends the page it asked for.
                            if(jsonObject.has("list")&& LMApplication.isValid(jsonObject.optString("list"))&&jsonObject.optJSONArray("list").length()!=0){
                                JSONArray list = jsonObject.optJSONArray("list");
                                if(listView.getCurrentMode()==PullToRefreshBase.Mode.PULL_FROM_START){
                                    page=1;
                                    items=list;
                                }else{
                                    // page only moves on a non-empty success, so a failed or empty
                                    // end load asks for the same page next time; page 1 followed
                                    // by two good end loads gives page 3.
                                    page++;
                                    for(int i=0;i<list.length();i++){
                                        items.put(list.getJSONObject(i));
                                    }
                                }
                                adapter.notifyDataSetChanged();
                            }else {
                                if(listView.getCurrentMode()==PullToRefreshBase.Mode.PULL_FROM_START){
                                    reminderView.setFriendlyReminderStateFailure("暂无数据");
                                }else{
                                    LMApplication.showToast(hostActivity, "暂无更多数据");
                                }
                                // Returning here skips the reset to BOTH at the end, so the list
                                // keeps whatever mode the load started in.
                                return;
                            }
                        }catch (JSONException e) {

                            // A malformed reply is only logged; the break still restores BOTH and
                            // the rows stay unchanged.
                            e.printStackTrace();
                        }

                        break;
                }
                // Re-enables pulls from both ends after resetToTop narrowed the mode to pull from
                // start.
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        });
    }
    public final void bindViews(View layout){
        listView=(PullToRefreshListView)layout.findViewById(R.id.pullToRefreshListView);
        reminderView=(FriendlyReminderView)layout.findViewById(R.id.friendlyReminderView);
    }
    public void initList(){
        adapter = new RecordAdapter();
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // parent.getAdapter() is used instead of adapter so that, if the ListView has
                // header views and wraps the adapter, position still maps to the right record.
                JSONObject item = (JSONObject) parent.getAdapter().getItem(position);
                Intent intent = new Intent(hostActivity, AWebViewActivity.class);
                // The detail page URL carries the record's objectId and the user id under the
                // extra key date, and the page title goes under name.
                intent.putExtra("date", LMApplication.baseUrl + "infoAPP/zx_info.html?" + "id=" +item.optString("objectId") + "&userId=" + LMApplication.getUid());
                intent.putExtra("name","文章详情");
                startActivity(intent);
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A fresh task is made for each pull, since an AsyncTask instance can run only
                // once.
                new RefreshTask().execute();
            }
        });
        reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
            @Override
            public void onStateChanged(int state) {
                switch(state){
                    case 1:
                        break;
                    case 2:
                    case 3:
                        resetToTop();
                        break;
                }
            }
        });

    }
    /**
     * Scrolls to the first row and limits pulling to the start before entering the refreshing
     * state, so the mode checks in loadRecords and its callback take their start-of-list branches
     * and items is replaced with page 1.
     */
    public void resetToTop(){
        listView.getRefreshableView().setSelection(0);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setRefreshing(false);

    }
    /**
     * Only adds a one-second delay on a background thread; onPostExecute runs on the main thread,
     * where the request is made.
     */
    public class RefreshTask extends AsyncTask<Void, Void, String[]> {

        @Override
        public void onPostExecute(String[] strings) {
            loadRecords();
            super.onPostExecute(strings);
        }

        @Override
        public String[] doInBackground(Void... params) {
            try {
                // Brief delay before the list is reloaded.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // Both paths return null; the result is never read.
                return null;
            }

            return null;
        }
    }
    /**
     * Renders items directly, one row per JSON object, reusing row views through RecordHolder.
     */
    public class  RecordAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return items.length();
        }

        @Override
        public Object getItem(int position) {
            JSONObject jsonObject=null;
            try {
                jsonObject = items.getJSONObject(position);
            }catch (Exception  e){
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so ids cannot tell rows apart.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RecordHolder holder;
            // A recycled row already carries its holder as the tag, so findViewById runs only once
            // per inflated row.
            if(convertView==null){
                convertView= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_psrdz,null,false);
                holder=new RecordHolder(convertView);
                convertView.setTag(holder);
            }else{
                holder= (RecordHolder) convertView.getTag();
            }

            JSONObject item = items.optJSONObject(position);
            // The title is the same fixed text on every row.
            holder.nameView.setText("双人对战");

            holder.typeView.setText( item.optString("kpointName"));
            // optString gives an empty string for a missing key, so a record with neither objectId
            // nor answerLength shows just "/".
            holder.countView.setText(item.optString("objectId") +"/"+ item.optString("answerLength"));
            holder.timeView.setText(item.optString("commitTimeStr"));
            holder.scoreView.setText(item.optString("score") + "分");
            // Both branches set colors because rows are recycled; setting only the red case would
            // leave a reused row red. The match is on kpointName against that literal, and
            // optString never returns null here.
            if("失败".equals(item.optString("kpointName"))){
                holder.typeView.setTextColor(Color.RED);
                holder.scoreView.setTextColor(Color.RED);
            }else {
                holder.typeView.setTextColor(Color.parseColor("#008000"));
                holder.scoreView.setTextColor(Color.parseColor("#008000"));
            }
            return convertView;
        }
        /**
         * Caches the five TextViews of a row so getView can refill them without lookups.
         */
        public class RecordHolder {
            public TextView nameView;
            public TextView typeView;
            public TextView countView;
            public TextView timeView;
            public TextView scoreView;
            public RecordHolder(View layout){
                nameView=(TextView)layout.findViewById(R.id.tv_xcourse_courseName);
                typeView=(TextView)layout.findViewById(R.id.tv_srdz_sy);
                countView=(TextView)layout.findViewById(R.id.tv_xcourse_num);
                timeView=(TextView)layout.findViewById(R.id.tv_xcourse_time);
                scoreView=(TextView)layout.findViewById(R.id.tv_xcourse_credit);
            }
        }
    }


}
