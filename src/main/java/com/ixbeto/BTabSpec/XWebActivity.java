/*
 * Shows a paged grid of resources of the type given by the "resType" extra, fetched from
 * /resourceService/getResourceList. Pulling from the start reloads page 1 and replaces the list.
 * Pulling from the end requests pageNum + 1 and appends the results. Both pulls go through
 * LoadResourcesTask, which waits one second off the main thread and then calls loadResourceList.
 * The reminder view's states 2 and 3 call loadResourceList directly. The adapter reads the shared
 * items array on every call; pageNum and items change after their initialisers only in the request
 * callback. Tapping a resource opens CWebViewActivity with a detail-page URL.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvirex.FriendlyReminderView.FriendlyReminderView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.fenvirex.PullView.PullToRefreshBase;
import com.fenvirex.PullView.PullToRefreshGridView;
import com.tianyou.jindu.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.common.image.ImageLoader;
import app.net.ApiRequester;

public class XWebActivity extends MyActivity {

	// 显示内容的父布局
	public PullToRefreshGridView gridView;
	// 页面适配器
	public ResourceAdapter adapter;
	/**
	 * On a first-page load, shows the empty, failure and timeout states. Its states 2 and 3
	 * trigger a reload.
	 */
	public FriendlyReminderView reminder;
	// 元素列表
	public JSONArray items = new JSONArray();
	/**
	 * The last page loaded successfully. It is 0 before any load, so a load-more from the start
	 * asks for page 1.
	 */
	public int pageNum = 0;

	public final void initTitleBar() {
		// 初始化自定义头布局
		LMTitleView lmTitleView = (LMTitleView) findViewById(R.id.lMTitleView);
		lmTitleView.setTitleRelativeLayoutColor(LMApplication.getUserColor());
		lmTitleView.setTitleName(getIntent().getStringExtra("name"));
		lmTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
		lmTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public final void bindViews() {
		gridView = (PullToRefreshGridView) findViewById(R.id.myGridView);
		reminder = (FriendlyReminderView) findViewById(R.id.friendlyReminderView);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xweb);
		initTitleBar();
		bindViews();
		setupViews();
	}

	public void setupViews() {
		reminder = (FriendlyReminderView) findViewById(R.id.friendlyReminderView);
		adapter = new ResourceAdapter();
		gridView.setAdapter(adapter);
		// 设置刷新模式
		gridView.setMode(PullToRefreshBase.Mode.BOTH);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				JSONObject mJson = (JSONObject) parent.getAdapter().getItem(position);
				Intent intent = new Intent(XWebActivity.this,
						CWebViewActivity.class);
				// The detail URL is sent under "date", the key BWebViewActivity loads as its URL.
				// Example: uid 42 and resourceId 7 give baseUrl +
				// "infoAPP/ziyuan.html?userId=42&resourceId=7".
				intent.putExtra("date", LMApplication.baseUrl
						+ "infoAPP/ziyuan.html?"
						+ "userId=" + LMApplication.getUid() + "&" + "resourceId="
						+ mJson.optString("resourceId"));
				intent.putExtra("name", "资源详情");
				intent.putExtra("type", "flash");
				startActivity(intent);
			}
		});
		// 设置刷新事件监听
		gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				LoadResourcesTask loadResourcesTask = new LoadResourcesTask();
				loadResourcesTask.execute();
			}
		});
		reminder.setOnListener(new FriendlyReminderView.OnStateListener() {
			@Override
			public void onStateChanged(int reminderState) {
				// State 1 and any unlisted state do nothing; 2 and 3 reload the list.
				switch (reminderState) {
				case 1:
					break;
				case 2:
				case 3:
					loadResourceList();
					break;
				}
			}
		});
	}

	// 获取资源页面异步任务
	public class LoadResourcesTask extends
			AsyncTask<Void, Void, String[]> {

		/**
		 * Only sleeps for a second and returns null. The result is not used.
		 */
		@Override
		public String[] doInBackground(Void... params) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {}
			return null;
		}

		@Override
		public void onPostExecute(String[] result) {
			// onPostExecute runs on the main thread, so the view mode is read and the request
			// started from there.
			loadResourceList();
			super.onPostExecute(result);
		}
	}

	// 初始化资源列表
	public final void loadResourceList() {
		// A pull from the start always asks for page 1; otherwise it asks for the next page, e.g.
		// pageNum 2 requests page 3.
		int page;
		if (gridView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
			page = 1;
		} else {
			page = this.pageNum + 1;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("order", "NEW");
		params.put("resType", getIntent().getStringExtra("resType"));
		String scope;
		// getUType must be a decimal string or parseInt throws NumberFormatException; unlisted
		// codes fall back to "public,".
		switch (Integer.parseInt(LMApplication.getUType())) {
		case 1:
			scope = "jdsg,";
			break;
		case 2:
			scope = "sjskxy,";
			break;
		case 3:
			scope = "jdsgj,";
			break;
		case 6:
			scope = "xs,";
			break;
		default:
			scope = "public,";
			break;
		}
		params.put("scope", scope);
		// Both limit and pageSize are sent as 30.
		params.put("limit", "30");
		params.put("pageSize", "30");
		params.put("pageNum", "" + page);
		// Code 1 parses results as JSON. Codes 2 and 3 show results as text: on the reminder for a
		// first-page load, otherwise as a toast.
		ApiRequester.request(this, "资源", "/resourceService/getResourceList",
				params, null, "1", new ApiRequester.ResultCallback() {
					@Override
					public void onResult(int code, String results) {
						// Runs first, so the pull indicator stops whatever the result code.
						XWebActivity.this.gridView.onRefreshComplete();
						switch (code) {
						case 1: {
							XWebActivity.this.reminder.hide();
							try {
								JSONObject resultData = new JSONObject(results);
								// A result is accepted only if resourceList is present, its string
								// form passes isValid, and the array is non-empty.
								if (resultData.has("resourceList")
										&& LMApplication
												.isValid(new String[] { resultData
														.optString("resourceList") })
										&& resultData
												.optJSONArray("resourceList")
												.length() != 0) {
									JSONArray resourceList = resultData
											.optJSONArray("resourceList");
									// A first page replaces items and resets pageNum to 1. A later
									// page increments pageNum and appends each object; pageNum 1
									// plus 30 new items gives pageNum 2 and 60 items.
									if (XWebActivity.this.gridView
											.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
										XWebActivity.this.pageNum = 1;
										XWebActivity.this.items = resourceList;
									} else {
										XWebActivity.this.pageNum++;
										for (int i = 0; i < resourceList
												.length(); i++) {
											XWebActivity.this.items
													.put(resourceList
															.getJSONObject(i));
										}
									}
									XWebActivity.this.adapter
											.notifyDataSetChanged();
								} else {
									// An empty first page shows "暂无数据" on the reminder; an empty
									// later page shows a toast. The return then skips the mode
									// reset at the end.
									if (XWebActivity.this.gridView
											.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
										XWebActivity.this.reminder.setFriendlyReminderStateFailure("暂无数据");
									} else {
										LMApplication.showToast(XWebActivity.this,
												"暂无更多数据");
									}
									return;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							break;
						}
						case 2:
							if (XWebActivity.this.gridView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
								XWebActivity.this.reminder.setFriendlyReminderStateFailure(results);
							} else {
								LMApplication.showToast(XWebActivity.this,
										results);
							}
							break;
						case 3:
							if (XWebActivity.this.gridView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
								XWebActivity.this.reminder.setFriendlyReminderStateOvertime(results);
							} else {
								LMApplication.showToast(XWebActivity.this,
										results);
							}
							break;
						}
						// Reached for codes 1 to 3 except the empty-result return, and for any
						// other code.
						XWebActivity.this.gridView.setMode(PullToRefreshBase.Mode.BOTH);
					}
				});
	}

	// 资源适配器
	public class ResourceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count is read from the field on each call, so notifyDataSetChanged is enough
			// after items is replaced or appended.
			return XWebActivity.this.items.length();
		}

		@Override
		public Object getItem(int position) {
			// Returns null when the position is out of range or does not hold an object.
			JSONObject item = null;
			try {
				item = XWebActivity.this.items.getJSONObject(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return item;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when there is no view to recycle. Its holder is stored as
			// the tag so recycled rows skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.item_xresources, null, false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			JSONObject resources = XWebActivity.this.items
					.optJSONObject(position);
			holder.nameView.setText(
					resources.optString("resourceName"));
			// A null resType throws NullPointerException in the String switch. Types not listed
			// set no image, so a recycled row keeps its previous icon.
			String resType = XWebActivity.this.getIntent().getStringExtra(
					"resType");
			switch (resType) {
			case "flash":
				ImageLoader.getInstance(XWebActivity.this).displayImage(
						holder.iconView,
						resources.optString("imgUrl"),
						R.mipmap.zy_flash_default2x);
				break;
			case "audio":
				ImageLoader.getInstance(XWebActivity.this).displayImage(
						holder.iconView,
						resources.optString("imgUrl"),
						R.mipmap.zy_yinpin_default2x);
				break;
			case "picture":
				ImageLoader.getInstance(XWebActivity.this).displayImage(
						holder.iconView,
						resources.optString("imgUrl"),
						R.mipmap.zy_image_default2x);
				break;
			case "document":
				ImageLoader.getInstance(XWebActivity.this).displayImage(
						holder.iconView,
						resources.optString("imgUrl"),
						R.mipmap.zy_wendang_default2x);
				break;
			case "ppt":
				ImageLoader.getInstance(XWebActivity.this).displayImage(
						holder.iconView,
						resources.optString("imgUrl"),
						R.mipmap.zy_ppt_default2x);
				break;
			case "animation":
				ImageLoader.getInstance(XWebActivity.this).displayImage(
						holder.iconView,
						resources.optString("imgUrl"),
						R.mipmap.zy_donghua_default2x);
				break;
			case "game":
				ImageLoader.getInstance(XWebActivity.this).displayImage(
						holder.iconView,
						resources.optString("imgUrl"),
						R.mipmap.zy_game_default2x);
				break;
			case "cartoon":
				ImageLoader.getInstance(XWebActivity.this).displayImage(
						holder.iconView,
						resources.optString("imgUrl"),
						R.mipmap.zy_manhua_default2x);
				break;
			case "video":
				ImageLoader.getInstance(XWebActivity.this).displayImage(
						holder.iconView,
						resources.optString("imgUrl"),
						R.mipmap.zy_shipin_default2x);
				break;
			}
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0. The click handler uses the position instead.
			return 0;
		}

		/**
		 * Caches the name and icon views of one inflated row.
		 */
		public class ViewHolder {
			public TextView nameView;
			public ImageView iconView;

			public ViewHolder(View convertView) {
				this.nameView = (TextView) convertView
						.findViewById(R.id.tv_xhelp_name);
				this.iconView = (ImageView) convertView
						.findViewById(R.id.iv_xhelp_icon);
			}
		}
	}

}
