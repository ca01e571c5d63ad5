/*
 * Keeps an ordered list of option items and tracks selection in one of two modes. In single mode
 * currentOption holds the index of the selected item, or -1 for none, and getOptionsSelected
 * returns just that item; in multiple mode each item's own selected flag is read instead.
 */
package cz.dorvezo.module.settings.account.data;

import java.util.ArrayList;
import java.util.List;

public class SelectionOptions {

	private List<OptionsItem> mOptions;

	private int currentOption;
	private boolean isMultipleSelection;

	public SelectionOptions(boolean multipleSelection) {
		mOptions = new ArrayList<OptionsItem>();
		isMultipleSelection = multipleSelection;
		currentOption = -1;
	}

	public SelectionOptions(List<OptionsItem> options, boolean multipleSelection) {
		mOptions = options;
		isMultipleSelection = multipleSelection;
		currentOption = -1;
	}

	/**
	 * New items always start deselected, whatever flag they carried.
	 */
	public void add(OptionsItem item) {
		item.setSelected(false);
		mOptions.add(item);
	}

	public void add(int index, OptionsItem item) {
		item.setSelected(false);
		mOptions.add(index, item);
	}

	public OptionsItem getOption(int index) throws IndexOutOfBoundsException {
		if (mOptions != null) {
			return mOptions.get(index);
		}
		return null;
	}

	public List<OptionsItem> getOptions() {
		return mOptions;
	}

	public List<OptionsItem> getOptionsSelected() {
		List<OptionsItem> itemSelected = new ArrayList<OptionsItem>();

		if (isMultipleSelection) {
			for (OptionsItem opt : mOptions) {
				if (opt.isSelected())
					itemSelected.add(opt);
			}
		} else {
			if (currentOption != -1) // current option can be selected only if
										// is > -1
				itemSelected.add(mOptions.get(currentOption));
		}
		return itemSelected;
	}

	public void remove(OptionsItem o) {
		// The index is taken before removal so currentOption can follow the shift: with the
		// selection at 3, removing index 1 moves it to 2, while removing index 3 clears it to -1.
		int removedIndex = mOptions.indexOf(o);
		mOptions.remove(o);
		if (removedIndex != -1 && currentOption != -1) {
			if (removedIndex == currentOption)
				currentOption = -1;
			else if (removedIndex < currentOption)
				currentOption--;
		}
	}

	/**
	 * In multiple mode earlier selections stay set; currentOption still records the latest index.
	 */
	public void setSelected(int index) throws Exception {
		if (index >= mOptions.size())
			throw new IndexOutOfBoundsException();

		if (mOptions == null)
			throw new NullPointerException();

		// in single selection mode, deselect the previously selected item
		if (!isMultipleSelection && currentOption != -1 && currentOption != index)
			mOptions.get(currentOption).setSelected(false);
		
		mOptions.get(index).setSelected(true);
		currentOption = index;
	}

}
