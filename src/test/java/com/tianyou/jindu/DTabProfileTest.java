/*
 * Robolectric tests cover the D tab's header and its menus, which differ by user type, the hotline
 * dialog and call, the personal centre and its logout, and the my-info and edit-info screens.
 * panel() and rows() turn the menu on screen into strings: rows() taps each visible row and
 * records what the tap started, so one assertion covers a whole menu. answer() plays the camera,
 * gallery and crop apps by replying to the screen's latest request for a result, so replies must
 * follow the order in which the screen asks. Backend users are edited before a screen loads to set
 * the data it shows, and read afterwards to check what was saved.
 */
package com.tianyou.jindu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvirex.LMApplication.LMApplication;
import com.ixbeto.DTabSpec.DTabSpecActivity;
import com.ixbeto.DTabSpec.EditMyInfoActivity;
import com.ixbeto.DTabSpec.LoginYKNewActivity;
import com.ixbeto.DTabSpec.PMyInfoActivity;
import com.ixbeto.DTabSpec.PersonActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The D tab's header and menus, the personal centre, my info and its editing. */
public class DTabProfileTest extends DTabBase {
    /**
     * Order matters here: index i is the panel whose number is "12456".charAt(i).
     */
    private static final int[] PANELS = {R.id.dtabLinearLayout1, R.id.dtabLinearLayout2, R.id.dtabLinearLayout4,
            R.id.dtabLinearLayout5, R.id.dtabLinearLayout6};

    /** The number of the one panel on screen (1, 2, 4, 5 or 6). */
    private static String panel(DTabSpecActivity dtab) {
        // Yields a single digit when one panel is visible; rows() turns that digit back into an
        // index, so it relies on exactly one panel showing.
        String shown = "";
        for (int i = 0; i < PANELS.length; i++) {
            // For example, if only the fifth id is visible the result is "6".
            if (dtab.findViewById(PANELS[i]).getVisibility() == View.VISIBLE) shown += "12456".charAt(i);
        }
        return shown;
    }

