/*
 * Shows the user's bookmarks in a ListView with paging and multi-select deletion. A first load
 * asks the service for 26 records and shows at most 25. Getting the extra record means more exist,
 * so it is dropped and a trailing "more" row appears. The bookmark list and the ListView are
 * static, so they are shared between fragment instances and exposed through static getters, while
 * the adapter and selection state belong to one instance. A long press starts an action mode in
 * which taps toggle selection. Delete removes the selected bookmarks from the service in the
 * background and from the list immediately. The refresh menu reloads as many bookmarks as the
 * current page size.
 */
package com.calravel.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.color.MaterialColors;
import com.calravel.App;
import com.calravel.R;
import com.calravel.activity.SegmentDetailsActivity;
import com.calravel.exception.ExceptionHandler;
import com.calravel.model.StationUtils;
import com.calravel.rbm.BookmarkDAOException;
import com.calravel.rbm.data.Bookmark;
import com.calravel.utils.DialogUtils;

import java.util.List;

public class BookmarksFragment extends BaseBookmarkFragment {

	/**
	 * Replaced on every onActivityCreated, so it always points at the latest inflated list.
	 */
	private static ListView mListView;
	private BookmarkAdapter mAdapter;
	/**
	 * Written from a worker thread in retrieveBookmarks and on the UI thread everywhere else. The
	 * paging code trims and refills it in place.
	 */
	private static List<Bookmark> mBookmarks;
	/**
	 * Maps list positions to true for selected rows. It is replaced by each new adapter and by
	 * removeSelection.
	 */
	private SparseBooleanArray mSelectedItemsIds;
	/**
	 * Non-null only while selection mode is active. onDestroyActionMode clears it.
	 */
	private ActionMode mActionMode;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.layout_bookmarks, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActionBar().setTitle(R.string.menu_bookmarks_title);
		mListView = (ListView)getView().findViewById(R.id.bookmarks_list);
		mListView.setOnItemClickListener(onBookmarkClicked);
		mListView.setOnItemLongClickListener(onBookmarkLongClicked);

		// The loaded list and adapter are reused only when both exist and the list is non-empty.
		// An empty result therefore triggers a fresh load every time.
		if (mBookmarks != null && mBookmarks.size() != 0 && mAdapter != null) {
			mListView.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
		} else {
			retrieveBookmarks();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		inflater.inflate(R.menu.bookmarks_menu, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MenuItem mi = menu.findItem(R.id.menu_refresh);
		Drawable d = mi.getIcon();
		// mutate keeps the colour filter from altering the shared drawable that other users of the
		// same icon resource hold.
		d.mutate();
		d.setColorFilter(getResources().getColor(R.color.actionbar_icons), PorterDuff.Mode.MULTIPLY);
		mi.setIcon(d);
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_refresh){
			refreshBookmarks();
		}
		return super.onOptionsItemSelected(item);
	}

