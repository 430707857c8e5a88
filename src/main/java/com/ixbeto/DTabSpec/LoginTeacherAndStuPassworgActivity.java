/*
 * Runs the forgotten-password screen, where the user picks an area and a school, enters a name and
 * an account, and asks the server to recover the password. onCreate must call initViews before
 * initPickers, because initPickers sets click listeners on the address and school views that
 * initViews looks up. The area request fills the parallel province, city, county and code lists,
 * then feeds the area picker. Choosing a county stores its code as the address view's tag and
 * loads that area's schools into the parallel name and id lists behind the school picker. The
 * submit button reads the two view tags and the two inputs, and only sends the request once all
 * four are filled.
 */
package com.ixbeto.DTabSpec;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.Pickerview.lib.WheelView;
import com.tianyou.jindu.R;

import app.net.ApiRequester;

import app.ui.statusbar.StatusBarConfig;
import app.common.dialog.MessageDialog;
import app.common.picker.OptionsPicker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//此类为，获取忘记的密码
public class LoginTeacherAndStuPassworgActivity extends AppCompatActivity {

    //找会密码
    private TextView findPasswordButton;
    //姓名
    private TextInputEditText nameInput;
    //账号
    private TextInputEditText accountInput;
    //区域滚动条
    OptionsPicker pvOptions;
    //所在地
    private TextView addressView;
    //学校
    private TextView schoolView;

    /**
     * These four lists are indexed in step: province i is options1Items[i], its cities are
     * options2Items[i], and city j's counties are options3Items[i][j]. areaCodes has the same
     * shape as options3Items, so a picker selection (i, j, k) gives both the county name and the
     * county code.
     */
    private ArrayList<String> options1Items = new ArrayList<>(); //省
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>(); //市
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>(); //县
    private ArrayList<ArrayList<ArrayList<String>>> areaCodes = new ArrayList<>(); //县编码


    /**
     * Parallel lists in which index n is the same school in both. loadSchools appends to them, and
     * choosing a new area clears them.
     */
    private ArrayList<String> schoolNames = new ArrayList<String>();     //当前所在地学校名称
    private ArrayList<String> schoolIds = new ArrayList<String>();     //当前所在地学校id


    //学校滚动条
    OptionsPicker pvOptionsSchool;

    /**
     * Views are bound first, then listeners are attached, and only then is the area request
     * started, so pvOptions already exists when the area callback calls setPicker on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_and_stu_passworg);
        //标题
        initTitle();
        //找回密码按钮
        initViews();

//        所在地和学校
        initPickers();

        loadAreaData();
    }

    // 加载区域信息
    private void loadAreaData() {
        // In the callback, type 1 carries the response body and is parsed. Types 2 and 3 carry
        // text that is shown in a dialog. Any other type is ignored.
        ApiRequester.request(this, "省市区", "sysService/getArea", null, "正在获取", "1", new ApiRequester.ResultCallback() {
            @Override
            public void onResult(int type, String content) {
                if (type == 1) {
                    parseAreaJson(content);
                } else if (type == 2 || type == 3) {
                    MessageDialog messageDialog = MessageDialog.create(LoginTeacherAndStuPassworgActivity.this);
                    messageDialog.setMessage(content);
                    messageDialog.setPositiveButton("确定", null);
                    messageDialog.show();
                }
            }
        });
    }

    // 设置选中文本
    public void setSelectedText(TextView textView, String text, String tag) {
        // The text is only for display; the tag is the value that is later read. For the address
        // view the tag is a county code, and for the school view it is a school id. The submit
        // check and loadSchools depend on that tag.
        textView.setTextColor(getResources().getColor(R.color.black));
        textView.setText(text);
        textView.setTag(tag);
    }

    /**
     * Expects a top-level "area" object whose "childAreaList" holds provinces, each optionally
     * nesting cities and then counties under "childAreaList". A JSONException is only printed, and
     * the picker is then left unset.
     */
    private void parseAreaJson(String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);

            JSONArray jsonArray = jsonObject.optJSONObject("area").optJSONArray("childAreaList");
            JSONArray jsonArray2 = null;//二级
            JSONArray jsonArray3 = null;//三级

