/*
 * Home screen that shows the added apps in a four-column grid, with a left drawer for user and VIP
 * state and an area for banner ads. A presenter, handed in through setPresenter, loads, adds,
 * deletes and launches apps. It reports back through the HomeView callbacks, which update the grid
 * adapter and the local database. loadPaymentStatus is the shared refresh path: it runs at start,
 * on broadcasts, on connectivity changes and from a timer. Its result decides the VIP display, the
 * banner ads and the stored "isVipCode" that the long-press menu reads. Launching an app whose VIP
 * level is not 0 first validates the user and checks payment status again.
 */
package com.norbelio.virtual.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.norbelio.virtual.AppUpgrade;
import com.norbelio.virtual.BaseActivity;
import com.norbelio.virtual.Const;
import com.norbelio.virtual.MyApplication;
import com.norbelio.virtual.R;
import com.norbelio.virtual.adapter.BaseGridViewAdapter;
import com.norbelio.virtual.adapter.LaunchGridListAdapter;
import com.norbelio.virtual.beans.AdInfo;
import com.norbelio.virtual.beans.LogoutInfo;
import com.norbelio.virtual.beans.PaymentResultsInfo;
import com.norbelio.virtual.beans.database.VirtualAppDao;
import com.norbelio.virtual.control.models.AppInfoLite;
import com.norbelio.virtual.control.models.VirtualAppData;
import com.norbelio.virtual.control.repo.HomeContract;
import com.norbelio.virtual.control.repo.HomePresenterImpl;
import com.norbelio.virtual.customview.DuokaiTitleBar;
import com.norbelio.virtual.customview.LeftLayout;
import com.norbelio.virtual.dialog.DialogHelper;
import com.norbelio.virtual.dialog.InputBoxDialog;
import com.norbelio.virtual.network.IResponse;
import com.norbelio.virtual.network.NetHelper;
import com.norbelio.virtual.network.UiNetwork;
import com.norbelio.virtual.utils.AppUtil;
import com.norbelio.virtual.utils.ImageLoaderUtil;
import com.norbelio.virtual.utils.LogUtil;
import com.norbelio.virtual.utils.NetStateUtil;
import com.norbelio.virtual.utils.SPUtils;
import com.norbelio.virtual.utils.ToastUtil;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.ActionSheetDialog;
import com.lody.virtual.client.core.VirtualCore;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.BannerADListener;
import com.qq.e.ads.banner.BannerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import share.UMShare;

public class MainActivity extends BaseActivity implements HomeContract.HomeView {

    public static final String PRICE_NUM_KEY = "price_num";
    public static final String VIP_CHOOSE_KEY = "vip_choose";

    @Bind(R.id.titlebar)
    DuokaiTitleBar titleBar;
    @Bind(R.id.app_list)
    RecyclerView appList;
    @Bind(R.id.banner_head_llyt)
    LinearLayout bannerHeadLayout;
    @Bind(R.id.banner_llyt)
    LinearLayout bannerLayout;
    @Bind(R.id.homepage_dlyt)
    DrawerLayout drawerLayout;
    @Bind(R.id.left_drawer)
    LeftLayout leftLayout;
    @Bind(R.id.right_content)
    LinearLayout rightLayout;

    private HomeContract.HomePresenter presenter;
    private LaunchGridListAdapter appAdapter;
    private RefreshDataReceiver refreshReceiver;
    private UMShare umShare;
    private GridLayoutManager gridLayoutManager;

