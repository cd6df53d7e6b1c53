/*
 * Subclasses fetch in firstPageData and nextPageData and answer with notifyDataSetChanged(rows,
 * ahead), passing every row so far; this replaces the list and clears loading. The constructor
 * registers the adapter on its ListView.
 */
package com.app.ui;

import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the rows loaded so far and asks for the next page once a row within "ahead" of the end is
 * shown.
 */
public abstract class PaginationAdapter<T> extends BaseAdapter {

	private final List<T> rows = new ArrayList<T>();
	private int ahead = 0;
	private boolean loading = false;

	public PaginationAdapter(ListView listView) {
		listView.setAdapter(this);
	}

	public void loadFirstPage() {
		loading = true;
		firstPageData();
	}

	public T get(int position) {
		// E.g. with 20 rows and ahead 5, get(15) to get(19) may trigger, but only the first such
		// call fires nextPageData until the next notify clears loading.
		if (!loading && position >= rows.size() - ahead) {
			loading = true;
			nextPageData();
		}
		return rows.get(position);
	}

	public void clearData() {
		rows.clear();
		loading = false;
	}

	public void notifyDataSetChanged(List<T> rows, int ahead) {
		this.rows.clear();
		this.rows.addAll(rows);
		this.ahead = ahead;
		loading = false;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	protected abstract void firstPageData();

	protected abstract void nextPageData();
}