            //第一级
            for (int j = 0; j < jsonArray.length(); j++) {
                options1Items.add(jsonArray.optJSONObject(j).optString("name"));

                // New lists are made for each province and appended even when they stay empty.
                // This keeps all four outer lists the same length, so province index i lines up
                // across them.
                ArrayList<String> cities = new ArrayList<String>();
                ArrayList<ArrayList<String>> areas = new ArrayList<ArrayList<String>>();
                ArrayList<ArrayList<String>> codes = new ArrayList<ArrayList<String>>();

                //第二级
                if (jsonArray.optJSONObject(j).optJSONArray("childAreaList") == null) {
                    options2Items.add(cities);
                    options3Items.add(areas);
                    areaCodes.add(codes);
                } else {
                    jsonArray2 = jsonArray.optJSONObject(j).optJSONArray("childAreaList");
                    if (jsonArray2.length() > 0) {
                        for (int k = 0; k < jsonArray2.length(); k++) {
                            cities.add(jsonArray2.optJSONObject(k).optString("name"));

                            ArrayList<String> ares_1 = new ArrayList<String>();
                            ArrayList<String> codes_1 = new ArrayList<String>();

                            //第三级
                            if (jsonArray2.optJSONObject(k).optJSONArray("childAreaList") == null) {
                                areas.add(ares_1);
                                codes.add(codes_1);
                            } else {
                                jsonArray3 = jsonArray2.optJSONObject(k).optJSONArray("childAreaList");
                                for (int m = 0; m < jsonArray3.length(); m++) {
                                    ares_1.add(jsonArray3.optJSONObject(m).optString("name"));
                                    // Codes are collected only at county level, so a selection
                                    // always resolves to a county code and never to a province or
                                    // city code.
                                    codes_1.add(jsonArray3.optJSONObject(m).optString("code"));
                                }
                                areas.add(ares_1);
                                codes.add(codes_1);
                            }
                        }
                    }
                    options2Items.add(cities);
                    options3Items.add(areas);
                    areaCodes.add(codes);
                }
            }