    /**
     * One Timer per activity, whose single background thread runs refreshTask. Once cancel is
     * called in onDestroy, this timer cannot schedule anything again.
     */
    private final Timer timer = new Timer();
    private Handler handler;
    private TimerTask refreshTask;
    private AppUpgrade appUpgrade;
    private BannerView bannerView;
    private String processName;
    /**
     * Makes the automatic drawer opening in loadPaymentStatus happen at most once per activity
     * instance.
     */
    private boolean firstDisplay = true;
    /**
     * Cleared after the first received banner ad, so addAdvertCount(2, 1) is sent once per
     * activity instance however often the banner reloads.
     */
    private boolean adReportPending = true;
    private Context context;

    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    /**
     * Request code 5 is the add-app screen started from onAppClick. Its RESULT_OK data carries a
     * list of AppInfoLite, and each one goes to presenter.addApp, which reports back through
     * onAppAdded. Every other result, including a cancelled add, is forwarded to the share helper.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 5 && RESULT_OK == resultCode && data != null) {
            List<AppInfoLite> addedApps = data.getParcelableArrayListExtra(Const.EXTRA_APP_INFO_LIST);
            if (addedApps != null) {
                for (AppInfoLite appLite : addedApps) {
                    presenter.addApp(appLite);
                }
            }
        }else {
            umShare.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * If the launch intent has FLAG_ACTIVITY_BROUGHT_TO_FRONT, the activity finishes without
     * inflating its layout, so no views, receiver, timer or upgrade helper exist. onResume and
     * onDestroy guard against that case. Otherwise the order matters: views must be bound before
     * the drawer listener and initTitleBar use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        processName = MyApplication.getProcessName();
        context = this;
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        } else {
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            // Remembers whether the drawer was closed when a drag starts, because
            // onDrawerStateChanged reports STATE_DRAGGING before onDrawerOpened or onDrawerClosed
            // fires.
            private boolean closed = true;
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Runs on every slide step so the main content keeps following the drawer's right
                // edge.
                layoutRightContent();
            }

            @Override
            public void onDrawerOpened(View drawerView){
                setStatusBarColor(R.color.systembar);
                closed = false;
            }

            @Override
            public void onDrawerClosed(View drawerView){
                setStatusBarColor(R.color.colorTitleBg);
                closed = true;
            }

            @Override
            public void onDrawerStateChanged(int newState){
                // When a drag begins, the status bar switches early to the colour of the opposite
                // state. When motion stops, the colour is set from the real drawer state, which
                // corrects a drag released back where it started.
                if (newState == DrawerLayout.STATE_DRAGGING) {
                    if (closed) {
                        setStatusBarColor(R.color.systembar);
                    } else {
                        setStatusBarColor(R.color.colorTitleBg);
                    }
                } else if (newState == DrawerLayout.STATE_IDLE) {
                    if (drawerLayout.isDrawerOpen(Gravity.START)) {
                        setStatusBarColor(R.color.systembar);
                    } else {
                        setStatusBarColor(R.color.colorTitleBg);
                    }
                }
            }
        });
        umShare = new UMShare(this);
        initTitleBar();
        initAppGrid();
        leftLayout.setDrawer(drawerLayout, titleBar);
        // homePresenter is not kept in a field. The presenter field is assigned only in
        // setPresenter, and the later addApp, deleteApp and launchApp calls depend on that
        // assignment.
        HomePresenterImpl homePresenter = new HomePresenterImpl(this);
        homePresenter.start();
        registerRefreshReceiver();
        // Sets up the periodic payment-status refresh.
        scheduleRefreshTimer();
            // The upgrade helper's download receiver is registered with the shared download helper
            // here. onDestroy removes it only when appUpgrade was created.
            appUpgrade = new AppUpgrade(this);
        MyApplication.getDownloadHelper().registerReceiver(appUpgrade.getDownloadReceiver());
        appUpgrade.checkVersion(null);
        }
    }

    private void initTitleBar() {
        // The payment response sets the title bar's left view and the drawer's VIP state, and it
        // may open the drawer.
        loadPaymentStatus();
        titleBar.bindTitleClick();
        titleBar.setLeftClick(drawerLayout);
        titleBar.setOnAddClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.showShareDialog(MainActivity.this, umShare, -1, -1, null);
            }
        });
    }

    /**
     * Fetches payment status and applies it to ads, drawer and VIP display. With code 0 and status
     * 1 or 2 the user counts as VIP: any banner is destroyed and its container hidden. Position 2
     * selects the head container and any other value selects the bottom one. With code 0 and any
     * other status, show 1 loads a banner and any other value removes an existing one. Whatever
     * the code, the title bar, left layout and stored status are updated afterwards.
     */
    private void loadPaymentStatus() {
        NetHelper.getPaymentResults(new IResponse<PaymentResultsInfo>() {
            @Override
            public void onData(PaymentResultsInfo data) {
                PaymentResultsInfo resultsInfo = (PaymentResultsInfo) data;
                boolean isVip = false;
                // VIP marks in the grid are reset before the response is applied and redrawn by
                // refreshVipState at the end. A null response leaves them reset.
                appAdapter.resetVipState();
                if (resultsInfo != null) {
                    if (resultsInfo.getData().getCode() == 0) {
                        if (resultsInfo.getData().getStatus() == 1 || resultsInfo.getData().getStatus() == 2) {
                            if (bannerView != null) {
                                bannerView.destroy();
                                bannerView = null;
                                if (resultsInfo.getData().getPosition() == 2) {
                                    bannerHeadLayout.setVisibility(View.GONE);
                                    isVip = true;
                                } else {
                                    bannerLayout.setVisibility(View.GONE);
                                    isVip = true;
                                }
                            } else {
                                isVip = true;
                            }
                        } else {
                            if (resultsInfo.getData().getShow() == 1) {
                                showBannerAd(resultsInfo.getData().getPosition());
                            } else if (bannerView != null) {
                                bannerView.destroy();
                                bannerView = null;
                                if (resultsInfo.getData().getPosition() == 2) {
                                    bannerHeadLayout.setVisibility(View.GONE);
                                } else {
                                    bannerLayout.setVisibility(View.GONE);

                                }
                            }
                            // firstDisplay is cleared only when display is 1. Example: responses
                            // with display 0, then 1, then 1 open the drawer once, on the second
                            // response.
                            if (firstDisplay) {
                                if (resultsInfo.getData().getDisplay() == 1) {
                                    firstDisplay = false;
                                    toggleDrawer(drawerLayout);
                                }
                            }
                        }
                    }
                    // isVip stays false unless code is 0 and status is 1 or 2. A non-zero code
                    // therefore shows the non-VIP state while the raw status is still saved.
                    titleBar.setLeftViewState(isVip);
                    leftLayout.setLeftLayoutState(isVip);
                    leftLayout.setVipStatus(resultsInfo);
                    // The add-to-home-screen menu item in onAppLongClick reads this back and
                    // allows the shortcut only for 1 or 2.
                    SPUtils.put(MyApplication.getAppContext(), "isVipCode", resultsInfo.getData().getStatus());
                    appAdapter.refreshVipState();
                }
            }
        }, new UiNetwork(getActivity()) {
            @Override
            public void onNetworkError() {
                ToastUtil.show(MainActivity.this, "无网络或者网络不可用,请连接网络");
            }
        });
    }

