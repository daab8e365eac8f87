/*
 * Runs a two-level filter picker: a group list and, slid in over it, the list of filters in the
 * tapped group, or only a flat filter list when loadFilters runs with a filter group set. Group
 * taps build the filter list from FiltersConfig, mark the chosen filter and animate the list out
 * from the tapped cell; the back button animates it back. Each tap is first offered to the
 * delegate, which can veto it. When saveLastFilter is set, the chosen filter code is kept in
 * shared preferences under a key built from action, so setAction should run before loadFilters.
 * The preference is read back on the next load.
 */
package org.lasque.tusdk.impl.components.widget;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.BaseInterpolator;
import android.view.animation.OvershootInterpolator;

import java.util.ArrayList;
import java.util.List;

import org.lasque.tusdk.core.TuSdkContext;
import org.lasque.tusdk.core.gpuimage.extend.FilterGroup;
import org.lasque.tusdk.core.gpuimage.extend.FilterOption;
import org.lasque.tusdk.core.gpuimage.extend.FiltersConfig;
import org.lasque.tusdk.core.view.TuSdkRelativeLayout;
import org.lasque.tusdk.core.view.TuSdkViewHelper;
import org.lasque.tusdk.core.view.recyclerview.TuSdkTableView;

/**
 *  Filter option bar
 */
public class GroupFilterBar extends TuSdkRelativeLayout {
	/**
	 * Filter option action
	 */
	public interface GroupFilterBarDelegate 
	{
		/**
		 * Touch filter callback
		 * 
		 * @param itemView Touched view
		 * @param item Filter option
		 * @return true to continue handling the selection
		 */
		public boolean onGroupFilterSelected(GroupFilterBar filterBar, GroupFilterItemView itemView, GroupFilterItem item);
	}

	public GroupFilterBar(Context context)
	{
		super(context);
	}

	public GroupFilterBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public GroupFilterBar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	private View backButton;
	private GroupFilterTableView groupTable;
	private GroupFilterTableView filterTable;
	private boolean saveLastFilter;
	private boolean autoSelectGroupDefaultFilter;
	private GroupFilterBarDelegate delegate;
	private GroupFilterItemView.GroupFilterAction action;
	private int groupTableCellLayoutId;
	private int filterTableCellLayoutId;
	private int groupFilterCellWidth;
	private List<String> filterGroup;
	/**
	 * Filter to highlight the next time its group is opened. It is set by
	 * loadFilters(FilterOption) or by loadFilters when a group holds the provided or saved filter.
	 * It is cleared once a group list is rebuilt or when the no-filter entry is tapped.
	 */
	private FilterOption selectedFilter;
	/**
	 * True only after loadFilters(FilterOption) got a non-null filter; the provided filter then
	 * takes precedence over the saved one.
	 */
	private boolean useProvidedFilter;
	
	/**
	 * Set the cell width
	 */
	public void setGroupFilterCellWidth(int groupFilterCellWidth) {
		this.groupFilterCellWidth = groupFilterCellWidth;
		
		if (this.getGroupTable() != null) {
			this.getGroupTable().setGroupFilterCellWidth(this.getGroupFilterCellWidth());
		}
		if (this.getFilterTable() != null) {
			this.getFilterTable().setGroupFilterCellWidth(this.getGroupFilterCellWidth());
		}
		
		// The back button is sized to fit one cell by taking the left margin off both sides. For
		// example, a cell 80 wide with margin 6 gives 68. Nothing changes while the width is unset
		// (0).
		if (this.getGroupFilterCellWidth() > 0 && this.getBackButton() != null) 
		{
			ViewGroup.MarginLayoutParams params = TuSdkViewHelper.getMarginLayoutParams(this.getBackButton());
			if (params != null)
			{
				this.setWidth(this.getBackButton(), this.getGroupFilterCellWidth() - params.leftMargin * 2);
			}
		}
	}

	/**
	 * Get the cell width
	 */
	public int getGroupFilterCellWidth() {
		return groupFilterCellWidth;
	}
	
	/**
	 * Set the filter list
     */
	public void setFilterGroup(List<String> filterGroup) {
		this.filterGroup = filterGroup;
	}
	
	/**
	 * Set the group cell layout
	 */
	public void setGroupTableCellLayoutId(int groupTableCellLayoutId) {
		this.groupTableCellLayoutId = groupTableCellLayoutId;
		
		if (this.getGroupTable() != null) {
			this.getGroupTable().setCellLayoutId(this.getGroupTableCellLayoutId());
		}
	}
	
