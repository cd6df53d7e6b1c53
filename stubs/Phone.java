import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.R;
import com.app.souyuan.SouyuanActivity;
import com.app.userwidget.UserMainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Stands in for the phone: starts the server stand-in, opens the screen named by the argument
 * ("user", the default, or "search") under Robolectric and prints the text of every visible
 * TextView once the data has arrived.
 */
@RunWith(RobolectricTestRunner.class)
public class Phone {

	public static void main(String[] args) {
		System.setProperty("screen", args.length > 0 ? args[0] : "user");
		for (Failure failure : new JUnitCore().run(Phone.class).getFailures()) {
			System.err.println(failure.getTrace());
			System.exit(1);
		}
		System.exit(0);
	}

	@Test
	public void start() throws Exception {
		Class<? extends Activity> screen = "search".equals(System.getProperty("screen")) ? SouyuanActivity.class
				: UserMainActivity.class;
		ApiServer server = new ApiServer(RuntimeEnvironment.getApplication().getString(R.string.server_url));
		Activity activity = Robolectric.buildActivity(screen).setup().get();
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		print(activity.getWindow().getDecorView());
		server.stop();
	}

	private static void print(View view) {
		if (view instanceof TextView && view.isShown()) {
			System.out.println(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
