/*
 * Lists one day's blood-oxygen readings in reverse order, so the last element of the backing list
 * is shown at the top. Each row counts the oxygen value up from zero and colours oxygen and heart
 * rate through DBWarn. It also shows the time, the heart rate and the bloodFlow value. A tap opens
 * the reading's detail screen. A long press reports the group index pos and the reading's real
 * index in the backing list to DelListener.
 */
package adapter;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import custom.wbr.com.funclibselftesting.R;
import custom.wbr.com.funclibselftesting.SelfTestBloodOxygenInfoActivity;
import custom.wbr.com.libdb.BrzDbBloodOxygen;
import custom.wbr.com.libdb.DBWarn;

import java.util.List;

public class UIXYAdapter extends BaseAdapter {
	private Context context;
	private List<BrzDbBloodOxygen> list;

	/**
	 * Index of the group this adapter displays in the enclosing category list, passed back
	 * unchanged as the first argument of delItem.
	 */
	private int pos;

	public UIXYAdapter(Context context, List<BrzDbBloodOxygen> list, DelListener delListener, int pos) {
		this.context = context;
		this.list = list;
		this.delListener = delListener;
		this.pos = pos;
		dbWarn = DBWarn.getDbWarn(context);
	}

	/**
	 * Appends without notifying, so the caller must refresh the list.
	 */
	public void addLast(List<BrzDbBloodOxygen> list) {
		this.list.addAll(list);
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

	private DelListener delListener;
	private DBWarn dbWarn;

	public interface DelListener {
		public void delItem(int pos, int position);
	}

	@SuppressLint("SetTextI18n")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.ui_item_blood_oxygen, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Display positions map onto the backing list in reverse: with 3 readings, position 0
		// shows index 2 and position 2 shows index 0.
		final BrzDbBloodOxygen dbBlood = list.get(list.size() - 1 - position);
		// The count-up animation is restarted on every bind, including when a row is recycled.
		viewHolder.setRoundProgressBarProgress(dbBlood.getShowOx());
		viewHolder.tv_score_xy.setTextColor(dbWarn.getBloodColor(dbBlood.getShowOx()));
		viewHolder.tv_xinlv.setTextColor(dbWarn.getHeartColor(dbBlood.heartRate));
		viewHolder.tv_time.setText(dbBlood.getDateHms());
		viewHolder.tv_xinlv.setText(dbBlood.heartRate + "");
		viewHolder.tv_huxilv.setText(dbBlood.bloodFlow + "");
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The context is cast to Activity, so this adapter must be built with an Activity.
				// The raw ox value is sent, not getShowOx().
				context.startActivity(SelfTestBloodOxygenInfoActivity.jumpIntent((Activity) context,dbBlood.createTime,dbBlood.ox+"",dbBlood.heartRate+"",dbBlood.bloodFlow+""));
			}
		});

		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Uses the same reverse mapping as getView, so the listener gets the index in the
				// backing list. Returning true consumes the long press, so no click follows.
				delListener.delItem(UIXYAdapter.this.pos,list.size()-1-position);
				return true;
			}
		});
		return convertView;
	}

	/**
	 * Holds the four text views of one row, and owns the animation that fills tv_score_xy.
	 */
	static class ViewHolder {
		TextView tv_score_xy;
		TextView tv_time;
		TextView tv_huxilv;
		TextView tv_xinlv;

		public ViewHolder(View view) {
			tv_score_xy = ((TextView) view.findViewById(R.id.tv_score_xy));
			tv_time = (TextView) view.findViewById(R.id.tv_time);
			tv_huxilv = (TextView) view.findViewById(R.id.tv_huxilv);
			tv_xinlv = (TextView) view.findViewById(R.id.tv_xinlv);
		}

		public void setRoundProgressBarProgress(int score) {
			// Animates from 0 to score over 2000 ms, writing each intermediate integer into
			// tv_score_xy.
			ValueAnimator valueAnimator = ValueAnimator.ofInt(0, score);
			valueAnimator.setDuration(2000);
			valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					tv_score_xy.setText("" + (int) animation.getAnimatedValue());
				}
			});
			valueAnimator.start();
		}
	}
}