            // The outer lists grow together, so this amounts to "at least one province was
            // parsed". With an empty province array the picker never receives data.
            if (options2Items.size() > 0 && options3Items.size() > 0) {
                pvOptions.setPicker(options1Items, options2Items, options3Items);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends the selected school id, the name and the account. On success the dialog shows the
     * response's "msg", and its confirm button closes the screen. On types 2 and 3 the returned
     * text is shown and the screen stays open.
     */
    private void findPassword(String schoolId, String userName, String account) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("schoolId", schoolId);
        params.put("userName", userName);
        params.put("account", account);
        ApiRequester.request(this, "找回密码", "userService/findBack", params, "正在重置密码", "1", new ApiRequester.ResultCallback() {
            @Override
            public void onResult(int type, String content) {
                if (type == 1) {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        MessageDialog messageDialog = MessageDialog.create(LoginTeacherAndStuPassworgActivity.this);
                        messageDialog.setMessage(jsonObject.optString("msg"));
                        messageDialog.setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                        messageDialog.show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (type == 2 || type == 3) {
                    MessageDialog messageDialog = MessageDialog.create(LoginTeacherAndStuPassworgActivity.this);
                    messageDialog.setMessage(content);
                    messageDialog.setPositiveButton("确定", null);
                    messageDialog.show();
                }
            }
        });
    }

    //登录按钮监听
    private void initViews() {
        // Binds the views that initPickers and the submit handler use. It must run before
        // initPickers.
        findPasswordButton = (TextView) findViewById(R.id.tv_login_alter);
        nameInput = (TextInputEditText) findViewById(R.id.et_userTelPhone);
        addressView = (TextView) findViewById(R.id.cityTextView);
        schoolView = (TextView) findViewById(R.id.schoolTextView);
        accountInput = (TextInputEditText) findViewById(R.id.et_userNewPWD);
        //登录按钮点击事件
        findPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: area, school, name, account. Only the first missing item is
                // reported, in a single dialog. The tags are null until a picker selection sets
                // them.
                String account = accountInput.getText().toString().trim();
                if (addressView.getTag() == null) {
                    MessageDialog messageDialog = MessageDialog.create(LoginTeacherAndStuPassworgActivity.this);
                    messageDialog.setMessage("请选择所属区域");
                    messageDialog.setPositiveButton("确定", null);
                    messageDialog.show();
                } else if (schoolView.getTag() == null) {
                    MessageDialog messageDialog = MessageDialog.create(LoginTeacherAndStuPassworgActivity.this);
                    messageDialog.setMessage("请选择学校");
                    messageDialog.setPositiveButton("确定", null);
                    messageDialog.show();
                } else if (nameInput.getText().toString().trim() == null || nameInput.getText().toString().trim().length() == 0) {
                    MessageDialog messageDialog = MessageDialog.create(LoginTeacherAndStuPassworgActivity.this);
                    messageDialog.setMessage("请输入姓名");
                    messageDialog.setPositiveButton("确定", null);
                    messageDialog.show();
                } else if (account == null || account.length() == 0) {
                    MessageDialog messageDialog = MessageDialog.create(LoginTeacherAndStuPassworgActivity.this);
                    messageDialog.setMessage("请输入账号");
                    messageDialog.setPositiveButton("确定", null);
                    messageDialog.show();
                } else {
                    // The school id comes from the school view's tag set by the school picker. The
                    // name is sent as typed, untrimmed, while the account is sent trimmed.
                    findPassword((String) schoolView.getTag(), nameInput.getText().toString(), account);
                }
            }
        });
    }

    //标题
    private void initTitle() {
        // The back icon just finishes this screen. The title bar and the status bar both use the
        // same red so they read as one band.
        LMTitleView title = (LMTitleView) findViewById(R.id.lmTitleView);
//       左上角返回按钮
        title.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        title.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //标题背景色
        title.setTitleRelativeLayoutColor("#D53C3E");
        // The status bar config set up here is released in onDestroy.
        StatusBarConfig config = StatusBarConfig.with(this);
        config.setStatusBarColor("#D53C3E"); //状态栏背景颜色
        config.setFitsSystemWindows(true); //是否留出状态栏显示空间
        config.setDarkFont(true); //设置状态栏字体的颜色主题。黑字true或者白字false
        config.setTransparent(false); //设置是否是透明状态栏样式
        config.init();
    }

    //区域和学校选择器
    private void initPickers() {

        //条件选择器实例化
        //区域
        OptionsPicker.OptionsPickerBuilder optionsPickerBuilder = new OptionsPicker.OptionsPickerBuilder(this, new OptionsPicker.OnOptionsSelectListener() {
            // The selection indexes go straight into the parallel lists. For example, (0, 1, 2)
            // shows options1Items[0] + options2Items[0][1] + options3Items[0][1][2] and stores
            // areaCodes[0][1][2] as the tag.
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
//                返回的分别是三个级别的选中位置
                String tx = options1Items.get(options1)
                        + options2Items.get(options1).get(options2)
                        + options3Items.get(options1).get(options2)
                        .get(options3).trim();

                setSelectedText(addressView, tx, areaCodes.get(options1).get(options2).get(options3).trim());

                //重置学校选择并加载新区域的学校
                schoolNames.clear();
                schoolIds.clear();
                schoolView.setText("");
                schoolView.setTag(null);
                schoolView.setHint("请选择");
                // This tag is the county code that was just set above, and it is sent as the
                // "code" parameter.
                loadSchools(addressView.getTag().toString());

            }
        })
                .setSubmitText("确定")//确定按钮文字
                .setCancelText("取消")//取消按钮文字
                .setTitleText("城市选择")//标题
                .setSubmitTextSize(18)//确定按钮文字大小
                .setContentTextSize(20)//滚轮文字大小
                .setTextColorOut(Color.BLACK)//滚轮外部字体color
                .setTextColorCenter(Color.BLUE)//滚轮选中字体color
                .setSubmitColor(Color.BLUE)//确定按钮文字颜色
                .setBgColor(Color.WHITE)
                .setTitleBgColor(Color.WHITE)
                .setTitleSize(18)
                .isCyclic(false, false, false)
                .setSelectedIndexes(0, 0, 0)
                .isDialog(false)
                .setDecor(false)
                .setLineSpacing(5)
                .setDividerType(WheelView.DividerType.FILL);
        pvOptions = optionsPickerBuilder.build();

        //条件选择器实例化
        //学校
        OptionsPicker.OptionsPickerBuilder optionsPickerSchool = new OptionsPicker.OptionsPickerBuilder(this, new OptionsPicker.OnOptionsSelectListener() {
            // The size check matters because the school lists are cleared when an area changes. If
            // the new area returns no schools, setPicker is not called again and the picker still
            // shows the old names. An index past the now-shorter lists is then skipped instead of
            // throwing.
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
//                返回的分别是三个级别的选中位置
                if (schoolNames.size() > options1) {
                    setSelectedText(schoolView, schoolNames.get(options1), schoolIds.get(options1).trim());
                }
            }
        })
                .setLineSpacing(5);
        pvOptionsSchool = optionsPickerSchool.build();
        // The area picker can be opened at any time. Before the area data arrives, it has no
        // options set.
        addressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pvOptions.show(true);
            }
        });
        // The school picker only opens once an area has been chosen, since the school list depends
        // on the county code.
        schoolView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addressView.getTag() == null) {
                    MessageDialog messageDialog = MessageDialog.create(LoginTeacherAndStuPassworgActivity.this);
                    messageDialog.setMessage("请选择所属区域");
                    messageDialog.setPositiveButton("确定", null);
                    messageDialog.show();
                } else {
                    pvOptionsSchool.show();
                }
            }
        });
    }

    /**
     * Reads "list" from the response, and each entry supplies schoolName and schoolId at the same
     * index. The picker is only refreshed when at least one school is returned.
     */
    private void loadSchools(String areaId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("code", areaId);
        ApiRequester.request(this, "学校", "classService/getSchoolListByAreaCode", params, "正在获取", "1", new ApiRequester.ResultCallback() {
            @Override
            public void onResult(int type, String content) {
                if (type == 1) {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        JSONArray jsonArray = jsonObject.optJSONArray("list");
                        if (jsonArray.length() > 0) {
                            for (int j = 0; j < jsonArray.length(); j++) {
                                schoolNames.add(jsonArray.optJSONObject(j).optString("schoolName"));
                                schoolIds.add(jsonArray.optJSONObject(j).optString("schoolId"));
                            }
                            pvOptionsSchool.setPicker(schoolNames);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (type == 2 || type == 3) {
                    MessageDialog messageDialog = MessageDialog.create(LoginTeacherAndStuPassworgActivity.this);
                    messageDialog.setMessage(content);
                    messageDialog.setPositiveButton("确定", null);
                    messageDialog.show();
                }
            }
        });
    }


    /**
     * Releases the status bar config that initTitle set up.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        StatusBarConfig config = StatusBarConfig.with(this);
        config.destroy();
    }

}
