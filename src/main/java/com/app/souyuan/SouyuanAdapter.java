/*
 * Shows a paged list of search results, one row per user, and routes the row's greet button and
 * touch area back to the presenter. Each row is filled from the presenter's current UsersP page,
 * and the greet button's look is taken from the presenter's record of whether this user was
 * greeted today. After each load the presenter's view is told through dataChanged, and the first
 * and next pages are asked for through firstPageData and nextPageData.
 */
package com.app.souyuan;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.activity.persenter.ImagePresenter;
import com.app.model.protocol.bean.UserSimpleB;
import com.app.ui.PaginationAdapter;
import com.app.ui.TouchAnimation;
import com.app.widget.CircleImageView;

public class SouyuanAdapter extends PaginationAdapter<UserSimpleB> implements
		View.OnClickListener {

	private SouyuanPresenter presenter = null;
	private ImagePresenter imgPresenter = null;
	private Context ctx = null;
	private LayoutInflater layoutInflater = null;
	private StringBuffer sbHtml = new StringBuffer();
	// Resolves <img src='...'> tags whose source is a drawable resource id
	Html.ImageGetter imageGetterDrawable = new Html.ImageGetter() {

		@Override
		public Drawable getDrawable(String source) {
			int rId = Integer.parseInt(source);
			Drawable drawable = ctx.getResources().getDrawable(rId);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			return drawable;
		}
	};

	public SouyuanAdapter(Context ctx, SouyuanPresenter presenter, ListView listView) {
		super(listView);
		this.ctx = ctx;
		this.layoutInflater = LayoutInflater.from(ctx);
		this.imgPresenter = new ImagePresenter(R.drawable.avatar_default);
		this.imgPresenter.pauseOnScroll(listView);
		this.presenter = presenter;
	}

	/**
	 * Must run only after a successful load, because getUser() returns null until the users
	 * callback has stored a response; the second argument passed is twice the server page size,
	 * for example 20 when per_page is 10.
	 */
	public void dataChanged() {
		if (this.presenter.getUser().getList().size() > 0) {
			this.notifyDataSetChanged(this.presenter.getUser().getList(), presenter.getUser().getPer_page() * 2);
		} else {
			clearData();
			this.notifyDataSetChanged();
		}
		this.presenter.getIview().onAdapterDataChanged();
	}

	@Override
	public synchronized View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.souyuan_item, parent, false);
			holder = new ViewHolder();
			holder.txtInfo = convertView.findViewById(R.id.txt_souyuan_info);
			holder.txt_user_name = convertView.findViewById(R.id.txt_username);
			holder.imgAvatar = convertView.findViewById(R.id.img_souyuan_avatar);
			TouchAnimation.addTouchDark(holder.imgAvatar);
			holder.txt_molog = convertView.findViewById(R.id.txt_souyuan_molo);
			holder.txt_place = convertView.findViewById(R.id.txt_place);
			holder.viewTouch = convertView.findViewById(R.id.layout_souyuan_item_touch);
			holder.txt_location = convertView.findViewById(R.id.txt_location);
			holder.txt_greet = convertView.findViewById(R.id.btn_greet);
			// The touch area shares this adapter's onClick, which tells the greet button and the
			// touch area apart by view id.
			holder.viewTouch.setOnClickListener(this);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UserSimpleB user = get(position);
		if (user.getDistance() != null) {
			holder.txt_location.setText(user.getDistance());
			holder.txt_location.setVisibility(View.VISIBLE);
		} else {
			holder.txt_location.setVisibility(View.GONE);
		}
		StringBuffer buf = new StringBuffer();
		getUserName(buf, user);
		getHtml(user);
		Spanned html = Html.fromHtml(sbHtml.toString(), imageGetterDrawable, null);
		// Builds two lines of text, for example "北京·25岁·170cm" then "照片数量:6张"; a null province or
		// height shows as "null".
		holder.txtInfo.setText(new StringBuilder().append(user.getProvince()).
				append("·").append(user.getAge()).append("岁").append("·").append(user.getHeight())
				.append("cm").append("\n").append("照片数量:").append(user.getTotal_albums()).append("张").toString());
		Spanned sp = Html.fromHtml(buf.toString());
		holder.txt_user_name.setText(sp);
		// Resets to the default avatar before the async load so a recycled row does not show the
		// previous user's picture meanwhile.
		holder.imgAvatar.setImageResource(R.drawable.avatar_default);
		holder.txt_place.setText(user.getProvince());
		imgPresenter.displayImageWithCacheable(user.getSmall_avatar(), holder.imgAvatar);
		holder.imgAvatar.setRound(10, 10);
		if (user.getMonologue() != null) {
			holder.txt_molog.setVisibility(View.VISIBLE);
			StringBuffer sb = new StringBuffer();
			// The monologue is drawn as HTML under an orange heading, so any markup in the user's
			// text is also read as HTML.
			sb.append("<font color='").append("#ffbb00").append("'>");
			sb.append("内心独白");
			sb.append("</font>");
			sb.append("<br/>");
			sb.append(user.getMonologue());
			Spanned span = Html.fromHtml(sb.toString());
			holder.txt_molog.setText(span);
		} else {
			holder.txt_molog.setVisibility(View.GONE);
		}
		changeGreetStatus(presenter.isGreetToday(user.getUid()), holder.txt_greet);
		// The uid stored on the greet button is what onClick reads to know which user to greet.
		holder.txt_greet.setTag(user.getUid());
		holder.imgAvatar.setTag(position);
		return convertView;
	}

	private void getUserName(StringBuffer buf, UserSimpleB user) {
		// Clears the buffer before use, so a caller may pass one that already holds text.
		buf.setLength(0);
		buf.append("<big><font color='");
		buf.append("black");
		buf.append("'>");
		buf.append(user.getNickname());
		buf.append("</font></big>");
	}

	private void getHtml(UserSimpleB user) {
		sbHtml.setLength(0);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_greet) {
			// Marks the button as greeted right away, before the server replies; the presenter
			// keeps this view by uid so a failure callback can get it back.
			String uid = v.getTag().toString();
			presenter.greet(uid,v);
			changeGreetStatus(true,(TextView)v);
		} else if (v.getId() == R.id.layout_souyuan_item_touch) {
			ViewHolder holder = (ViewHolder) v.getTag();
			String uid = holder.txt_greet.getTag().toString();
			presenter.visit(uid);
		}
	}

	private class ViewHolder {
		ImageView btnGreet;
		CircleImageView imgAvatar;
		TextView txtInfo;
		TextView txt_molog;
		TextView txt_place;
		TextView txt_user_name;
		View viewTouch;
		private TextView txt_location;
		TextView txt_greet;
	}

	public void changeGreetStatus(boolean isGreet, TextView btn) {
		if (isGreet) {
			btn.setText("已打招呼");
			btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.greet_his, 0, 0, 0);
			btn.setCompoundDrawablePadding(3);
			btn.setBackground(ctx.getResources().getDrawable(R.drawable.txt_greet_press));
		} else {
			btn.setText("打招呼");
			btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.greet_hi, 0, 0, 0);
			btn.setCompoundDrawablePadding(3);
			btn.setBackground(ctx.getResources().getDrawable(R.drawable.txt_greet_normal));
		}
		// Sets the listener on every call, so whichever button passes through here sends its
		// clicks to onClick.
		btn.setOnClickListener(this);
	}

	@Override
	protected void firstPageData() {
		this.presenter.getFirstPage();
	}

	@Override
	protected void nextPageData() {
		this.presenter.getNextPage();
	}
}
