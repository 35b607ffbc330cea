/*
 * Groups BrzDbBloodOxygen records under a category name into one flat index space. Index 0 is a
 * synthetic header whose remark holds the name, and each later index i maps to stored item i-1.
 */
package bean;

import custom.wbr.com.libdb.BrzDbBloodOxygen;

import java.util.ArrayList;
import java.util.List;

public class UIXYCategory {
    private List<BrzDbBloodOxygen> mCategoryItem = new ArrayList<BrzDbBloodOxygen>();
    private String mCategoryName;

    public UIXYCategory(String mCategoryName) {
        this.mCategoryName = mCategoryName;
    }

    public void addItem(BrzDbBloodOxygen item) {
        mCategoryItem.add(item);
    }

    /**
     * Builds a new header object on every call for index 0. For example, with three items, index 3
     * returns the last item and index 4 throws.
     */
    public BrzDbBloodOxygen getItem(int index) {
        if (index == 0) {
            BrzDbBloodOxygen categoryItem = new BrzDbBloodOxygen();
            categoryItem.remark = mCategoryName;
            return categoryItem;
        } else {
            return mCategoryItem.get(index - 1);
        }
    }

    /**
     * Counts the header row as well as the stored items, so an empty category reports 1.
     */
    public int getItemCount() {
        return mCategoryItem.size() + 1;
    }

    public List<BrzDbBloodOxygen> getItemList() {
        return mCategoryItem;
    }

    public String getmCategoryName() {
        return mCategoryName;
    }

    /**
     * Keeps the caller's list rather than a copy, so the caller and this category share the same
     * entries.
     */
    public void setCategoryItem(List<BrzDbBloodOxygen> mCategoryItem) {
        this.mCategoryItem = mCategoryItem;
    }
}
