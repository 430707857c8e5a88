/*
 * Shows a pull-to-refresh list of courses fetched from courseService/getExpertZbList with
 * examination set to "0". Each row shows a name, formatted start time, lecturer and image, and
 * tapping a row does nothing. Refresh works as in the live list. resetToTop, called on resume and
 * for reminder states 2 and 3, switches to PULL_FROM_START and starts a refresh. That runs
 * NoticeRefreshTask, which waits about a second and then calls loadCourses on the main thread.
 * loadCourses replaces the shared items array for ExpertNoticeAdapter. The current list mode picks
 * whether messages go to the reminder view or to a toast.
 */
package app.study;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.common.image.ImageLoader;
import app.net.ApiRequester;
import com.fenvirex.FriendlyReminderView.FriendlyReminderView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.PullView.PullToRefreshBase;
import com.fenvirex.PullView.PullToRefreshBase.Mode;
import com.fenvirex.PullView.PullToRefreshBase.OnRefreshListener;
import com.fenvirex.PullView.PullToRefreshListView;
import com.tianyou.jindu.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpertNoticeFragment extends Fragment {
	private PullToRefreshListView refreshListView;
	private FriendlyReminderView reminderView;

	private ExpertNoticeAdapter adapter;
	/**
	 * Empty until the first non-empty server list arrives. Empty or malformed responses leave the
	 * previous contents in place.
	 */
	private JSONArray items = new JSONArray(); 
	/**
	 * Holds the host activity, taken in onAttach, for requests, toasts and image loading.
	 */
	private Context context;

	private void initViews(View rootView) {
		refreshListView = (PullToRefreshListView) rootView.findViewById(R.id.pullToRefreshListView);
		reminderView = (FriendlyReminderView) rootView.findViewById(R.id.friendlyReminderView);
		// An unparsable user colour string makes Color.parseColor throw during view creation.
		rootView.findViewById(R.id.view_head).setBackgroundColor(Color.parseColor(LMApplication.getUserColor()));
	}

	public void initListeners() {
		adapter = new ExpertNoticeAdapter();
		refreshListView.setAdapter(adapter);
		// BOTH lets either pull direction trigger the same full reload, since the request carries
		// no page value.
		refreshListView.setMode(Mode.BOTH);
		refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			}
		});


		refreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				new NoticeRefreshTask().execute();
			}
		});


		reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
			@Override
			public void onStateChanged(int state) {
				// State 1 is ignored; states 2 and 3 both rerun resetToTop.
				switch (state) {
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

	public void resetToTop() {
		refreshListView.getRefreshableView().setSelection(0);
		// The mode is set before refreshing so that failure messages from the reload go to the
		// reminder view instead of a toast.
		refreshListView.setMode(Mode.PULL_FROM_START);
		refreshListView.setRefreshing(false);
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		this.context = this.getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_xexpertzbnotice, container, false);
		initViews(rootView);
		initListeners();
		return rootView;
	}


	@Override
	public void onResume() {
		super.onResume();
		// Every resume scrolls back to the top and starts a fresh load.
		resetToTop();
	}


	private class NoticeRefreshTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// onPostExecute runs on the main thread, so the request and its view updates begin
			// there.
			loadCourses();
			super.onPostExecute(result);
		}
	}

	/**
	 * Treats dateTime as milliseconds since the epoch and formats it in the device's default time
	 * zone. A missing liveTime reaches here as 0 through optLong, which prints the epoch instant
	 * in local time.
	 */
	public String formatTime(long dateTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(new Date(dateTime));
	}

	private void loadCourses() {
		Map<String, String> params = new HashMap<>();
		params.put("examination", "0");
		ApiRequester.request(context, "请求课程", "courseService/getExpertZbList", params, null, "1", new ApiRequester.ResultCallback() {
			@Override
			public void onResult(int resultType, String info) {
				// The refresh indicator stops before the result is handled, for every result type.
				refreshListView.onRefreshComplete();
				// 1 = success, 2 = failure, 3 = timeout
				switch (resultType) {
					case 2:
						if (refreshListView.getCurrentMode() == Mode.PULL_FROM_START) {
							reminderView.setFriendlyReminderStateFailure(info);
						} else {
							LMApplication.showToast(context, info);
						}
						break;

					case 1:
						reminderView.hide();
						try {
							JSONObject json = new JSONObject(info);
							// The list is replaced only when courseKpointList is present, passes
							// isValid and holds at least one element.
							if (json.has("courseKpointList")  && LMApplication.isValid(json.optString("courseKpointList")) && json.optJSONArray("courseKpointList").length() != 0) {
								items = json.optJSONArray("courseKpointList");
								adapter.notifyDataSetChanged();
							} else {
								if (refreshListView.getCurrentMode() == Mode.PULL_FROM_START) {
									reminderView.setFriendlyReminderStateFailure("暂无数据");
								} else {
									LMApplication.showToast(context, "暂无更多数据");
								}
								// Returning early leaves the mode unchanged, because the
								// setMode(BOTH) at the end is skipped.
								return;
							}
						} catch (JSONException e1) {
							// A parse failure keeps the current rows and still restores BOTH after
							// the switch.
							e1.printStackTrace();
						}
						break;

					case 3:
						if (refreshListView.getCurrentMode() == Mode.PULL_FROM_START) {
							reminderView.setFriendlyReminderStateOvertime(info);
						} else {
							LMApplication.showToast(context, info);
						}
						break;

				}
				refreshListView.setMode(Mode.BOTH);
			}
		});
	}

	private class ExpertNoticeAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return items.length();
		}

		@Override
		public Object getItem(int position) {
			JSONObject jsonObject = null;
			try {
				// Returns null instead of throwing when the position does not hold a JSON object.
				jsonObject = items.getJSONObject(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jsonObject;
		}

		@Override
		public long getItemId(int position) {
			// All rows share id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NoticeViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xexpertzbing, null, false);
				holder = new NoticeViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (NoticeViewHolder) convertView.getTag();
			}

			// A non-object entry yields null here, and the row bindings below assume a real
			// object.
			JSONObject jsonObject = (JSONObject) items.optJSONObject(position);

			holder.courseNameView.setText(jsonObject.optString("name")); 
			// The time comes from formatTime, so a millisecond value such as 0 prints the epoch in
			// local time.
			holder.timeView.setText("开始时间:" + formatTime(jsonObject.optLong("liveTime")));
			holder.personView.setText("讲师:" + jsonObject.optString("liverUserName")); 
			final String imgUrl = jsonObject.optString("imgUrl");
			ImageLoader.getInstance(context).displayImage(holder.logoView, imgUrl, R.mipmap.default_image_h);

			// parseInt throws NumberFormatException if the stored user type is not numeric, which
			// fails the row.
			int utype = Integer.parseInt(LMApplication.getUType());
			Integer.parseInt(LMApplication.getUType());

			return convertView;
		}


		/**
		 * Stored as the row view's tag so a recycled row reuses its four view references.
		 */
		private class NoticeViewHolder {
			TextView courseNameView;
			TextView timeView;
			TextView personView;
			ImageView logoView;

			public NoticeViewHolder(View rootView) {
				courseNameView = (TextView) rootView.findViewById(R.id.tv_xcourse_courseName);
				logoView = (ImageView) rootView.findViewById(R.id.iv_xcourse_logo);
				timeView = (TextView) rootView.findViewById(R.id.tv_xcourse_time);
				personView = (TextView) rootView.findViewById(R.id.tv_xcourse_person);
			}

		} 

	}
}
