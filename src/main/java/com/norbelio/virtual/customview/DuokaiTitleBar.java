/*
 * Main title bar. initLayout inflates an avatar, a left icon and a share area, and public methods
 * let the host wire clicks to an add listener, a navigation drawer and a logout request. The share
 * area passes clicks to the listener given through setOnAddClickListener and shows app, process
 * and build info on long press. The avatar shows the logged-in user's icon or a default picture.
 * showVipRecharge opens a lazily created recharge dialog that scales in from the title's height.
 */
package com.norbelio.virtual.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norbelio.virtual.MyApplication;
import com.norbelio.virtual.R;
import com.norbelio.virtual.beans.LogoutInfo;
import com.norbelio.virtual.beans.database.User;
import com.norbelio.virtual.dialog.VIPRechargeDialog;
import com.norbelio.virtual.network.IResponse;
import com.norbelio.virtual.network.NetHelper;
import com.norbelio.virtual.network.UiNetwork;
import com.norbelio.virtual.utils.AppUtil;
import com.norbelio.virtual.utils.ImageLoaderUtil;
import com.norbelio.virtual.utils.ToastUtil;

import de.hdodenhof.circleimageview.CircleImageView;

public class DuokaiTitleBar extends BaseTitleBar {

    /**
     * Read at click time, so it can be set after construction; while it is null, share clicks do
     * nothing.
     */
    private View.OnClickListener addClickListener;
    private CircleImageView avatarView;
    private LinearLayout shareView;
    private ImageView leftIcon;
    private Context viewContext;
    private VIPRechargeDialog rechargeDialog;

    /**
     * initLayout runs inside super(), so viewContext is still null there; the listeners it sets read
     * viewContext only later, on click.
     */
    public DuokaiTitleBar(Context context, AttributeSet attr){
        super(context, attr);
        viewContext = context;
    }

    @Override
    protected void initLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.titlebar_duokai, this, true);
        // The avatar occupies the titlebar_back id, and no back click listener is set on it here.
        avatarView = (CircleImageView) findViewById(R.id.titlebar_back);
        leftIcon = (ImageView) findViewById(R.id.title_icon_bg);
        shareView = (LinearLayout) findViewById(R.id.titlebar_share);
        shareView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(addClickListener != null) {
                    addClickListener.onClick(v);
                }
            }
        });
        shareView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(viewContext, AppUtil.getAppInfo(viewContext)+"\n"+MyApplication.getProcessName()+"\n"+ AppUtil.getBuildInfo(viewContext),
                        Toast.LENGTH_LONG).show();
                // Returning true consumes the long press, so the plain click handler does not fire
                // as well.
                return true;
            }
        });
        // Runs during the parent constructor; it reads only avatarView and the User singleton, not
        // viewContext.
        refreshAvatar();
    }

    public void setTitletCompoundDrawable(int resId){
        if(titleView != null){
            Drawable drawableRight = viewContext.getResources().getDrawable(resId);
            // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
            // to its minimum size.
            drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
            titleView.setCompoundDrawables(null, null, drawableRight, null);
        }
    }

    public void setLeftViewState(boolean show){
        if(show){
            leftIcon.setImageResource(R.mipmap.ic_vip);
        }else{
            leftIcon.setImageResource(R.mipmap.ic_vip_nor);
        }
    }

    public void setBackShow(boolean show){
        // INVISIBLE keeps the avatar's space in the layout, unlike GONE.
        avatarView.setVisibility(show? VISIBLE:INVISIBLE);
    }

    public void refreshAvatar(){
        if(avatarView != null){
            // Logged-out users always see ic_headpic; logged-in users get their icon URL loaded
            // through ImageLoaderUtil.
            if(User.getInstance().isLogin()){
                ImageLoaderUtil.displayImage(User.getInstance().getIconUrl(), avatarView, R.mipmap.ic_headpic);
            }else{
                avatarView.setImageResource(R.mipmap.ic_headpic);
            }
        }
    }

    public void setOnAddClickListener(OnClickListener listener){
        addClickListener = listener;
    }

    /**
     * Each click toggles the drawer on the start edge: it closes the drawer if open and opens it
     * otherwise.
     */
    public void setLeftClick(final DrawerLayout drawerLayout){
        if(leftIcon != null){
            leftIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(drawerLayout.isDrawerOpen(Gravity.START)){
                        drawerLayout.closeDrawer(Gravity.START);
                    }else{
                        drawerLayout.openDrawer(Gravity.START);
                    }
                }
            });
        }
    }

    public void bindTitleClick(){
        if(titleView != null){
            titleView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestLogout();
                }
            });
        }
    }

    public void requestLogout(){
        // The response handler shows the server's message, and the UiNetwork built on this view's
        // context handles network errors with its own default behaviour.
        if(NetHelper.validateUser(viewContext,
                new IResponse<LogoutInfo>() {
                    @Override
                    public void onData(LogoutInfo result) {
                        handleLogoutInfo(result);
                    }

                    public void handleLogoutInfo(LogoutInfo info){
                        // Data "true" or empty shows nothing. Otherwise the text after the last full-width
                        // colon is shown: "a：b：c" shows "c", and a string without one is shown
                        // whole.
                        if(info != null && !TextUtils.isEmpty(info.getData()) && !info.getData().equals("true")){
                            String msgs[] = TextUtils.split(info.getData(), "：");
                            ToastUtil.show(viewContext, msgs[msgs.length-1]);
                        }
                    }
                }, new UiNetwork(getContext()) {
                    @Override
                    public void onNetworkError() {
                        super.onNetworkError();
                    }
                }) != 0){

        }
    }

    public void showVipRecharge(){
        // Created once and reused on later calls.
        if(rechargeDialog == null){
            rechargeDialog = new VIPRechargeDialog(viewContext);
        }
        rechargeDialog.show();
        // Prices are loaded after show and are passed the title's vertical position.
        rechargeDialog.loadPrices(titleView.getY());
        if(rechargeDialog.getDialogLayout() != null){
            // Scales from 10% to full size around the dialog's horizontal centre. The vertical
            // pivot is the title's offset from the dialog top: dialog Y 400 and title Y 50 give
            // -350, so the dialog grows from the title's height.
            ScaleAnimation animation = new ScaleAnimation(0.1f, 1f, 0.1f, 1f, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.ABSOLUTE, -(rechargeDialog.getDialogLayout().getY() - titleView.getY()));
            animation.setDuration(500);
            // setAnimation only schedules the animation, which starts when the layout is next
            // drawn.
            rechargeDialog.getDialogLayout().setAnimation(animation);
        }
    }

}
