/*
 * Drives the app's screens end to end under Robolectric against the shared server inherited from
 * AppTestBase. It covers unlocking with the version check, the update download dialog, saving and
 * clearing a company slot, line speed tests, logging a company in from the list, and the main
 * screen header. Three helpers each set up a screen and press its button: unlock stores a known
 * password and then types another, settingScreen fills slot 0's four fields, and loginFromList
 * saves slot 0 to the database before tapping its row. Tests set server.data properties before
 * acting, so the server's answer for that step is fixed first. Results appear asynchronously, so
 * checks wait on dialogs, toasts or started intents.
 */
package com.brasaren.fiveseven;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brasaren.fiveseven.db.DBUtils;
import com.brasaren.fiveseven.model.NetAccoutModel;
import com.brasaren.fiveseven.ui.activity.CompanySettingActivity;
import com.brasaren.fiveseven.ui.activity.LoginActivity;
import com.brasaren.fiveseven.ui.activity.MainActivity;
import com.brasaren.fiveseven.ui.activity.NetAccountSettingActivity;
import com.brasaren.fiveseven.ui.dialog.DownLoadApkDialog;
import com.brasaren.fiveseven.ui.dialog.NewVersionDialog;
import com.brasaren.fiveseven.ui.dialog.TestUrlSpeedDialog;
import com.brasaren.fiveseven.ui.dialog.UpdatePasswordDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CompanyFlowTest extends AppTestBase {
    /**
     * The three line hosts that speed-test results are checked against: the address field or the
     * saved address must end up as one of them.
     */
    private static final List<String> LINES = Arrays.asList("m1.qxc.example", "m2.qxc.example", "m3.qxc.example");

    private LoginActivity unlock(String password) {
        // Stores the saved password as 1234 before the activity is built, so typing 1234 unlocks
        // and any other text is wrong. commit writes the value synchronously, so the value is in
        // place when the activity starts.
        app().getSharedPreferences("SevenStar", 0).edit().putString("loginPwd", "1234").commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_pwd)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /**
     * Waits until the latest dialog is an instance of type and is showing, then returns that
     * dialog cast to type.
     */
    private static <T extends Dialog> T waitForDialog(final Class<T> type) throws Exception {
        waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    @Test
    public void unlockChecksTheVersionThenThePassword() throws Exception {
        // A wrong password is refused with a toast, and no update dialog is involved.
        unlock("4321");
        waitForToast("密码错误!");

        // With a newer version on the server, the right password brings up the optional update
        // dialog, whose cancel button is labelled and visible. Pressing it goes on to the company
        // list.
        server.data.setProperty("update.version", "2.0");
        unlock("1234");
        NewVersionDialog optional = waitForDialog(NewVersionDialog.class);
        TextView later = optional.findViewById(R.id.btn_dialogtips_cancel);
        assertEquals("下次再说", later.getText().toString());
        assertEquals("最新版本:2.0", ((TextView) optional.findViewById(R.id.tv_dialogtips_newversion)).getText().toString());
        later.performClick();
        assertEquals(NetAccountSettingActivity.class.getName(), waitForStarted().getComponent().getClassName());

        // Setting update.force makes the next dialog a new instance with its cancel button gone,
        // so the update cannot be skipped from it.
        server.data.setProperty("update.force", "1");
        unlock("1234");
        NewVersionDialog forced = waitForDialog(NewVersionDialog.class);
        assertTrue(forced != optional);
        assertEquals(View.GONE, forced.findViewById(R.id.btn_dialogtips_cancel).getVisibility());
    }

    @Test
    public void unlockSaysSoWhenTheUpdateSiteIsUnreachable() throws Exception {
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening there.
        // Pointing the HTTP proxy port at it makes the version check fail to connect, so the
        // network-busy toast appears.
        try (ServerSocket free = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(free.getLocalPort()));
        }
        unlock("1234");
        waitForToast("网络繁忙,请稍后再试.");
    }

    @Test
    public void updateDownloadsChecksAndInstallsOrOffersRetry() throws Exception {
        server.data.setProperty("update.version", "2.0");
        LoginActivity login = unlock("1234");
        // Confirming the update opens the download dialog; the test waits for the install button
        // to show and then expects 100% progress.
        waitForDialog(NewVersionDialog.class).findViewById(R.id.btn_dialogtips_ok).performClick();
        final DownLoadApkDialog download = waitForDialog(DownLoadApkDialog.class);
        waitFor(() -> download.findViewById(R.id.btn_install).getVisibility() == View.VISIBLE);
        assertEquals("100%", ((TextView) download.findViewById(R.id.tv_progress)).getText().toString());
        download.findViewById(R.id.btn_install).performClick();
        // Install is an ACTION_VIEW intent with the APK MIME type and a FileProvider content URI
        // under the download path.
        Intent install = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.brasaren.fiveseven.fileProvider/download/fiveseven-update.apk", install.getData().toString());

        // An expected MD5 that does not match the downloaded file turns the cancel button into
        // retry and keeps install hidden.
        final DownLoadApkDialog wrongMd5 = new DownLoadApkDialog(login, "http://www.files.example/app_android_57/fiveseven-update.apk", "0123");
        wrongMd5.show();
        final TextView cancel = wrongMd5.findViewById(R.id.btn_cancel);
        waitFor(() -> "重试".equals(cancel.getText().toString()));
        assertEquals(View.GONE, wrongMd5.findViewById(R.id.btn_install).getVisibility());

        // Pressing cancel right after show closes the dialog at once.
        DownLoadApkDialog cancelled = new DownLoadApkDialog(login, "http://www.files.example/app_android_57/fiveseven-update.apk", "0123");
        cancelled.show();
        cancelled.findViewById(R.id.btn_cancel).performClick();
        assertFalse(cancelled.isShowing());
    }

    /**
     * Opens the settings screen for slot 0 (the companyIndex extra is passed as a string), fills
     * name, address, account and password, then presses confirm. Returns the activity so callers
     * can check whether it finished.
     */
    private CompanySettingActivity settingScreen(String name, String address, String account, String pwd) {
        CompanySettingActivity setting = Robolectric.buildActivity(CompanySettingActivity.class,
                new Intent(app(), CompanySettingActivity.class).putExtra("companyIndex", "0")).setup().get();
        ((EditText) setting.findViewById(R.id.et_companyname)).setText(name);
        ((EditText) setting.findViewById(R.id.et_netaddress)).setText(address);
        ((EditText) setting.findViewById(R.id.et_accout)).setText(account);
        ((EditText) setting.findViewById(R.id.et_pwd)).setText(pwd);
        setting.findViewById(R.id.btn_confirm).performClick();
        return setting;
    }

    @Test
    public void companySettingVerifiesSavesRefusesAndClears() throws Exception {
        // Each invalid entry is refused with its own toast before anything is saved: a
        // three-character name is too long, and an empty account or an empty password is rejected.
        DBUtils db = new DBUtils(app());
        settingScreen("甲乙丙", "m1.qxc.example", "demo", "123456");
        assertEquals("公司名称不能大于2个汉字.", ShadowToast.getTextOfLatestToast());
        settingScreen("甲", "m1.qxc.example", "", "123456");
        assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
        settingScreen("甲", "m1.qxc.example", "demo", "");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        // A non-mobile www address passes the form checks but is refused with its own toast, and
        // slot 0 still has no account afterwards.
        settingScreen("甲", "www.qxc.example", "demo", "123456");
        waitForToast("设置的网址请使用手机版的网址!");
        assertEquals(null, db.selectCompanySettingById(0).getAccout());

        // A valid mobile line is saved together with the lottery name, and the screen finishes.
        CompanySettingActivity setting = settingScreen("甲", "m2.qxc.example", "demo", "123456");
        waitForToast("保存成功");
        assertTrue(setting.isFinishing());
        NetAccoutModel saved = db.selectCompanySettingById(0);
        assertEquals("m2.qxc.example", saved.getCompanyAdress());
        assertEquals("七星彩", saved.getLotteryName());

        // Reopening slot 0 shows the saved lottery. Clean followed by confirm empties the slot and
        // still finishes the screen, leaving no company name.
        setting = Robolectric.buildActivity(CompanySettingActivity.class,
                new Intent(app(), CompanySettingActivity.class).putExtra("companyIndex", "0")).setup().get();
        assertEquals("彩种: 七星彩", ((TextView) setting.findViewById(R.id.lotterytype)).getText().toString());
        setting.findViewById(R.id.btn_clean).performClick();
        setting.findViewById(R.id.btn_confirm).performClick();
        assertTrue(setting.isFinishing());
        assertEquals(null, db.selectCompanySettingById(0).getCompanyName());
    }

    @Test
    public void speedTestPutsOneOfTheFastestLinesInTheAddressField() throws Exception {
        // Uses slot 1. After the speed test, the address field holds one of LINES instead of the
        // typed www host.
        CompanySettingActivity setting = Robolectric.buildActivity(CompanySettingActivity.class,
                new Intent(app(), CompanySettingActivity.class).putExtra("companyIndex", "1")).setup().get();
        ((EditText) setting.findViewById(R.id.et_netaddress)).setText("www.qxc.example");
        setting.findViewById(R.id.btn_testSpeed).performClick();
        waitForToast("测速完成，已为您选择最佳路线");
        assertTrue(LINES.contains(((EditText) setting.findViewById(R.id.et_netaddress)).getText().toString()));
    }

    /** Saves slot 0 and taps its login button on the company list. */
    private NetAccountSettingActivity loginFromList(String account, String pwd) {
        NetAccoutModel company = new NetAccoutModel();
        company.setCompanyName("甲");
        company.setCompanyAdress("www.qxc.example");
        company.setAccout(account);
        company.setPwd(pwd);
        company.setLotteryName("七星彩");
        new DBUtils(app()).saveCompanySetting(company);
        // visible() attaches the window, so the RecyclerView lays out and
        // findViewHolderForAdapterPosition(0) returns a holder for the saved row.
        NetAccountSettingActivity list = Robolectric.buildActivity(NetAccountSettingActivity.class).setup().visible().get();
        ((RecyclerView) list.findViewById(R.id.rcy_accountsetting)).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.btn_login).performClick();
        return list;
    }

    /**
     * Logs in as demo, checks that the started intent targets MainActivity, then builds
     * MainActivity from that same intent so it receives the extras the list passed.
     */
    private MainActivity loginToMain() throws Exception {
        loginFromList("demo", "123456");
        Intent main = waitForStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, main).setup().visible().get();
    }

    @Test
    public void companyLoginTestsTheLinesSavesTheBestAndOpensTheMainScreen() throws Exception {
        NetAccountSettingActivity list = loginFromList("demo", "123456");
        // Login shows the speed-test dialog and then starts the main screen with the company name
        // and lottery as extras. The dialog has one row per line, each with a numeric time, and
        // slot 0's address becomes one of LINES. The dialog is closed and the list activity stays
        // open.
        TestUrlSpeedDialog speed = waitForDialog(TestUrlSpeedDialog.class);
        Intent main = waitForStarted();
        ListView lines = speed.findViewById(R.id.rcl_uelList);
        assertEquals(3, lines.getAdapter().getCount());
        TextView time = lines.getAdapter().getView(0, null, lines).findViewById(R.id.tv_urlSpeed);
        assertTrue(time.getText().toString().matches("\\d+"));
        assertTrue(LINES.contains(new DBUtils(app()).selectCompanySettingById(0).getCompanyAdress()));
        assertEquals("甲", main.getStringExtra("companyName"));
        assertEquals("七星彩", main.getStringExtra("lottery"));
        assertFalse(speed.isShowing());
        assertFalse(list.isFinishing());
    }

    @Test
    public void companyLoginGoesOnWithTheSavedAddressWhenNoLineAnswers() throws Exception {
        // Pointing the lines setting at a free, closed port means no line answers. Login still
        // reaches MainActivity and keeps the saved www address.
        try (ServerSocket free = new ServerSocket(0)) {
            server.data.setProperty("lines", "127.0.0.1:" + free.getLocalPort());
        }
        loginFromList("demo", "123456");
        assertEquals(MainActivity.class.getName(), waitForStarted().getComponent().getClassName());
        // Checks every dialog shown so far, not only the latest, so that none of them is a
        // speed-test dialog still showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof TestUrlSpeedDialog && dialog.isShowing());
        }
        assertEquals("www.qxc.example", new DBUtils(app()).selectCompanySettingById(0).getCompanyAdress());
    }

    @Test
    public void companyLoginWithAWrongPasswordShowsTheServersReason() throws Exception {
        // The server's reason for the bad password appears as the message of a support
        // AlertDialog.
        loginFromList("demo", "bad");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        // android.R.id.message is the framework id of an AlertDialog's message view.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("账号或密码错误", message.getText().toString());
    }

    @Test
    public void companyLoginThatMustChangeThePasswordStoresTheNewOne() throws Exception {
        // The account fresh leads to the password-change dialog. A confirmation that differs from
        // the new password is refused with a toast and leaves the dialog open. A matching one
        // closes it and stores 777777 both in slot 0 and in the server's member record.
        loginFromList("fresh", "654321");
        UpdatePasswordDialog change = waitForDialog(UpdatePasswordDialog.class);
        ((EditText) change.findViewById(R.id.et_oldpwd)).setText("654321");
        ((EditText) change.findViewById(R.id.et_newpwd)).setText("777777");
        ((EditText) change.findViewById(R.id.et_confirmpwd)).setText("777778");
        change.findViewById(R.id.btn_dialogtips_ok).performClick();
        waitForToast("两次输入的新密码不一致");
        ((EditText) change.findViewById(R.id.et_confirmpwd)).setText("777777");
        change.findViewById(R.id.btn_dialogtips_ok).performClick();
        waitForToast("修改成功");
        assertFalse(change.isShowing());
        assertEquals("777777", new DBUtils(app()).selectCompanySettingById(0).getPwd());
        assertEquals("777777", server.members.get("fresh").password);
    }

    @Test
    public void mainScreenHeaderShowsTheMemberAndTheCountdownAndExitLogsOut() throws Exception {
        // The countdown is filled in asynchronously, so the test waits until it matches the days,
        // hours, minutes and seconds pattern before reading the other header fields.
        final MainActivity main = loginToMain();
        final TextView countdown = main.findViewById(R.id.tv_closetime);
        waitFor(() -> countdown.getText().toString().matches("\\d+天\\d+小时\\d+分\\d+秒"));
        assertEquals("demo", ((TextView) main.findViewById(R.id.tv_accout)).getText().toString());
        assertEquals("35", ((TextView) main.findViewById(R.id.tv_arleadyuse)).getText().toString());
        assertEquals("已用:", ((TextView) main.findViewById(R.id.tv_balance)).getText().toString());
        assertEquals("26146", ((TextView) main.findViewById(R.id.tv_periousnumber)).getText().toString());
        assertEquals("离停盘: ", ((TextView) main.findViewById(R.id.tv_periodstatus)).getText().toString());

        // The more button opens a PopupWindow. Its exit item finishes the main activity and shows
        // the logout toast.
        main.findViewById(R.id.btn_more).performClick();
        PopupWindow menu = shadowOf(app()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.tv_exit).performClick();
        waitFor(main::isFinishing);
        assertEquals("成功退出", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mainScreenShowsAClosedPeriod() throws Exception {
        // A close time of 00:00 means the period is already closed, so the status shows the closed
        // label and the countdown stays empty.
        server.data.setProperty("period.close", "00:00");
        final MainActivity main = loginToMain();
        final TextView status = main.findViewById(R.id.tv_periodstatus);
        waitFor(() -> "已封盘".equals(status.getText().toString()));
        assertEquals("", ((TextView) main.findViewById(R.id.tv_closetime)).getText().toString());
    }
}
