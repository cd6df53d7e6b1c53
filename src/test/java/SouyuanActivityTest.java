/*
 * Tests the search list screen under Robolectric against the server that AppTest starts before
 * each test. open() builds a RecordingActivity and keeps its presenter and ListView in fields, so
 * every test calls open or openAll first. The tests then drive the presenter directly or click
 * rows and buttons. They poll the main looper until the adapter holds the expected nicknames or a
 * toast text appears.
 */
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.app.model.bean.SearchB;
import com.app.model.protocol.bean.UserSimpleB;
import com.app.souyuan.R;
import com.app.souyuan.SouyuanActivity;
import com.app.souyuan.SouyuanPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SouyuanActivityTest extends AppTest {

	/**
	 * awaitRows compares whole lists with equals, so these nicknames must stay in the order the
	 * server returns them.
	 */
	private static final String[] ALL = { "小雨", "晴天", "阿杰", "木子", "老王", "糖糖", "大海", "小鹿", "阿飞", "月月", "石头", "果果" };
	private SouyuanActivity activity;
	private SouyuanPresenter presenter;
	private ListView list;

	/** Records which greet callback the presenter chose. */
	public static class RecordingActivity extends SouyuanActivity {
		/**
		 * Keeps the overridden callbacks in call order so that greetTurnsTheButton can check which
		 * one the presenter picked for each successful greet.
		 */
		final List<String> greets = new ArrayList<String>();

		@Override
		public void greetFirst(String text) {
			greets.add("first");
			super.greetFirst(text);
		}

		@Override
		public void greetSuccess(String text) {
			greets.add("success");
			super.greetSuccess(text);
		}
	}

	private void open() throws InterruptedException {
		// setup() drives the activity through create, start and resume, so the first page request
		// is already under way when open returns.
		activity = Robolectric.buildActivity(RecordingActivity.class).setup().get();
		presenter = activity.getPresenter();
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The ListView is reached as the first child of the first child of the content view, so a
		// layout that moves it breaks every test here.
		list = (ListView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}

	/** Opens the screen and waits for every page, so that no answer is still on its way. */
	private void openAll() throws InterruptedException {
		open();
		awaitRows(ALL);
	}

	private List<String> nicknames() {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// Reads the adapter rather than the visible rows, so rows scrolled out of view are
			// counted too.
			names.add(((UserSimpleB) list.getAdapter().getItem(i)).getNickname());
		}
		return names;
	}

	private void awaitRows(String... names) throws InterruptedException {
		await(() -> nicknames().equals(Arrays.asList(names)));
	}

	private TextView text(int position, int id) {
		// getChildAt takes an index among the visible rows, so the adapter position is shifted by
		// the first visible position; a row off screen gives null here.
		return list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(id);
	}

	@Test
	public void openShowsTheRows() throws Exception {
		open();
		await(() -> list.getChildCount() >= 3);
		assertEquals("小雨", text(0, R.id.txt_username).getText().toString());
		assertEquals("北京·24岁·165cm\n照片数量:5张", text(0, R.id.txt_souyuan_info).getText().toString());
		assertEquals("内心独白\n喜欢旅行和摄影", text(0, R.id.txt_souyuan_molo).getText().toString());
		assertEquals("1.2km", text(0, R.id.txt_location).getText().toString());
		assertEquals(View.GONE, text(1, R.id.txt_souyuan_molo).getVisibility());
		assertEquals(View.GONE, text(2, R.id.txt_location).getVisibility());
		assertEquals("打招呼", text(2, R.id.btn_greet).getText().toString());
	}

	@Test
	public void moreRowsUntilTheLastPage() throws Exception {
		openAll();
		// Position 11 is the last of the twelve names, and the test expects scrolling there to ask
		// for a further page and report that none is left.
		list.setSelection(11);
		awaitToast("没有更多了");
	}

	@Test
	public void criteriaFilterTheFirstPage() throws Exception {
		openAll();
		// Criteria only take effect on getFirstPage. The second search keeps the age and province
		// from the first, so it narrows the three rows down to one.
		presenter.setSearchCriteriaAge("20-30");
		presenter.setSearchCriteriaHeight("<180");
		presenter.setProvince("北京");
		presenter.getFirstPage();
		awaitRows("小雨", "木子", "阿飞");
		presenter.setSearchCriteriaHeight("170-180");
		presenter.setSearchCriteriaIncome(3);
		presenter.setEducation("本科");
		presenter.getFirstPage();
		awaitRows("阿飞");
		// A fresh SearchB drops every earlier criterion before only the age is set.
		presenter.setSearchCriteria(new SearchB());
		presenter.setSearchCriteriaAge("36");
		presenter.getFirstPage();
		awaitRows("石头");
	}

	private void greet(int position, String answer) throws InterruptedException {
		// Clears the latest toast so that awaitToast cannot match the identical text left by the
		// previous greet.
		ShadowToast.reset();
		text(position, R.id.btn_greet).performClick();
		// The button is expected to change at once on click, before the server answers.
		assertEquals("已打招呼", text(position, R.id.btn_greet).getText().toString());
		awaitToast(answer);
	}

	@Test
	public void greetTurnsTheButton() throws Exception {
		// Greets uid 103 over HTTP before the screen opens. Row 2 is then expected to answer as
		// already greeted and to turn its button back.
		new URL(RuntimeEnvironment.getApplication().getString(R.string.server_url) + "users/greet?uid=103").openStream().close();
		openAll();
		await(() -> list.getChildCount() >= 3);
		greet(0, "打招呼成功");
		greet(1, "打招呼成功");
		greet(2, "今天已经和TA打过招呼了");
		assertEquals("打招呼", text(2, R.id.btn_greet).getText().toString());
		// Unlike row 2, a repeated greet on a row already greeted in this session leaves the
		// button as greeted.
		greet(0, "今天已经和TA打过招呼了");
		assertEquals("已打招呼", text(0, R.id.btn_greet).getText().toString());
		// Rows 3 and 4 lie beyond the visible children, so the list scrolls until position 3 comes
		// first before text() can reach them.
		list.setSelection(3);
		await(() -> list.getFirstVisiblePosition() == 3);
		greet(3, "打招呼成功");
		greet(4, "打招呼成功");
		// Six greets give four successes, and only four callbacks are expected, so the two
		// already-greeted answers must reach neither override.
		assertEquals(Arrays.asList("first", "first", "first", "success"), ((RecordingActivity) activity).greets);
	}

	@Test
	public void rowTapOpensTheDetailPage() throws Exception {
		open();
		await(() -> list.getChildCount() > 0);
		list.getChildAt(0).performClick();
		Intent intent = nextPage();
		assertEquals("com.app.action.userDetails", intent.getAction());
		assertEquals("101", intent.getStringExtra("uid"));
	}

	@Test
	public void followOnce() throws Exception {
		openAll();
		UserSimpleB user = (UserSimpleB) list.getAdapter().getItem(1);
		// Follows the same user twice. The first call expects success and the repeat expects the
		// already-followed answer.
		presenter.follow(user.getUid(), user);
		awaitToast("关注成功");
		presenter.follow(user.getUid(), user);
		awaitToast("已经关注过TA了");
	}

	@Test
	public void onlineSearchNeedsVip() throws Exception {
		openAll();
		presenter.searchOnline();
		// nextPage takes one started intent per call, so polling drains any earlier intents until
		// the VIP page shows up.
		await(() -> {
			Intent intent = nextPage();
			return intent != null && "com.app.action.vipMemberDes".equals(intent.getAction());
		});
		server.setVip(true);
		presenter.searchOnline();
		// Once VIP is on, the online search is expected to list only the online users.
		awaitRows("小雨", "阿杰", "老王", "小鹿", "月月", "果果");
	}

	@Test
	public void failuresAreShown() throws Exception {
		openAll();
		// A province with no users is expected to empty the list. awaitRows with no names waits
		// for an empty adapter.
		presenter.setProvince("西藏");
		presenter.getFirstPage();
		awaitToast("没有更多了");
		awaitRows();
		server.stop();
		presenter.getFirstPage();
		awaitToast("加载失败");
		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the newly opened screen is expected to report that no network is
		// available.
		shadowOf(manager).setActiveNetworkInfo(null);
		open();
		awaitToast("网络不可用");
	}
}
