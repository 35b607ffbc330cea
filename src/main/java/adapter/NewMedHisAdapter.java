/*
 * Binds a list of MedRecordBean rows into a RecyclerView, each row showing a medicine with seven
 * day columns: a line of day labels, a line of planned counts and a line of actual counts, plus
 * the two totals. onCreateViewHolder inflates a row and ViewHolder caches its child views once.
 * onBindViewHolder fills those views and tints the actual-count cells of columns whose time has
 * passed, after which checkBackground strips tint from columns before the record's start day; it
 * also wires the click listeners. A click on an enabled column reports its number, 1 to 7, through
 * TextListener and moves the row's single indicator image there through showSanJiao. The mode
 * field current, set from outside, decides what can be tinted and clicked: 0 enables the per-day
 * rules, and -1 enables only column 7, and only when CommonUtils.getWeek returns 1.
 */
package adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bean.MedRecordBean;

import custom.wbr.com.libcommonview.widget.EllipsizedTextView;
import custom.wbr.com.libdb.BrzDbDevice;

import java.util.List;

import utils.CommonUtils;
import utils.TelCheck;

import wbr.com.libbase.R;

/**
 * The constructor stores the caller's list reference without copying it, so the caller changes
 * rows by editing that same list and then calling a notify method.
 */
public class NewMedHisAdapter extends RecyclerView.Adapter<NewMedHisAdapter.ViewHolder> {
    /**
     * Row data: its size is the item count and each adapter position indexes it directly, so it
     * must be non-null.
     */
    private List<MedRecordBean> lst_medRecord;

    /**
     * Receives every column click and every sync click; it is called without a null check, so it
     * must be non-null before any row is tapped.
     */
    private TextListener textListener;


    /**
     * Setting the mode does not rebind rows. Existing click listeners read this field when tapped,
     * but the tinting and the mode -1 listeners change only on the next bind, so callers should
     * notify the adapter after changing it.
     */
    public void setCurrent(int current) {
        this.current = current;
    }

    /**
     * Display mode read by onBindViewHolder and by every click listener. Only 0 and -1 have an
     * effect. Any other value leaves every cell untinted and every column click ignored.
     */
    private int current = 0;

    public int getCurrent() {
        return current;
    }

    /**
     * Callback the host implements to react to taps on a row.
     */
    public interface TextListener {
        /**
         * index is the tapped column, 1 to 7. position is the adapter position captured when the
         * row was bound. view is the row's tv_date view whichever cell was tapped. brzDbDevice is
         * whatever BrzDbDevice.loadByMedId returned for the row at bind time.
         */
        void textClick(View view, int index, int position, BrzDbDevice brzDbDevice);

        /**
         * Fired by a tap on the sync container, which is visible only when the record's isDevice
         * is true.
         */
        void sync(MedRecordBean bean, BrzDbDevice brzDbDevice);
    }


    /**
     * Neither argument is checked or copied; the field notes say which must be non-null.
     */
    public NewMedHisAdapter(List<MedRecordBean> lst_medRecord, TextListener textListener) {
        this.lst_medRecord = lst_medRecord;
        this.textListener = textListener;

    }


    @Override
    public int getItemCount() {
        return lst_medRecord.size();
    }