	/**
	 * Get the group cell layout
	 */
	public int getGroupTableCellLayoutId() {
		// Zero means no layout was set, so the default cell layout is used and cached in the
		// field.
		if (groupTableCellLayoutId == 0) {
			groupTableCellLayoutId = GroupFilterGroupView.getLayoutId();
		}
		return groupTableCellLayoutId;
	}
	
	/**
	 * Set filter cell layout
	 */
	public void setFilterTableCellLayoutId(int filterTableCellLayoutId) {
		this.filterTableCellLayoutId = filterTableCellLayoutId;
		
		if (this.getFilterTable() != null) {
			this.getFilterTable().setCellLayoutId(this.getFilterTableCellLayoutId());
		}
	}
	
	/**
	 * Get filter cell layout
	 */
	public int getFilterTableCellLayoutId() {
		// Zero means unset; falls back to the default item layout, the same way the group layout
		// does.
		if (filterTableCellLayoutId == 0) {
			filterTableCellLayoutId = GroupFilterItemView.getLayoutId();
		}
		return filterTableCellLayoutId;
	}
	
	/**
	 * Whether to hold the last filter
	 * 
	 * @return true means keep, the next time you re-use the last filter
	 */
	public boolean isSaveLastFilter() {
		return saveLastFilter;
	}
	
	/**
	 * Whether to save the last filter
	 * 
	 * @param saveLastFilter Set to true means keep, the next time you re-use the last filter
	 */
	public void setSaveLastFilter(boolean saveLastFilter) {
		this.saveLastFilter = saveLastFilter;
	}
	
	/**
	 * Whether to automatically select the default filter when switching group
	 */
	public boolean isAutoSelectGroupDefaultFilter() {
		return autoSelectGroupDefaultFilter;
	}
	
	/**
	 * Set to automatically select the default filter after switching
	 */
	public void setAutoSelectGroupDefaultFilter(boolean autoSelectGroupDefaultFilter) {
		this.autoSelectGroupDefaultFilter = autoSelectGroupDefaultFilter;
	}
	
	public GroupFilterItemView.GroupFilterAction getAction() {
		return action;
	}
	
	public void setAction(GroupFilterItemView.GroupFilterAction action) {
		this.action = action;
		
		if (this.getGroupTable() != null) {
			this.getGroupTable().setAction(action);
		}
		if (this.getFilterTable() != null) {
			this.getFilterTable().setAction(action);
		}
		
	}
	
	/**
	 * Back button
	 */
	public View getBackButton() {
		// Lazy lookup; the click listener is attached only once the view is found, and a missing
		// view is looked up again on the next call.
		if (backButton == null) {
			backButton = this.getViewById("lsq_filter_back_button");
			
			if (backButton != null) {
				backButton.setOnClickListener(mOnClickListener);
			}
		}
		return backButton;
	}
	
	protected TuSdkViewHelper.OnSafeClickListener mOnClickListener = new TuSdkViewHelper.OnSafeClickListener()
	{
		@Override
		public void onSafeClick(View v)
		{
			if (GroupFilterBar.this.equalViewIds(v, getBackButton()))
			{
				// Hides the filter list by sliding it back toward the group cell recorded in
				// translationOffset at the last group tap.
				GroupFilterBar.this.animateFilterTable(translationOffset, false);

			}

		}
	};
	
	/**
	 *  Filter option bar event handling
	 */
	public GroupFilterBarDelegate getDelegate() {
		return delegate;
	}

	/**
	 * Set filter bar event handling
	 */
	public void setDelegate(GroupFilterBarDelegate delegate) {
		this.delegate = delegate;
	}
	
	/**
	 * Filter group listing
	 */
	public GroupFilterTableView getGroupTable() {
		// Found lazily; values given to the setters before the view exists are applied here, and
		// the list loads at once.
		if (groupTable == null) {
			groupTable = this.getViewById("lsq_group_list_view");
			
			if (groupTable != null) {
				groupTable.setCellLayoutId(this.getGroupTableCellLayoutId());
				groupTable.setGroupFilterCellWidth(this.getGroupFilterCellWidth());
				groupTable.setItemClickDelegate(groupItemClickDelegate);
				
				groupTable.reloadData();
			}
		}
		return groupTable;
	}