    /** Clicks each row of the panel on screen: the screen (and title) each opens, "hotline" for the call dialog, "-" for none. */
    private static String rows(DTabSpecActivity dtab) {
        // "6" sits at index 4 of "12456", so it selects dtabLinearLayout6.
        ViewGroup rows = dtab.findViewById(PANELS["12456".indexOf(panel(dtab))]);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Hidden rows are skipped, so the string lists only the rows this user type sees.
            if (rows.getChildAt(i).getVisibility() != View.VISIBLE) continue;
            rows.getChildAt(i).performClick();
            // The intent is read right after the tap, so it belongs to this row and not to an
            // earlier one.
            Intent next = shadowOf(dtab).getNextStartedActivity();
            // The dialog is checked before the intent, because the hotline row shows a dialog and
            // starts nothing.
            if (dialogMessage() != null) {
                out.append(" hotline");
                // The dialog is dismissed so the next row is not also read as the hotline.
                ShadowDialog.getLatestDialog().dismiss();
            } else if (next == null) {
                out.append(" -");
            } else {
                // The regex drops the package and a trailing Activity, so a.b.AWebViewActivity
                // gives AWebView; rows that open the same screen are told apart by the name extra.
                out.append(' ').append(next.getComponent().getClassName().replaceAll(".*\\.|Activity$", ""));
                if (next.hasExtra("name")) out.append(':').append(next.getStringExtra("name"));
            }
        }
        // trim drops the space written before the first entry.
        return out.toString().trim();
    }

    @Test
    public void dTabShowsTheUserAndOpensEachRowOfItsMenu() {
        DTabSpecActivity dtab = dtab("sg001", "Sg@12345");
        assertEquals("王社工", ((TextView) dtab.findViewById(R.id.tv_nickName)).getText().toString());
        // This user type sees panel 1.
        assertEquals("1", panel(dtab));
        assertEquals("PSgXyCourse PMyExam PMyCollect AWebView:我的学分 AWebView:积分规则 PMyQuestion PMyAnswer PMyBlog"
                + " PMyFocus PMySuggest MessageHistory AWebView:我的笔记 AWebView:我的面授 AWebView:我的文章 Wdly Wyly"
                + " AWebView:工作指南 PMyHelp hotline", rows(dtab));
        // The score area starts a screen whose date extra is a URL built from the base URL and the
        // user id 1001.
        dtab.findViewById(R.id.dtabScoreLinearLayout).performClick();
        assertEquals(LMApplication.baseUrl + "infoAPP/dh.html?userId=1001",
                shadowOf(dtab).getNextStartedActivity().getStringExtra("date"));
        dtab.findViewById(R.id.iv_back_person).performClick();
        open(dtab, PersonActivity.class);
    }

    @Test
    public void eachUserTypeHasItsOwnMenu() {
        assertEquals("PSgXyCourse PMyExam PMyCollect AWebView:我的学分 PMySuggest MessageHistory AWebView:我的笔记"
                + " AWebView:我的面授 AWebView:我的文章 Wdly Wyly PMyHelp hotline", rows(dtab("xy001", "Xy@12345")));
        assertEquals("PGarsaVia PMyAnswer XZjwx:我的文献 MessageHistory PMyHelp hotline", rows(dtab("zj001", "Zj@12345")));
        // The teacher's first visible row starts nothing, which the string shows as "-".
        assertEquals("- MessageHistory PMyHelp hotline", rows(dtab("js001", "Js@12345")));
        DTabSpecActivity student = dtab("xs001", "Xs@12345");
        // Students get panel 6, with their own list of rows.
        assertEquals("6", panel(student));
        assertEquals("PMyCourse PMyExam PMyCollect AWebView:我的学分 MessageHistory Wdly Wyly PMyHelp hotline", rows(student));
    }

    @Test
    public void hotlineAsksBeforeCallingAndCallsWithThePermission() throws Exception {
        DTabSpecActivity dtab = dtab("js001", "Js@12345");
        dtab.findViewById(R.id.dtabPhoneLinearLayout5).performClick();
        // Tapping the hotline row asks first, and the message includes the service number.
        assertTrue(dialogMessage().contains("服务电话：0000-0000000"));
        press(AlertDialog.BUTTON_POSITIVE);
        // Without CALL_PHONE granted, agreeing starts nothing.
        assertNull(shadowOf(dtab).getNextStartedActivity());
        // The manifest requests CALL_PHONE, so granting it below is a state the app can reach.
        assertTrue(Arrays.asList(dtab.getPackageManager().getPackageInfo(dtab.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions).contains(Manifest.permission.CALL_PHONE));
        shadowOf(dtab.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        dtab.findViewById(R.id.dtabPhoneLinearLayout5).performClick();
        // With the permission granted, declining still starts nothing; only the positive button
        // starts ACTION_CALL with a tel: URI of that number.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(dtab).getNextStartedActivity());
        dtab.findViewById(R.id.dtabPhoneLinearLayout5).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        Intent call = shadowOf(dtab).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0000-0000000", call.getDataString());
    }

    @Test
    public void personShowsTheUserOpensItsRowsAndLogsOut() {
        PersonActivity person = person("sg001", "Sg@12345");
        // The unit line comes from the server's answer, so the test waits for it, while the name
        // is shown at once.
        waitFor(() -> "我的机构：银川市禁毒办".equals(person.jobView.getText().toString()));
        assertEquals("王社工", person.nickNameView.getText().toString());
        assertEquals("用户须知及隐私协议V1.0(1)", person.userAgreementView.getText().toString());
        String opened = "";
        // The four rows are tapped in order, and the simple class name of each started screen is
        // collected.
        for (View row : new View[]{person.infoLayout, person.accountLayout, person.alterPassLayout, person.userAgreementView}) {
            row.performClick();
            Intent next = shadowOf(person).getNextStartedActivity();
            opened += next.getComponent().getShortClassName().replaceAll(".*\\.", "") + " ";
        }
        assertEquals("PMyInfoActivity PAccountActivity PAlterPassActivity AWebViewActivity ", opened);
        person.logoutLayout.performClick();
        assertEquals("确认退出？", dialogMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        // The joined string is empty, so uid, account, password and user type are each cleared by
        // logout.
        assertEquals("", LMApplication.getUid() + LMApplication.getAccount() + LMApplication.getPass() + LMApplication.getUType());
        Intent guest = open(person, LoginYKNewActivity.class).get().getIntent();
        // The guest screen is started with exactly NEW_TASK and CLEAR_TASK, which clears the back
        // stack.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, guest.getFlags());
    }

    @Test
    public void personShowsTheStoredUnitAndHidesRowsForTheAssessApp() throws Exception {
        // appType assess on the backend user hides the account and password rows, while my info
        // stays visible.
        backend.find("users", "loginName", "xs001").put("appType", "assess");
        PersonActivity person = person("xs001", "Xs@12345");
        assertEquals("刘同学", person.nickNameView.getText().toString());
        // The unit shown is the one stored for this user.
        assertEquals("我的机构：第一中学", person.jobView.getText().toString());
        assertEquals(View.GONE, person.accountLayout.getVisibility());
        assertEquals(View.GONE, person.alterPassLayout.getVisibility());
        assertEquals(View.VISIBLE, person.infoLayout.getVisibility());
    }

    /** Answers the screen's last request for a result, as the camera, gallery or crop screen would. */
    private static Intent answer(Activity activity, Intent result) {
        // The result goes to the request just recorded, and that request is returned so the caller
        // can check its action.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
        return request;
    }

    private static Intent cropped() {
        // The cropped photo comes back as a bitmap under data; a result without it is refused, as
        // the next test shows.
        return new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void myInfoMasksPhoneAndIdCardAndRecordsTheRealNameCheck() throws Exception {
        // The user gets an 18-digit id card before the screen loads.
        JSONObject user = backend.find("users", "id", "1001").put("idCard", "640102199001011234");
        PersonActivity person = person("sg001", "Sg@12345");
        person.infoLayout.performClick();
        ActivityController<PMyInfoActivity> screen = open(person, PMyInfoActivity.class);
        PMyInfoActivity info = screen.get();
        waitFor(() -> info.idCardText.length() > 0);
        // Masking keeps the first 3 and last 4 digits of the 11-digit phone, and the first 6 and
        // last 4 of the id card.
        assertEquals("1380****0001", info.phoneText.getText().toString());
        assertEquals("640102********1234", info.idCardText.getText().toString());
        info.smrzButton.performClick();
        // The camera writes to the EXTRA_OUTPUT URI, so its answer carries no intent; the crop
        // request comes next.
        Intent capture = answer(info, null);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The output location is a content URI, not a file path.
        assertEquals("content", ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        Intent crop = answer(info, cropped());
        assertEquals("com.android.camera.action.CROP content", crop.getAction() + " " + crop.getData().getScheme());
        // A successful crop records the real-name check: the text appears and the button is
        // hidden.
        waitFor(() -> info.smrzText.getVisibility() == View.VISIBLE);
        assertEquals("是", info.smrzText.getText().toString());
        assertEquals(View.GONE, info.smrzButton.getVisibility());
        // The backend user now holds sftgsmrz "1".
        assertEquals("1", user.optString("sftgsmrz"));
        assertTrue(ShadowLog.getLogsForTag("request").isEmpty());

        // Waits until the latest dialog has closed before changing the id card and reloading.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // A 15-digit number masks to the same 18-character form of 6 digits, 8 stars and 4 digits,
        // so the mask does not keep the length.
        user.put("idCard", "640102900101123");
        // Pausing and resuming reloads the profile.
        screen.pause().resume();
        waitFor(() -> info.idCardText.getText().toString().equals("640102********1123"));
    }

    @Test
    public void myInfoOfOtherTypesShowsTheSessionAndACropWithoutPhotoIsRefused() {
        PersonActivity person = person("xy001", "Xy@12345");
        assertEquals("我的机构：银川市戒毒所", person.jobView.getText().toString());
        person.infoLayout.performClick();
        PMyInfoActivity info = open(person, PMyInfoActivity.class).get();
        // For this user type, the name, phone and unit come from the session, and the phone is
        // shown unmasked.
        assertEquals("李学员 13800000002 银川市戒毒所", info.nickText.getText() + " "
                + info.phoneText.getText() + " " + info.deptText.getText());
        info.smrzButton.performClick();
        answer(info, null);
        // A crop result without data is refused with a toast.
        answer(info, new Intent().putExtra("other", 1));
        assertEquals("实名认证出错，请稍后再试！", ShadowToast.getTextOfLatestToast());
        // The reset ensures the next assertion sees a new toast rather than this one.
        ShadowToast.reset();
        info.smrzButton.performClick();
        answer(info, null);
        answer(info, new Intent());
        assertEquals("实名认证出错，请稍后再试！", ShadowToast.getTextOfLatestToast());
        // After both refusals, the real-name button is still offered.
        assertEquals(View.VISIBLE, info.smrzButton.getVisibility());
    }

    @Test
    public void editedAvatarMailAndSexAreSavedAndShownByMyInfo() throws Exception {
        // A 15-digit id card, checked below in its masked form.
        backend.find("users", "id", "1001").put("idCard", "640102900101123");
        dtab("sg001", "Sg@12345");
        // nothing in the app starts this screen: it is opened here as a screen of the session
        EditMyInfoActivity edit = Robolectric.buildActivity(EditMyInfoActivity.class).setup().get();
        // Waits until the loaded sex is shown before editing anything.
        waitFor(() -> edit.sexView.getText().toString().equals("男"));
        assertEquals("640102********1123", edit.idCardView.getText().toString());
        edit.avatarImage.performClick();
        // The avatar dialog offers a gallery choice. Picking it sends ACTION_PICK, which is
        // answered with a media content URI, and the crop that follows is answered with a bitmap.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_gallery).performClick();
        assertEquals(Intent.ACTION_PICK, answer(edit, new Intent().setData(Uri.parse("content://media/external/images/media/7"))).getAction());
        answer(edit, cropped());
        // The path of the new image appears in imagePathView once the crop is handled.
        waitFor(() -> edit.imagePathView.length() > 0);
        String image = edit.imagePathView.getText().toString();
        ((View) edit.sexView.getParent()).performClick();
        // Tapping the parent of sexView opened a list dialog, and item 1 is saved as sex 2, as the
        // backend check below shows.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        edit.mailEditText.setText("wang@example.com");
        edit.saveButton.performClick();
        // A successful save shows a toast and then starts my info.
        waitFor(() -> "更新用户信息成功".equals(ShadowToast.getTextOfLatestToast()));
        PMyInfoActivity info = open(edit, PMyInfoActivity.class).get();
        waitFor(() -> info.mailText.getText().toString().equals("wang@example.com"));
        // The new image path is stored both in the session and in the backend user's picImg.
        assertEquals(image, LMApplication.getUImage());
        JSONObject user = backend.find("users", "id", "1001");
        assertEquals(image + " 2", user.optString("picImg") + " " + user.optInt("sex"));
        // The avatar loads asynchronously, and it is done once the drawable is no longer the
        // default head resource.
        waitFor(() -> shadowOf(info.avatar.getDrawable()).getCreatedFromResId() != R.mipmap.default_head);
    }

    @Test
    public void editRefusesAnInvalidMail() {
        dtab("sg001", "Sg@12345");
        EditMyInfoActivity edit = Robolectric.buildActivity(EditMyInfoActivity.class).setup().get();
        waitFor(() -> edit.mailEditText.length() > 0);
        // This address is refused on the client with a toast.
        edit.mailEditText.setText("wang@example");
        edit.saveButton.performClick();
        assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
        waitFor(() -> true);
        // After the refusal nothing is started, and the backend's email is not this address.
        assertNull(shadowOf(edit).getNextStartedActivity());
        assertNotEquals("wang@example", backend.find("users", "id", "1001").optString("email"));
    }
}
