package com.tormerex.cloud.im.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tormerex.cloud.im.BaseAdapter;

import java.util.List;

/**
 * 支持分块的ListAdapter
 */
public abstract class CompositeAdapter<T> extends BaseAdapter<T> {

	private static final String fTag = "CompositeAdapter";
	private static final int ITEM_VIEW_BASE_TYPE = 1;
	/**
	 * View types are 1 for items and 2 for headers. getViewTypeCount reports 3, so ListView
	 * accepts types 0 to 2.
	 */
	private static final int ITEM_TYPE_HEADER = ITEM_VIEW_BASE_TYPE + 1;

	/**
	 * The partitions, in list order.
	 */
	private Partition<T>[] mPartitions;
	/**
	 * The number of partitions.
	 */
	private int mSize = 0;
	/**
	 * Stores the total number of items over all the lists.
	 */
	private int mCount = 0;
	/**
	 * Whether the cached counts are up to date.
	 */
	private boolean mCacheValid = true;

	// 当mNotificationsEnabled为false时，并且某个方法进行了更改，置此标签为true
	private boolean mNotificationNeeded;

	// 屏蔽notifyDatasetChanged()方法，如果为false，即使有数据变化则不作处理
	private boolean mNotificationsEnabled = true;

	public final Context mContext;

	public CompositeAdapter(Context context) {
		super();
		this.mContext = context;
	}

	/**
	 * Appends a new partition.
	 *
	 * @param partition
	 * @param newPartitionCount
	 */
	public void addPartition(Partition<T> partition, int newPartitionCount) {

		// A new array is created when the requested partition count differs;
		// the previous partitions are dropped in that case.
		if (mPartitions == null || mPartitions.length != newPartitionCount) {
			// Every call must pass the same newPartitionCount. Adding more partitions than that
			// count throws ArrayIndexOutOfBoundsException on the next line.
			mPartitions = new Partition[newPartitionCount];

			mSize = 0;
		}
		mPartitions[mSize++] = partition;

		invalidate();
		notifyDataSetChanged();
	}

