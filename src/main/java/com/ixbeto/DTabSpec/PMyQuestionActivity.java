/*
 * Lists the current user's questions in a pull-to-refresh list and opens a question's detail page
 * in a web view when tapped. A pull in either direction starts a RefreshTask, which waits one
 * second off the main thread and then calls loadQuestions. loadQuestions replaces the whole
 * questions array and notifies QuestionAdapter, which reads that shared JSONArray by position. The
 * list's current mode decides whether an empty or failed load appears in the reminder view (pull
 * from start) or as a toast. When the reminder reports state 2 or 3, resetList returns the list to
 * the top in pull-from-start mode.
 */
package com.ixbeto.DTabSpec;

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

import com.fenvirex.FriendlyReminderView.FriendlyReminderView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.fenvirex.PullView.PullToRefreshBase;
import com.fenvirex.PullView.PullToRefreshListView;
import com.ixbeto.ATabSpec.AWebViewActivity;
import com.tianyou.jindu.R;

import app.net.ApiRequester;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PMyQuestionActivity extends MyActivity {

	public PullToRefreshListView listView;					// 列表
	public FriendlyReminderView reminder;					// 空数据状态
	/**
	 * Starts empty, so getCount returns 0 until a load succeeds. Each successful load replaces it
	 * rather than appending.
	 */
	public JSONArray questions = new JSONArray();			// 提问列表
	public QuestionAdapter adapter;						// 列表数据适配器


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pmyquestion);
		initViews();
		initList();
	}

	/**
	 * 初始化组件
	 */
	public final void initViews() {
		LMTitleView lMTitleView = (LMTitleView) findViewById(R.id.lMTitleView);
		lMTitleView.setTitleRelativeLayoutColor(LMApplication.getUserColor());
		lMTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
		lMTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
		reminder = (FriendlyReminderView) findViewById(R.id.friendlyReminderView);
	}

	/**
	 * 初始化列表
	 */
	public final void initList() {
		adapter = new QuestionAdapter();
		listView.setAdapter(adapter);
		// BOTH enables pull-down and pull-up; both start the same RefreshTask and reload the same
		// full list.
		listView.setMode(PullToRefreshBase.Mode.BOTH);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JSONObject json = (JSONObject) parent.getAdapter().getItem(position);
				Intent intent = new Intent(PMyQuestionActivity.this,AWebViewActivity.class);
				// The detail page URL is built from the question id and the user id and passed
				// under the "date" extra, with "name" as the page title.
				intent.putExtra("date",LMApplication.baseUrl + "infoAPP/wd_info.html?id="+json.optString("id")+"&userId="+LMApplication.getUid());
				intent.putExtra("name","问答详情");
				startActivity(intent);

			}
		});

		// 设置下拉刷新的listener
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A new task is created per pull, since an AsyncTask can be executed only once.
				RefreshTask task = new RefreshTask();
				task.execute(new Void[]{});
			}
		});


		reminder.setOnListener(new FriendlyReminderView.OnStateListener() {
			@Override
			public void onStateChanged(int caseNum) {
				switch (caseNum) {
					// States 2 and 3 both route to resetList; other states are ignored.
					case 2:
					case 3:
						resetList();
						break;
				}
			}
		});

	}


	// 刷新线程
	public class RefreshTask extends AsyncTask<Void, Void, String[]> {

		@Override
		public String[] doInBackground(Void... params) {
			try {
				// The one-second pause is the only background work; an interrupt just ends the
				// wait early.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		public void onPostExecute(String[] result) {
			// onPostExecute runs on the main thread, so loadQuestions can touch the list and
			// adapter from here.
			loadQuestions();
			super.onPostExecute(result);

		}

	}

	// 恢复列表状态
	public void resetList() {
		// Scrolls to the first row and switches to pull-from-start mode, so the next load reports
		// empty or failed results through the reminder view instead of a toast.
		listView.getRefreshableView().setSelection(0);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setRefreshing(false);
	}

	/**
	 * 加载提问列表
	 */
	public final void loadQuestions() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", "3");
		params.put("userId", LMApplication.getUid());
		params.put("collectionType", "0");
		// Requests type "3" with collectionType "0" for the current user; the callback restores
		// BOTH mode after the failure and timeout branches.
		ApiRequester.request(this, "我的提问", "myApplicationService", params, null, "1", new ApiRequester.ResultCallback() {
			public void onResult(int type, String result) {
				// The refresh indicator is stopped before any branch, so it also stops on failure
				// and timeout.
				listView.onRefreshComplete();
				switch (type) {
					case 1:
						reminder.hide();
						try {
							JSONObject json = new JSONObject(result);
							// Requires a "list" key with a valid, non-empty array. {"list":[]}
							// takes the else branch and keeps the previously shown questions.
							if (json.has("list") && LMApplication.isValid(json.optString("list")) && json.optJSONArray("list").length() != 0) {
								questions = json.optJSONArray("list");
								adapter.notifyDataSetChanged();
							} else {
								if (PullToRefreshBase.Mode.PULL_FROM_START == listView.getCurrentMode()) {
									reminder.setFriendlyReminderStateFailure("暂无数据");
								} else {
									LMApplication.showToast(PMyQuestionActivity.this,"暂无更多数据");
								}
								// Returning here skips the setMode(BOTH) at the end of the
								// callback.
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					case 2:
						// In pull-from-start mode the server message fills the reminder view; in
						// any other mode it becomes a toast.
						if (PullToRefreshBase.Mode.PULL_FROM_START == listView.getCurrentMode()) {
							reminder.setFriendlyReminderStateFailure(result);
						} else {
							LMApplication.showToast(PMyQuestionActivity.this,result);
						}
						break;
					case 3:
						if (PullToRefreshBase.Mode.PULL_FROM_START == listView.getCurrentMode()) {
							reminder.setFriendlyReminderStateOvertime(result);
						} else {
							LMApplication.showToast(PMyQuestionActivity.this,result);
						}
						break;
				}
				// Restores two-way pulling after a success, failure or timeout, undoing
				// resetList's pull-from-start mode.
				listView.setMode(PullToRefreshBase.Mode.BOTH);
			}
		});
	}

	/**
	 * 提问数据适配器
	 */
	public class QuestionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return questions.length();
		}

		@Override
		public Object getItem(int position) {
			// Returns null when the position is outside the array, so the click handler receives a
			// null item.
			JSONObject json = null;
			try {
				json = questions.getJSONObject(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return json;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; rows are identified by position only.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Recycled rows reuse the ViewHolder stored in the tag, which avoids a findViewById
			// lookup per bind.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pmyquestion, null, false);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			try {

				final JSONObject json = questions.getJSONObject(position);
				viewHolder.numText.setText(json.getString("replyCount")+"条回答");
				viewHolder.titleText.setText(json.getString("title"));//提问
				viewHolder.contentText.setText(json.getString("content"));
				// addTime is read as text and parsed as epoch milliseconds; a missing key is
				// caught below and leaves the recycled row's old texts in place.
				String addTime = formatTime(Long.parseLong(json.getString("addTime"))) ;
				viewHolder.timeText.setText(addTime);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
		public class ViewHolder {

			public TextView numText;

			public TextView titleText;

			public TextView contentText;

			public TextView timeText;

			public ViewHolder(View convertView) {
				titleText = (TextView) convertView.findViewById(R.id.tv_pmyquestion_title);
				timeText = (TextView) convertView.findViewById(R.id.tv_pmyquestion_time);
				numText = (TextView) convertView.findViewById(R.id.tv_pmyquestion_num);
				contentText  = (TextView) convertView.findViewById(R.id.tv_pmyquestion_content);
			}
		}
	}

	/**
	 * 将long型时间格式化成字符串
	 */
	public String formatTime(long time) {
		// Treats time as milliseconds since the epoch and formats it in the device's default time
		// zone.
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return fmt.format(new Date(time));
	}

}
