/*
 * Each request is built as a path plus a query, run on a pooled thread by request, and its JSON
 * answer is parsed with Gson into the asked class. Wrapping callbacks add side effects on success:
 * getPage puts earlier rows in front, greet records the day, getCurrentUser caches the user, and
 * uploadAvatar sends a refresh broadcast. Answers are posted to the main looper, so these wrappers
 * and the state they touch run on the main thread. AppController's context must be set before any
 * request, because request reads server_url through it.
 */
package com.app.controller;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.app.R;
import com.app.model.bean.SearchB;
import com.app.model.protocol.AbilitiesB;
import com.app.model.protocol.BaseProtocol;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.GreetP;
import com.app.model.protocol.UserDetailP;
import com.app.model.protocol.UsersP;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Asks the server at server_url off the main thread and hands each answer, or null when none
 * came, to its callback on the main thread.
 */
public class UserController implements IUserController {

	/**
	 * Page size sent as per_page.
	 */
	private static final int PER_PAGE = 4;
	private final Gson gson = new Gson();
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * A cached pool runs requests in parallel, so answers can come back in a different order from
	 * the one they were asked in.
	 */
	private final ExecutorService executor = Executors.newCachedThreadPool();
	/** uid -> the day of the accepted greet */
	private final Map<String, LocalDate> greeted = new HashMap<String, LocalDate>();
	/**
	 * Replaced only by a successful users/me answer; a failed one keeps the previous user.
	 */
	private UserDetailP currentUser = null;

	@Override
	public void getSearchUsersNextPage(UsersP users, SearchB search, RequestDataCallback<UsersP> callback) {
		StringBuilder query = new StringBuilder();
		// Gson leaves null fields out of the tree, and getAsString renders numbers as text, so
		// minAge 20 with province null adds &minAge=20 but no province; ints at 0 still go out, as
		// &maxAge=0. The keys are the Java field names.
		for (Map.Entry<String, JsonElement> field : gson.toJsonTree(search).getAsJsonObject().entrySet()) {
			query.append('&').append(field.getKey()).append('=').append(Uri.encode(field.getValue().getAsString()));
		}
		getPage("users/search", users, query.toString(), callback);
	}

	@Override
	public void getUserOnline(UsersP users, RequestDataCallback<UsersP> callback) {
		getPage("users/online", users, "", callback);
	}

	private void getPage(String path, final UsersP users, String query, final RequestDataCallback<UsersP> callback) {
		// E.g. users at current_page 2 asks for page=3&per_page=4.
		int page = users == null ? 1 : users.getCurrent_page() + 1;
		request(path, "page=" + page + "&per_page=" + PER_PAGE + query, null, UsersP.class,
				new RequestDataCallback<UsersP>() {
					@Override
					public void dataCallback(UsersP obj) {
						// Earlier rows go in front, so the callback gets every row loaded so far;
						// a null answer or a null list passes through unmerged.
						if (obj != null && obj.getList() != null && users != null) {
							obj.getList().addAll(0, users.getList());
						}
						callback.dataCallback(obj);
					}
				});
	}

	@Override
	public void greet(final String uid, String from, final RequestDataCallback<GreetP> callback) {
		request("users/greet", "uid=" + Uri.encode(uid) + "&from=" + Uri.encode(from), null, GreetP.class,
				new RequestDataCallback<GreetP>() {
					@Override
					public void dataCallback(GreetP obj) {
						// Only an answer with error 0 is recorded; a failed greet leaves any
						// earlier day in place.
						if (isSuccess(obj)) {
							greeted.put(uid, LocalDate.now());
						}
						callback.dataCallback(obj);
					}
				});
	}

	@Override
	public boolean isGreetToday(String uid) {
		// True only for today's local date: a greet recorded yesterday gives false, as does a uid
		// never greeted.
		return LocalDate.now().equals(greeted.get(uid));
	}

	@Override
	public void followUser(String uid, RequestDataCallback<GeneralResultP> callback) {
		request("users/follow", "uid=" + Uri.encode(uid), null, GeneralResultP.class, callback);
	}

	@Override
	public void getAbilities(RequestDataCallback<AbilitiesB> callback) {
		request("users/abilities", "", null, AbilitiesB.class, callback);
	}

	@Override
	public void getCurrentUser(final RequestDataCallback<UserDetailP> callback) {
		request("users/me", "", null, UserDetailP.class, new RequestDataCallback<UserDetailP>() {
			@Override
			public void dataCallback(UserDetailP obj) {
				if (isSuccess(obj)) {
					currentUser = obj;
				}
				callback.dataCallback(obj);
			}
		});
	}

	@Override
	public UserDetailP getCurrentLocalUser() {
		return currentUser;
	}

	/** After an accepted upload the user detail refresh broadcast is sent. */
	@Override
	public void uploadAvatar(String path, final RequestDataCallback<GeneralResultP> callback) {
		request("users/avatar", "", new File(path), GeneralResultP.class, new RequestDataCallback<GeneralResultP>() {
			@Override
			public void dataCallback(GeneralResultP obj) {
				// The broadcast goes through LocalBroadcastManager, so only receivers registered
				// with it in this process get it.
				if (isSuccess(obj)) {
					AppController app = AppController.getInstance();
					LocalBroadcastManager.getInstance(app.getContext())
							.sendBroadcast(new Intent(app.getUserDetailRefreshAction()));
				}
				callback.dataCallback(obj);
			}
		});
	}

	private boolean isSuccess(BaseProtocol obj) {
		// A missing error key parses to the int default 0, so such an answer counts as success.
		return obj != null && obj.getError() == BaseProtocol.Error.ErrorNone.getValue();
	}

	/** GETs path?query, or POSTs the file's bytes when upload is set. */
	private <T> void request(String path, String query, final File upload, final Class<T> type,
			final RequestDataCallback<T> callback) {
		Context context = AppController.getInstance().getContext();
		// An empty query leaves a trailing "?", as in server_url + "users/me?".
		final String url = context.getString(R.string.server_url) + path + "?" + query;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				T result = null;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					// setDoOutput makes HttpURLConnection send a POST, with the raw file bytes as
					// its body.
					if (upload != null) {
						connection.setDoOutput(true);
						Files.copy(upload.toPath(), connection.getOutputStream());
					}
					// getInputStream throws for HTTP error statuses and Gson throws on malformed
					// JSON; both end in the catch, which leaves result null.
					try (Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
						result = gson.fromJson(reader, type);
					}
				} catch (Exception e) {
					// no answer: the callback gets null
				}
				// A final copy, so that the posted Runnable can read it.
				final T answer = result;
				// Runs the callback on the main thread, where views may be touched.
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.dataCallback(answer);
					}
				});
			}
		});
	}
}