	public void addPartition(boolean showIfEmpty,
							boolean hasHeader, List<T> list, int newPartitionCount) {
		addPartition(new Partition<T>(showIfEmpty, hasHeader, list), newPartitionCount);
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Headers are not enabled, so any partition with a header
		// means not all items are enabled.
		for (int i = 0; i < mSize; i++) {
			if (mPartitions[i].hasHeader) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Called by subclasses to bind the header view for a particular partition.
	 * Subclasses can override this method also. The default implementation
	 * does nothing.
	 *
	 * @param view
	 *            The view.
	 * @param partition
	 *            The index of the partition.
	 * @param data
	 *            The list for the partition
	 */
	protected void bindHeaderView(View view, int partition, List<T> data) {
		// by default, do nothing
	}

	/**
	 * Bind the data for a particular item in a particular partition.
	 *
	 * @param view
	 *            The view in which the data should be bound.
	 * @param partition
	 *            The index of the partition.
	 * @param data
	 *            The list for the partition
	 * @param position
	 *            The position of the item within the partition.
	 */
	protected abstract void bindView(View view, int partition, List<T> data, int position);

	/**
	 * Changes the list associated with a given partition.
	 *
	 * @param partition
	 *            The partition of interest.
	 * @param newList
	 *            The new list to be associated with that partition.
	 */
	public void changeList(int partition, List<T> newList) {
		// The index is checked against the array length, not mSize. The partition's header flags
		// are kept.
		mPartitions[partition].list = newList;
		invalidate();
		notifyDataSetChanged();
	}

	public void clearPartitions() {
		if (mSize == 0) {
			return;
		}
		for (int i = 0; i < mSize; i++) {
			List<T> list = mPartitions[i].list;
			if (list != null) {
				// The caller's list is emptied in place, so any other reference to that list also
				// sees it empty.
				list.clear();
				mPartitions[i].list = null;
			}
		}

		mSize = 0;
		invalidate();
		notifyDataSetChanged();
	}

	/**
	 * Ensures the cached count of items is valid.
	 */
	protected void ensureCacheValid() {
		if (mCacheValid) {
			return;
		}
		// Each partition's count includes its header row when it has items or showIfEmpty is set.
		// Example: a header with 3 items gives 4; a header with no items and showIfEmpty gives 1;
		// without showIfEmpty it gives 0.
		mCount = 0;
		for (int i = 0; i < mSize; i++) {
			int curPartitionCount = mPartitions[i].list != null ? mPartitions[i].list
					.size() : 0;
			if (mPartitions[i].hasHeader
					&& (curPartitionCount != 0 || mPartitions[i].showIfEmpty)) {
				curPartitionCount++;
			}
			mPartitions[i].count = curPartitionCount;
			mCount += curPartitionCount;
		}
		mCacheValid = true;
	}

	public Context getContext() {
		return mContext;
	}

	@Override
	public int getCount() {
		ensureCacheValid();
		return mCount;
	}

	public List<T> getData(int partition) {
		return mPartitions[partition].list;
	}

	/**
	 * Returns the header view for the requested partition.
	 */
	protected View getHeaderView(int partition, List<T> data,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = newHeaderView(mContext, partition, data, parent);
		}
		bindHeaderView(convertView, partition, data);
		return convertView;
	}

	@Override
	public T getItem(int position) {
		ensureCacheValid();
		// Example: counts [4, 2], where the first partition has a header. Position 0 is that
		// header and returns null. Position 2 gives offset 1, which becomes index 0 of the first
		// list.
		int start = 0;
		for (int i = 0; i < mSize; i++) {
			int end = start + mPartitions[i].count;
			if (position >= start && position < end) {
				int offset = position - start;
				if (mPartitions[i].hasHeader) {
					offset--;
				}
				// A partition that counts a header but has a null list cannot reach get here,
				// because its count is then 1 and only the header row exists.
				return offset == -1 ? null : mPartitions[i].list.get(offset);
			}
			start = end;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		ensureCacheValid();
		int start = 0;
		for (int i = 0; i < mSize; i++) {
			int end = start + mPartitions[i].count;
			if (position >= start && position < end) {
				int offset = position - start;
				if (mPartitions[i].hasHeader) {
					offset--;
				}
				if (offset == -1) {
					return 0;
				}
				if (mPartitions[i].idColumnIndex == -1) {
					return 0;
				}
				if ((mPartitions[i].list == null ) || (mPartitions[i].list.size() <= 0)) {
					return 0;
				}
				// For item rows, the id is the global list position, not a value taken from the
				// item. Headers and empty lists give 0.
				return position;
			}
			start = end;
		}
		return 0;
	}

	@Override
	public int getItemViewType(int position) {

		ensureCacheValid();
		int start = 0;
		int end = 0;
		for (int i = 0; i < mSize; i++) {
			end = start + mPartitions[i].count;
			if (position >= start && position < end) {

				// The first position of a partition with a header is the header.
				if (mPartitions[i].hasHeader) {
					if (position - start == 0) {
						return ITEM_TYPE_HEADER;
					}
				}

				// Overrides must return values below getViewTypeCount and avoid 2, which the
				// header rows use.
				return getItemViewType(i, position);
			}
			start = end;
		}
		// Positions outside 0 to getCount()-1 throw rather than return a type.
		throw new ArrayIndexOutOfBoundsException(position);
	}

	protected int getItemViewType(int index, int position) {
		// subclasses should override this if they return more than one
		// type of view
		return ITEM_VIEW_BASE_TYPE;
	}

	public int getItemViewTypeCount() {
		return ITEM_VIEW_BASE_TYPE + 1;
	}

	/**
	 * Get the position within the partition that contains the given position in
	 * the listview
	 *
	 * @param position
	 * @return position into the current partition that corresponds to the
	 *         postion
	 */
	public int getOffsetInPartition(int position) {
		ensureCacheValid();
		int start = 0;
		int end = 0;
		for (int i = 0; i < mSize; i++) {
			end = start + mPartitions[i].count;
			if (position >= start && position < end) {
				int offset = position - start;
				if (mPartitions[i].hasHeader) {
					offset--;
				}
				return offset;
			}
			start = end;
		}
		return -1;
	}

	/**
	 * 获取含有位置信息的分块对象
	 *
	 * @param index
	 * @return
	 */
	public Partition<T> getPartition(int index) {
		if (index >= mSize) {
			throw new ArrayIndexOutOfBoundsException(index);
		}
		return mPartitions[index];
	}

	public int getPartitionCount() {
		return mSize;
	}

	/**
	 * Get the partition that contains the given position in the listview
	 *
	 * @param position
	 * @return index of the parition containing the position.
	 */
	public int getPartitionForPosition(int position) {
		ensureCacheValid();
		int start = 0;
		int end = 0;
		for (int i = 0; i < mSize; i++) {
			end = start + mPartitions[i].count;
			if (position >= start && position < end) {
				return i;
			}
			start = end;
		}
		return -1;
	}

	protected Partition<T>[] getPartitions() {
		return mPartitions;
	}

	/**
	 * Get the position within the listview that corresponds to the start of the
	 * given partition.
	 *
	 * @param partition
	 *            index of the partition of interest.
	 * @return position of the first item in that partition.
	 */
	public int getPositionForPartition(int partition) {
		ensureCacheValid();
		int position = 0;
		// Sums the cached counts, headers included, of all earlier partitions. Example: counts [4,
		// 2, 3] and partition 2 give 6.
		for (int i = 0; i < partition; i++) {
			position += mPartitions[i].count;
		}
		return position;
	}

	/**
	 * Returns the header view or the item view for the given list position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ensureCacheValid();
		int start = 0;
		int end = 0;
		for (int index = 0; index < mSize; index++) {
			end = start + mPartitions[index].count;
			if (position >= start && position < end) {
				int offset = position - start;
				if (mPartitions[index].hasHeader) {
					offset--;
				}

				if (offset == -1) {
					convertView = getHeaderView(index,
							mPartitions[index].list, convertView, parent);
				} else {
					convertView = getView(index, mPartitions[index].list,
							offset, convertView, parent);
				}

				if (convertView == null) {
					// newHeaderView returns null by default, so a subclass that turns on headers
					// must override it or this throws.
					throw new NullPointerException("View should not be null, partition: " + index + " position: " + offset);
				}

				return convertView;
			}
			start = end;
		}
		throw new ArrayIndexOutOfBoundsException(position);
	}

	/**
	 * Get a View that displays the data in the list for <i>partition</i> at
	 * <i>position</i>.
	 */
	protected View getView(int partition, List<T> data, int position,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = newView(mContext, partition, data, position, parent);
		}

		bindView(convertView, partition, data, position);
		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return getItemViewTypeCount() + 1;
	}

	public boolean hasHeader(int partition) {
		return mPartitions[partition].hasHeader;
	}

	protected void invalidate() {
		mCacheValid = false;
	}

	@Override
	public boolean isEnabled(int position) {
		ensureCacheValid();
		int start = 0;
		int end = 0;
		for (int i = 0; i < mSize; i++) {
			end = start + mPartitions[i].count;
			if (position >= start && position < end) {
				// This offset still counts the header row. In a partition with a header, items
				// reach isEnabled(partition, position) starting at 1, unlike getItem, where they
				// start at 0.
				int offset = position - start;

				// If the partition has a header and the offset is the first
				// one, then return false as the header is not enabled
				if (mPartitions[i].hasHeader) {
					if (offset == 0) {
						return false;
					}
				}

				return isEnabled(i, offset);
			}
			start = end;
		}

		return false;
	}

	/**
	 * Whether the item at the given offset in the partition is enabled.
	 * Subclasses can override this.
	 *
	 * @param partition
	 * @param position
	 * @return
	 */
	protected boolean isEnabled(int partition, int position) {
		return true;
	}

	/**
	 * Checks whether the selected partition is empty
	 *
	 * @param partition
	 * index of the partition
	 * @return true, if the partition has 0 items.
	 */
	public boolean isPartitionEmpty(int partition) {
		return mPartitions[partition].list == null
				|| mPartitions[partition].list.size() == 0;
	}

	/**
	 * Creates a new header view. By default, this returns null.
	 * Subclasses can override this; binding to the header is later handled by
	 * bindHeaderView().
	 *
	 * @param context
	 *            Interface to application's global information
	 * @param partition
	 *            The partition to which the view's data belongs.
	 * @param data
	 *            The list from which to get the data.
	 * @param parent
	 *            The parent to which the new view is attached to.
	 * @return The newly created view.
	 */
	protected View newHeaderView(Context context, int partition, List<T> data,
			ViewGroup parent) {
		return null;
	}

	/**
	 * Makes a new view to hold the data of an item.
	 *
	 * @param context
	 *            Interface to application's global information
	 * @param partition
	 *            The partition to which the view's data belongs.
	 * @param data
	 *            The list from which to get the data.
	 * @param parent
	 *            The parent to which the new view is attached to.
	 * @return the newly created View.
	 */
	protected abstract View newView(Context context, int partition, List<T> data,
			int position, ViewGroup parent);

	@Override
	public void notifyDataSetChanged() {
		if (mNotificationsEnabled) {
			// When notifications are disabled, one pending flag records the change.
			// setNotificationsEnabled(true) then sends a single notification.
			mNotificationNeeded = false;
			super.notifyDataSetChanged();
		} else {
			mNotificationNeeded = true;
		}
	}

	/**
	 * Removes a partition from the adapter.
	 *
	 * @param partition
	 *            The index value of the partition to be removed.
	 */
	public void removePartition(int partition) {
		// Later partitions move down one index, so indices held by callers for those partitions
		// shift.
		System.arraycopy(mPartitions, partition + 1, mPartitions, partition,
				mSize - partition - 1);
		mSize--;

		invalidate();
		notifyDataSetChanged();
	}

	public void setHasHeader(int partition, boolean hasHeader) {
		// Unlike the add and remove methods, this and setShowIfEmpty do not notify. The caller
		// must call notifyDataSetChanged for the view to change.
		mPartitions[partition].hasHeader = hasHeader;
		invalidate();
	}

	/**
	 * Sets whether the data set is allowed to notify the view upon changes.
	 * This can be used as an optimization during the construction of a multi
	 * partition list.
	 *
	 * @param enable
	 */
	public void setNotificationsEnabled(boolean enable) {
		mNotificationsEnabled = enable;
		if (mNotificationsEnabled && mNotificationNeeded)
			notifyDataSetChanged();
	}

	/**
	 * Sets whether the header of an empty partition is shown.
	 *
	 * @param partition
	 * @param showIfEmpty
	 */
	public void setShowIfEmpty(int partition, boolean showIfEmpty) {
		mPartitions[partition].showIfEmpty = showIfEmpty;
		invalidate();
	}

	/**
	 * Represents a partition of the list.
	 *
	 * @param <T>
	 * List&lt;T&gt;
	 */
	public static class Partition<T> {

		/**
		 * Whether the header of an empty partition is shown.
		 */
		boolean showIfEmpty;
		/**
		 * The index of the id column.
		 */
		int idColumnIndex;
		/**
		 * The list from which data is retrieved.
		 */
		List<T> list;
		/**
		 * Caches the current count for the given partition.
		 */
		int count;
		/**
		 * Whether the partition has a header.
		 */
		boolean hasHeader;

		public boolean getHasHeader() {
			return hasHeader;
		}

		public List<T> getList() {
			return list;
		}

		public boolean getShowIfEmpty() {
			return showIfEmpty;
		}

		/**
		 * idColumnIndex is left at 0 here.
		 */
		public Partition(boolean showIfEmpty, boolean hasHeader, List<T> list) {
			this.showIfEmpty = showIfEmpty;
			this.hasHeader = hasHeader;
			this.list = list;
		}
	}

}
