/*
 * Presents a named group of medicine plans as a list whose first row is a header.
 */
package bean;

import custom.wbr.com.libdb.BrzDbMedicinePlan;

import java.util.ArrayList;
import java.util.List;

public class MedPlanCategory {
    private String mCategoryName;
    private List<BrzDbMedicinePlan> mCategoryItem = new ArrayList<>();

    public MedPlanCategory(String mCategoryName) {
        this.mCategoryName = mCategoryName;
    }

    public void addItem(BrzDbMedicinePlan planModel) {
        mCategoryItem.add(planModel);
    }

    /**
     * Position 0 builds a fresh header item whose remark holds the category name, and later
     * positions shift down by one. With 3 plans, getItemCount gives 4 and getItem(2) returns the
     * second stored plan.
     */
    public BrzDbMedicinePlan getItem(int position) {
        if (position == 0) {
            BrzDbMedicinePlan item = new BrzDbMedicinePlan();
            item.remark = mCategoryName;
            return item;
        }
        return mCategoryItem.get(position - 1);
    }


    public int getItemCount() {
        return mCategoryItem.size() + 1;
    }

    public String getmCategoryName() {
        return mCategoryName;
    }
}
