/*
 * Groups check-list records under one category name and exposes them as a flat list whose first
 * position is a header.
 */
package bean;

import custom.wbr.com.libdb.BrzDbCheckList;

import java.util.ArrayList;
import java.util.List;

public class BingLiCategory {
    private List<BrzDbCheckList> mCategoryItem = new ArrayList<>();
    private String mCategoryName;

    public BingLiCategory(String categoryName) {
        mCategoryName = categoryName;
    }

    public void addItem(BrzDbCheckList item) {
        mCategoryItem.add(item);
    }

    /**
     * Position 0 returns a fresh record carrying only the category name in remark; position p
     * above 0 maps to list index p - 1, so with two items positions 1 and 2 are valid.
     */
    public BrzDbCheckList getItem(int pos) {
        if (pos == 0) {
            BrzDbCheckList c = new BrzDbCheckList();
            c.remark = mCategoryName;
            return c;
        }
        return mCategoryItem.get(pos - 1);
    }

    /**
     * The extra one counts the header, so an empty category still reports 1.
     */
    public int getItemCount() {
        return mCategoryItem.size() + 1;
    }

    public List<BrzDbCheckList> getmCategoryItem() {
        return mCategoryItem;
    }

    public void setmCategoryItem(List<BrzDbCheckList> mCategoryItem) {
        this.mCategoryItem = mCategoryItem;
    }

    public String getmCategoryName() {
        return mCategoryName;
    }
}
