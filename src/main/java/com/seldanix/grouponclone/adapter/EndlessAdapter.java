/*
 * Wraps a list adapter and adds a trailing pending row while more data may follow; displaying that
 * row starts a background load. getCount includes the extra row only while keepOnAppending is
 * true. Subclasses supply cacheInBackground, which runs off the UI thread, and appendCachedData,
 * which runs on the UI thread afterwards. The result of the load decides whether appending
 * continues.
 */
package com.seldanix.grouponclone.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.commonsware.cwac.adapter.AdapterWrapper;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class EndlessAdapter extends AdapterWrapper {

	private Context context;
	private View pendingView = null;
	/**
	 * Starts as true, so a newly wrapped adapter shows the pending row at once.
	 */
	private AtomicBoolean keepOnAppending = new AtomicBoolean(true);
	private int pendingResource = -1;

	public EndlessAdapter(Context context, ListAdapter wrapped,
			int pendingResource) {
		super(wrapped);
		this.context = context;
		this.pendingResource = pendingResource;
	}

	public EndlessAdapter(ListAdapter wrapped) {
		super(wrapped);
	}

	@Override
	public int getCount() {
		return (keepOnAppending.get() ? super.getCount() + 1 : super.getCount());
	}

	@Override
	public int getItemViewType(int position) {
		// The pending row is never recycled into a regular row or the reverse; getViewTypeCount
		// reserves one extra type for it.
		return (position == getWrappedAdapter().getCount()) ? IGNORE_ITEM_VIEW_TYPE
				: super.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return (super.getViewTypeCount() + 1);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView;
		if (position == super.getCount() && keepOnAppending.get()) {
			// pendingView stays non-null while a load runs. Repeated getView calls for the pending
			// row reuse it and start no second task. onPostExecute clears it, so the next display
			// of the row starts another load.
			if (this.pendingView == null) {
				this.pendingView = getPendingView(parent);

				new AppendTask().execute();
			}

			rowView = this.pendingView;
		} else {
			rowView = super.getView(position, convertView, parent);
		}
		return (rowView);
	}

	protected abstract boolean cacheInBackground() throws Exception;

	protected abstract void appendCachedData();

	/**
	 * The default prints the trace and returns false, which removes the pending row for good.
	 * Returning true keeps the row, so a retry happens when it is shown again.
	 */
	protected boolean onException(View pendingView, Exception expObject) {
		expObject.printStackTrace();
		return (false);
	}

	/**
	 * Needs the three-argument constructor, because the one-argument constructor leaves context
	 * null. Inflating with attachToRoot false applies the parent's layout params without adding
	 * the view to the parent.
	 */
	protected View getPendingView(ViewGroup parent) {
		if (context == null) {
			throw new RuntimeException("Context is not set for the pending view");
		}

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		return (inflater.inflate(pendingResource, parent, false));
	}

	protected Context getContext() {
		return context;
	}
	
	class AppendTask extends AsyncTask<Void, Void, Exception> {
		private boolean keep;

		@Override
		protected Exception doInBackground(Void... params) {
			Exception result = null;

			try {
				// The return value of cacheInBackground decides whether the pending row stays;
				// false ends appending. It is applied in onPostExecute, so the count changes only
				// on the UI thread.
				keep = cacheInBackground();
			} catch (Exception e) {
				result = e;
			}

			return (result);
		}

		@Override
		protected void onPostExecute(Exception result) {
			if (result == null) {
				keepOnAppending.set(keep);
				appendCachedData();
			} else {
				keepOnAppending.set(onException(pendingView, result));
			}

			pendingView = null;
			notifyDataSetChanged();
		}
	}

}
