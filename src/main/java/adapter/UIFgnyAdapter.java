/*
 * Shows one group's FEV1 records in reverse order. Each row animates a round progress bar and its
 * score text from 0 to getShowProgress() over two seconds, colored through DBWarn. It also shows
 * the time of day from createTime and the fev1Test, fvcTest and pefTest values. A tap opens
 * SelfTestFev1InfoActivity with the record's values. A long press reports this group's index and
 * the record's index in the list to DelListener.
 */
package adapter;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import custom.wbr.com.funclibselftesting.R;
import custom.wbr.com.funclibselftesting.SelfTestFev1InfoActivity;
import custom.wbr.com.libcommonview.widget.RoundProgressBar;
import custom.wbr.com.libdb.BrzDbFev1;
import custom.wbr.com.libdb.DBWarn;

import java.util.List;

public class UIFgnyAdapter extends BaseAdapter {

	private Context context;
	private List<BrzDbFev1> list;
	private DelListener delListener; 
	/**
	 * Index of this group in the outer category list, handed back as groupPos on delete.
	 */
	private int pos;
	private DBWarn dbWarn;
	public UIFgnyAdapter(Context context, List<BrzDbFev1> list,
			DelListener delListener,int pos) {
		super();
		this.context = context;
		this.list = list;
		this.delListener = delListener;
		this.pos = pos;
		// The DBWarn instance is fetched once per adapter and used for every row's colors.
		dbWarn = DBWarn.getDbWarn(context);
	}
	
	
	public void addLast(List<BrzDbFev1> list){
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.ui_item_fev1, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// 倒序显示
		final BrzDbFev1 dbfev1 = list.get(list.size()-1-position);
		holder.setRoundProgressBarProgress(dbWarn,dbfev1.getShowProgress());
		holder.tv_score_fev1.setTextColor(dbWarn.getFev1Color(dbfev1.getShowProgress()));
		// Dropping the first 11 characters turns "yyyy-MM-dd HH:mm:ss" into "HH:mm:ss". A string
		// shorter than 11 characters throws StringIndexOutOfBoundsException.
		holder.tv_time.setText(dbfev1.getCreateTime().substring(11));
		holder.tv_fev1.setText(""+dbfev1.fev1Test);
		holder.tv_fvc.setText(""+dbfev1.fvcTest);
		holder.tv_pef.setText(""+dbfev1.pefTest);
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// context is cast to Activity, so the adapter must be built with an Activity or
				// the tap throws ClassCastException.
				context.startActivity(SelfTestFev1InfoActivity.jumpIntent((Activity)context, dbfev1.createTime, dbfev1.fev1Test, dbfev1.fvcTest, dbfev1.pefTest,dbfev1.fev1,dbfev1.fvc,dbfev1.pef,dbfev1.getShowProgress()));
			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// The list index is passed, not the row position: with 5 records, row 0 reports
				// itemPos 4.
				delListener.delItem(pos, list.size()-1-position);
				// Returning true consumes the long press, so no click follows it.
				return true;
			}
		});
		return convertView;
	}

	static class ViewHolder {
		
		RoundProgressBar progressBar__fev1;
		TextView tv_score_fev1;
		TextView tv_time;
		TextView tv_fev1;
		TextView tv_fvc;
		TextView tv_pef;
		public ViewHolder(View view) {
			progressBar__fev1 = (RoundProgressBar) view.findViewById(R.id.progressBar__fev1) ;
			tv_score_fev1 = (TextView) view.findViewById(R.id.tv_score_fev1);
			tv_time = (TextView) view.findViewById(R.id.tv_time);
			tv_fev1 = (TextView) view.findViewById(R.id.tv_fev1);
			tv_fvc = (TextView) view.findViewById(R.id.tv_fvc);
			tv_pef = (TextView) view.findViewById(R.id.tv_pef);
		}
		
		/**
		 * Each bind sets the bar color for the score, then starts a fresh animator from 0. A
		 * recycled row therefore replays the animation.
		 */
		public void setRoundProgressBarProgress(DBWarn dbWarn, int showProgress) {
			progressBar__fev1.setColor(dbWarn.getFev1Color(showProgress));
			ValueAnimator animator = ValueAnimator.ofInt(0, showProgress);
			animator.setDuration(2000);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				
				@Override
				public void onAnimationUpdate(ValueAnimator animator) {
					// Bar and score text read the same animated value, so they stay in step on
					// every frame.
					progressBar__fev1.setProgress((Integer)animator.getAnimatedValue());
					tv_score_fev1.setText(""+(Integer)animator.getAnimatedValue());
				}
			});
			animator.start();
		}
		
	}
	
	/**
	 * groupPos and itemPos are indexes into the category list and into that category's item list.
	 */
	public interface DelListener{
		public void delItem(int groupPos,int itemPos);
	} 

}
