/*
 * Shows a user's credit summary and a list of credit tasks, each with a progress bar and an action
 * button. onCreate wires the header, summary views and list once. Each onResume reloads the avatar
 * and issues two ApiRequester calls: one fills the summary text views, and the other replaces
 * taskList, which TaskAdapter reads by index. Layout, text and colors branch on the user type from
 * LMApplication, with type "6" hiding parts of the summary and showing total rather than monthly
 * credit. Tapping a task button either switches a tab in the parent TabMainActivity or opens
 * AWebViewActivity for game and battle tasks.
 */
package com.ixbeto.ATabSpec;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenvirex.CircleImageView.CircleImageView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.MyBase.MyActivity;
import com.fenvirex.MyBase.MyListView;
import com.fenvirex.TabMainActivity.TabMainActivity;
import com.ixbeto.DTabSpec.PersonActivity;
import com.tianyou.jindu.R;

import app.common.image.ImageLoader;
import app.net.ApiRequester;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ATabSpecActivity extends MyActivity {
    public MyListView listView;
    /**
     * Rows backing TaskAdapter. It starts empty, so the list shows no rows until loadTaskData
     * replaces it with the server's list array.
     */
    public JSONArray taskList = new JSONArray();
    public TextView sumScoreTextView;  //本月应得/已得
    public TextView tvSumScore;        //已得分数
    public TextView tvScore;           //今日学分
    public TextView aTextView;         //满分
    public TextView bTextView;         //已得总数
    public TaskAdapter adapter;
    public TextView pjqkTextView;      //评价情况
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_atabspec_activity);

        // All three look up views by id, so they must run after setContentView; initHeader also
        // assigns avatarView, which every onResume uses.
        initHeader();
        initViews();
        initList();

    }
    /**
     * Assumes this activity is hosted in a TabMainActivity, since getParent() is cast to it; the
     * index values come from the task button listener in TaskAdapter.
     */
    public void selectTab(int index) {
        ((TabMainActivity)getParent()).selectTabAndNotify(index);
    }

    public CircleImageView avatarView;
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only on creation, so the avatar, credit summary and task list
        // are refreshed each time the screen returns to the foreground.
        ImageLoader.getInstance(this).displayImage(avatarView, LMApplication.getUImage(), R.mipmap.default_head);
        loadCreditInfo();
        loadTaskData();
    }
    //加载学分信息
    public final void loadCreditInfo(){
        String path = "userService/getUserCredit/";
        ApiRequester.request(this, "获取学分信息", path, null, null, "1", LMApplication.getUid(), new ApiRequester.ResultCallback() {
            @Override
            public void onResult(int code, String result) {
                // Only code 1 is parsed as JSON; other codes are ignored here.
                if(code == 1){
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // The text views written here are the ones cached by initViews, which must
                        // have run before this callback arrives.
                        tvScore.setText(jsonObject.optString("todayCredit")+"学分");

                        // User type 6 shows cumulative credit against fullCredit and no monthly
                        // evaluation. Other types show monthly due and earned credit: monthCredit
                        // 50 and currentCredit 20 give "50/20分".
                        if(LMApplication.getUType().equals("6")){
                            sumScoreTextView.setText("学习总学分"+"(满分:" + jsonObject.optString("fullCredit")+")");
                            tvSumScore.setText(jsonObject.optString("currentCredit"));
                            pjqkTextView.setText("本月评价："+"此身份不用该字段");
                        }else {
                            sumScoreTextView.setText("本月应得"+"/"+"已得");
                            tvSumScore.setText(jsonObject.optString("monthCredit")+"/"+jsonObject.optString("currentCredit")+"分");
                            pjqkTextView.setText("本月评价："+jsonObject.optString("level"));
                        }

                        // Full and historical credit are shown the same way for every user type.
                        aTextView.setText(jsonObject.optString("fullCredit")+"分");
                        bTextView.setText(jsonObject.optString("historyCredit")+"分");
                   } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public final void loadTaskData() {

        String path = "taskUserService/getUserTask/";
        ApiRequester.request(this, "获取学分任务数据", path, null, null, "1", LMApplication.getUid(), new ApiRequester.ResultCallback() {
            @Override
            public void onResult(int code, String result) {
                if(code == 1){
                    try {
                        JSONObject json = new JSONObject(result);
                        // Sets taskList and refreshes the list when the response carries a "list"
                        // array.
                        if(json.optJSONArray("list") != null){
                            taskList = json.optJSONArray("list");
                            adapter.notifyDataSetChanged();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Notifies again even when the list key is absent or parsing failed, so the
                    // list redraws from whatever taskList currently holds.
                    adapter.notifyDataSetChanged();
                }else if(code == 2 || code == 3){
                    // For code 2 and 3 the result string itself is shown as a toast.
                    LMApplication.showToast(ATabSpecActivity.this,result);
                }
            }
        });
    }

    public final void initViews() {
        sumScoreTextView = (TextView)findViewById(R.id.sumScoreTextView);
        tvSumScore = (TextView)findViewById(R.id.tv_sum_score);
        tvScore = (TextView)findViewById(R.id.tvScore);
        aTextView = (TextView)findViewById(R.id.aTextView);
        bTextView = (TextView)findViewById(R.id.bTextView);
        pjqkTextView = (TextView)findViewById(R.id.pjqkTextView);
        int visibility;
        // For type 6 the extra summary block and the evaluation text are hidden with GONE and the
        // task section gets a rounded-top shape. Otherwise they are shown and the section gets a
        // plain white background.
        if (LMApplication.getUType().equals("6")){
            visibility = View.GONE;
            findViewById(R.id.newAddLinearLayout).setVisibility(visibility);
            findViewById(R.id.xuexirenwuLinearLayout).setBackgroundResource(R.drawable.shape_corner_up);
        }else {
            visibility = View.VISIBLE;
            findViewById(R.id.newAddLinearLayout).setVisibility(visibility);
            findViewById(R.id.xuexirenwuLinearLayout).setBackgroundColor(Color.WHITE);
        }
        pjqkTextView.setVisibility(visibility);
        findViewById(R.id.zAtabRelativeLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ATabSpecActivity.this, AWebViewActivity.class);
                // The explanation page URL carries the uid and user type as query parameters.
                // AWebViewActivity receives it under the extra key "date" and the page title under
                // "name".
                intent.putExtra("date",LMApplication.baseUrl+"infoAPP/jf_info.html?userId=" + LMApplication.getUid() + "&userType=" + LMApplication.getUType());
                intent.putExtra("name","学分说明");
                startActivity(intent);
            }
        });
        if (LMApplication.getUType().equals("6")){
            // INVISIBLE keeps the block's space in the layout, unlike the GONE used above.
            findViewById(R.id.xuefenLinearLayout).setVisibility(View.INVISIBLE);
        }
    }

    public final void initHeader() {
        RelativeLayout barLinearLayout = (RelativeLayout)findViewById(R.id.barLinearLayout);
        String color = LMApplication.getUserColor();
        // Color.parseColor throws IllegalArgumentException when the stored user color is not a
        // color string it accepts, such as "#RRGGBB".
        barLinearLayout.setBackgroundColor(Color.parseColor(color));

        avatarView = (CircleImageView)findViewById(R.id.iv_back_person);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ATabSpecActivity.this, PersonActivity.class);
                startActivity(intent);
            }
        });
    }

    public void initList() {
        adapter = new TaskAdapter();
        listView = (MyListView)findViewById(R.id.myListView);
        listView.setAdapter(adapter);

        ScrollView scrollView = (ScrollView)findViewById(R.id.atabScrollView);
        LMApplication.scrollToTop(scrollView);
    }
    public class TaskAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Row count follows taskList, so replacing taskList and calling notifyDataSetChanged
            // is all a reload needs.
            return taskList.length();
        }

        @Override
        public Object getItem(int i) {
            // Returns null when the index holds no JSON object, because the exception is only
            // printed.
            JSONObject obj = null;
            try {
                obj = taskList.getJSONObject(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return obj;
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0, so the adapter provides no distinct item ids.
            return 0;
        }

        @Override
        public View getView(int index, View convertView, ViewGroup viewGroup) {
            View view;
            TaskViewHolder viewHolder;
            // Inflates a row only when no recycled view is offered; a recycled row brings its
            // TaskViewHolder in the tag. Because of this reuse, each bind below resets the
            // button's text, state and background.
            if(convertView == null){
                view = LayoutInflater.from(ATabSpecActivity.this).inflate(R.layout.item_atablayout, null);
                viewHolder = new TaskViewHolder(view);
                view.setTag(viewHolder);
            }else {
                view = convertView;
                viewHolder = (TaskViewHolder)view.getTag();
            }

            JSONObject obj = taskList.optJSONObject(index);
            final String creditUnit = obj.optString("creditUnit");  //学分单位
            String partakeCredit = obj.optString("partakeCredit");  //得学分数
            String taskComment = obj.optString("taskComment");      //学分说明
            int drawable = 0;
            viewHolder.taskNameView.setText(obj.optString("taskName"));
            viewHolder.commentView.setText(taskComment);
            // Button background chosen by user type, with the type 1 shape for any type other than
            // 1, 2, 5 or 6. parseInt needs the user type to be numeric text.
            switch (Integer.parseInt(LMApplication.getUType())){
                case 1:
                    drawable = R.drawable.shape_corner_type1;
                    break;
                case 2:
                    drawable = R.drawable.shape_corner_type2;
                    break;
                case 5:
                    drawable = R.drawable.shape_corner_type5;
                    break;
                case 6:
                    drawable = R.drawable.shape_corner_type6;
                    break;
                default:
                    drawable = R.drawable.shape_corner_type1;
            }
            String goalCountStr = obj.optString("goalCount");  //目标完成数
            String completeCountStr = obj.optString("completeCount");    //已完成数
            final String creditSource = obj.optString("creditSource");
            // The counts are compared as text, so "3" and "3.0" count as unequal and take the
            // in-progress branch.
            if(goalCountStr.equals(completeCountStr)){   //如果目标完成数=已完成数，做如下动作
                // Finished game and battle tasks keep an enabled button with a continue label
                // instead of the completed state. Progress is scaled by 10, so goal 3 and complete
                // 3 give max 30 and progress 30.
                if("examGame".equals(obj.optString("creditSource"))){     //闯关
                    float  max = Float.parseFloat(goalCountStr);
                    max = max * 10;
                    float  currentProgress = Float.parseFloat(completeCountStr);
                    currentProgress = currentProgress * 10;
                    viewHolder.progressBar.setMax((int)max);
                    viewHolder.progressBar.setProgress((int)currentProgress);
                    viewHolder.buttonView.setClickable(true);
                    viewHolder.buttonView.setEnabled(true);
                    viewHolder.buttonView.setBackground(getDrawable(drawable));
                    viewHolder.buttonView.setText("继续闯关");
                }else if("examBattle".equals(obj.optString("creditSource"))){
                    float  max = Float.parseFloat(goalCountStr);
                    max = max * 10;
                    float  currentProgress = Float.parseFloat(completeCountStr);
                    currentProgress = currentProgress * 10;
                    viewHolder.progressBar.setMax((int)max);
                    viewHolder.progressBar.setProgress((int)currentProgress);
                    viewHolder.buttonView.setClickable(true);
                    viewHolder.buttonView.setEnabled(true);
                    viewHolder.buttonView.setBackground(getDrawable(drawable));
                    viewHolder.buttonView.setText("继续对战");
                }else {
                    // Any other finished task gets a full bar via max 1 and progress 1, and a
                    // gray, disabled completed button.
                    viewHolder.progressBar.setProgressDrawable(getDrawable(drawable));
                    viewHolder.progressBar.setMax(1);
                    viewHolder.progressBar.setProgress(1);
                    viewHolder.buttonView.setText("已完成");
                    viewHolder.buttonView.setBackgroundResource(R.drawable.shape_corner_gray);
                    viewHolder.buttonView.setClickable(false);
                    viewHolder.buttonView.setEnabled(false);
                }

            }else {
                // Progress drawable chosen by user type, keeping the type 1 shape when the type
                // matches no case.
                int drawable1 = R.drawable.shape_corner_type1;
                switch (Integer.parseInt(LMApplication.getUType())){
                    case 1:
                        drawable1 = R.drawable.progressbar_bg1;
                        break;
                    case 2:
                        drawable1 = R.drawable.progressbar_bg2;
                        break;
                    case 5:
                        drawable1 = R.drawable.progressbar_bg5;
                        break;
                    case 6:
                        drawable1 = R.drawable.progressbar_bg6;
                        break;
                }
                viewHolder.progressBar.setProgressDrawable(getDrawable(drawable1));
                // Both counts are multiplied by 10 before truncating to int, so one decimal place
                // survives: goal 5 and complete 2.5 give max 50 and progress 25. Both strings must
                // be numeric text for parseFloat.
                float  max = Float.parseFloat(goalCountStr);
                max = max * 10;
                float  currentProgress = Float.parseFloat(completeCountStr);
                currentProgress = currentProgress * 10;
                Log.e("completeCount:goalCount",currentProgress+":"+max);
                viewHolder.progressBar.setMax((int)max);
                viewHolder.progressBar.setProgress((int)currentProgress);
                viewHolder.buttonView.setClickable(true);
                viewHolder.buttonView.setEnabled(true);
                viewHolder.buttonView.setBackground(getDrawable(drawable));
                viewHolder.buttonView.setText(obj.optString("buttonName"));
            }
            // With completeCount 2, goalCount 5 and a unit U the line reads "已完成2U/上限5U".
            viewHolder.completeCountView.setText("已完成" + completeCountStr + creditUnit + "/上限" + goalCountStr + creditUnit);
            // Login tasks always end up shown as completed and disabled, overriding whatever the
            // count branches set above.
            if (creditSource.equals("login")){
                viewHolder.buttonView.setText("已完成");
                viewHolder.buttonView.setBackgroundResource(R.drawable.shape_corner_gray);
                viewHolder.buttonView.setClickable(false);
                viewHolder.buttonView.setEnabled(false);
            }
            // A new listener is set on each bind, so a recycled button acts on this row's captured
            // creditSource. Sources not matched below do nothing when tapped.
            viewHolder.buttonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each matched source maps to a tab index in the parent TabMainActivity;
                    // weekly, special and term exams all go to tab 2.
                    if (creditSource.equals("weekExam")) {
                        selectTab(2);//周测
                    }else if (creditSource.equals("videoCourse")){
                        selectTab(0);//视频
                    }else if (creditSource.equals("viewResource")){
                        selectTab(1);//课件
                    }else if (creditSource.equals("readArticle")){
                        selectTab(3);//文章
                    }else if (creditSource.equals("specialExam") || creditSource.equals("termExam")){
                        selectTab(2);//考试
                    }else if (creditSource.equals("uploadTeachPlan")){
                        // Returns after the toast, so no tab switch or page opens for teaching
                        // plans.
                        LMApplication.showToast(ATabSpecActivity.this,"手机端不能上传教案,需在电脑端上传");
                        return;
                    }else if (creditSource.equals("publishBlog")){
                        selectTab(6);
                    }else if (creditSource.equals("questionsResource")){
                        selectTab(7);
                    }else if (creditSource.equals("ideaCredit")){
                        // ideaCredit opens tab 6 for user type 2 and tab 9 for every other type.
                        if (LMApplication.getUType().equals("2"))
                        selectTab(6);
                        else
                            selectTab(9);
                    }else if (creditSource.equals("answerQuestion") || creditSource.equals("acceptComment")){
                        selectTab(7);//答复/回复评论
                    }else if (creditSource.equals("likeBlog") || creditSource.equals("collectBlog")){
                        selectTab(6);//点赞/收藏
                    }else if (creditSource.equals("examGame")) {//闯关游戏
                        // Game and battle tasks open a page in AWebViewActivity instead of
                        // switching tabs, with the uid in the URL and the title under "name".
                        Intent intent = new Intent(ATabSpecActivity.this, AWebViewActivity.class);
                        intent.putExtra("date", LMApplication.baseUrl + "infoAPP/examGame.html?userId=" + LMApplication.getUid());
                        intent.putExtra("name","闯关");
                        startActivity(intent);
                    }else if (creditSource.equals("examBattle")){
                        Intent intent = new Intent(ATabSpecActivity.this, AWebViewActivity.class);
                        intent.putExtra("date", LMApplication.baseUrl + "srdz/main.html?userId=" + LMApplication.getUid());
                        intent.putExtra("name","双人对战");
                        startActivity(intent);
                    }
                }
            });
            return view;

        }

        /**
         * Keeps a row's child views, found once at inflation, so rebinding a recycled row skips
         * findViewById.
         */
        public class TaskViewHolder{

            public TextView taskNameView;
            public TextView commentView;
            public ProgressBar progressBar;
            public TextView buttonView;
            public TextView completeCountView;

            public TaskViewHolder(View view) {
                this.taskNameView = (TextView) view.findViewById(R.id.tvTaskName);
                this.commentView = (TextView) view.findViewById(R.id.tvTaskComment);
                this.completeCountView = (TextView) view.findViewById(R.id.tvCompleteCount);
                this.buttonView = (TextView) view.findViewById(R.id.tvButtonName);
                this.progressBar = (ProgressBar) view.findViewById(R.id.view_probar);
            }
        }
    }
}
