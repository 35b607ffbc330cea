/*
 * Groups BrzDbFev1 records under a category name into one flat index space. Position 0 is a
 * synthetic header that carries the name, and positions 1 to n map to the stored items, so getItem
 * and getItemCount must be used together.
 */
package bean;

import custom.wbr.com.libdb.BrzDbFev1;

import java.util.ArrayList;
import java.util.List;

public class UIFev1Category {
    private List<BrzDbFev1> mCategoryItem = new ArrayList<BrzDbFev1>();
    private String mCategoryName;

    public UIFev1Category(String mCategoryName) {
        this.mCategoryName = mCategoryName;
    }

    /**
     * Keeps the given list itself rather than a copy, so later addItem calls also change the
     * caller's list.
     */
    public void setCategoryItem(List<BrzDbFev1> itemList) {
        mCategoryItem = itemList;
    }

    public void addItem(BrzDbFev1 fev1) {
        mCategoryItem.add(fev1);
    }

    /**
     * With two stored items, index 0 gives a new header object, indices 1 and 2 give items 0 and
     * 1, and index 3 throws IndexOutOfBoundsException. A new header object is built on every call,
     * so the name lives in its remark field.
     */
    public BrzDbFev1 getItem(int index) {
        if (index == 0) {
            BrzDbFev1 categoryItem = new BrzDbFev1();
            categoryItem.remark = mCategoryName;
            return categoryItem;
        } else {
            return mCategoryItem.get(index - 1);
        }
    }

    /**
     * 类别的标题占一项，因此一个类别的itemCount要+1
     */
    public int getItemCount() {
        return mCategoryItem.size() + 1;
    }

    public List<BrzDbFev1> getItemList() {
        return mCategoryItem;
    }

    public String getmCategoryName() {
        return mCategoryName;
    }
}