    /**
     * Called only when RecyclerView has no recycled holder to reuse, so the child-view lookups in
     * ViewHolder happen once per inflated row rather than once per bind.
     */
    @Override
    public NewMedHisAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false gives the row the parent's layout
        // params and leaves attaching it to RecyclerView. Layout and view ids come from a
        // different R class than the colors and drawables, which use the imported one.
        View view = LayoutInflater.from(parent.getContext()).inflate(
                com.dranotra.dell.brz002.R.layout.new_list_med_record_item, parent, false);
        NewMedHisAdapter.ViewHolder viewHolder = new NewMedHisAdapter.ViewHolder(view);
        return viewHolder;
    }

    /**
     * Works in a fixed order: name, icon and day labels, then the tint reset and mode 0 tinting,
     * then the counts, then the device lookup, then the listeners, with the mode -1 overrides
     * last.
     */
    @Override
    public void onBindViewHolder(final NewMedHisAdapter.ViewHolder holder, final int position) {
        // The click listeners capture this position, so they report the index the row had when it
        // was bound.
        final MedRecordBean medRecord = lst_medRecord.get(position);

        Context context = holder.itemView.getContext();
        // Reapplied on every bind because a recycled holder keeps whatever a previous row set.
        holder.tv_medcin.setTextColor(context.getResources().getColor(R.color.color_96162245));
        holder.tv_medcin.setText(medRecord.getMedName());
        if (medRecord.isUrgent()) {
            holder.tv_medcin.insertDrawable(R.drawable.s_s_34_200098);
        }

        // GONE rather than INVISIBLE, so the sync container takes no space for records without a
        // device.
        holder.linear_sync.setVisibility(medRecord.isDevice() ? View.VISIBLE : View.GONE);

        String type = medRecord.getMedType();

        // A switch on a String calls hashCode on it, so getMedType must not return null. There is
        // no default branch, so a type outside the five listed values leaves the icon unchanged.
        switch (type) {
            case "溶液":
                holder.imgv_medcin.setImageDrawable(context.getResources().getDrawable(R.drawable.yongyaojihua_ronye));
                break;
            case "片剂":
                holder.imgv_medcin.setImageDrawable(context.getResources().getDrawable(R.drawable.yongyaojihua_yaopian));
                break;
            case "胶囊":
                holder.imgv_medcin.setImageDrawable(context.getResources().getDrawable(R.drawable.yongyaojihua_jiaolang));
                break;
            case "气雾剂":
                holder.imgv_medcin.setImageDrawable(context.getResources().getDrawable(R.drawable.yongyaojihua_qiwuji));
                break;
            case "粉雾剂":
                holder.imgv_medcin.setImageDrawable(context.getResources().getDrawable(R.drawable.yongyaojiahua_fenwuji));
                break;
        }

        // Each day label is the last two characters of the matching time string, so a value ending
        // in "09" shows "09". A string shorter than two characters throws
        // StringIndexOutOfBoundsException and aborts the bind.
        String one = medRecord.getTime1().substring(medRecord.getTime1().length() - 2);
        String two = medRecord.getTime2().substring(medRecord.getTime2().length() - 2);
        String three = medRecord.getTime3().substring(medRecord.getTime3().length() - 2);
        String four = medRecord.getTime4().substring(medRecord.getTime4().length() - 2);
        String five = medRecord.getTime5().substring(medRecord.getTime5().length() - 2);
        String six = medRecord.getTime6().substring(medRecord.getTime6().length() - 2);
        String seven = medRecord.getTime7().substring(medRecord.getTime7().length() - 2);

        holder.tv_one.setText(one);
        holder.tv_two.setText(two);
        holder.tv_three.setText(three);
        holder.tv_four.setText(four);
        holder.tv_five.setText(five);
        holder.tv_six.setText(six);
        holder.tv_seven.setText(seven);

        // Sampled once per bind. The click listeners capture this value, so their check on whether
        // a column's time has passed uses the time of the last bind, not the time of the tap.
        long currentTime = System.currentTimeMillis();
        // These seven values are compared with System.currentTimeMillis and with getStartDay, so
        // TelCheck.getTime must return the same unit as both. times gates only the column 1
        // clicks; the tinting uses times2 to times7.
        long times = TelCheck.getTime(medRecord.getTime1());
        long times2 = TelCheck.getTime(medRecord.getTime2());
        long times3 = TelCheck.getTime(medRecord.getTime3());
        long times4 = TelCheck.getTime(medRecord.getTime4());
        long times5 = TelCheck.getTime(medRecord.getTime5());
        long times6 = TelCheck.getTime(medRecord.getTime6());
        long times7 = TelCheck.getTime(medRecord.getTime7());

        Drawable drawable = context.getResources().getDrawable(R.drawable.shape_circle_gray);
        // Every actual-count cell goes back to untinted with the default text color first. Holders
        // are recycled, and the steps below only tint the cells whose conditions hold, so without
        // this reset a row could keep tint from its previous record. The reset also leaves mode -1
        // and any other mode starting from a clean row.
        holder.tv_shiji_one.setBackground(null);
        holder.tv_shiji_two.setBackground(null);
        holder.tv_shiji_three.setBackground(null);
        holder.tv_shiji_four.setBackground(null);
        holder.tv_shiji_five.setBackground(null);
        holder.tv_shiji_six.setBackground(null);
        holder.tv_shiji_seven.setBackground(null);
        holder.tv_shiji_one.setTextColor(context.getResources().getColor(R.color.color_333333));
        holder.tv_shiji_two.setTextColor(context.getResources().getColor(R.color.color_333333));
        holder.tv_shiji_three.setTextColor(context.getResources().getColor(R.color.color_333333));
        holder.tv_shiji_four.setTextColor(context.getResources().getColor(R.color.color_333333));
        holder.tv_shiji_five.setTextColor(context.getResources().getColor(R.color.color_333333));
        holder.tv_shiji_six.setTextColor(context.getResources().getColor(R.color.color_333333));
        holder.tv_shiji_seven.setTextColor(context.getResources().getColor(R.color.color_333333));
        // For each k from 7 down to 3 whose time has passed, columns 1 to k are tinted, so
        // together the blocks tint every column up to the latest one that has started; each block
        // then calls checkBackground. Example: times2 to times7 are 200 to 700, startDay is 300
        // and currentTime is 450. The times4 block tints columns 1-4 and checkBackground clears
        // 1-2. The times3 and times2 blocks each re-tint and re-clear 1-2, leaving columns 3 and 4
        // tinted.
        if (current == 0) {
            // The order of these blocks does not change the result. Each block only adds tint, and
            // checkBackground with the same arguments clears the same columns every time, so the
            // final state is the union of tinted columns minus those cleared.
            if (currentTime >= times7) {
                holder.tv_shiji_one.setBackground(drawable);
                holder.tv_shiji_two.setBackground(drawable);
                holder.tv_shiji_three.setBackground(drawable);
                holder.tv_shiji_four.setBackground(drawable);
                holder.tv_shiji_five.setBackground(drawable);
                holder.tv_shiji_six.setBackground(drawable);
                holder.tv_shiji_seven.setBackground(drawable);
                holder.tv_shiji_one.setTextColor(context.getResources().getColor(R.color.color_5b8cff));
                holder.tv_shiji_two.setTextColor(context.getResources().getColor(R.color.color_5b8cff));
                holder.tv_shiji_three.setTextColor(context.getResources().getColor(R.color.color_5b8cff));
                holder.tv_shiji_four.setTextColor(context.getResources().getColor(R.color.color_5b8cff));
                holder.tv_shiji_five.setTextColor(context.getResources().getColor(R.color.color_5b8cff));
                holder.tv_shiji_six.setTextColor(context.getResources().getColor(R.color.color_5b8cff));
                holder.tv_shiji_seven.setTextColor(context.getResources().getColor(R.color.color_5b8cff));

                checkBackground(medRecord, holder, times7, times6, times5, times4, times3, times2);
            }
            if (currentTime >= times6) {
                holder.tv_shiji_one.setBackground(drawable);
                holder.tv_shiji_two.setBackground(drawable);
                holder.tv_shiji_three.setBackground(drawable);
                holder.tv_shiji_four.setBackground(drawable);
                holder.tv_shiji_five.setBackground(drawable);
                holder.tv_shiji_six.setBackground(drawable);
                holder.tv_shiji_one.setTextColor(context.getResources().getColor(R.color.color_5b8cff));
                holder.tv_shiji_two.setTextColor(context.getResources().getColor(R.color.color_5b8cff));
                holder.tv_shiji_three.setTextColor(context.getResources().getColor(R.color.color_5b8cff));
                holder.tv_shiji_four.setTextColor(context.getResources().getColor(R.color.color_5b8cff));
                holder.tv_shiji_five.setTextColor(context.getResources().getColor(R.color.color_5b8cff));
                holder.tv_shiji_six.setTextColor(context.getResources().getColor(R.color.color_5b8cff));

                checkBackground(medRecord, holder, times7, times6, times5, times4, times3, times2);
            }
            if (currentTime >= times5) {
                holder.tv_shiji_one.setBackground(drawable);
                holder.tv_shiji_two.setBackground(drawable);
                holder.tv_shiji_three.setBackground(drawable);
                holder.tv_shiji_four.setBackground(drawable);
                holder.tv_shiji_five.setBackground(drawable);
                holder.tv_shiji_one.setTextColor(context.getResources().getColor(R.color.color_5b8cff));
                holder.tv_shiji_two.setTextColor(context.getResources().getColor(R.color.color_5b8cff));
                holder.tv_shiji_three.setTextColor(context.getResources().getColor(R.color.color_5b8cff));
                holder.tv_shiji_four.setTextColor(context.getResources().getColor(R.color.color_5b8cff));
                holder.tv_shiji_five.setTextColor(context.getResources().getColor(R.color.color_5b8cff));
                checkBackground(medRecord, holder, times7, times6, times5, times4, times3, times2);
            }
            if (currentTime >= times4) {
                holder.tv_shiji_one.setBackground(drawable);
                holder.tv_shiji_two.setBackground(drawable);
                holder.tv_shiji_three.setBackground(drawable);
                holder.tv_shiji_four.setBackground(drawable);
                holder.tv_shiji_one.setTextColor(context.getResources().getColor(R.color.color_5b8cff));
                holder.tv_shiji_two.setTextColor(context.getResources().getColor(R.color.color_5b8cff));
                holder.tv_shiji_three.setTextColor(context.getResources().getColor(R.color.color_5b8cff));
                holder.tv_shiji_four.setTextColor(context.getResources().getColor(R.color.color_5b8cff));
                checkBackground(medRecord, holder, times7, times6, times5, times4, times3, times2);
            }
            if (currentTime >= times3) {
                holder.tv_shiji_one.setBackground(drawable);
                holder.tv_shiji_two.setBackground(drawable);
                holder.tv_shiji_three.setBackground(drawable);
                holder.tv_shiji_one.setTextColor(context.getResources().getColor(R.color.color_5b8cff));
                holder.tv_shiji_two.setTextColor(context.getResources().getColor(R.color.color_5b8cff));
                holder.tv_shiji_three.setTextColor(context.getResources().getColor(R.color.color_5b8cff));
                checkBackground(medRecord, holder, times7, times6, times5, times4, times3, times2);
            }
            // Columns 1 and 2 are tinted only when the start day is at or after times2. Otherwise,
            // if the start day is at or after the bind-time clock, only column 1 is tinted, and
            // checkBackground then decides whether that tint stays.
            if (currentTime >= times2 && medRecord.getStartDay() >= times2) {
                holder.tv_shiji_one.setBackground(drawable);
                holder.tv_shiji_two.setBackground(drawable);
                holder.tv_shiji_one.setTextColor(context.getResources().getColor(R.color.color_5b8cff));
                holder.tv_shiji_two.setTextColor(context.getResources().getColor(R.color.color_5b8cff));
                checkBackground(medRecord, holder, times7, times6, times5, times4, times3, times2);

            } else if (medRecord.getStartDay() >= currentTime) {
                holder.tv_shiji_one.setBackground(drawable);
                holder.tv_shiji_one.setTextColor(context.getResources().getColor(R.color.color_5b8cff));
                checkBackground(medRecord, holder, times7, times6, times5, times4, times3, times2);
            }
        }

        // The empty-string prefix turns each numeric count into a String, so setText never gets a
        // bare int, which TextView would treat as a string resource id.
        holder.tv_plan_one.setText("" + medRecord.getPlanTime1());
        holder.tv_plan_two.setText("" + medRecord.getPlanTime2());
        holder.tv_plan_three.setText("" + medRecord.getPlanTime3());
        holder.tv_plan_four.setText("" + medRecord.getPlanTime4());
        holder.tv_plan_five.setText("" + medRecord.getPlanTime5());
        holder.tv_plan_six.setText("" + medRecord.getPlanTime6());
        holder.tv_plan_seven.setText("" + medRecord.getPlanTime7());
        // The parentheses make the seven counts add as numbers before concatenation. Without them,
        // counts of 1, 2 and five zeros would display as "1200000" instead of "3".
        holder.tv_plan_sum.setText("" + (medRecord.getPlanTime1() + medRecord.getPlanTime2() + medRecord.getPlanTime3()
                + medRecord.getPlanTime4() + medRecord.getPlanTime5() + medRecord.getPlanTime6() + medRecord.getPlanTime7()));

        holder.tv_shiji_one.setText("" + medRecord.getShijiTime1());
        holder.tv_shiji_two.setText("" + medRecord.getShijiTime2());
        holder.tv_shiji_three.setText("" + medRecord.getShijiTime3());
        holder.tv_shiji_four.setText("" + medRecord.getShijiTime4());
        holder.tv_shiji_five.setText("" + medRecord.getShijiTime5());
        holder.tv_shiji_six.setText("" + medRecord.getShijiTime6());
        holder.tv_shiji_seven.setText("" + medRecord.getShijiTime7());
        holder.tv_shiji_sum.setText("" + (medRecord.getShijiTime1() + medRecord.getShijiTime2() + medRecord.getShijiTime3()
                + medRecord.getShijiTime4() + medRecord.getShijiTime5() + medRecord.getShijiTime6() + medRecord.getShijiTime7()));
        // Looked up on every bind from the record's medId. Long.parseLong throws
        // NumberFormatException unless getMedId is a decimal number. Every listener below captures
        // the result, so clicks and sync carry the device as it was at bind time.
        BrzDbDevice brzDbDevice = BrzDbDevice.loadByMedId(holder.itemView.getContext(), Long.parseLong(medRecord.getMedId()));

        // The day label, planned cell and actual cell of a column share one condition and one
        // callback, so a tap anywhere in that column reports the same index. All 21 of these
        // listeners are replaced on every bind.
        holder.tv_one.setOnClickListener(view -> {
            // In mode 0, column 1 is enabled once its time is not before the start day. Unlike
            // columns 2 to 7, it does not also require that its time has passed.
            if (current == 0 && times >= medRecord.getStartDay()) {
                textListener.textClick(holder.tv_date, 1, position, brzDbDevice);
                showSanJiao(holder, holder.imgv_one);
            }
        });
        holder.tv_two.setOnClickListener(view -> {
            // Columns 2 to 7 need their time at or after the start day and the bind-time clock at
            // or after their time. With startDay 300 and currentTime 450, columns at 300 and 400
            // are clickable, 200 falls before the start and 500 is still ahead. current is read at
            // tap time, so switching away from mode 0 disables these even before a rebind.
            if (current == 0 && times2 >= medRecord.getStartDay() && (currentTime >= times2)) {
                textListener.textClick(holder.tv_date, 2, position, brzDbDevice);
                showSanJiao(holder, holder.imgv_two);
            }
        });
        holder.tv_three.setOnClickListener(view -> {
            if (current == 0 && times3 >= medRecord.getStartDay() && (currentTime >= times3)) {
                textListener.textClick(holder.tv_date, 3, position, brzDbDevice);
                showSanJiao(holder, holder.imgv_three);
            }
        });
        holder.tv_four.setOnClickListener(view -> {
            if (current == 0 && times4 >= medRecord.getStartDay() && (currentTime >= times4)) {
                textListener.textClick(holder.tv_date, 4, position, brzDbDevice);
                showSanJiao(holder, holder.imgv_four);
            }
        });

        holder.tv_five.setOnClickListener(view -> {
            if (current == 0 && times5 >= medRecord.getStartDay() && (currentTime >= times5)) {
                textListener.textClick(holder.tv_date, 5, position, brzDbDevice);
                showSanJiao(holder, holder.imgv_five);
            }
        });
        holder.tv_six.setOnClickListener(view -> {
            if (current == 0 && times6 >= medRecord.getStartDay() && (currentTime >= times6)) {
                textListener.textClick(holder.tv_date, 6, position, brzDbDevice);
                showSanJiao(holder, holder.imgv_six);
            }
        });
        holder.tv_seven.setOnClickListener(view -> {
            if (current == 0 && times7 >= medRecord.getStartDay() && (currentTime >= times7)) {
                textListener.textClick(holder.tv_date, 7, position, brzDbDevice);
                showSanJiao(holder, holder.imgv_seven);
            }
        });

        // The same rules as the day labels, so a column's planned-count cell behaves like its
        // label.
        holder.tv_plan_one.setOnClickListener(view -> {
            if (current == 0 && times >= medRecord.getStartDay()) {
                textListener.textClick(holder.tv_date, 1, position, brzDbDevice);
                showSanJiao(holder, holder.imgv_one);
            }
        });
        holder.tv_plan_two.setOnClickListener(view -> {
            if (current == 0 && times2 >= medRecord.getStartDay() && (currentTime >= times2)) {
                textListener.textClick(holder.tv_date, 2, position, brzDbDevice);
                showSanJiao(holder, holder.imgv_two);
            }
        });
        holder.tv_plan_three.setOnClickListener(view -> {
            if (current == 0 && times3 >= medRecord.getStartDay() && (currentTime >= times3)) {
                textListener.textClick(holder.tv_date, 3, position, brzDbDevice);
                showSanJiao(holder, holder.imgv_three);
            }
        });
        holder.tv_plan_four.setOnClickListener(view -> {
            if (current == 0 && times4 >= medRecord.getStartDay() && (currentTime >= times4)) {
                textListener.textClick(holder.tv_date, 4, position, brzDbDevice);
                showSanJiao(holder, holder.imgv_four);
            }
        });

        holder.tv_plan_five.setOnClickListener(view -> {
            if (current == 0 && times5 >= medRecord.getStartDay() && (currentTime >= times5)) {
                textListener.textClick(holder.tv_date, 5, position, brzDbDevice);
                showSanJiao(holder, holder.imgv_five);
            }
        });
        holder.tv_plan_six.setOnClickListener(view -> {
            if (current == 0 && times6 >= medRecord.getStartDay() && (currentTime >= times6)) {
                textListener.textClick(holder.tv_date, 6, position, brzDbDevice);
                showSanJiao(holder, holder.imgv_six);
            }
        });
        holder.tv_plan_seven.setOnClickListener(view -> {
            if (current == 0 && times7 >= medRecord.getStartDay() && (currentTime >= times7)) {
                textListener.textClick(holder.tv_date, 7, position, brzDbDevice);
                showSanJiao(holder, holder.imgv_seven);

            }
        });

        // The same rules again for the actual-count cells, the ones tinted above.
        holder.tv_shiji_one.setOnClickListener(view -> {
            if (current == 0 && times >= medRecord.getStartDay()) {
                textListener.textClick(holder.tv_date, 1, position, brzDbDevice);
                showSanJiao(holder, holder.imgv_one);
            }
        });
        holder.tv_shiji_two.setOnClickListener(view -> {
            if (current == 0 && times2 >= medRecord.getStartDay() && (currentTime >= times2)) {
                textListener.textClick(holder.tv_date, 2, position, brzDbDevice);
                showSanJiao(holder, holder.imgv_two);
            }
        });
        holder.tv_shiji_three.setOnClickListener(view -> {
            if (current == 0 && times3 >= medRecord.getStartDay() && (currentTime >= times3)) {
                textListener.textClick(holder.tv_date, 3, position, brzDbDevice);
                showSanJiao(holder, holder.imgv_three);
            }
        });
        holder.tv_shiji_four.setOnClickListener(view -> {
            if (current == 0 && times4 >= medRecord.getStartDay() && (currentTime >= times4)) {
                textListener.textClick(holder.tv_date, 4, position, brzDbDevice);
                showSanJiao(holder, holder.imgv_four);
            }
        });

        holder.tv_shiji_five.setOnClickListener(view -> {
            if (current == 0 && times5 >= medRecord.getStartDay() && (currentTime >= times5)) {
                textListener.textClick(holder.tv_date, 5, position, brzDbDevice);
                showSanJiao(holder, holder.imgv_five);
            }
        });
        holder.tv_shiji_six.setOnClickListener(view -> {
            if (current == 0 && times6 >= medRecord.getStartDay() && (currentTime >= times6)) {
                textListener.textClick(holder.tv_date, 6, position, brzDbDevice);
                showSanJiao(holder, holder.imgv_six);
            }
        });
        holder.tv_shiji_seven.setOnClickListener(view -> {
            if (current == 0 && times7 >= medRecord.getStartDay() && (currentTime >= times7)) {
                textListener.textClick(holder.tv_date, 7, position, brzDbDevice);
                showSanJiao(holder, holder.imgv_seven);
            }
        });
        // Mode -1 ignores the column times and the start day. Column 7 is tinted and clickable
        // only when CommonUtils.getWeek returns 1; otherwise nothing in the row is tinted or
        // clickable, because the listeners set above require current to be 0.
        if (current == -1) {
            // Read once per bind and captured by the listeners below, so it is not read again at
            // tap time.
            int week = CommonUtils.getWeek();
            if (week == 1) {
                holder.tv_shiji_seven.setBackground(drawable);
                holder.tv_shiji_seven.setTextColor(context.getResources().getColor(R.color.color_5b8cff));
            }
            // This must run after the mode 0 listeners because setOnClickListener replaces them.
            // If moved above them, the mode 0 listeners for column 7 would win and ignore taps in
            // mode -1.
            holder.tv_seven.setOnClickListener(view -> {
                // Checks the mode again at tap time, because a listener set in mode -1 stays in
                // place until the next bind even if setCurrent changes the mode.
                if (current == -1) {
                    if (week == 1) {
                        textListener.textClick(holder.tv_date, 7, position, brzDbDevice);
                        showSanJiao(holder, holder.imgv_seven);
                    }
                }
            });
            holder.tv_plan_seven.setOnClickListener(view -> {
                if (current == -1) {
                    if (week == 1) {
                        textListener.textClick(holder.tv_date, 7, position, brzDbDevice);
                        showSanJiao(holder, holder.imgv_seven);
                    }
                }
            });
            holder.tv_shiji_seven.setOnClickListener(view -> {
                if (current == -1) {
                    if (week == 1) {

                        textListener.textClick(holder.tv_date, 7, position, brzDbDevice);
                        showSanJiao(holder, holder.imgv_seven);
                    }
                }
            });
        }
        // Set regardless of mode. The container can only be tapped when isDevice made it visible.
        holder.linear_sync.setOnClickListener(view -> {
            textListener.sync(medRecord, brzDbDevice);
        });
    }


    /**
     * Strips tint from actual-count cells. For each k from 7 down to 2, if the start day is
     * strictly after times k, columns 1 to k are cleared, so columns before the start day end
     * untinted. The last test also clears column 1 when the start day is before times2, so column
     * 1 keeps its tint only when getStartDay equals times2 exactly. Calling it twice with the same
     * arguments gives the same result, which lets onBindViewHolder call it after each tinting
     * step.
     */
    private void checkBackground(MedRecordBean medRecord, final NewMedHisAdapter.ViewHolder holder, long times7, long times6, long times5, long times4, long times3, long times2) {
        Context context = holder.itemView.getContext();
        // The blocks cover nested ranges of columns. When the times increase from column to
        // column, the largest matching k already clears everything the smaller blocks clear.
        if (medRecord.getStartDay() > times7) {
            holder.tv_shiji_one.setBackground(null);
            holder.tv_shiji_two.setBackground(null);
            holder.tv_shiji_three.setBackground(null);
            holder.tv_shiji_four.setBackground(null);
            holder.tv_shiji_five.setBackground(null);
            holder.tv_shiji_six.setBackground(null);
            holder.tv_shiji_seven.setBackground(null);
            holder.tv_shiji_one.setTextColor(context.getResources().getColor(R.color.color_333333));
            holder.tv_shiji_two.setTextColor(context.getResources().getColor(R.color.color_333333));
            holder.tv_shiji_three.setTextColor(context.getResources().getColor(R.color.color_333333));
            holder.tv_shiji_four.setTextColor(context.getResources().getColor(R.color.color_333333));
            holder.tv_shiji_five.setTextColor(context.getResources().getColor(R.color.color_333333));
            holder.tv_shiji_six.setTextColor(context.getResources().getColor(R.color.color_333333));
            holder.tv_shiji_seven.setTextColor(context.getResources().getColor(R.color.color_333333));
        }
        if (medRecord.getStartDay() > times6) {
            holder.tv_shiji_one.setBackground(null);
            holder.tv_shiji_two.setBackground(null);
            holder.tv_shiji_three.setBackground(null);
            holder.tv_shiji_four.setBackground(null);
            holder.tv_shiji_five.setBackground(null);
            holder.tv_shiji_six.setBackground(null);
            holder.tv_shiji_one.setTextColor(context.getResources().getColor(R.color.color_333333));
            holder.tv_shiji_two.setTextColor(context.getResources().getColor(R.color.color_333333));
            holder.tv_shiji_three.setTextColor(context.getResources().getColor(R.color.color_333333));
            holder.tv_shiji_four.setTextColor(context.getResources().getColor(R.color.color_333333));
            holder.tv_shiji_five.setTextColor(context.getResources().getColor(R.color.color_333333));
            holder.tv_shiji_six.setTextColor(context.getResources().getColor(R.color.color_333333));
        }
        if (medRecord.getStartDay() > times5) {
            holder.tv_shiji_one.setBackground(null);
            holder.tv_shiji_two.setBackground(null);
            holder.tv_shiji_three.setBackground(null);
            holder.tv_shiji_four.setBackground(null);
            holder.tv_shiji_five.setBackground(null);
            holder.tv_shiji_one.setTextColor(context.getResources().getColor(R.color.color_333333));
            holder.tv_shiji_two.setTextColor(context.getResources().getColor(R.color.color_333333));
            holder.tv_shiji_three.setTextColor(context.getResources().getColor(R.color.color_333333));
            holder.tv_shiji_four.setTextColor(context.getResources().getColor(R.color.color_333333));
            holder.tv_shiji_five.setTextColor(context.getResources().getColor(R.color.color_333333));
        }
        if (medRecord.getStartDay() > times4) {
            holder.tv_shiji_one.setBackground(null);
            holder.tv_shiji_two.setBackground(null);
            holder.tv_shiji_three.setBackground(null);
            holder.tv_shiji_four.setBackground(null);
            holder.tv_shiji_one.setTextColor(context.getResources().getColor(R.color.color_333333));
            holder.tv_shiji_two.setTextColor(context.getResources().getColor(R.color.color_333333));
            holder.tv_shiji_three.setTextColor(context.getResources().getColor(R.color.color_333333));
            holder.tv_shiji_four.setTextColor(context.getResources().getColor(R.color.color_333333));
        }
        if (medRecord.getStartDay() > times3) {
            holder.tv_shiji_one.setBackground(null);
            holder.tv_shiji_two.setBackground(null);
            holder.tv_shiji_three.setBackground(null);
            holder.tv_shiji_one.setTextColor(context.getResources().getColor(R.color.color_333333));
            holder.tv_shiji_two.setTextColor(context.getResources().getColor(R.color.color_333333));
            holder.tv_shiji_three.setTextColor(context.getResources().getColor(R.color.color_333333));
        }
        if (medRecord.getStartDay() > times2) {
            holder.tv_shiji_one.setBackground(null);
            holder.tv_shiji_two.setBackground(null);
            holder.tv_shiji_one.setTextColor(context.getResources().getColor(R.color.color_333333));
            holder.tv_shiji_two.setTextColor(context.getResources().getColor(R.color.color_333333));
        }
        // Together with the test above, this clears column 1 for every start day except one equal
        // to times2.
        if (medRecord.getStartDay() < times2) {
            holder.tv_shiji_one.setBackground(null);
            holder.tv_shiji_one.setTextColor(context.getResources().getColor(R.color.color_333333));
        }
    }

    /**
     * Finds each child view once per inflated row so binds avoid repeated findViewById calls. The
     * fields are private, but the enclosing adapter can read them directly because ViewHolder is a
     * nested class.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout linear_sync;
        private ImageView imgv_medcin;
        private TextView tv_date, tv_one, tv_two, tv_three, tv_four, tv_five, tv_six, tv_seven;
        private ImageView imgv_one, imgv_two, imgv_three, imgv_four, imgv_five, imgv_six, imgv_seven;
        private TextView tv_plan_one, tv_plan_two, tv_plan_three, tv_plan_four, tv_plan_five, tv_plan_six, tv_plan_seven;
        private TextView tv_plan_sum;
        private TextView tv_shiji_one, tv_shiji_two, tv_shiji_three, tv_shiji_four, tv_shiji_five, tv_shiji_six, tv_shiji_seven;
        private TextView tv_shiji_sum;
        private EllipsizedTextView tv_medcin;


        public ViewHolder(View view) {
            super(view);
            // Each cast assumes the view type in the layout, so a view of another type throws
            // ClassCastException here. A missing id leaves its field null, which fails later, when
            // onBindViewHolder first uses that field.
            linear_sync = (LinearLayout) view.findViewById(com.dranotra.dell.brz002.R.id.linear_sync);
            imgv_medcin = (ImageView) view.findViewById(com.dranotra.dell.brz002.R.id.imgv_medcin);
            tv_medcin = (EllipsizedTextView) view.findViewById(com.dranotra.dell.brz002.R.id.tv_medcin);
            tv_date = (TextView) view.findViewById(com.dranotra.dell.brz002.R.id.tv_date);
            tv_one = (TextView) view.findViewById(com.dranotra.dell.brz002.R.id.tv_one);
            tv_two = (TextView) view.findViewById(com.dranotra.dell.brz002.R.id.tv_two);
            tv_three = (TextView) view.findViewById(com.dranotra.dell.brz002.R.id.tv_three);
            tv_four = (TextView) view.findViewById(com.dranotra.dell.brz002.R.id.tv_four);
            tv_five = (TextView) view.findViewById(com.dranotra.dell.brz002.R.id.tv_five);
            tv_six = (TextView) view.findViewById(com.dranotra.dell.brz002.R.id.tv_six);
            tv_seven = (TextView) view.findViewById(com.dranotra.dell.brz002.R.id.tv_seven);
            imgv_one = (ImageView) view.findViewById(com.dranotra.dell.brz002.R.id.imgv_one);
            imgv_two = (ImageView) view.findViewById(com.dranotra.dell.brz002.R.id.imgv_two);
            imgv_three = (ImageView) view.findViewById(com.dranotra.dell.brz002.R.id.imgv_three);
            imgv_four = (ImageView) view.findViewById(com.dranotra.dell.brz002.R.id.imgv_four);
            imgv_five = (ImageView) view.findViewById(com.dranotra.dell.brz002.R.id.imgv_five);
            imgv_six = (ImageView) view.findViewById(com.dranotra.dell.brz002.R.id.imgv_six);
            imgv_seven = (ImageView) view.findViewById(com.dranotra.dell.brz002.R.id.imgv_seven);
            tv_plan_one = (TextView) view.findViewById(com.dranotra.dell.brz002.R.id.tv_plan_one);
            tv_plan_two = (TextView) view.findViewById(com.dranotra.dell.brz002.R.id.tv_plan_two);
            tv_plan_three = (TextView) view.findViewById(com.dranotra.dell.brz002.R.id.tv_plan_three);
            tv_plan_four = (TextView) view.findViewById(com.dranotra.dell.brz002.R.id.tv_plan_four);
            tv_plan_five = (TextView) view.findViewById(com.dranotra.dell.brz002.R.id.tv_plan_five);
            tv_plan_six = (TextView) view.findViewById(com.dranotra.dell.brz002.R.id.tv_plan_six);
            tv_plan_seven = (TextView) view.findViewById(com.dranotra.dell.brz002.R.id.tv_plan_seven);
            tv_plan_sum = (TextView) view.findViewById(com.dranotra.dell.brz002.R.id.tv_plan_sum);
            tv_shiji_one = (TextView) view.findViewById(com.dranotra.dell.brz002.R.id.tv_shiji_one);
            tv_shiji_two = (TextView) view.findViewById(com.dranotra.dell.brz002.R.id.tv_shiji_two);
            tv_shiji_three = (TextView) view.findViewById(com.dranotra.dell.brz002.R.id.tv_shiji_three);
            tv_shiji_four = (TextView) view.findViewById(com.dranotra.dell.brz002.R.id.tv_shiji_four);
            tv_shiji_five = (TextView) view.findViewById(com.dranotra.dell.brz002.R.id.tv_shiji_five);
            tv_shiji_six = (TextView) view.findViewById(com.dranotra.dell.brz002.R.id.tv_shiji_six);
            tv_shiji_seven = (TextView) view.findViewById(com.dranotra.dell.brz002.R.id.tv_shiji_seven);
            tv_shiji_sum = (TextView) view.findViewById(com.dranotra.dell.brz002.R.id.tv_shiji_sum);
        }
    }

    /**
     * Used by every enabled column listener to mark the tapped column. Only the seven images of
     * this holder are touched, so indicators in other rows are unaffected.
     */
    private void showSanJiao(ViewHolder holder, ImageView imageView) {
        holder.imgv_one.setVisibility(View.GONE);
        holder.imgv_two.setVisibility(View.GONE);
        holder.imgv_three.setVisibility(View.GONE);
        holder.imgv_four.setVisibility(View.GONE);
        holder.imgv_five.setVisibility(View.GONE);
        holder.imgv_six.setVisibility(View.GONE);
        holder.imgv_seven.setVisibility(View.GONE);
        // Runs after all seven are hidden, so at most one indicator in the row is visible,
        // provided imageView is one of this holder's seven.
        imageView.setVisibility(View.VISIBLE);
    }
}
