package com.brasaren.fiveseven.ui;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brasaren.fiveseven.AppTestBase;
import com.brasaren.fiveseven.R;
import com.brasaren.fiveseven.db.DBUtils;
import com.brasaren.fiveseven.global.SSApplication;
import com.brasaren.fiveseven.global.URLManager;
import com.brasaren.fiveseven.log.CrashHandler;
import com.brasaren.fiveseven.model.NetAccoutModel;
import com.brasaren.fiveseven.ui.activity.BluetoothDeviceListActivity;
import com.brasaren.fiveseven.ui.activity.LoginActivity;
import com.brasaren.fiveseven.ui.activity.MainActivity;
import com.brasaren.fiveseven.ui.activity.MoreWebViewActivity;
import com.brasaren.fiveseven.ui.activity.NetAccountSettingActivity;
import com.brasaren.fiveseven.ui.activity.SettingPassWordActivity;
import com.brasaren.fiveseven.ui.activity.TestHtmlActivity;
import com.brasaren.fiveseven.ui.customeview.AnimTabsView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScreensTest extends AppTestBase {

    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private SettingPassWordActivity trySetPassword(String old, String pwd, String confirm, String toast) {
        SettingPassWordActivity set = Robolectric.buildActivity(SettingPassWordActivity.class).setup().get();
        type(set, R.id.et_oldpwd, old);
        type(set, R.id.et_newpwd, pwd);
        type(set, R.id.et_confirmnewpwd, confirm);
        set.findViewById(R.id.btn_confirm).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        return set;
    }

    @Test
    public void appStartsOnTheLockScreenWithACrashHandlerThatRecordsAndHandsOn() throws Exception {
        assertTrue(app() instanceof SSApplication);
        assertEquals(LoginActivity.class.getName(), app().getPackageManager()
                .getLaunchIntentForPackage(app().getPackageName()).getComponent().getClassName());
        Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(installed instanceof CrashHandler);
        final List<Throwable> handedOn = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> handedOn.add(error));
        CrashHandler.getInstance().init(app());
        try {
            IllegalStateException crash = new IllegalStateException("boom");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertEquals(Arrays.asList(crash), handedOn);
            File[] reports = new File(app().getFilesDir(), "crash").listFiles();
            String report = new String(Files.readAllBytes(reports[0].toPath()), "UTF-8");
            assertTrue(report, report.contains("version: 1.0") && report.contains("IllegalStateException: boom"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(installed);
        }
    }

    @Test
    public void lockScreenCleansAndSetPasswordRulesGuardTheUnlock() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_pwd, "12");
        login.findViewById(R.id.btn_clean).performClick();
        assertEquals("", ((EditText) login.findViewById(R.id.et_pwd)).getText().toString());
        login.findViewById(R.id.btn_setpwd).performClick();
        assertEquals(SettingPassWordActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        SettingPassWordActivity set = trySetPassword("", "12", "12", "新密码至少4位!");
        assertEquals(View.GONE, set.findViewById(R.id.layout_oldpwd).getVisibility());
        trySetPassword("", "1234", "1235", "新密码两次输入不一致!");
        assertTrue(trySetPassword("", "1234", "1234", "保存成功!").isFinishing());
        set = trySetPassword("9999", "5678", "5678", "原密码输入错误!");
        assertEquals(View.VISIBLE, set.findViewById(R.id.layout_oldpwd).getVisibility());

        type(login, R.id.et_pwd, "1234");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(NetAccountSettingActivity.class.getName(), waitForStarted().getComponent().getClassName());
    }

    @Test
    public void companyListShowsTwentySlotsWithTheSetOneMarked() {
        NetAccoutModel company = new NetAccoutModel();
        company.setCompanyId(2);
        company.setCompanyName("甲");
        company.setCompanyAdress("m1.qxc.example");
        company.setAccout("demo");
        company.setLotteryName("七星彩");
        new DBUtils(app()).saveCompanySetting(company);
        NetAccountSettingActivity list = Robolectric.buildActivity(NetAccountSettingActivity.class).setup().visible().get();
        RecyclerView slots = list.findViewById(R.id.rcy_accountsetting);
        assertEquals(20, slots.getAdapter().getItemCount());
        View first = slots.findViewHolderForAdapterPosition(0).itemView;
        View set = slots.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("第1公司", ((TextView) first.findViewById(R.id.tv_companyName)).getText().toString());
        assertEquals("甲", ((TextView) set.findViewById(R.id.tv_companyName)).getText().toString());
        assertEquals("七星彩", ((TextView) set.findViewById(R.id.tv_lotteryName)).getText().toString());
        assertEquals(R.mipmap.newkuang1, shadowOf(first.findViewById(R.id.layout_back).getBackground()).getCreatedFromResId());
        assertEquals(R.mipmap.newkuang2, shadowOf(set.findViewById(R.id.layout_back).getBackground()).getCreatedFromResId());
        list.findViewById(R.id.btn_back).performClick();
        assertTrue(list.isFinishing());
    }

    private static MainActivity launchMain(String lottery) {
        URLManager.BASEURL = "http://m1.qxc.example";
        Intent intent = new Intent(app(), MainActivity.class)
                .putExtra("url", "m1.qxc.example").putExtra("companyName", "甲")
                .putExtra("lottery", lottery).putExtra("lotteryType", 1);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
    }

    private static TextView tab(MainActivity main, int index) {
        AnimTabsView tabs = main.findViewById(R.id.publiclisten_tab);
        return (TextView) ((ViewGroup) tabs.getChildAt(0)).getChildAt(index);
    }

    private static void assertSelectedTab(MainActivity main, int index) {
        ViewPager pager = main.findViewById(R.id.viewpager_content);
        assertEquals(index, pager.getCurrentItem());
        for (int i = 0; i < 5; i++) {
            assertEquals(i == index, tab(main, i).getCurrentTextColor() == main.getResources().getColor(R.color.colorPrimary));
        }
    }

    @Test
    public void mainScreenTabsAndPagesStayInStep() {
        MainActivity main = launchMain("七星彩");
        assertEquals("快打", tab(main, 1).getText().toString());
        assertSelectedTab(main, 1);
        tab(main, 3).performClick();
        assertSelectedTab(main, 3);
        ((ViewPager) main.findViewById(R.id.viewpager_content)).setCurrentItem(4);
        assertSelectedTab(main, 4);
        assertEquals("甲", ((TextView) main.findViewById(R.id.btn_te)).getText().toString());
    }

    @Test
    public void titleColoursFollowTheLottery() {
        assertEquals(app().getResources().getColor(R.color.colorLightGreen),
                ((ColorDrawable) launchMain("排列五").findViewById(R.id.titileBar).getBackground()).getColor());
        assertEquals(app().getResources().getColor(R.color.colorHalfPrimary),
                ((ColorDrawable) launchMain("七星彩").findViewById(R.id.titileBar).getBackground()).getColor());
        MainActivity other = launchMain("大乐透");
        assertEquals(app().getResources().getColor(R.color.colorLightGrap),
                ((ColorDrawable) other.findViewById(R.id.titileBar).getBackground()).getColor());
        assertEquals(app().getResources().getColor(R.color.colorWhite), ((TextView) other.findViewById(R.id.tv_accout)).getCurrentTextColor());
    }

    @Test
    public void pageBridgeStoresTheShopNameReturnsToQuickBetAndCloses() {
        MainActivity main = launchMain("七星彩");
        WebView page = main.findViewById(R.id.webview_soonprintf);
        assertEquals(main, shadowOf(page).getJavascriptInterface("android"));
        main.sendMessage("5", "幸运彩票店");
        assertEquals("幸运彩票店", main.getStoreName());
        tab(main, 4).performClick();
        main.sendMessage("3");
        assertSelectedTab(main, 1);
        assertEquals("http://m1.qxc.example/#!kuaida?from=android", shadowOf(page).getLastLoadedUrl());
        main.sendMessage("1");
        assertTrue(main.isFinishing());
    }

    @Test
    public void moreMenuOpensPagesPrinterListAndVersion() {
        MainActivity main = launchMain("七星彩");
        String[][] pages = {{"规则说明", "rule"}, {"开奖号码", "drawnumber"}, {"日志", "log"}, {"修改密码", "password"}};
        int[] ids = {R.id.tv_rule, R.id.tv_drawnumber, R.id.tv_log, R.id.tv_updatepwd};
        for (int i = 0; i < ids.length; i++) {
            main.findViewById(R.id.btn_more).performClick();
            PopupWindow menu = shadowOf(app()).getLatestPopupWindow();
            assertTrue(menu.isShowing());
            menu.getContentView().findViewById(ids[i]).performClick();
            assertTrue(!menu.isShowing());
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(MoreWebViewActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(pages[i][0], intent.getStringExtra("title"));
            assertEquals("http://m1.qxc.example/#!" + pages[i][1] + "?from=android", intent.getStringExtra("url"));
            MoreWebViewActivity page = Robolectric.buildActivity(MoreWebViewActivity.class, intent).setup().get();
            assertEquals(pages[i][0], ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
            assertEquals(intent.getStringExtra("url"), shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
            page.findViewById(R.id.btn_back).performClick();
            assertTrue(page.isFinishing());
        }
        main.findViewById(R.id.btn_more).performClick();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_blesetting).performClick();
        assertEquals(BluetoothDeviceListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.btn_more).performClick();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_version).performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("当前版本:1.0", message.getText().toString());
    }

    @Test
    public void testHtmlScreenCallsItsPageAndThePageOpensThePrinterList() throws Exception {
        TestHtmlActivity html = Robolectric.buildActivity(TestHtmlActivity.class).setup().get();
        WebView page = html.findViewById(R.id.webview);
        assertEquals("file:///android_asset/testbluetooth.html", shadowOf(page).getLastLoadedUrl());
        try (InputStream in = app().getAssets().open("testbluetooth.html")) {
            String source = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            assertTrue(source.contains("function javacalljswith(text)"));
            assertTrue(source.contains("android.startFunction("));
        }
        html.findViewById(R.id.btn_test).performClick();
        assertEquals("javascript:javascript:javacalljswith('from android')", shadowOf(page).getLastLoadedUrl());
        ((TestHtmlActivity) shadowOf(page).getJavascriptInterface("android")).startFunction("bluetooth");
        assertEquals(BluetoothDeviceListActivity.class.getName(), waitForStarted().getComponent().getClassName());
    }
}