    private void initAppGrid(){
        appAdapter = new LaunchGridListAdapter(this);
        // Four columns with vertical scrolling. setHasFixedSize tells RecyclerView that adapter
        // changes do not change the size of the list view itself.
        gridLayoutManager = new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
        appList.setLayoutManager(gridLayoutManager);
        appList.setHasFixedSize(true);
        appList.setAdapter(appAdapter);
        appAdapter.setOnItemClickListener(new BaseGridViewAdapter.OnItemClickListener() {
            @Override
            public void onItemLongClick(Object data, int index) {
                onAppLongClick((VirtualAppData)data, index);
            }
            @Override
            public void onItemClick(Object data, int index) {
                onAppClick((VirtualAppData)data, index);
            }

            // Opens AddAppActivity with request code 5 for the add tile. Any other entry goes to
            // openApp, after the name-equals-package repair below when that applies.
            public void onAppClick(final VirtualAppData data, int index) {
                if (data == null && index == 0) {
                    return;
                }
                // The add tile is recognised by both its name and a null package, so a real app
                // renamed to this text still launches.
                if ("添加应用".equals(data.getName()) && data.getPackageName() == null) {
                    Intent intent = new Intent(MainActivity.this, AddAppActivity.class);
                    startActivityForResult(intent, 5);
                } else {
                    // An entry whose name still equals its package name is removed and added again
                    // from the host package manager. Its installed sourceDir becomes the APK path.
                    // If the package is not installed there, the lookup throws, the entry stays
                    // removed and nothing is launched.
                    if (data == null || TextUtils.equals(data.getName(), data.getPackageName())) {
                        presenter.deleteApp(data);
                        appAdapter.removeItem(data);

                        PackageManager pm = VirtualCore.get().getUnHookPackageManager();
                        try {
                            ApplicationInfo info = pm.getApplicationInfo(data.getPackageName(), 0);
                            String sourceFile = info.sourceDir;
                            // The rebuilt entry goes through presenter.addApp and comes back in
                            // onAppAdded. Execution then falls through and launches the same data
                            // object.
                            presenter.addApp(new AppInfoLite(data.getPackageName(), sourceFile, true));
                        } catch (Throwable e) {
                            return;
                        }
                    }
                    // Skipped while the entry reports isLaunching, so a second tap during a launch
                    // does nothing.
                    if (!data.isLaunching()) {
                        openApp(data);
                    }
                }
            }

            // Entries without a name and the add tile get no menu. The click handler maps ids 0, 1
            // and 2 to the three menu items in order: delete, add to home screen, rename.
            public void onAppLongClick(final VirtualAppData data, final int index) {
                if (data == null || data.getName() == null || (data.getName().equals("添加应用") && data.getPackageName() == null)) {
                    return;
                }
                final String[] menuItems = {"删除多开", "添加到桌面", "修改名称"};
                final ActionSheetDialog actionSheet = new ActionSheetDialog(MainActivity.this, menuItems, null);
                actionSheet.isTitleShow(false);
                actionSheet.itemTextColor(ContextCompat.getColor(MainActivity.this, R.color.colorTheme)).innerAnimDuration(300L).show();
                actionSheet.setOnOperItemClickL(new OnOperItemClickL() {
                    @Override
                    public void onOperItemClick(AdapterView<?> parent, View view, int pos, long id) {
                        if (id == 0) {
                            // Confirming removes the entry from the presenter and the grid. It
                            // also deletes the file at getApkPath when that is a regular file, and
                            // the database row. The action sheet closes on confirm and on cancel.
                            DialogHelper.showYesNoDialog(MainActivity.this, "删除将清空相关数据", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    presenter.deleteApp(data);
                                    appAdapter.removeItem(data);
                                    File appPath = new File(data.getApkPath());
                                    if (appPath.isFile()) {
                                        appPath.delete();
                                    }
                                    VirtualAppDao.getInstance().delete(data);
                                    actionSheet.dismiss();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    actionSheet.dismiss();
                                }
                            });

                        } else if (id == 1) {
                            // Reads the status saved by loadPaymentStatus or checkVipAndAddApp,
                            // with 0 when none was saved. Before any response, the shortcut is
                            // therefore refused and the drawer is toggled instead.
                            int ispay = (Integer) SPUtils.get(MyApplication.getAppContext(), "isVipCode", 0);
                            if (ispay == 1 || ispay == 2) {
                                presenter.createShortcut(data);

                                ToastUtil.show(MainActivity.this, "正在为您添加");
                            } else {
                                toggleDrawer(drawerLayout);
                            }
                            actionSheet.dismiss();
                        } else if (id == 2) {
                            // The sheet closes before the rename dialog opens, and the dialog is
                            // prefilled with the current name.
                            actionSheet.dismiss();
                            final InputBoxDialog dialog = new InputBoxDialog(MainActivity.this, "修改应用名称", data.getName());
                            dialog.setSubmitOnClickListener(new InputBoxDialog.ISubmitOnClick() {
                                @Override
                                public void onSubmit(String boxContent) {
                                    data.setName(boxContent);
                                    VirtualAppDao.getInstance().createOrUpdate(data);
                                    // Renames the adapter entry at the long-pressed index, so
                                    // index must still point at this item when the user submits.
                                    appAdapter.getData().get(index).setName(boxContent);
                                    appAdapter.refresh();
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Opens the start drawer if it is closed and closes it if it is open. Besides the title bar,
     * this is used to show the drawer to users without VIP status.
     */
    public void toggleDrawer(DrawerLayout drawerLayout){
        if(drawerLayout.isDrawerOpen(Gravity.START)){
            drawerLayout.closeDrawer(Gravity.START);
        }
        else{
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    /**
     * Places the content so it starts at the drawer's right edge and is one display width wide.
     * Example: drawer right edge 300 and display 1080x1920 give a layout from x 300 to 1380 and y
     * 0 to 1920.
     */
    private void layoutRightContent() {
        int width, height;
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        width = display.getWidth();
        height = display.getHeight();
        rightLayout.layout(leftLayout.getRight(), 0, leftLayout.getRight() + width, height);
    }

    /**
     * Registers four actions, all handled by RefreshDataReceiver. onDestroy unregisters it only
     * when this ran, which it checks through refreshReceiver.
     */
    public void registerRefreshReceiver() {
        refreshReceiver = new RefreshDataReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("refresh_data");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("login_code");
        filter.addAction("modify_user_info");
        registerReceiver(refreshReceiver, filter);
    }

    /**
     * The Handler binds to the looper of the calling thread, the main thread from onCreate. The
     * TimerTask, which runs on the Timer thread, hands over a message so loadPaymentStatus touches
     * views on the main thread.
     */
    private void scheduleRefreshTimer(){
        if (handler == null) {
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    loadPaymentStatus();
                    super.handleMessage(msg);
                }
            };
        }
        if (refreshTask == null) {
            refreshTask = new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            };
            // The first run is after 2*60*60*1000 = 7,200,000 ms (two hours), then every
            // 14,400,000 ms (four hours). The null check above keeps a second call from scheduling
            // a second task.
            timer.schedule(refreshTask, 2*60*60*1000, 4*60*60*1000);
        }
    }

    /**
     * Does nothing while a banner exists, so repeated refreshes with show 1 keep a single banner.
     * Position 2 picks the head slot id and container, and any other value picks the bottom ones.
     * The view is added to its container before loadAD, and the container becomes visible only in
     * onADReceiv.
     */
    private void showBannerAd(final int position) {
        String posId;
        if (bannerView == null) {
            if (position == 2) {
                posId = "YOUR_GDT_HEAD_BANNER_POS_ID";
            } else {
                posId = "YOUR_GDT_BANNER_POS_ID";
            }
            bannerView = new BannerView(this, ADSize.BANNER, "YOUR_GDT_APP_ID", posId);
            bannerView.setRefresh(30);
            bannerView.setADListener(new BannerADListener() {

                @Override
                public void onNoAD(int errorCode) {
                    bannerLayout.setVisibility(View.GONE);
                    bannerHeadLayout.setVisibility(View.GONE);
                    NetHelper.addAdvertCount(2, 0);
                    loadAdImage(position);
                }

                @Override
                public void onADReceiv() {
                    if (position == 2) {
                        bannerHeadLayout.setVisibility(View.VISIBLE);
                    } else {
                        bannerLayout.setVisibility(View.VISIBLE);
                    }

                    if (adReportPending) {
                        NetHelper.addAdvertCount(2, 1);
                        adReportPending = false;
                    }
                }

                @Override
                public void onADExposure() {

                }

                @Override
                public void onADClosed() {

                }

                @Override
                public void onADClicked() {

                }

                @Override
                public void onADLeftApplication() {

                }

                @Override
                public void onADOpenOverlay() {

                }

                @Override
                public void onADCloseOverlay() {

                }
            });
            if (position == 2) {
                bannerHeadLayout.addView(bannerView);
            } else {
                bannerLayout.addView(bannerView);
            }
            bannerView.loadAD();
        }
    }

    /**
     * Replaces everything in the chosen container, including a banner view, with an image from the
     * ad response. Nothing changes when the response is null or its image URL is empty. Tapping
     * the image opens its link URL in CommonWebActivity.
     */
    private void loadAdImage(final int position) {
        NetHelper.getAdvert(2, new IResponse<AdInfo>() {
            @Override
            public void onData(AdInfo data) {
                final AdInfo info = data;
                if (info != null) {
                    if (!TextUtils.isEmpty(info.getData().getImgkurl())) {
                        final ImageView imgAD = new ImageView(MainActivity.this);
                        ImageLoaderUtil.displayImage(info.getData().getImgkurl(), imgAD, R.mipmap.ic_refresh);
                        if (position == 2) {
                            bannerHeadLayout.removeAllViews();
                            bannerHeadLayout.setVisibility(View.VISIBLE);
                            bannerHeadLayout.addView(imgAD);
                        } else {
                            bannerLayout.removeAllViews();
                            bannerLayout.setVisibility(View.VISIBLE);
                            bannerLayout.addView(imgAD);
                        }
                        imgAD.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CommonWebActivity.start(MainActivity.this, "", info.getData().getLinkurl(), true);
                            }
                        });
                    }
                }
            }
        });

    }

    /**
     * Apps with VIP level 0 launch at once. For others, a validateUser response of "true"
     * continues to checkVipAndAddApp. Other non-empty data is split on the full-width colon and
     * only the last piece is shown, so "A：B" shows "B". A validateUser return value of 2 also goes
     * straight to checkVipAndAddApp.
     */
    private void openApp(final VirtualAppData appData){
        if (appData.getVipLevel() != 0) {
            if (NetHelper.validateUser(MainActivity.this, new IResponse<LogoutInfo>() {
                @Override
                public void onData(LogoutInfo data) {
                    LogoutInfo logout = (LogoutInfo)data;
                    if (logout != null) {
                        if (logout.getData().equals("true")) {
                            checkVipAndAddApp(appData);

                        } else if (!TextUtils.isEmpty(logout.getData())) {
                            String[] code = TextUtils.split(logout.getData(), "：");
                            ToastUtil.show(MainActivity.this, code[code.length - 1]);
                        }

                    }
                }
            }, new UiNetwork(getActivity()) {
                @Override
                public void onNetworkError() {
                    super.onNetworkError();
                }
            }) == 2) {
                checkVipAndAddApp(appData);
            }
        } else {
            presenter.launchApp(appData);
        }

    }

    /**
     * Fetches payment status again before launching. Code 0 with status 1 or 2 launches through
     * the presenter, code 0 with another status toggles the drawer, and any other code does
     * neither. For any non-null response the status is saved as isVipCode and the grid is redrawn.
     */
    private void checkVipAndAddApp(final VirtualAppData appData) {
        NetHelper.getPaymentResults(new IResponse<PaymentResultsInfo>() {
            @Override
            public void onData(PaymentResultsInfo data) {
                PaymentResultsInfo resultsInfo = (PaymentResultsInfo) data;
                if (resultsInfo != null) {
                    if (resultsInfo.getData().getCode() == 0) {
                        if (resultsInfo.getData().getStatus() == 1 || resultsInfo.getData().getStatus() == 2) {
                            presenter.launchApp(appData);
                        } else {
                            toggleDrawer(drawerLayout);
                        }
                    }
                    SPUtils.put(MyApplication.getAppContext(), "isVipCode", resultsInfo.getData().getStatus());
                    appAdapter.refresh();
                }
            }
        }, new UiNetwork(getActivity()) {
            @Override
            public void onNetworkError() {
                ToastUtil.show(MainActivity.this, "无网络或者网络不可用,请连接网络");
            }
        });
    }

    /**
     * Returns the package name parsed from the archive at filePath, or an empty string when it
     * cannot be parsed. AppUtil.processApk runs on the file in both cases.
     */
    public String getApkPackageName(Context ctx, String filePath) {
        String packageName = "";
        PackageManager pm = ctx.getPackageManager();
        PackageInfo pi = pm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
        if (pi != null) {
            packageName = pi.packageName;
        }
        AppUtil.processApk(MainActivity.this, filePath);
        return packageName;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // umShare is null when onCreate finished early.
        if (umShare != null) {
            umShare.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nothing was registered when onCreate finished early
        if (refreshReceiver != null) {
            unregisterRefreshReceiver();
        }
        ButterKnife.unbind(this);
        // After cancel, no further refreshTask runs are started.
        timer.cancel();
        handler = null;
        if (appUpgrade != null) {
            MyApplication.getDownloadHelper().unregisterReceiver(appUpgrade.getDownloadReceiver());
        }
        // Destroys the banner unless loadPaymentStatus already destroyed it for a VIP user.
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }
    }


    public void unregisterRefreshReceiver(){
        unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onHomeCleared() {

    }

    @Override
    public void showError(Throwable e) {
        // A load failure leaves the grid empty instead of keeping old entries.
        appAdapter.setData(new ArrayList<VirtualAppData>());
        e.printStackTrace();
    }

    @Override
    public void onAppRefresh(VirtualAppData data) {
        LogUtil.log("duokai", "refresh" + data.toString());
    }

    @Override
    public void onAppRemoved(VirtualAppData data) {
        appAdapter.removeItem(data);
    }

    /**
     * Receives every app added through the presenter, from the add screen and from the re-add in
     * onAppClick. The entry is appended to the grid, saved or updated in the database, and the
     * list is made visible.
     */
    @Override
    public void onAppAdded(VirtualAppData data) {
        appAdapter.addItem(data);
        VirtualAppDao.getInstance().createOrUpdate(data);
        appList.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAppsLoaded(List<VirtualAppData> data) {
        // Replaces the whole adapter list with the loaded apps.
        appAdapter.setData(data);
        appList.setVisibility(View.VISIBLE);
    }

    @Override
    public Activity getActivity() {
        return this;
    }


    /**
     * The only place presenter is assigned. Every method that calls presenter needs this to have
     * run first.
     */
    @Override
    public void setPresenter(HomeContract.HomePresenter pre) {
        presenter = pre;
    }

    /**
     * refresh_data reloads payment status. login_code refreshes the avatar and user info and
     * reloads status, while modify_user_info refreshes only the avatar and user info. The final
     * branch can only be CONNECTIVITY_ACTION, the fourth registered action: it reloads status when
     * a network is available and otherwise shows the no-network toast.
     */
    public class RefreshDataReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("refresh_data")) {
                loadPaymentStatus();
            } else if (intent.getAction().equals("login_code")) {
                titleBar.refreshAvatar();
                leftLayout.updateUserInfo();
                loadPaymentStatus();
            } else if (intent.getAction().equals("modify_user_info")) {
                titleBar.refreshAvatar();
                leftLayout.updateUserInfo();
            } else {
                if (NetStateUtil.isNetworkAvailable(getActivity())) {
                    loadPaymentStatus();
                } else {
                    ToastUtil.show(MainActivity.this, "无网络或者网络不可用,请连接网络");
                }
            }
        }
    }

    /**
     * Asks the presenter to reload its data on any broadcast it receives. The null check covers a
     * broadcast that arrives before setPresenter.
     */
    public class InstallerReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if (presenter != null) {
                presenter.dataChanged();
            }
        }
    }

    // The back key sends the app to the home screen instead of closing this activity
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;

        // Only the press is consumed, and the activity keeps running in the background.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
            handled = true;
        }else{
            // Any other key or action gets the default handling.
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
}
