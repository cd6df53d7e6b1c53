/*
 * Holds the search criteria and the last page of users, sends search, online, greet, follow and
 * ability requests through the user controller, and reports each result to the ISouyuanView.
 * Paging works by keeping the last successful UsersP in users and passing it back for the next
 * request, or null to start over. The isOnline flag decides whether pages come from the criteria
 * search or the online-users list. Each pending greet keeps its button in a uid-keyed map until
 * its reply arrives, so a failure can be tied back to the view that sent it.
 */
package com.app.souyuan;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.app.activity.persenter.Presenter;
import com.app.controller.ControllerFactory;
import com.app.controller.IUserController;
import com.app.controller.RequestDataCallback;
import com.app.model.bean.SearchB;
import com.app.model.protocol.AbilitiesB;
import com.app.model.protocol.BaseProtocol;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.GreetP;
import com.app.model.protocol.UserDetailP;
import com.app.model.protocol.UsersP;
import com.app.model.protocol.bean.UserSimpleB;
import com.app.ui.IView;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SouyuanPresenter extends Presenter {

	private IUserController userController = null;
	private UsersP users = null;
	private ISouyuanView iview = null;
	private RequestDataCallback<UsersP> callbackUsers = null;
	private RequestDataCallback<GreetP> callbackGreet = null;
	private RequestDataCallback<AbilitiesB> callbackAbility =null;
	private SearchB searchCriteria = null;
	private boolean init = false;
	private boolean isOnline = false;
	private boolean isCanSearchOnline = false;
	private HashMap<String, View> greetStatus = null;
	/**
	 * The first three successful greets of this presenter are reported through greetFirst, later
	 * ones through greetSuccess.
	 */
	private final int GREET_FIRST_TIMES=3;
	private int greetFirstTimes=0;
	private Handler handler;
	public SouyuanPresenter(ISouyuanView iview) {
		this.iview = iview;
		initCallback();
		initAbilitiesCallback();
		this.userController = ControllerFactory.getUserController();
		this.searchCriteria = new SearchB();
		this.searchCriteria.setFields("interests,followed,monologue");
		// A Handler made with no Looper uses the constructing thread's, so requestDataFinish runs
		// there in a later message, after the caller has returned.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 0){
					iview.requestDataFinish();
				}
			}
		};
	}

	public ISouyuanView getIview() {
		return iview;
	}

	@Override
	public void onCreate(Context ctx) {
	}

	@Override
	public void onDestroy() {
		clearViewCache();
	}

	public UsersP getUser() {
		return users;
	}

	public UserDetailP getCurrentUser() {
		return userController.getCurrentLocalUser();
	}

	private void initGreetCallback() {
		if (callbackGreet == null) {
			callbackGreet = new RequestDataCallback<GreetP>() {

				@Override
				public void dataCallback(GreetP obj) {
					// A null reply means no response; the network check decides between a generic
					// failure and a no-network prompt.
					if (obj == null) {
						if (SouyuanPresenter.this.isNetAvailable()) {
							SouyuanPresenter.this.iview.greetFail("");
						} else {
							SouyuanPresenter.this.iview.netUnablePrompt();
						}
					} else {
						// Removes the stored view whatever the outcome, so the map does not keep
						// views for finished greets.
						View v= greetFinish(obj.getUid());
						if (obj.getError() == BaseProtocol.Error.ErrorNone.getValue()) {
							if(greetFirstTimes<GREET_FIRST_TIMES) {
								greetFirstTimes++;
								iview.greetFirst(obj.getError_reason());
							}else{
								iview.greetSuccess(obj.getError_reason());
							}
						} else {
							iview.greetFail(obj.getError_reason(),obj.getUid(),v);
						}
					}
				}
			};
		}
	}

	private void initCallback() {
		this.callbackUsers = new RequestDataCallback<UsersP>() {
			@Override
			public void dataCallback(UsersP obj) {
				if (obj == null) {
					if (SouyuanPresenter.this.isNetAvailable()) {
						SouyuanPresenter.this.iview.getDataFail("");
					} else {
						// With no page loaded yet netUnable is shown; once data exists only
						// netUnablePrompt is raised so the loaded list stays.
						if (SouyuanPresenter.this.users == null) {
							SouyuanPresenter.this.iview.netUnable();
						} else {
							SouyuanPresenter.this.iview.netUnablePrompt();
						}
					}
				} else {
					if (obj.getError() == BaseProtocol.Error.ErrorNone.getValue()) {
						// Stored before the empty check, so an empty page still becomes the base
						// for the next page request.
						SouyuanPresenter.this.users = obj;
						if (users.getList() == null || users.getList().size() == 0) {
							SouyuanPresenter.this.iview.noData();
						}
						// Once true this flag is not cleared by later user pages; only the
						// abilities callback can set it back to false.
						if (!isCanSearchOnline) {
							isCanSearchOnline = users.isCan_search_online();
						}
						SouyuanPresenter.this.iview.getDataSuccess();
					} else {
						SouyuanPresenter.this.iview.getDataFail(obj.getError_reason());
					}
				}
			}
		};
	}

	public boolean isGreetToday(String uid) {
		return this.userController.isGreetToday(uid);
	}

	public void follow(String uid,final UserSimpleB user) {
		this.userController.followUser(uid, new RequestDataCallback<GeneralResultP>() {
			@Override
			public void dataCallback(GeneralResultP result) {
				if (result == null) {
					if (SouyuanPresenter.this.isNetAvailable()) {
						SouyuanPresenter.this.iview.greetFail("");
					} else {
						SouyuanPresenter.this.iview.netUnablePrompt();
					}
				} else {
					if (result.getError() == BaseProtocol.Error.ErrorNone.getValue()) {
						// On success the list item is marked followed in place, so the shown row
						// can reflect it without a reload.
						user.setFollowed(true);
						SouyuanPresenter.this.iview.followSuccess();
					}else{
						iview.followFail(result.getError_reason());
					}
				}
			}
		});
	}

	public void greet(String uid,View v) {
		initGreetCallback();
		if(greetStatus == null){
			greetStatus = new HashMap<String, View>();
		}
		// A second greet to the same uid before the first reply replaces the stored view, and the
		// first reply then removes it.
		greetStatus.put(uid, v);
		userController.greet(uid, "search", callbackGreet);
	}
	public void alreadyGreet() {
		iview.alreadyGreet();
	}
	public void getNextPage() {
		// At the last page no request is sent; noData fires now and requestDataFinish follows
		// through the handler.
		if (this.users != null && this.users.getCurrent_page() == this.users.getTotal_pages()) {
			iview.noData();
			handler.sendEmptyMessage(0);
		} else {
			getData(this.users);
		}
	}

	public void getFirstPage() {
		if (this.users == null) {
			iview.showProgress();
		}
		// Passes null so the controller starts from the beginning instead of after the last loaded
		// page.
		getData(null);
	}

	public void setSearchCriteria(SearchB search){
		this.searchCriteria = search;
	}
	public void setSearchCriteriaAge(String strAge) {
		// For "20-30" min age is 20 and max is 30; with only one number the max stays 0.
		int[] arr = getDigits(strAge);
		this.searchCriteria.setMinAge(arr[0]);
		this.searchCriteria.setMaxAge(arr[1]);
	}
	
	public void setSearchCriteriaHeight(String strHeight){
		int[] arr = getDigits(strHeight);
		// When the text does not start with the first number, the single number is a maximum:
		// "<170" gives [170, 0], is swapped to min 0 and max 170.
		if (!strHeight.startsWith(Integer.toString(arr[0]))) {
			int t = arr[0];
			arr[0] = arr[1];
			arr[1] = t;
		}
		this.searchCriteria.setMinHeight(arr[0]);
		this.searchCriteria.setMaxHeight(arr[1]);
	}
	
	public void setSearchCriteriaIncome(int incomeCode){
		this.searchCriteria.setMinIncome(incomeCode);
	}
	
	public void setProvince(String province){
		this.searchCriteria.setProvince(province);
	}

	public void setEducation(String education) {
		this.searchCriteria.setMin_education(education);
	}

	private void getData(UsersP users) {
		iview.startRequestData();
		// Online mode ignores searchCriteria; both paths deliver to the same users callback and so
		// share paging state.
		if (!isOnline) {
			userController.getSearchUsersNextPage(users, this.searchCriteria,this.callbackUsers);
		} else {
			userController.getUserOnline(users, callbackUsers);
		}
	}

	public void getOnlineData() {
		// Same last-page check as getNextPage, but always asks for online users whatever isOnline
		// holds.
		if (this.users != null && this.users.getCurrent_page() == this.users.getTotal_pages()) {
			iview.noData();
			handler.sendEmptyMessage(0);
		} else {
			iview.startRequestData();
			userController.getUserOnline(users, callbackUsers);
		}
	}

	public void setWhetherOnline(boolean whetherOnline) {
		isOnline = whetherOnline;
	}
	public boolean getWhetherOnline(){
		return isOnline;
	}
	// Extracts up to the first two integers found in the string
	private int[] getDigits(String str) {
		// Slots not filled by a match stay 0, so a string with no digits gives {0, 0}.
		int[] digits = new int[2];
		Pattern p = Pattern.compile("(\\d+)");
		Matcher m = p.matcher(str);
		for (int i = 0; i < 2 && m.find(); i++) {
			digits[i] = Integer.parseInt(m.group());
		}
		return digits;
	}

	private View greetFinish(String uid) {
		return greetStatus.remove(uid);
	}

	public void clearViewCache(){
		if(greetStatus !=null){
			greetStatus.clear();
		}
	}

	public void visit(String uid) {
		iview.visit(uid);
	}

	@Override
	public IView getIView() {
		return iview;
	}

	public boolean isCanSearchOnline(){
		return  isCanSearchOnline;
	}
	public void initAbilitiesCallback(){
		this.callbackAbility = new RequestDataCallback<AbilitiesB>() {
			@Override
			public void dataCallback(AbilitiesB obj) {
				// Returns early when checkCallbackData rejects the reply, so the code below sees a
				// non-null obj.
				if (!checkCallbackData(obj, false)) {
					return;
				}
				if (obj.getError() == BaseProtocol.Error.ErrorNone.getValue()) {
					isCanSearchOnline = obj.isCan_search_online();
					// A granted ability goes to getAbilitiesSuccess, a refused one asks the view
					// to offer a VIP payment.
					if (isCanSearchOnline) {
						iview.getAbilitiesSuccess();
					} else {
						iview.payVip();
					}
				} else
					iview.requestDataFail(obj.getError_reason());
			}
		};
	}

	public void searchOnline(){
		// The result arrives in callbackAbility, which also updates isCanSearchOnline.
		userController.getAbilities(callbackAbility);
	}
}