	private void refreshBookmarks(){
		final ProgressDialog pd = DialogUtils.showProgressDialog(getActivity());
		// Keeps the current page size, or 25 when there is no adapter yet, and asks for one extra
		// record. For example, with maxCount 50 it fetches 51; if 51 arrive, the last is dropped
		// and needMore becomes true.
		int max = mAdapter != null ? mAdapter.getMaxCount() : 25;
		final int count = max;
		AsyncTask<Void, Void, Exception> task = new AsyncTask<Void, Void, Exception>() {
			private List<Bookmark> bookmarks;

			@Override
			protected BookmarkDAOException doInBackground(Void... voids) {
				try {
					bookmarks = App.getStationsService().retrieveBookmarks(count + 1, 0);
				} catch (BookmarkDAOException e) {
					return e;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Exception exception) {
				// Results are ignored once the fragment is detached, since the list and dialogs
				// need a live activity.
				if (getActivity() != null) {
					if (exception == null) {
						mBookmarks = bookmarks;
						boolean needMore = mBookmarks.size() > count;
						if (needMore)
							mBookmarks.remove(mBookmarks.size() - 1);

						// A new adapter resets the selection and the "more" state to match the
						// fresh list.
						mAdapter = new BookmarkAdapter(getActivity(), count, needMore);
						mListView.setAdapter(mAdapter);
					}
					else {
						ExceptionHandler.handle(getActivity(), exception);
					}

					if (pd != null) {
						// Any exception from dismiss is printed and otherwise swallowed.
						try {
							pd.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		};
		task.execute();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the rows so they reflect any change made to the shared list while paused.
		mListView.invalidate();
		mListView.invalidateViews();
	}

	private void retrieveBookmarks(){
		ProgressBar mProgress = (ProgressBar) getView().findViewById(R.id.progress_bar);
		mProgress.setVisibility(View.VISIBLE);
		AsyncTask<Void, Void, Exception> task = new AsyncTask<Void, Void, Exception>(){
			@Override
			protected BookmarkDAOException doInBackground(Void... voids) {
				try {
					// Assigns the shared static list directly from the worker thread.
					// onPostExecute then trims it on the UI thread.
					mBookmarks = App.getStationsService().retrieveBookmarks(26, 0);
				} catch (BookmarkDAOException e) {
					return e;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Exception exception) {
				if (getActivity() != null) {
					if (exception == null) {
						// Receiving 26 records means another page exists beyond the 25 shown.
						boolean needMore = mBookmarks.size() > 25;
						if (needMore)
							mBookmarks.remove(mBookmarks.size() - 1);

						mAdapter = new BookmarkAdapter(getActivity(), 25, needMore);
						mListView.setAdapter(mAdapter);
					}
					else {
						ExceptionHandler.handle(getActivity(), exception);
					}
					mProgress.setVisibility(View.GONE);
				}
			}
		};

		task.execute();
	}

	public class BookmarkAdapter extends BaseAdapter{

		private final LayoutInflater inflater;
		private int maxCount;
		private boolean needMore;

		BookmarkAdapter(Context context, int maxCount, boolean needMore) {
			this.maxCount = maxCount;
			this.needMore = needMore;
			inflater = LayoutInflater.from(context);
			mSelectedItemsIds = new SparseBooleanArray();
		}

		@Override
		public int getCount() {
			// Adds one position for the "more" row. getItem must only be called with positions
			// below mBookmarks.size().
			return mBookmarks.size() + (needMore ? 1 : 0);
		}

		@Override
		public Bookmark getItem(int i) {
			return mBookmarks.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			View view = convertView;
			if (view == null) {
				view = inflater.inflate(R.layout.bookmark_item, null);
			}
			final TextView segmentName = (TextView) view.findViewById(R.id.segment_name);
			TextView programName = (TextView) view.findViewById(R.id.program_name);
			ImageView button = (ImageView)view.findViewById(R.id.item_button);
			// Positions below both the page size and the list size show a bookmark. Any other
			// position becomes the "more" row.
			if (position < maxCount && position < mBookmarks.size()) {
				final Bookmark bookmark = mBookmarks.get(position);
				// A bookmark without a segment is greyed out and disabled, and its button is
				// hidden.
				boolean isDisabled = bookmark.getSegment() == null;

				view.setEnabled(!isDisabled);
				button.setVisibility(isDisabled ? View.INVISIBLE : View.VISIBLE);

				segmentName.setText(StationUtils.getSegmentName(bookmark, getActivity()));
				segmentName.setTextColor(getResources().getColor(isDisabled ? R.color.disabled_bookmark_text_color : R.color.bookmark_text_color));
				programName.setText(StationUtils.getProgramName(bookmark));
				// Clears any listener left over from a recycled "more" row, so taps reach the
				// ListView's item-click handler instead.
				view.setOnClickListener(null);
				view.setClickable(false);
			} else {
				segmentName.setText(getString(R.string.more_bookmarks));
				segmentName.setTextColor(getResources().getColor(R.color.bookmark_text_color));
				programName.setText("");
				final View mView = view;
				button.setVisibility(View.VISIBLE);
				view.setEnabled(true);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						segmentName.setText(getString(R.string.progress_bar_title));
						mView.setEnabled(false);
						// The page grows by 25 only when fewer than 5 slots remain. For example,
						// maxCount 25 with 25 shown gives 0 < 5, so the request becomes 51 for a
						// page of 50.
						if (maxCount - mBookmarks.size() < 5)
							maxCount += 25;
						final int requested = maxCount;
						AsyncTask<Void, Void, Exception> task = new AsyncTask<Void, Void, Exception>() {
							private List<Bookmark> bookmarks;

							@Override
							protected BookmarkDAOException doInBackground(Void... voids) {
								try {
									bookmarks = App.getStationsService()
											.retrieveBookmarks(requested + 1, 0);
								} catch (BookmarkDAOException e) {
									return e;
								}
								return null;
							}

							@Override
							protected void onPostExecute(Exception exception) {
								if (exception == null) {
									// Refills the list in place, so references handed out by
									// getBookmarks stay valid. The service is queried from offset
									// 0, so the whole list is reloaded.
									mBookmarks.clear();
									mBookmarks.addAll(bookmarks);
									// Recomputing needMore changes getCount, which decides whether
									// the "more" row stays.
									needMore = mBookmarks.size() > requested;
									if (needMore)
										mBookmarks.remove(mBookmarks.size() - 1);
									mAdapter.notifyDataSetChanged();
								}
								else {
									ExceptionHandler.handle(getActivity(), exception);
								}
							}
						};
						task.execute();
					}
				});
			}

            // Recycled rows keep their old background, so it is always reset. 0 is a fully
            // transparent colour.
            if (mSelectedItemsIds.get(position)) {
				view.setBackgroundColor(getActivity().getResources().getColor(R.color.selected_item_color));
			}
			else {
				view.setBackgroundColor(0);
			}
			return view;
		}

		public int getMaxCount() {
			return maxCount;
		}

		public void toggleSelection(int position) {
			selectView(position, !mSelectedItemsIds.get(position));
		}

		public void removeSelection() {
			mSelectedItemsIds = new SparseBooleanArray();
			notifyDataSetChanged();
		}

		public void selectView(int position, boolean value) {
			// Deselected positions are deleted rather than stored as false, so size() counts only
			// selected rows.
			if (value)
				mSelectedItemsIds.put(position, value);
			else
				mSelectedItemsIds.delete(position);
			notifyDataSetChanged();
		}

		public int getSelectedCount() {
			return mSelectedItemsIds.size();
		}

		public SparseBooleanArray getSelectedIds() {
			return mSelectedItemsIds;
		}

		public void removeItem(Bookmark bookmark) {
			// Removing an item shifts the positions after it, which is why deletion walks the
			// selection from the highest position down.
			mBookmarks.remove(bookmark);
		}
	}

	/**
	 * The first selection starts the action mode. Clearing the last selection finishes it, and
	 * finishing it clears the selection through onDestroyActionMode.
	 */
	private void onListItemSelect(int position) {
		mAdapter.toggleSelection(position);

		boolean hasCheckedItems = mAdapter.getSelectedCount() > 0;

		if (hasCheckedItems && mActionMode == null) {
			mActionMode = getActivity().startActionMode(new BookmarksFragment.ActionModeCallback());
		} else if (!hasCheckedItems && mActionMode != null) {
			mActionMode.finish();
		}

		if (mActionMode != null) {
			mActionMode.setTitle(mAdapter.getSelectedCount() + " " + getString(R.string.bookmarks_fragment_selected));
		}
	}

	private class ActionModeCallback implements ActionMode.Callback{

		@Override
		public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
			actionMode.getMenuInflater().inflate(R.menu.context_edit_stations_menu, menu);
			Drawable d = menu.findItem(R.id.menu_delete).getIcon();
			int defaultColor = getResources().getColor(R.color.textPrimary);
			// Tints the delete icon with the theme's text colour, falling back to textPrimary.
			int colorFromTheme = MaterialColors.getColor(getContext(), android.R.attr.textColor, defaultColor);
			d.setColorFilter(new PorterDuffColorFilter(colorFromTheme, PorterDuff.Mode.MULTIPLY));
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
			switch (menuItem.getItemId()) {
				case R.id.menu_delete:
					SparseBooleanArray selected = mAdapter.getSelectedIds();
					// SparseBooleanArray keeps its keys in ascending order, so walking backwards
					// removes higher positions first. With {2, 5} selected, position 5 goes before
					// 2, so position 2 still names the right bookmark.
					for (int i = selected.size() - 1; i >= 0; i--) {
						if (selected.valueAt(i)) {
							Bookmark selectedItem = mAdapter.getItem(selected.keyAt(i));
							deleteBookmark(selectedItem);
							mAdapter.removeItem(selectedItem);
						}
					}
					mAdapter.notifyDataSetChanged();
					// Sets the static LiveFragment flag after any deletion.
					LiveFragment.updateStationsTable = true;
					// Finishing the mode triggers onDestroyActionMode, which clears the selection.
					actionMode.finish();
					return true;
				default:
					return false;
			}
		}

		@Override
		public void onDestroyActionMode(ActionMode actionMode) {
			mAdapter.removeSelection();
			mActionMode = null;
		}
	}

	AdapterView.OnItemClickListener onBookmarkClicked = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (mActionMode == null) {
				// Ignores positions beyond the loaded bookmarks, including the "more" row, which
				// handles its own click.
				if (position < 0 || position >= mAdapter.getMaxCount() || position >= mBookmarks.size())
					return;
				Bookmark selectedItem = mBookmarks.get(position);
				if (selectedItem.getSegment() != null) {
					SegmentDetailsActivity.start(getActivity(), selectedItem.getSegment());
				}
			}
			else {
				onListItemSelect(position);
			}
		}
	};

	AdapterView.OnItemLongClickListener onBookmarkLongClicked = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			onListItemSelect(position);
			// Returning true consumes the long press, so no ordinary click follows it.
			return true;
		}
	};

	private void deleteBookmark(Bookmark bookmark) {
		AsyncTask<Integer, Void, BookmarkDAOException> task = new AsyncTask<Integer, Void, BookmarkDAOException>() {
			@Override
			protected BookmarkDAOException doInBackground(Integer... integers) {
				try {
					// Deletes by bookmark id on a worker thread. A failure is reported through
					// ExceptionHandler, and the local list is not touched here.
					App.getStationsService().deleteBookmark(integers[0]);
				} catch (BookmarkDAOException e) {
					return e;
				}
				return null;
			}

			@Override
			protected void onPostExecute(BookmarkDAOException exception) {
				if (exception != null)
					ExceptionHandler.handle(getActivity(), exception);
			}
		};
		task.execute(bookmark.getId());
	}

	/**
	 * Shared across instances. Returns null until a load has completed.
	 */
	public static List<Bookmark> getBookmarks() {
		return mBookmarks;
	}

	public static ListView getBookmarksList() {
		return mListView;
	}

}