	/**
	 * Filter listings
	 */
	public GroupFilterTableView getFilterTable() {
		if (filterTable == null) {
			filterTable = this.getViewById("lsq_filter_list_view");
			
			if (filterTable != null) {
				filterTable.setCellLayoutId(this.getFilterTableCellLayoutId());
				filterTable.setGroupFilterCellWidth(this.getGroupFilterCellWidth());
				filterTable.setItemClickDelegate(filterItemClickDelegate);
				
				filterTable.reloadData();
			}
		}
		return filterTable;
	}

	private TuSdkTableView.TuSdkTableViewItemClickDelegate<GroupFilterItem, GroupFilterItemView> groupItemClickDelegate = new TuSdkTableView.TuSdkTableViewItemClickDelegate<GroupFilterItem, GroupFilterItemView>()
	{
		@Override
		public void onTableViewItemClick(GroupFilterItem item, GroupFilterItemView itemView, int position)
		{
			onGroupItemSeleced(item, itemView, position);

		}
	};

	private TuSdkTableView.TuSdkTableViewItemClickDelegate<GroupFilterItem, GroupFilterItemView> filterItemClickDelegate = new TuSdkTableView.TuSdkTableViewItemClickDelegate<GroupFilterItem, GroupFilterItemView>()
	{
		@Override
		public void onTableViewItemClick(GroupFilterItem item, GroupFilterItemView itemView, int position)
		{
			// The selection moves and the code is stored only when the delegate allows it, or when
			// there is no delegate.
			if (notifyDelegate(item, itemView))
			{
				if (!itemView.isSelected())
				{
					getFilterTable().changeSelectedPosition(position);
					getFilterTable().smoothScrollByCenter(itemView);
				}
				
				// An item with an option stores its code. A TypeFilter item without an option,
				// like the leading entry built by the loaders, stores null. Placeholder items
				// store nothing.
				if (item.filterOption != null)
				{
					saveLastFilterCode(item.filterOption.code);
				}
				else if (item.type == GroupFilterItem.GroupFilterItemType.TypeFilter)
				{
					saveLastFilterCode(null);
				}
			}
		}
	};
	
	/**
	 * Horizontal distance, in pixels, between the tapped group cell and a cell centred on screen;
	 * set on each group tap and reused by the back button.
	 */
	int translationOffset;
	/**
	 * show=true moves the filter list to offset at zero width, then grows it back to its place
	 * with an overshoot while the group list fades out. show=false reverses this with an
	 * anticipate curve, hides the list when done and clears its selection. The list is made
	 * visible first in both cases so the closing animation can be seen.
	 */
	final void animateFilterTable(int offset, boolean show)
	{
		showViewIn(getFilterTable(), true);
		showViewIn(this.getBackButton(), show);
		
		float alpha = 0;
		ViewPropertyAnimatorListenerAdapter listener = null;
		BaseInterpolator interpolator = null;
		if (show)
		{
			ViewCompat.setTranslationX(getFilterTable(), offset);
			ViewCompat.setScaleX(getFilterTable(), 0f);
			alpha = 0;
			// From here on offset is the target; the start position was already applied above, so
			// showing ends at translation 0.
			offset = 0;
			
			interpolator = new OvershootInterpolator(1);
		}
		else
		{
			alpha = 1;
			interpolator = new AnticipateInterpolator(1);
			listener = new ViewPropertyAnimatorListenerAdapter()
			{
				@Override
				public void onAnimationEnd(View view)
				{
					GroupFilterBar.this.showViewIn(getFilterTable(), false);
					getFilterTable().changeSelectedPosition(-1);
				};
			};
		}
		
		// The group list fades in 50 ms, which is faster than the 220 ms filter-list motion.
		ViewCompat.animate(getGroupTable()).alpha(alpha).setDuration(50);
		ViewCompat.animate(getFilterTable())
			.scaleX(1 - alpha)
			.translationX(offset)
			.setDuration(220)
			.setInterpolator(interpolator)
			.setListener(listener);
	}
	
	protected boolean notifyDelegate(GroupFilterItem item, GroupFilterItemView itemView)
	{
		// Without a delegate every selection is allowed.
		if (delegate == null) return true;

		return delegate.onGroupFilterSelected(this, itemView, item);
	}
	
