/*
 * Shows the user's consultation orders. Each order's status code is mapped to a button label, a
 * labelled time and the refund link, beside a fixed title, a fixed description and the price with
 * a yuan suffix. Clicks, long presses and taps on the refund link all go to the
 * OrderAdapterListener with the row position, and the host resolves the order from its own list.
 * Binding runs inside a try block that prints and swallows any exception, so a failing row keeps
 * whatever it showed before.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import bean.OrderModel;

import com.dranotra.dell.brz002.R;

import java.util.List;

public class OrderAdapter extends BaseAdapter {

    private Context context;
    private List<OrderModel> list;
    /**
     * Must be non-null, since every handler calls it without a check.
     */
    private OrderAdapterListener orderAdapterListener;

    public OrderAdapter(Context context, List<OrderModel> list, OrderAdapterListener orderAdapterListener) {
        this.context = context;
        this.list = list;
        this.orderAdapterListener = orderAdapterListener;
    }

    public void addLast(List<OrderModel> mListsTemp) {
        list.addAll(mListsTemp);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_order_list, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            OrderModel dataBean = list.get(position);

            holder.tv_title.setText("图文咨询");
            StringBuilder orderDate = new StringBuilder();

            // The status codes are tested with separate ifs. Each known code sets the button
            // label, and each except 99 appends one labelled time. Status 10 gives the paid label
            // followed by getPayTime(). An unknown code keeps the button label of a recycled row
            // and leaves the time line empty.
            if (dataBean.getOrderStatus() == 0) {
                holder.btn_status.setText("去支付");
                orderDate.append("提交时间：" + dataBean.getCreateTime());
                holder.tv_exit.setVisibility(View.GONE);
            }
            if (dataBean.getOrderStatus() == 10) {
                holder.btn_status.setText("已付款");
                orderDate.append("付款时间：" + dataBean.getPayTime());
                holder.tv_exit.setVisibility(View.VISIBLE);
            }
            if (dataBean.getOrderStatus() == 20) {
                holder.btn_status.setText("退款中");
                orderDate.append("退款申请时间：" + dataBean.getUpdateTime());
                holder.tv_exit.setVisibility(View.GONE);
            }
            if (dataBean.getOrderStatus() == 30) {
                holder.btn_status.setText("已退款");
                orderDate.append("退款时间：" + dataBean.getRefundTime());
                holder.tv_exit.setVisibility(View.GONE);
            }
            // Code 99 appends no time, so the date line is blank for it.
            if(dataBean.getOrderStatus() == 99){
                holder.btn_status.setText("退款失败");
                holder.tv_exit.setVisibility(View.VISIBLE);
            }
            holder.tv_content.setText("由平台指定医生提供服务");
            holder.tv_date.setText(orderDate.toString());
            // The cost's string form gets the yuan suffix by plain concatenation.
            holder.tv_money.setText(dataBean.getBuyCost() + "元");
            holder.tv_exit.setText("退款申请");

            // This runs after the status checks, so the refund link ends up invisible but still
            // takes its space on every row, whatever the status.
            holder.tv_exit.setVisibility(View.INVISIBLE);

            // The listeners are replaced on every bind, so a recycled row reports the position it
            // currently shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    orderAdapterListener.onItemClick(position);
                }
            });

            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    orderAdapterListener.onLongClick(position);
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });

            holder.tv_exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    orderAdapterListener.onRefund(position);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    static class ViewHolder {
        private TextView tv_title;
        private Button btn_status;
        private TextView tv_content;
        private TextView tv_date;
        private TextView tv_money;
        private TextView tv_exit;

        public ViewHolder(View view) {
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            btn_status = (Button) view.findViewById(R.id.btn_status);
            tv_content = (TextView) view.findViewById(R.id.tv_content);
            tv_date = (TextView) view.findViewById(R.id.tv_date);
            tv_money = (TextView) view.findViewById(R.id.tv_money);
            tv_exit = (TextView) view.findViewById(R.id.tv_exit);
        }
    }

    /**
     * Each callback receives the adapter position, and the host maps it back to its own order
     * list.
     */
    public interface OrderAdapterListener {
        void onItemClick(int pos);

        void onLongClick(int pos);

        void onRefund(int pos);
    }
}
