/*
 * Shows one expandable group of exams fetched from examService/getExamList, with one child row per
 * exam. loadExams runs on every onResume; on a non-empty success it replaces mExamList and
 * notifies mAdapter, which reads that shared array for its child count and row data. onAttach sets
 * mContext, which requests, drawables and intents all use. bindViews creates mAdapter before any
 * load result can call notifyDataSetChanged on it. Tapping the group header opens the exam list
 * screen, and the two buttons in each child row open web pages for the exam's details and its
 * question bank.
 */
package app.study;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenvirex.LMApplication.LMApplication;
import com.ixbeto.ATabSpec.AWebViewActivity;
import com.ixbeto.BTabSpec.XExamActivity;
import com.tianyou.jindu.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.ApiRequester;

public class ExamFragment2 extends Fragment {

    /**
     * Host activity, assigned in onAttach and null until then.
     */
    public Context mContext;

    public ExpandableListView mListView;
    /**
     * Starts empty, so the adapter reports zero children before the first successful load; a load
     * replaces the whole array and never appends to it.
     */
    public JSONArray mExamList = new JSONArray();
    public ExamAdapter mAdapter;

    /**
     * Requests only page 1 with a page size of 30 and type 3, so at most 30 exams are shown from a
     * single call.
     */
    public final void loadExams() {

        Map<String, String> jsonMap = new HashMap<>();
        jsonMap.put("userId", LMApplication.getUid());
        jsonMap.put("userType", LMApplication.getUType());
        jsonMap.put("type", "3");
        jsonMap.put("pageSize", "30");
        jsonMap.put("pageNo", "1");
        ApiRequester.request(mContext, "考试", "examService/getExamList", jsonMap, null, "1", new ApiRequester.ResultCallback() {
            @Override
            public void onResult(int resultcode, String result) {
                JSONObject jsonObject;
                JSONArray jsonArray;
                switch (resultcode) {
                    case 1:// SUCCESS
                        try {
                            jsonObject = new JSONObject(result);
                            // A missing, invalid or empty list leaves mExamList and the rows
                            // unchanged, because the return below skips the notify; previously
                            // loaded exams stay visible.
                            if (jsonObject.has("list") && LMApplication.isValid(jsonObject.optString("list"))) {
                                if (jsonObject.optJSONArray("list").length() != 0) {
                                    jsonArray = jsonObject.optJSONArray("list");
                                    mExamList = jsonArray;
                                    mAdapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                            return;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    // Failure and login timeout both just toast the server's message without
                    // touching the list.
                    case 2:// FAILED
                        LMApplication.showToast(mContext, result);
                        break;
                    case 3:// 登陆超时
                        LMApplication.showToast(mContext, result);
                        break;
                }
            }
        });
    }

    public void bindViews(View v) {

        mListView = (ExpandableListView) v.findViewById(R.id.expend_list);

        mAdapter = new ExamAdapter();
        // Removes the default expand/collapse arrow; the single group is expanded programmatically
        // at the end of this method.
        mListView.setGroupIndicator(null);
        mListView.setAdapter(mAdapter);

        // Returning true consumes the tap, so tapping the header does not collapse the group.
        // Instead it opens XExamActivity with the date and title extras.
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long id) {
                //跳转考试列表
                Intent intent = new Intent(mContext, XExamActivity.class);
                intent.putExtra("date", "3");
                intent.putExtra("title", "学期考试");
                startActivity(intent);

                return true;
            }
        });

        // Child taps are consumed with no action. The status and tiku buttons in each row carry
        // their own listeners, which getChildView sets.
        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
                return true;
            }
        });
        // getGroupCount is a constant 1, so a separate adapter instance gives the same count. The
        // one group is expanded here before any data arrives and stays expanded as children are
        // added.
        int groupCount = new ExamAdapter().getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            mListView.expandGroup(i);
        }
    }

    /**
     * Exposes one fixed header group whose children are the JSON objects in mExamList, indexed by
     * child position.
     */
    public class ExamAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return 1;
        }

        @Override
        public int getChildrenCount(int i) {
            return mExamList.length();
        }

        @Override
        public Object getGroup(int i) {
            return "学期考试";
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // optJSONObject returns null for an out-of-range index or for an entry that is not an
            // object.
            return mExamList.optJSONObject(childPosition);
        }

        @Override
        public long getGroupId(int i) {
            return i;
        }

        @Override
        public long getChildId(int i, int i1) {
            // The child id is the child position, so the same position keeps its id when the list
            // is replaced with other exams.
            return i1;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ExamGroupHolder holder;
            // Only a freshly inflated row looks up its views and caches them in a holder; recycled
            // rows reuse the holder stored in the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xexam_head, null, false);
                holder = new ExamGroupHolder();
                holder.title = (TextView) convertView.findViewById(R.id.tv_xexam_head);
                holder.line = convertView.findViewById(R.id.view_head);
                convertView.setTag(holder);
            } else {
                holder = (ExamGroupHolder) convertView.getTag();
            }
            holder.title.setText((String) mAdapter.getGroup(groupPosition));
            // The accent line colour is reread on every bind. Color.parseColor throws
            // IllegalArgumentException if the stored string is not a colour it can parse.
            String color=LMApplication.getUserColor();
            holder.line.setBackgroundColor(Color.parseColor(color));
            return convertView;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ExamChildHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xstuexam_bottom, null, false);
                holder = new ExamChildHolder();

                holder.title = (TextView) convertView.findViewById(R.id.tv_xexam_title);
                holder.subject = (TextView) convertView.findViewById(R.id.tv_xexam_typeName);
                holder.length = (TextView) convertView.findViewById(R.id.tv_xexam_bankCount);
                holder.tiku = (TextView) convertView.findViewById(R.id.tv_xexam_tiku);
                holder.status = (TextView) convertView.findViewById(R.id.tv_xexam_status);
                holder.doneIcon = (ImageView) convertView.findViewById(R.id.wanchenImageView);
                convertView.setTag(holder);
            } else {
                holder = (ExamChildHolder) convertView.getTag();
            }
            JSONObject object = (JSONObject) mAdapter.getChild(groupPosition, childPosition);
            holder.title.setText(object.optString("bankName"));
            holder.subject.setText("分类：" + object.optString("typeName"));
            holder.length.setText("题数：" + object.optString("bankCount") + "题");

            // optInt yields 0 when bankDiff is absent or not numeric, so such exams get the second
            // icon, the same as any value other than 1.
            if (object.optInt("bankDiff") == 1) {
                holder.doneIcon.setImageResource(R.mipmap.xwancheng);
            } else {
                holder.doneIcon.setImageResource(R.mipmap.xweiwancheng);
            }
            // The button background follows the user type: types 1, 2, 5 and 6 pick their own
            // shape, and any other type keeps type1. For example, user type 3 gets
            // shape_corner_type1. Integer.parseInt throws NumberFormatException if the stored type
            // is not an integer.
            int color = R.drawable.shape_corner_type1;
            switch (Integer.parseInt(LMApplication.getUType())) {
                case 1:
                    color = R.drawable.shape_corner_type1;
                    break;
                case 2:
                    color = R.drawable.shape_corner_type2;
                    break;
                case 5:
                    color = R.drawable.shape_corner_type5;
                    break;
                case 6:
                    color = R.drawable.shape_corner_type6;
                    break;
            }
            holder.status.setBackground(mContext.getDrawable(color));
            // Listeners are set again on every bind, so a recycled row does not keep an earlier
            // exam's handler. At tap time the exam is fetched again by the captured positions, and
            // its id goes into the ks_info page URL passed under the date extra.
            holder.status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    JSONObject object = (JSONObject) mAdapter.getChild(groupPosition, childPosition);
                    Intent intent = new Intent(mContext, AWebViewActivity.class);
                    intent.putExtra("date", LMApplication.baseUrl + "infoAPP/ks_info.html?id=" + object.optString("id") + "&userId=" + LMApplication.getUid());
                    intent.putExtra("name", "考试详情");
                    startActivity(intent);
                }
            });

            holder.tiku.setBackground(mContext.getDrawable(color));
            // Same pattern for the question bank page, which passes the same exam id as bankId.
            holder.tiku.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    JSONObject object = (JSONObject) mAdapter.getChild(groupPosition, childPosition);
                    Intent intent = new Intent(mContext, AWebViewActivity.class);
                    intent.putExtra("date", LMApplication.baseUrl + "infoAPP/result_tk.html?bankId=" + object.optString("id") + "&userId=" + LMApplication.getUid());
                    intent.putExtra("name", "题库详情");
                    startActivity(intent);
                }
            });

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        public class ExamGroupHolder {
            public TextView title;
            public View line;
        }

        public class ExamChildHolder {
            public TextView title;
            public TextView length;
            public TextView subject;
            public TextView status;
            public ImageView doneIcon;
            public TextView tiku;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stores the host activity as mContext, through which every request, drawable lookup and
        // intent in this fragment goes.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_xexam, container, false);
        // bindViews creates mAdapter here, before onResume starts the first load whose callback
        // notifies it.
        this.bindViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so coming back to this fragment fetches the exam list again.
        loadExams();
    }

}
