/*
 * Shows a paged, pull-to-refresh list of exams from examService/getExamList, filtered by the type
 * passed in the date extra, with buttons in each row that open exam or question-bank pages. Pulls
 * run ExamRefreshTask, which waits one second and calls loadExams. loadExams asks for page 1 on a
 * top pull or pageIndex + 1 otherwise, and its callback replaces or extends examItems before
 * notifying ExamAdapter. The date and title extras are read from the starting intent each time
 * they are used, so the caller must set both. FriendlyReminderView states 2 and 3 start loading
 * again from page 1 through resetExamList.
 */
package com.ixbeto.BTabSpec;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvirex.FriendlyReminderView.FriendlyReminderView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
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

public class XExamActivity extends MyActivity {
    public PullToRefreshListView examList;
    public FriendlyReminderView reminderView;
    /**
     * Rows on screen. They are swapped for the response array on a top refresh and appended to on
     * a bottom load.
     */
    public JSONArray examItems = new JSONArray();
    /**
     * Last page merged into examItems. It goes up by one only when a bottom load brings rows.
     */
    public int pageIndex = 1;
    public ExamAdapter examAdapter;

    public XExamActivity() {
    }

    /**
     * Same paging scheme as the course list but with 20 rows per page. The mode is read both here
     * and in the callback, so it must stay fixed while the request runs.
     */
    public final void loadExams() {
        int page = this.pageIndex;
        // Example: with pageIndex 2, a bottom pull asks for page 3 and a top pull asks for page 1.
        if (this.examList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            page = 1;
        } else {
            ++page;
        }

        Map<String, String> params = new HashMap<>();
        // The request carries the user id, the raw user type string and the type taken from the
        // date extra.
        params.put("userId", LMApplication.getUid());
        params.put("userType", LMApplication.getUType());
        params.put("type", this.getIntent().getStringExtra("date"));
        params.put("pageSize", "20");
        params.put("pageNo", page + "");
        ApiRequester.request(this, "学习考试", "examService/getExamList", params, null, "1", new ApiRequester.ResultCallback() {
            @Override
            public void onResult(int state, String result) {
                // Ends the spinner before any branch, so it stops even on an error or empty data.
                XExamActivity.this.examList.onRefreshComplete();
                switch(state) {
                    case 1:
                        XExamActivity.this.reminderView.hide();

                        try {
                            JSONObject item = new JSONObject(result);
                            // Only a present, valid, non-empty list array counts as rows.
                            if (item.has("list") && LMApplication.isValid(item.optString("list")) && item.optJSONArray("list").length() != 0) {
                                JSONArray items1 = item.optJSONArray("list");
                                // A top refresh resets to page 1 and replaces examItems. A bottom
                                // load adds one to pageIndex and appends each row, so 20 + 20 rows
                                // gives 40.
                                if (XExamActivity.this.examList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                    XExamActivity.this.pageIndex = 1;
                                    XExamActivity.this.examItems = items1;
                                } else {
                                    ++XExamActivity.this.pageIndex;

                                    for(int i = 0; i < items1.length(); ++i) {
                                        XExamActivity.this.examItems.put(items1.getJSONObject(i));
                                    }
                                }

                                XExamActivity.this.examAdapter.notifyDataSetChanged();
                            } else {
                                // No rows on a top refresh shows the full-screen reminder. On a
                                // bottom load there is only a toast, and the current rows stay in
                                // place.
                                if (XExamActivity.this.examList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                    XExamActivity.this.reminderView.setFriendlyReminderStateFailure("暂无数据");
                                } else {
                                    LMApplication.showToast(XExamActivity.this, "暂无更多数据");
                                }
                                // No data: the current pull mode is left unchanged
                                return;
                            }
                        } catch (JSONException e) {
                            // A body that fails to parse is only logged. The rows stay as they
                            // were, and the mode is reset below.
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        // Failures and timeouts show the message in result through the reminder
                        // view on a top refresh and through a toast on a bottom load.
                        if (XExamActivity.this.examList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            XExamActivity.this.reminderView.setFriendlyReminderStateFailure(result);
                        } else {
                            LMApplication.showToast(XExamActivity.this, result);
                        }
                        break;
                    case 3:
                        if (XExamActivity.this.examList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            XExamActivity.this.reminderView.setFriendlyReminderStateOvertime(result);
                        } else {
                            LMApplication.showToast(XExamActivity.this, result);
                        }
                }

                // Lets the user pull both ways again, replacing the PULL_FROM_START forced by
                // resetExamList.
                XExamActivity.this.examList.setMode(PullToRefreshBase.Mode.BOTH);
            }
        });
    }

    public final void initTitleBar() {
        LMTitleView lmTitleView = (LMTitleView)this.findViewById(R.id.lMTitleView);
        lmTitleView.setTitleRelativeLayoutColor(LMApplication.getUserColor());
        // The title comes from the caller's title extra.
        lmTitleView.setTitleName(this.getIntent().getStringExtra("title"));
        lmTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        lmTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XExamActivity.this.finish();
            }
        });
    }

    /**
     * Needs setContentView to have run first. It wires the adapter, both pull directions, the
     * refresh task and the retry.
     */
    public final void initViews() {
        this.examList = (PullToRefreshListView)this.findViewById(R.id.pullToRefreshListView);
        this.reminderView = (FriendlyReminderView)this.findViewById(R.id.friendlyReminderView);
        this.examAdapter = new ExamAdapter();
        this.examList.setAdapter(this.examAdapter);
        this.examList.setMode(PullToRefreshBase.Mode.BOTH);
        // Row taps do nothing. The status and tiku views in each row handle navigation.
        this.examList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        // Any pull goes through the delayed task, and the direction is taken later from the
        // current mode.
        this.examList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                (new ExamRefreshTask()).execute(new Void[0]);
            }
        });
        this.reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
            @Override
            public void onStateChanged(int state) {
                // States 2 and 3 reload from page 1, and other states lead to nothing.
                switch(state) {
                    case 2:
                    case 3:
                        XExamActivity.this.resetExamList();
                    default:
                }
            }
        });
    }

    /**
     * Scrolls to the top and forces PULL_FROM_START before showing the refreshing state, so the
     * next load replaces examItems instead of appending.
     */
    public void resetExamList() {
        this.examList.getRefreshableView().setSelection(0);
        this.examList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        this.examList.setRefreshing(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_xexam);
        this.initTitleBar();
        this.initViews();
    }

    // Waits a second in the background, then reloads the list
    public class ExamRefreshTask extends AsyncTask<Void, Void, String[]> {
        public ExamRefreshTask() {
        }

        @Override
        public String[] doInBackground(Void... params) {
            try {
                // Sleeps one second off the main thread, and an interrupt only shortens the wait.
                Thread.sleep(1000L);
            } catch (InterruptedException ignored) {
                ;
            }

            return null;
        }

        @Override
        public void onPostExecute(String[] result) {
            // Called on the main thread, where loadExams may touch the list and reminder views.
            XExamActivity.this.loadExams();
            super.onPostExecute(result);
        }
    }

    /**
     * Reads examItems live, so a replaced array shows up after notifyDataSetChanged.
     */
    public class ExamAdapter extends BaseAdapter {
        public ExamAdapter() {
        }

        @Override
        public int getCount() {
            return XExamActivity.this.examItems.length();
        }

        @Override
        public Object getItem(int position) {
            JSONObject item = null;

            try {
                // An out-of-range index or a non-object element throws here. The exception is
                // logged and null is returned.
                item = XExamActivity.this.examItems.getJSONObject(position);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return item;
        }

        @Override
        public long getItemId(int position) {
            return 0L;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            XExamActivity.ExamAdapter.ExamViewHolder holder = null;
            // Reuses a recycled row and its holder when one is offered, and otherwise inflates and
            // tags a new one.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xstuexam_bottom, null, false);
                holder = new XExamActivity.ExamAdapter.ExamViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (XExamActivity.ExamAdapter.ExamViewHolder)convertView.getTag();
            }

            final JSONObject item = XExamActivity.this.examItems.optJSONObject(position);
            holder.title.setText(item.optString("bankName"));
            holder.typeName.setText("分类：" + item.optString("typeName"));
            // bankCount is shown as given, between fixed prefix and suffix text.
            holder.bankCount.setText("题数：" + item.optString("bankCount") + "题");
            // Only a bankDiff of exactly 1 selects the first icon. Any other value selects the
            // second, including a missing key, which optInt reads as 0.
            if (item.optInt("bankDiff") == 1) {
                holder.finishedIcon.setImageResource(R.mipmap.xwancheng);
            } else {
                holder.finishedIcon.setImageResource(R.mipmap.xweiwancheng);
            }

            // getUType must parse as an integer. The shape follows the user type: 2, 5 and 6 have
            // their own shapes, while 1, 3, 4 and any other value, such as 7, keep
            // shape_corner_type1.
            int type = Integer.parseInt(LMApplication.getUType());
            int colorResId = R.drawable.shape_corner_type1;
            switch(type) {
                case 1:
                    colorResId = R.drawable.shape_corner_type1;
                    break;
                case 2:
                    colorResId = R.drawable.shape_corner_type2;
                    break;
                case 3:
                    colorResId = R.drawable.shape_corner_type1;
                    break;
                case 4:
                    colorResId = R.drawable.shape_corner_type1;
                    break;
                case 5:
                    colorResId = R.drawable.shape_corner_type5;
                    break;
                case 6:
                    colorResId = R.drawable.shape_corner_type6;
            }

            // Context.getDrawable(int) needs API level 21 or later. The same shape is applied to
            // both buttons.
            holder.status.setBackground(XExamActivity.this.getDrawable(colorResId));
            holder.tikuButton.setBackground(XExamActivity.this.getDrawable(colorResId));
            // The date extra is the same for every row, so when its value is 1, all rows hide the
            // tiku button alike.
            if (XExamActivity.this.getIntent().getStringExtra("date").equals("1")) {
                holder.tikuButton.setVisibility(View.GONE);
            }

            // Listeners are set again on each call so a recycled row opens the page for its
            // current position. The status view reads the row again through getItem.
            holder.status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject item = (JSONObject)XExamActivity.this.examAdapter.getItem(position);
                    Intent i = new Intent(XExamActivity.this, AWebViewActivity.class);
                    // The exam page gets the row id and user id, passed under the date extra, with
                    // a fixed title under name.
                    i.putExtra("date", LMApplication.baseUrl + "infoAPP/ks_info.html?id=" + item.optString("id") + "&userId=" + LMApplication.getUid());
                    i.putExtra("name", "考试详情");
                    XExamActivity.this.startActivity(i);
                }
            });
            holder.tikuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(XExamActivity.this, AWebViewActivity.class);
                    // The question-bank page uses the row id as bankId. Here item is the row
                    // captured when this view was bound.
                    i.putExtra("date", LMApplication.baseUrl + "infoAPP/result_tk.html?bankId=" + item.optString("id") + "&userId=" + LMApplication.getUid());
                    i.putExtra("name", "题库详情");
                    XExamActivity.this.startActivity(i);
                }
            });
            return convertView;
        }

        /**
         * Caches the six views of one exam row so recycled rows skip the lookups.
         */
        public class ExamViewHolder {
            public TextView bankCount;
            public ImageView finishedIcon;
            public TextView status;
            public TextView tikuButton;
            public TextView title;
            public TextView typeName;

            public ExamViewHolder(View convertView) {
                this.title = (TextView)convertView.findViewById(R.id.tv_xexam_title);
                this.typeName = (TextView)convertView.findViewById(R.id.tv_xexam_typeName);
                this.bankCount = (TextView)convertView.findViewById(R.id.tv_xexam_bankCount);
                this.status = (TextView)convertView.findViewById(R.id.tv_xexam_status);
                this.tikuButton = (TextView)convertView.findViewById(R.id.tv_xexam_tiku);
                this.finishedIcon = (ImageView)convertView.findViewById(R.id.wanchenImageView);
            }
        }
    }
}
