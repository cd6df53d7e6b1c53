/*
 * Tests the user's own page under Robolectric against the server that AppTest starts. open()
 * builds the page through a kept controller and waits for the nickname to arrive. close() destroys
 * the page after each test. The tests check the loaded counts, an avatar pick and upload, each
 * entry's target page, the VIP dialog and failure toasts.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.souyuan.SouyuanActivity;
import com.app.userchannelwidget.R;
import com.app.userwidget.UserMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UserMainActivityTest extends AppTest {

	/**
	 * Kept so that close can destroy the same page that open built.
	 */
	private ActivityController<UserMainActivity> controller;
	private UserMainActivity activity;

	private void open() throws InterruptedException {
		controller = Robolectric.buildActivity(UserMainActivity.class).setup();
		activity = controller.get();
		// The nickname is taken as the sign that the user data has loaded, and the tests then read
		// other fields without waiting again.
		await(() -> "阿明".equals(text(R.id.txtView_usermain_nickname)));
	}

	/** Unregisters the page's receiver from the app-wide broadcast manager. */
	@After
	public void close() {
		// JUnit runs this before AppTest.stopServer, because a subclass's @After methods run
		// before its superclass's.
		controller.destroy();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void openShowsTheUser() throws Exception {
		open();
		assertEquals("(12)", text(R.id.txtView_usermain_likeme_num));
		assertEquals("(3)", text(R.id.txtView_usermain_ilike_num));
		assertEquals("(40)", text(R.id.txtView_usermain_lookme_num));
		assertEquals("(45%)", text(R.id.txt_info_num));
		assertEquals("20颗红豆", text(R.id.txt_redbean_num));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_info_tip).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_photo_tip).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.pgb_user_main_widget_load).getVisibility());
		ImageView avatar = activity.findViewById(R.id.imgView_user_avatar);
		// The default boy avatar resource is expected while the user has no uploaded picture.
		assertEquals(R.drawable.update_avatar_des_boy, shadowOf(avatar.getDrawable()).getCreatedFromResId());
	}

	private void pick(File file) {
		activity.findViewById(R.id.imgView_user_avatar).performClick();
		// The avatar click is expected to start a content picker for a result, and receiveResult
		// then answers it with the file Uri as if the user had chosen it.
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	@Test
	public void avatarUploadReloadsThePage() throws Exception {
		open();
		File notImage = new File(activity.getCacheDir(), "note.txt");
		Files.writeString(notImage.toPath(), "not a picture");
		pick(notImage);
		// With no condition to poll for, a fixed wait and one idle are used; no toast at all is
		// expected for a file that is not an image.
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getTextOfLatestToast());
		File image = new File(activity.getCacheDir(), "picked.png");
		// A 32 by 32 red PNG is a real image, so this upload is expected to succeed.
		Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(image)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		pick(image);
		awaitToast("头像已上传，等待审核");
		ImageView glass = activity.findViewById(R.id.imgView_frosted_glass);
		// After the upload, the page is expected to reload and fill the frosted glass image.
		await(() -> glass.getDrawable() != null);
	}

	@Test
	public void entriesOpenTheirPages() throws Exception {
		open();
		// ids and pages are parallel arrays of 18 entries each: clicking ids[i] must start action
		// "com.app.action." plus pages[i]. Both the setting row and the top icon lead to
		// systemSetting.
		int[] ids = { R.id.layout_usermain_info, R.id.layout_usermain_photo, R.id.layout_usermain_server,
				R.id.layout_usermain_help, R.id.layout_usermain_phone, R.id.layout_usermain_idcard,
				R.id.txtView_usermain_ilike, R.id.txtView_usermain_likeme, R.id.txtView_usermain_lookme,
				R.id.layout_usermain_setting, R.id.layout_usermain_gift, R.id.layout_usermain_hivoice,
				R.id.layout_usermain_yfwd, R.id.layout_usermain_credit, R.id.txt_usermain_redbean,
				R.id.txt_usermain_monthly, R.id.txt_usermain_vip, R.id.iv_top_setitng };
		String[] pages = { "profileEdit", "openUserAppAlbum", "productPage", "helper", "bindMobilePhone",
				"authIDCard", "toMyAttention", "followedMe", "seeMeList", "systemSetting", "toGiftCenter",
				"toHelloVoice", "toYFWD", "creditPage", "redBean", "messageMonth", "vipMemberDes", "systemSetting" };
		for (int i = 0; i < ids.length; i++) {
			activity.findViewById(ids[i]).performClick();
			// nextPage takes each intent off the queue, so each check sees only the page that its
			// own click opened.
			assertEquals("com.app.action." + pages[i], nextPage().getAction());
		}
		activity.findViewById(R.id.layout_usermain_zy).performClick();
		// This entry opens the search screen by explicit class rather than by action.
		assertEquals(SouyuanActivity.class.getName(), nextPage().getComponent().getClassName());
		activity.getWidget().toUserDetails("105");
		assertEquals("105", nextPage().getStringExtra("uid"));
	}

	@Test
	public void joinVipDialog() throws Exception {
		open();
		activity.getWidget().showJoinVIP();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.widget_user_main_buy_vip_title),
				((TextView) dialog.findViewById(R.id.txt_dialog_buy_vip_title)).getText().toString());
		dialog.findViewById(R.id.btn_dialog_buy_vip_ignore).performClick();
		assertFalse(dialog.isShowing());
		// Ignore only dismisses the dialog, so no page is expected to start.
		assertNull(nextPage());
		// A second dialog is needed because the first one has been dismissed, and getLatestDialog
		// returns the new one.
		activity.getWidget().showJoinVIP();
		dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_dialog_buy_vip_update).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("com.app.action.vipMemberDes", nextPage().getAction());
	}

	@Test
	public void failuresReachTheHost() throws Exception {
		open();
		server.stop();
		// With the server stopped, the refresh is expected to fail with the load error. Without a
		// network, it is expected to fail with the no-network message. The progress bar must be
		// hidden after either failure.
		activity.getWidget().refresh();
		awaitToast("加载失败");
		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(null);
		activity.getWidget().refresh();
		awaitToast("网络不可用");
		assertEquals(View.GONE, activity.findViewById(R.id.pgb_user_main_widget_load).getVisibility());
	}
}