	protected void onGroupItemSeleced(GroupFilterItem item, GroupFilterItemView itemView, int position)
	{
		// Taps are ignored entirely when the filter list view is missing or the delegate vetoes
		// them.
		if (getFilterTable() == null || !notifyDelegate(item, itemView)) return;
		
		switch (item.type)
		{
		case TypeGroup:
			{
				// Example: screen width 1080 and cell width 120 give offset 480. A cell whose left
				// edge is at 600 gives translationOffset 120, so the filter list starts 120 px
				// right of its place.
				int offset = (TuSdkContext.getScreenSize().width - itemView.getWidth()) / 2;
				translationOffset = TuSdkViewHelper.locationInWindowLeft(itemView) - offset;
				
				// Rebuild the filter list unless the group is already selected and no filter is pending
				if (!itemView.isSelected() || selectedFilter != null) {
					
					List<FilterOption> filters = FiltersConfig.shared().getGroupFilters(item.filterGroup);
					if (filters != null)
					{
						List<GroupFilterItem> modeList = new ArrayList<>();
						// Index 0 is a placeholder, so real filters start at position 1.
						modeList.add(GroupFilterItem.create(GroupFilterItem.GroupFilterItemType.TypeHolder));
						int selectedPosition = 0;
						
						boolean canScroll = false;
						// The group default is used unless a pending selectedFilter belongs to
						// this group. The pending filter is dropped either way, so it applies to
						// one opening only.
						long defaultFilterId = item.filterGroup.defaultFilterId;
						if (selectedFilter != null) {
							if (selectedFilter.groupId == item.filterGroup.id) {
								defaultFilterId = selectedFilter.id;
								// Scrolling to the pending filter is forced only when it came from
								// loadFilters(FilterOption).
								canScroll = useProvidedFilter;
							}
							
							selectedFilter = null;
						}
						
						for (FilterOption itemFilter : filters) 
						{
							if (itemFilter.id == defaultFilterId)
							{
								// The position counts the placeholder; for example, the third
								// filter of the group gets position 3.
								selectedPosition = modeList.size();
								
								if (saveLastFilter || autoSelectGroupDefaultFilter)
								{
									// Applies the default or pending filter right away; this also
									// stores its code when saving is on.
									notifyDelegate(itemFilter);
								}
							}
							modeList.add(GroupFilterItem.createWithFilter(itemFilter));
						}
						
						getFilterTable().setModeList(modeList);
						// Without any of these modes nothing is marked and the list starts from
						// its beginning.
						if (saveLastFilter || autoSelectGroupDefaultFilter || canScroll) {
							getFilterTable().setSelectedPosition(selectedPosition);
							// Reuses the centring offset so the marked filter lands near screen
							// centre.
							getFilterTable().scrollToPositionWithOffset(selectedPosition, offset);
						} else {
							getFilterTable().setSelectedPosition(-1);
							getFilterTable().scrollToPosition(0);
						}
						// The group is marked only after its list was built; if FiltersConfig
						// returns null, the list and marks stay as they were, but the list still
						// animates in.
						getGroupTable().changeSelectedPosition(position);
					}
				}
				
				// Runs even when the list was not rebuilt, so tapping the selected group again
				// reopens its current list.
				animateFilterTable(translationOffset, true);
			}
			break;
		// The no-filter entry: it is marked, any pending filter is dropped and the stored code is
		// cleared.
		case TypeFilter:
			{
				if (!itemView.isSelected())
				{
					getGroupTable().changeSelectedPosition(position);
				}
				
				selectedFilter = null;
				
				saveLastFilterCode(null);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Notify the code of the selected filter to the listener
	 */
	protected void notifyDelegate(FilterOption option)
	{
		// Wraps the option in a new item with no view for the delegate; the delegate's answer is
		// ignored and the code is stored anyway.
		if (option == null) return;
		
		notifyDelegate(GroupFilterItem.createWithFilter(option), null);

		saveLastFilterCode(option.code);
	}
	
	final void saveLastFilterCode(String code)
	{
		// Does nothing unless saving is on; the key is formatted from action, so each action value
		// keeps its own last filter.
		if (!saveLastFilter) return;
		
		String key = String.format("lsq_lastfilter_%s", action);
		TuSdkContext.sharedPreferences().saveSharedCache(key, code);
	}
	
	/**
	 * Get last save filter
	 */
	private FilterOption loadLastFilter()
	{
		FilterOption filter;
		if (!saveLastFilter)
		{
			// Without saving, preferences are not read and the option comes from option(null).
			filter = FiltersConfig.shared().option(null);
		}
		else
		{
			String key = String.format("lsq_lastfilter_%s", action);
			String code = TuSdkContext.sharedPreferences().loadSharedCache(key);
			
			filter = FiltersConfig.shared().option(code);
		}
		
		return filter;
	}
	
	/**
	 * Load the filter groups, or the filter list when a filter group is set
	 */
	public void loadFilters() {
		
		// With no filter group set, the group list is shown; otherwise only the flat filter list
		// is.
		if (filterGroup == null || filterGroup.isEmpty()) {
			GroupFilterTableView groupTable = this.getGroupTable();
			if (groupTable != null) {
				int selectedPosition = 0;
				
				List<GroupFilterItem> modeList = new ArrayList<>();
				// The leading no-filter entry is at position 0 and stays selected unless a group
				// matches below.
				modeList.add(GroupFilterItem.create(GroupFilterItem.GroupFilterItemType.TypeFilter));
				selectedPosition = modeList.size() - 1;
				
				// 1. Check if you have an external provided filter
				// 2. Whether to automatically select the last filter
				FilterOption selectedFilter = null;
				// A provided filter wins over the saved one; with neither mode, no group is
				// preselected.
				if (useProvidedFilter)
				{
					selectedFilter = this.selectedFilter;
				}
				else if (saveLastFilter)
				{
					selectedFilter = loadLastFilter();
				}
				
				List<FilterGroup> itemGroups = FiltersConfig.shared().getGroups();
				if (itemGroups != null && !itemGroups.isEmpty())
				{
					for (FilterGroup group : itemGroups)
					{
						// Marks the group that holds the chosen filter and keeps that filter
						// pending, so opening the group highlights it.
						if (selectedFilter != null && group.id == selectedFilter.groupId)
						{
							selectedPosition = modeList.size();
							this.selectedFilter = selectedFilter;
							if (saveLastFilter)
							{
								// The filter is applied to the delegate now only when saving is
								// on.
								notifyDelegate(selectedFilter);
							}
						}
						modeList.add(GroupFilterItem.createWithGroup(group));
					}
				}
				
				groupTable.setModeList(modeList);
				groupTable.setSelectedPosition(selectedPosition);
				// Scrolls so that the marked cell sits about two cells in from the start instead
				// of at the edge.
				groupTable.scrollToPosition(selectedPosition - 2);
			}
		}
		else {
			this.loadFilterList();
		}
	}
	
	/**
	 * A null filter turns off provided mode, so the saved filter, if any, is used.
	 */
	public void loadFilters(FilterOption filter)
	{
		this.selectedFilter = filter;
		this.useProvidedFilter = filter != null;
		
		this.loadFilters();
	}

	/** 
	 * Layout resource id
	 */
	public static int getLayoutId()
	{
		return TuSdkContext.getLayoutResId("tusdk_impl_component_widget_group_filter_bar");
	}
	
	@Override
	public void loadView() {
		super.loadView();
		// Forces the group list to be found and loaded; the filter list and back button stay
		// hidden until a group is opened.
		this.getGroupTable();
		
		showViewIn(this.getFilterTable(), false);
		showViewIn(this.getBackButton(), false);
	}
	
	/**
	 * Display filter
	 */
	private void loadFilterList() {
		
		// In flat mode the group list is never shown. If no options match, the method returns with
		// the filter list still hidden.
		this.showViewIn(this.getGroupTable(), false);
		
		GroupFilterTableView filterTb = this.getFilterTable();
		
		if (filterTb == null) return;

		List<FilterOption> options = FiltersConfig.shared().getFilters(filterGroup);
		if (options == null || options.isEmpty()) return;
		
		showViewIn(this.getFilterTable(), true);
		
		List<GroupFilterItem> modeList = new ArrayList<>();
		int selectedPosition = 0;
		modeList.add(GroupFilterItem.create(GroupFilterItem.GroupFilterItemType.TypeFilter));
		selectedPosition = modeList.size() - 1;
		
		FilterOption filter = null;
		
		// Whether to automatically select the last filter
		// If there is a filter from an external provider, then you need to select the filter provided by the external
		if (useProvidedFilter)
		{
			filter = this.selectedFilter;
		}
		else
		{
			// Unlike the group view, this asks loadLastFilter even when saving is off, which then
			// yields option(null).
			filter = loadLastFilter();
		}
		

		for (FilterOption option : options)
		{
			if (filter != null && option.id == filter.id)
			{
				selectedPosition = modeList.size();
				// As in the group list, the matching filter is applied to the delegate at load
				// time only when saving is on.
				if (saveLastFilter)
				{
					notifyDelegate(option);
				}
			}
			
			modeList.add(GroupFilterItem.createWithFilter(option));
		}
		
		filterTb.setModeList(modeList);
		filterTb.setSelectedPosition(selectedPosition);
		// Same two-cell lead-in as the group list scroll.
		filterTb.scrollToPosition(selectedPosition - 2);
	}
}
