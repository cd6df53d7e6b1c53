/*
 * Shows the signed-in user's home page and sends its taps on to other screens. UserMainPresenter,
 * created lazily by getPresenter, loads the user data. userDataChange fills in the avatar, a
 * blurred copy of it, the follower and visitor counts, the profile-completeness and photo tips,
 * and the red bean balance. Network state, toasts, picture taking and some navigation go to the
 * host set by setWidgetView, so the host must be set before those calls. A local broadcast
 * receiver, registered in onCreateContent and removed in onDestroy, calls refresh to reload the
 * data, and so does each onResume.
 */
package com.app.userwidget;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.activity.persenter.ImagePresenter;
import com.app.activity.persenter.Presenter;
import com.app.controller.RequestDataCallback;
import com.app.model.form.UIDForm;
import com.app.model.protocol.UserDetailP;
import com.app.ui.BaseWidget;
import com.app.ui.IView;
import com.app.userchannelwidget.R;
import com.app.widget.CircleImageView;

/**
 * 类说明：用户主页
 * 
 */
public class UserMainWidget extends BaseWidget implements IUserMainView,
	View.OnClickListener {

	/**
	 * Created on the first getPresenter call. onCreateContent, refresh, setAvatar and the click
	 * handlers all use it, so getPresenter must have run before any of them.
	 */
	private UserMainPresenter presenter;
	/** 个人照片 */
	private CircleImageView imgView_user_avatar;
	/**
	 * Shows a blurred copy of the avatar bitmap; setAvatar fills it asynchronously once the bitmap
	 * has loaded.
	 */
	private ImageView imgView_frosted_glass;

	/** 关注我的人 */
	private TextView txtView_usermain_likeme_num;
	private View txtView_usermain_likeme;
	/** 我关注的人 */
	private TextView txtView_usermain_ilike_num;
	private View txtView_usermain_ilike;
	/** 谁看过我 */
	private TextView txtView_usermain_lookme_num;
	private View txtView_usermain_lookme;
	private TextView txtView_usermain_nickname; // 昵称

	/**
	 * The host view that receives forwarded calls. It is null until setWidgetView runs, so every
	 * method that forwards to it throws NullPointerException before then.
	 */
	private IUserMainWidgetView iview = null;
	/**
	 * Image loader whose default drawable is the default avatar. It is created in onCreateContent,
	 * so setAvatar must not run before that.
	 */
	private ImagePresenter imgPresenter = null;

	private ProgressBar pgb_user_main_widget_load;
	private ScrollView scrollView;	

	private View layout_info;
	private View layout_photo;
	private View layout_server;
	private View layout_zy;
	private View layout_help;
	private View layout_phone;
	private View layout_idcard;
	private View layout_setting;
	private View layout_gift;
	private View layout_hivoice;
	private View layout_yfwd;
	private View layout_credit;
	private TextView txt_redbean_num;

	private TextView txt_info_num;
	private TextView txt_info_tip;
	private TextView txt_photo_tip;
	private TextView txt_usermain_redbean;
	private TextView txt_usermain_monthly;
	private TextView txt_usermain_vip;
	/**
	 * Stays null until onCreateContent registers it. The null check there means it is registered
	 * at most once, and lbm is set in the same step.
	 */
	private RefreshReceiver refreshReceiver=null;
	private LocalBroadcastManager lbm;

	private ImageView iv_top_setting;

	public UserMainWidget(Context context) {
		super(context);
	}

	public UserMainWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UserMainWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void netUnable() {
		iview.netUnable();
	}

	@Override
	public void netUnablePrompt() {
		iview.netUnablePrompt();
	}

	@Override
	public void requestDataFail(String error) {
		iview.requestDataFail(error);
		// Failure also hides the progress bar shown by startRequestData, so a request that ends
		// either way does not leave it spinning.
		pgb_user_main_widget_load.setVisibility(GONE);

	}

	@Override
	public void requestDataFinish() {
		pgb_user_main_widget_load.setVisibility(GONE);

	}

	@Override
	public void startRequestData() {
		pgb_user_main_widget_load.setVisibility(VISIBLE);
	}

	@Override
	protected void onCreateContent() {
		// The layout must be loaded first, because every findViewById below looks up views inside
		// it.
		loadLayout(R.layout.user_main_layout);
		pgb_user_main_widget_load = findViewById(R.id.pgb_user_main_widget_load);

		imgPresenter = new ImagePresenter(R.drawable.avatar_default);

        //注册广播
        if(refreshReceiver==null){
            refreshReceiver=new RefreshReceiver();
            IntentFilter intentFilter = new IntentFilter();
            // Reads the presenter, so getPresenter must have been called before onCreateContent.
            // Only broadcasts with this action reach RefreshReceiver.
            intentFilter.addAction(presenter.getAppController().getUserDetailRefreshAction());
            // LocalBroadcastManager delivers only to receivers in this app's process.
            lbm= LocalBroadcastManager.getInstance(getContext());
            lbm.registerReceiver(refreshReceiver, intentFilter);
        }

		// 头像
		imgView_user_avatar = this.findViewById(R.id.imgView_user_avatar);
		imgView_frosted_glass = this.findViewById(R.id.imgView_frosted_glass);
		// 关注我的人
		txtView_usermain_likeme = findViewById(R.id.txtView_usermain_likeme);
		// 我关注的人
		txtView_usermain_ilike = findViewById(R.id.txtView_usermain_ilike);
		// 谁看过我
		txtView_usermain_lookme = findViewById(R.id.txtView_usermain_lookme);

		txtView_usermain_nickname = this.findViewById(R.id.txtView_usermain_nickname);
		// 关注我的人
		txtView_usermain_likeme_num = this.findViewById(R.id.txtView_usermain_likeme_num);
		// 我关注的人
		txtView_usermain_ilike_num = this.findViewById(R.id.txtView_usermain_ilike_num);
		// 谁看过我
		txtView_usermain_lookme_num = this.findViewById(R.id.txtView_usermain_lookme_num);

		scrollView = findViewById(R.id.scrollView);

		layout_info = findViewById(R.id.layout_usermain_info);
		layout_photo = findViewById(R.id.layout_usermain_photo);
		layout_phone = findViewById(R.id.layout_usermain_phone);
		layout_idcard = findViewById(R.id.layout_usermain_idcard);
		layout_gift = findViewById(R.id.layout_usermain_gift);
		layout_hivoice = findViewById(R.id.layout_usermain_hivoice);
		layout_yfwd = findViewById(R.id.layout_usermain_yfwd);
		layout_server = findViewById(R.id.layout_usermain_server);
		layout_help = findViewById(R.id.layout_usermain_help);
		layout_setting = findViewById(R.id.layout_usermain_setting);
		layout_zy = findViewById(R.id.layout_usermain_zy);
		layout_credit = findViewById(R.id.layout_usermain_credit);

		txt_info_num = findViewById(R.id.txt_info_num);
		txt_info_tip = findViewById(R.id.txt_info_tip);
		txt_photo_tip = findViewById(R.id.txt_photo_tip);

		txt_usermain_redbean = findViewById(R.id.txt_usermain_redbean);
		txt_usermain_monthly = findViewById(R.id.txt_usermain_monthly);
		txt_usermain_vip = findViewById(R.id.txt_usermain_vip);

		txt_redbean_num = findViewById(R.id.txt_redbean_num);
		iv_top_setting = findViewById(R.id.iv_top_setitng);
	}

	@Override
	protected void onAfterCreate() {
	}

	@Override
	protected void addViewAction() {
		// This widget is the single listener for every view below, so onClick needs a branch for
		// each of these ids. A tap on a view with no matching branch is ignored.
		imgView_user_avatar.setOnClickListener(this);
		// 关注我的人
		txtView_usermain_likeme.setOnClickListener(this);
		// 我关注的人
		txtView_usermain_ilike.setOnClickListener(this);
		// 谁看过我
		txtView_usermain_lookme.setOnClickListener(this);

		layout_info.setOnClickListener(this);
		layout_phone.setOnClickListener(this);
		layout_photo.setOnClickListener(this);
		layout_idcard.setOnClickListener(this);
		layout_gift.setOnClickListener(this);
		
		layout_hivoice.setOnClickListener(this);
		
		layout_yfwd.setOnClickListener(this);
		layout_server.setOnClickListener(this);
		layout_help.setOnClickListener(this);
		layout_setting.setOnClickListener(this);
		layout_zy.setOnClickListener(this);
		layout_credit.setOnClickListener(this);

		txt_usermain_redbean.setOnClickListener(this);
		txt_usermain_monthly.setOnClickListener(this);
		txt_usermain_vip.setOnClickListener(this);

		iv_top_setting.setOnClickListener(this);
	}

	/**
	 * Builds the presenter on the first call and returns that same instance on every later call.
	 */
	public Presenter getPresenter() {
		if (presenter == null) {
			presenter = new UserMainPresenter(this);
		}
		return presenter;
	}

	public void setWidgetView(IView iview) {
		// Casts to IUserMainWidgetView, so passing any other IView fails here with
		// ClassCastException rather than later.
		this.iview = (IUserMainWidgetView) iview;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both fields are set together in onCreateContent, so this check skips unregistering only
		// when registration never happened.
		if(lbm!=null && refreshReceiver!=null){
			lbm.unregisterReceiver(refreshReceiver);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the user data on every resume, then scrolls to the top so the page always opens
		// at its start.
		refresh();
		scrollView.scrollTo(0, 0);
	}

	@Override
	public void userDataChange(UserDetailP currUser) {
		// With a null user every view keeps its previous content.
		if (currUser != null) {
			/** 设置头像 */
			setAvatar(currUser);

			txtView_usermain_nickname.setText(currUser.getNickname());
			// Counts are wrapped in parentheses, so 12 followers shows as (12).
			txtView_usermain_likeme_num.setText("(" + currUser.getTotal_followers() + ")");
			txtView_usermain_ilike_num.setText("(" + currUser.getTotal_follows() + ")");
			txtView_usermain_lookme_num.setText("(" + currUser.getTotal_visitors() + ")");

			// An integrity of 45 shows as (45%) and brings up the tip, since 45 < 50. At exactly
			// 50 the tip is hidden.
			txt_info_num.setText("(" + currUser.getIntegrity() + "%)");
			// 资料完整度小于50%提示
			if (currUser.getIntegrity() < 50) {
				txt_info_tip.setVisibility(View.VISIBLE);
			} else {
				txt_info_tip.setVisibility(View.GONE);
			}

			// 照片数量为0的提示
			if (currUser.getTotal_albums() == 0) {
				txt_photo_tip.setVisibility(View.VISIBLE);
			} else {
				txt_photo_tip.setVisibility(View.GONE);
			}
			// 设置红豆数量
			txt_redbean_num.setText(currUser.getMoney() == 0 ? "0颗红豆"
					: currUser.getMoney() + "颗红豆");
		}
	}

	/** 设置头像 */
	private void setAvatar(UserDetailP user) {
		// With an avatar, the cached image from presenter.getAvatar() fills the avatar view.
		// Separately, the bitmap at user.getAvatar() is loaded, blurred and placed in
		// imgView_frosted_glass. Without an avatar, a placeholder chosen by gender is shown and
		// the blurred view is left unchanged.
		if (presenter.hasAvatar()) {
			imgPresenter.displayImageWithCacheable(presenter.getAvatar(),
					imgView_user_avatar);
            imgPresenter.loadBitmap(user.getAvatar(), new RequestDataCallback<Bitmap>() {
                @Override
                public void dataCallback(Bitmap bm) {
                    // A failed load returns null and leaves the previous blurred image in place.
                    if(bm!=null)
                    {
                        Bitmap bmp=imgPresenter.blur(getContext(),bm,24);
                        BitmapDrawable bd = new BitmapDrawable(getContext().getResources(), bmp);
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                            imgView_frosted_glass.setImageDrawable(bd);
                        }else{
                            imgView_frosted_glass.setImageDrawable(bd);
                        }
                    }
                }
            });
		} else {
			if(presenter.isMan()){
				imgView_user_avatar.setImageResource(R.drawable.update_avatar_des_boy);
			}else{
				imgView_user_avatar.setImageResource(R.drawable.update_avatar_des_girl);
			}	
		}
	}

	public void refresh() {
		// Called from onResume and from RefreshReceiver. The presenter does the loading, and the
		// progress bar follows startRequestData and requestDataFinish.
		presenter.getUserData();
	}

	public void showMedal(ImageView img_award, boolean is_auth) {
	}

	@Override
	public void toMoreGuest() {
		presenter.getFunctionRouter().followedMe();
	}

	@Override
	public void toCondition() {
		presenter.getFunctionRouter().conditionFriend();
	}

	@Override
	public void toUserInfo() {
		presenter.getFunctionRouter().profileEdit();
	}

	@Override
	public void toAlbum() {
		presenter.getFunctionRouter().openUserAppAlbum();
	}

	@Override
	public void toSetting() {
		presenter.getFunctionRouter().systemSetting();
	}
	
	@Override
	public void toCredit() {
		presenter.getFunctionRouter().creditPage();
	}

	@Override
	public void toMonthly() {
		presenter.getFunctionRouter().messageMonth();
	}

	public void toPowerCenter() {
		presenter.getFunctionRouter().productPage();
	}
	@Override
	public void toVIP() {
		presenter.getFunctionRouter().vipMemberDes();
	}

	@Override
	public void toBindMobile() {
		presenter.getFunctionRouter().bindMobilePhone();
	}

	@Override
	public void toAuthIDCard() {
		presenter.getFunctionRouter().authIDCard();

	}

	@Override
	public void toUserDetails(String uid) {
		// The form carries the uid with status set to true before it goes to the user-details
		// route.
		UIDForm form = new UIDForm();
		form.setUid(uid);
		form.setStatus(true);
		presenter.getFunctionRouter().userDetails(form);
	}

	@Override
	public void takePicture(RequestDataCallback<String> callback) {
		iview.takePicture(callback);
	}

	@Override
	public void onClick(View v) {
		// Picks the action by view id. Each branch either calls the presenter's function router
		// directly or calls a to* method; toYFWD goes to the host instead.
		int id = v.getId();
		if (id == R.id.layout_usermain_info) {
			toUserInfo();
		} else if (id == R.id.layout_usermain_photo) {
			toAlbum();
		} else if (id == R.id.layout_usermain_server) {
			toPowerCenter();
		} else if (id == R.id.layout_usermain_help) {
			// 帮助中心
			presenter.getFunctionRouter().helper();
		} else if (id == R.id.layout_usermain_phone) {
			// 跳转到手机绑定
			presenter.getFunctionRouter().bindMobilePhone();
		} else if (id == R.id.layout_usermain_idcard) {
			// 跳转到身份认证
			presenter.getFunctionRouter().authIDCard();
		} else if (id == R.id.txtView_usermain_ilike) {
			//我关注的人
			presenter.getFunctionRouter().toMyAttention();
		} else if (id == R.id.txtView_usermain_likeme) {
			//关注我的人
			presenter.getFunctionRouter().followedMe();
		} else if (id == R.id.txtView_usermain_lookme) {
			//谁看过我的人
      presenter.getFunctionRouter().seeMeList();
		} else if (id == R.id.layout_usermain_setting) {
			toSetting();
		} else if (id == R.id.imgView_user_avatar) {
			// The host takes the picture and returns its file path. The avatar view shows that
			// path at once, before any upload.
			iview.takePicture(new RequestDataCallback<String>() {
				@Override
				public void dataCallback(String path) {
		            Uri mImageCaptureUri = Uri.parse(path);
		            imgView_user_avatar.setImageURI(mImageCaptureUri);
		            // Decoding only checks that the file is a readable image. The bitmap is
		            // recycled straight away, and the path, not the bitmap, is uploaded. If
		            // decoding returns null nothing is uploaded, yet the avatar view already shows
		            // the new picture.
		            Bitmap bit = BitmapFactory.decodeFile(path);
					if(bit == null){
						
					}else{
						if(!bit.isRecycled()){
							bit.recycle();
						}
						presenter.uploadAva(path, null);
					}
				}
			});
		} else if (id == R.id.layout_usermain_gift) {
			toMyGifts();
		} else if (id == R.id.layout_usermain_hivoice) {
			presenter.getFunctionRouter().toHelloVoice();
		} else if (id == R.id.layout_usermain_yfwd) {
			toYFWD();
		} else if (id == R.id.layout_usermain_zy) {
			toCondition();
		} else if (id == R.id.layout_usermain_credit) {
			toCredit();
		}else if (id == R.id.txt_usermain_redbean) {
			presenter.getFunctionRouter().redBean();
		} else if (id == R.id.txt_usermain_monthly) {
			toMonthly();
		} else if (id == R.id.txt_usermain_vip) {
			// 进入VIP页面
			toVIP();
		} else if (id == R.id.iv_top_setitng) {
			// 进入系统设置
			toSetting();
		}
	}

	@Override
	public void toYFWD() {
		iview.toYFWD();
	}

	@Override
	public void uploadAvatarFail(String error) {
		// An upload failure only shows its message as a toast and leaves the avatar view as it is.
		showToast(error);
	}

	@Override
	public void uploadAvatarWaitCheck(String error) {
		// An upload that is waiting for review is reported the same way, as a toast.
		showToast(error);
	}

	@Override
	public void showToast(String toast) {
		iview.showToast(toast);
	}

	@Override
	public void getDataSuccess(UserDetailP currUser) {
		
	}

	@Override
	public void setInfoPercent(int num) {
		
	};

	@Override
	public void setAlbumNum(int num) {
		
	};

	@Override
	public void setLookedMeNum(int num) {
		
	}

	@Override
	public void toMyAttention() {
		presenter.getAppController().getFunctionRouter().toMyAttention();
	}

	@Override
	public void setConcernedMeNum(int num) {
		
	}

	@Override
	public void setMyAttention(int num) {
		
	}

	@Override
	public void toRequestFriend() {
		presenter.getFunctionRouter().conditionFriend();
	}


	@Override
	public void showJoinVIP() {
		// The ignore button only closes the dialog; the update button opens the VIP page and then
		// closes it.
		final Dialog dialog = new Dialog(getContext(), R.style.dialog);
        dialog.setContentView(R.layout.dialog_buy_vip);
        Button btn_ignore = dialog.findViewById(R.id.btn_dialog_buy_vip_ignore);
        Button btn_update = dialog.findViewById(R.id.btn_dialog_buy_vip_update);
        TextView txtTitle = dialog.findViewById(R.id.txt_dialog_buy_vip_title);
        TextView txtFeature = dialog.findViewById(R.id.txt_dialog_buy_vip_feature);
        txtTitle.setText(R.string.widget_user_main_buy_vip_title);
        txtFeature.setText(R.string.widget_user_main_buy_vip_content);
        btn_ignore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toVIP();
                dialog.dismiss();
            }
        });
        dialog.show();
        // The width is set after show(), by reading the window's current attributes and writing
        // them back.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        WindowManager m = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display d = m.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        d.getMetrics(dm);
        int screenHeight = dm.heightPixels;
        int screenWidth = dm.widthPixels;
        // Both orientations size from screen height. A 1920x1080 landscape screen gives 1080*0.9 =
        // 972 px, and a 1080x1920 portrait screen gives 1920*0.5 = 960 px.
        if (screenWidth > screenHeight) {// 横屏 根据屏幕高度定对话框宽度
            lp.width = (int) (screenHeight * 0.9);
        } else {// 竖屏 根据屏幕高度定对话框宽度
            lp.width = (int) (screenHeight * 0.5);
        }
        dialog.getWindow().setAttributes(lp);
		
	}

	@Override
	public void toYFZS() {
		// Goes through the app controller's function router rather than
		// presenter.getFunctionRouter().
		presenter.getAppController().getFunctionRouter().toSetMatchQuestions();
		
	}

	public void hideYFZS() {
	}

	@Override
	public void toMyGifts() {
		presenter.getFunctionRouter().toGiftCenter();
	}

	@Override
	public void hivoice() {
		iview.hivoice();
	}

	// 用户信息刷新广播
	private class RefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast with the registered action reloads the user data, like onResume but
			// without scrolling to the top.
			refresh();
		}

	}

}
