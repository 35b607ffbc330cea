/*
 * Shows a saved eight-question chronic lung disease (CAT) self-assessment as a read-only form,
 * with each question's chosen option and the running total score. onCreate inflates the layout,
 * bindView wires each question row and locks its radio buttons, and setListener attaches change
 * listeners. Then the DBCAT passed under the extra "type" is read and each question's stored value
 * selects a radio button. Each selection fires its listener, which records that question's points
 * and calls score to recompute the displayed total. The listeners must be attached before the
 * stored answers are checked, or the total would stay at zero.
 */
package custom.wbr.com.funclibselftesting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import custom.wbr.com.libdb.DBCAT;

/**
 * CAT慢阻肺评测
 */
public class CATInfoActivity extends Activity
{
	/**
	 * Each question has its own row container, number label, question text, two end-point captions
	 * and radio group, numbered 1 to 8 in question order.
	 */
	private TextView tv_1, tv_1name, tv_1one, tv_1two;
	private RadioGroup rbtn_1;
	private LinearLayout linear_1;
	private TextView tv_2, tv_2name, tv_2one, tv_2two;
	private RadioGroup rbtn_21;
	private LinearLayout linear_2;
	private TextView tv_3, tv_3name, tv_3one, tv_3two;
	private RadioGroup rbtn_31;
	private LinearLayout linear_3;
	private TextView tv_4, tv_4name, tv_4one, tv_4two;
	private RadioGroup rbtn_41;
	private LinearLayout linear_4;
	private TextView tv_5, tv_5name, tv_5one, tv_5two;
	private RadioGroup rbtn_51;
	private LinearLayout linear_5;
	private TextView tv_6, tv_6name, tv_6one, tv_6two;
	private RadioGroup rbtn_61;
	private LinearLayout linear_6;
	private TextView tv_7, tv_7name, tv_7one, tv_7two;
	private RadioGroup rbtn_71;
	private LinearLayout linear_7;
	private TextView tv_8, tv_8name, tv_8one, tv_8two;
	private RadioGroup rbtn_81;
	private LinearLayout linear_8;
	private TextView tv_score;
	/**
	 * The total last shown in tv_score; score() rebuilds it from count_1..count_8 and never adds
	 * to it.
	 */
	private int count = 0;
	/**
	 * Points for each question, taken from the label of its checked button. All start at 0, so an
	 * unanswered question adds nothing to the total.
	 */
	private int count_1 = 0;
	private int count_2 = 0;
	private int count_3 = 0;
	private int count_4 = 0;
	private int count_5 = 0;
	private int count_6 = 0;
	private int count_7 = 0;
	private int count_8 = 0;
	private GridView gv_2number, gv_3number, gv_4number, gv_5number, gv_6number, gv_7number, gv_8number;
	/**
	 * The saved record being shown. It stays null if the intent carries no usable "type" extra.
	 */
	private DBCAT dbcat;
	/**
	 * Finds every view for the eight question rows, fills in their fixed texts and disables every
	 * answer button, so the form can only be looked at.
	 */
	private void bindView()
	{
		// The title bar's left button closes this screen and returns to the one before it.
		findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CATInfoActivity.this.finish();
			}
		});
		((TextView) findViewById(R.id.tv_title)).setText("CAT慢阻肺评测");

		// Each row container holds the same child ids, which are looked up below.
		linear_1 = (LinearLayout) findViewById(R.id.linear_1);
		linear_2 = (LinearLayout) findViewById(R.id.linear_2);
		linear_3 = (LinearLayout) findViewById(R.id.linear_3);
		linear_4 = (LinearLayout) findViewById(R.id.linear_4);
		linear_5 = (LinearLayout) findViewById(R.id.linear_5);
		linear_6 = (LinearLayout) findViewById(R.id.linear_6);
		linear_7 = (LinearLayout) findViewById(R.id.linear_7);
		linear_8 = (LinearLayout) findViewById(R.id.linear_8);

		// The lookups go through the row container rather than the activity, because the eight
		// rows share the ids tv_number, tv_name, tv_one, tv_two and rg, and an activity-wide
		// lookup could not tell them apart.
		tv_1 = (TextView) linear_1.findViewById(R.id.tv_number);
		tv_1name = (TextView) linear_1.findViewById(R.id.tv_name);
		tv_1one = (TextView) linear_1.findViewById(R.id.tv_one);
		tv_1two = (TextView) linear_1.findViewById(R.id.tv_two);
		rbtn_1 = (RadioGroup) linear_1.findViewById(R.id.rg);

		tv_2 = (TextView) linear_2.findViewById(R.id.tv_number);
		tv_2name = (TextView) linear_2.findViewById(R.id.tv_name);
		tv_2one = (TextView) linear_2.findViewById(R.id.tv_one);
		tv_2two = (TextView) linear_2.findViewById(R.id.tv_two);
		rbtn_21 = (RadioGroup) linear_2.findViewById(R.id.rg);

		tv_3 = (TextView) linear_3.findViewById(R.id.tv_number);
		tv_3name = (TextView) linear_3.findViewById(R.id.tv_name);
		tv_3one = (TextView) linear_3.findViewById(R.id.tv_one);
		tv_3two = (TextView) linear_3.findViewById(R.id.tv_two);
		rbtn_31 = (RadioGroup) linear_3.findViewById(R.id.rg);

		tv_4 = (TextView) linear_4.findViewById(R.id.tv_number);
		tv_4name = (TextView) linear_4.findViewById(R.id.tv_name);
		tv_4one = (TextView) linear_4.findViewById(R.id.tv_one);
		tv_4two = (TextView) linear_4.findViewById(R.id.tv_two);
		rbtn_41 = (RadioGroup) linear_4.findViewById(R.id.rg);

		tv_5 = (TextView) linear_5.findViewById(R.id.tv_number);
		tv_5name = (TextView) linear_5.findViewById(R.id.tv_name);
		tv_5one = (TextView) linear_5.findViewById(R.id.tv_one);
		tv_5two = (TextView) linear_5.findViewById(R.id.tv_two);
		rbtn_51 = (RadioGroup) linear_5.findViewById(R.id.rg);

		tv_6 = (TextView) linear_6.findViewById(R.id.tv_number);
		tv_6name = (TextView) linear_6.findViewById(R.id.tv_name);
		tv_6one = (TextView) linear_6.findViewById(R.id.tv_one);
		tv_6two = (TextView) linear_6.findViewById(R.id.tv_two);
		rbtn_61 = (RadioGroup) linear_6.findViewById(R.id.rg);

		tv_7 = (TextView) linear_7.findViewById(R.id.tv_number);
		tv_7name = (TextView) linear_7.findViewById(R.id.tv_name);
		tv_7one = (TextView) linear_7.findViewById(R.id.tv_one);
		tv_7two = (TextView) linear_7.findViewById(R.id.tv_two);
		rbtn_71 = (RadioGroup) linear_7.findViewById(R.id.rg);

		tv_8 = (TextView) linear_8.findViewById(R.id.tv_number);
		tv_8name = (TextView) linear_8.findViewById(R.id.tv_name);
		tv_8one = (TextView) linear_8.findViewById(R.id.tv_one);
		tv_8two = (TextView) linear_8.findViewById(R.id.tv_two);
		rbtn_81 = (RadioGroup) linear_8.findViewById(R.id.rg);
		tv_score = (TextView) findViewById(R.id.tv_score);



		// Each row gets its question number, question text, and the captions for the lowest and
		// highest ends of its answer scale.
		tv_1.setText("1");
		tv_1name.setText("您咳嗽吗");
		tv_1one.setText("从不咳嗽");
		tv_1two.setText("一直咳嗽");

		tv_2.setText("2");
		tv_2name.setText("您有痰吗");
		tv_2one.setText("一点痰也没有");
		tv_2two.setText("有很多痰");

		tv_3.setText("3");
		tv_3name.setText("您有胸闷的感觉吗");
		tv_3one.setText("一点感觉也没有");
		tv_3two.setText("胸闷的感觉很严重");

		tv_4.setText("4");
		tv_4name.setText("当您爬坡或爬一层楼时是否感到喘不过气");
		tv_4one.setText("没有感到喘不过气");
		tv_4two.setText("感到非常喘不过气");


		tv_5.setText("5");
		tv_5name.setText("您在家里面进行任何活动时会受到慢阻肺的影响吗");
		tv_5one.setText("完全不受影响");
		tv_5two.setText("受到严重影响");


		tv_6.setText("6");
		tv_6name.setText("您平时会外出吗");
		tv_6one.setText("每当我想外出时就外出");
		tv_6two.setText("因为慢阻肺,我不敢外出");

		tv_7.setText("7");
		tv_7name.setText("您睡眠情况怎么样");
		tv_7one.setText("睡眠非常好");
		tv_7two.setText("因为慢阻肺,所以睡眠很不好");


		tv_8.setText("8");
		tv_8name.setText("您的精力怎么样");
		tv_8one.setText("精力旺盛");
		tv_8two.setText("一点精力也没有");


		// Disabling every child of each group blocks taps. The programmatic check() calls in
		// onCreate still select buttons and fire the change listeners.
		for (int i = 0; i < rbtn_1.getChildCount(); i++)
		{
			rbtn_1.getChildAt(i).setEnabled(false);
		}
		for (int i = 0; i < rbtn_21.getChildCount(); i++)
		{
			rbtn_21.getChildAt(i).setEnabled(false);
		}
		for (int i = 0; i < rbtn_31.getChildCount(); i++)
		{
			rbtn_31.getChildAt(i).setEnabled(false);
		}
		for (int i = 0; i < rbtn_41.getChildCount(); i++)
		{
			rbtn_41.getChildAt(i).setEnabled(false);
		}
		for (int i = 0; i < rbtn_51.getChildCount(); i++)
		{
			rbtn_51.getChildAt(i).setEnabled(false);
		}
		for (int i = 0; i < rbtn_61.getChildCount(); i++)
		{
			rbtn_61.getChildAt(i).setEnabled(false);
		}
		for (int i = 0; i < rbtn_71.getChildCount(); i++)
		{
			rbtn_71.getChildAt(i).setEnabled(false);
		}
		for (int i = 0; i < rbtn_81.getChildCount(); i++)
		{
			rbtn_81.getChildAt(i).setEnabled(false);
		}
	}

	/**
	 * Order matters here. The views must be bound before listeners attach to them, and listeners
	 * must be attached before the stored answers are checked, so that each check updates its count
	 * and the total.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cat_page);
		bindView();
		setListener();
		// The submit button is hidden because this screen only displays a record that has already
		// been saved.
		findViewById(R.id.btn_submit).setVisibility(View.GONE);
		try {
			// Throws if the intent has no extras, which the catch below absorbs. In that case no
			// button is checked and the total stays 0.
			dbcat = (DBCAT) getIntent().getExtras().getSerializable("type");
			// Values 0 to 5 select rbtn_0 to rbtn_5. Any other value matches no case, which leaves
			// the question unselected and its count at 0. The seven switches below follow the same
			// mapping for questions 2 to 8.
			switch (dbcat.getCat1()) {
				case 0:
					rbtn_1.check(R.id.rbtn_0);
					break;
				case 1:
					rbtn_1.check(R.id.rbtn_1);
					break;
				case 2:
					rbtn_1.check(R.id.rbtn_2);
					break;
				case 3:
					rbtn_1.check(R.id.rbtn_3);
					break;
				case 4:
					rbtn_1.check(R.id.rbtn_4);
					break;
				case 5:
					rbtn_1.check(R.id.rbtn_5);
					break;
			}
			switch (dbcat.getCat2()) {
				case 0:
					rbtn_21.check(R.id.rbtn_0);
					break;
				case 1:
					rbtn_21.check(R.id.rbtn_1);
					break;
				case 2:
					rbtn_21.check(R.id.rbtn_2);
					break;
				case 3:
					rbtn_21.check(R.id.rbtn_3);
					break;
				case 4:
					rbtn_21.check(R.id.rbtn_4);
					break;
				case 5:
					rbtn_21.check(R.id.rbtn_5);
					break;
			}
			switch (dbcat.getCat3()) {
				case 0:
					rbtn_31.check(R.id.rbtn_0);
					break;
				case 1:
					rbtn_31.check(R.id.rbtn_1);
					break;
				case 2:
					rbtn_31.check(R.id.rbtn_2);
					break;
				case 3:
					rbtn_31.check(R.id.rbtn_3);
					break;
				case 4:
					rbtn_31.check(R.id.rbtn_4);
					break;
				case 5:
					rbtn_31.check(R.id.rbtn_5);
					break;
			}
			switch (dbcat.getCat4()) {
				case 0:
					rbtn_41.check(R.id.rbtn_0);
					break;
				case 1:
					rbtn_41.check(R.id.rbtn_1);
					break;
				case 2:
					rbtn_41.check(R.id.rbtn_2);
					break;
				case 3:
					rbtn_41.check(R.id.rbtn_3);
					break;
				case 4:
					rbtn_41.check(R.id.rbtn_4);
					break;
				case 5:
					rbtn_41.check(R.id.rbtn_5);
					break;
			}
			switch (dbcat.getCat5()) {
				case 0:
					rbtn_51.check(R.id.rbtn_0);
					break;
				case 1:
					rbtn_51.check(R.id.rbtn_1);
					break;
				case 2:
					rbtn_51.check(R.id.rbtn_2);
					break;
				case 3:
					rbtn_51.check(R.id.rbtn_3);
					break;
				case 4:
					rbtn_51.check(R.id.rbtn_4);
					break;
				case 5:
					rbtn_51.check(R.id.rbtn_5);
					break;
			}
			switch (dbcat.getCat6()) {
				case 0:
					rbtn_61.check(R.id.rbtn_0);
					break;
				case 1:
					rbtn_61.check(R.id.rbtn_1);
					break;
				case 2:
					rbtn_61.check(R.id.rbtn_2);
					break;
				case 3:
					rbtn_61.check(R.id.rbtn_3);
					break;
				case 4:
					rbtn_61.check(R.id.rbtn_4);
					break;
				case 5:
					rbtn_61.check(R.id.rbtn_5);
					break;
			}
			switch (dbcat.getCat7()) {
				case 0:
					rbtn_71.check(R.id.rbtn_0);
					break;
				case 1:
					rbtn_71.check(R.id.rbtn_1);
					break;
				case 2:
					rbtn_71.check(R.id.rbtn_2);
					break;
				case 3:
					rbtn_71.check(R.id.rbtn_3);
					break;
				case 4:
					rbtn_71.check(R.id.rbtn_4);
					break;
				case 5:
					rbtn_71.check(R.id.rbtn_5);
					break;
			}
			switch (dbcat.getCat8()) {
				case 0:
					rbtn_81.check(R.id.rbtn_0);
					break;
				case 1:
					rbtn_81.check(R.id.rbtn_1);
					break;
				case 2:
					rbtn_81.check(R.id.rbtn_2);
					break;
				case 3:
					rbtn_81.check(R.id.rbtn_3);
					break;
				case 4:
					rbtn_81.check(R.id.rbtn_4);
					break;
				case 5:
					rbtn_81.check(R.id.rbtn_5);
					break;
			}
		}catch (Exception e){
			// Any failure while reading or applying the record is only logged. Questions already
			// checked before the failure keep their selection and their share of the total.
			e.printStackTrace();
		}

	}

	/**
	 * Gives each of the eight groups a listener that turns the checked button's label into that
	 * question's points and refreshes the total. The eight listeners differ only in which group
	 * they read and which count field they write.
	 */
	private void setListener()
	{
		rbtn_1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				// The checked id is looked up through the activity, so the button found is the
				// first view in the layout with that id.
				RadioButton btn = (RadioButton) findViewById(rbtn_1.getCheckedRadioButtonId());
				// The points come from the button's visible label, not from the id. For example, a
				// label of "3" sets count_1 to 3. A label that is not an integer would throw
				// NumberFormatException here.
				count_1 = Integer.parseInt(btn.getText().toString());
				score();
			}
		});

		rbtn_21.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				RadioButton btn = (RadioButton) findViewById(rbtn_21.getCheckedRadioButtonId());
				count_2 = Integer.parseInt(btn.getText().toString());
				score();
			}
		});

		rbtn_31.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				RadioButton btn = (RadioButton) findViewById(rbtn_31.getCheckedRadioButtonId());
				count_3 = Integer.parseInt(btn.getText().toString());
				score();
			}
		});
		rbtn_41.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				RadioButton btn = (RadioButton) findViewById(rbtn_41.getCheckedRadioButtonId());
				count_4 = Integer.parseInt(btn.getText().toString());
				score();
			}
		});
		rbtn_51.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				RadioButton btn = (RadioButton) findViewById(rbtn_51.getCheckedRadioButtonId());
				count_5 = Integer.parseInt(btn.getText().toString());
				score();
			}
		});
		rbtn_61.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				RadioButton btn = (RadioButton) findViewById(rbtn_61.getCheckedRadioButtonId());
				count_6 = Integer.parseInt(btn.getText().toString());
				score();
			}
		});
		rbtn_71.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				RadioButton btn = (RadioButton) findViewById(rbtn_71.getCheckedRadioButtonId());
				count_7 = Integer.parseInt(btn.getText().toString());
				score();
			}
		});
		rbtn_81.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				RadioButton btn = (RadioButton) findViewById(rbtn_81.getCheckedRadioButtonId());
				count_8 = Integer.parseInt(btn.getText().toString());
				score();
			}
		});
	}

	/**
	 * Recomputes the total from scratch on every call, so calling it repeatedly for the same
	 * answers never double-counts.
	 */
	private void score()
	{
		// For example, answers of 2, 1, 3, 0, 4, 2, 1 and 5 give 2+1+3+0+4+2+1+5 = 18, which is
		// shown as "18". While only some questions are checked, the total counts just those,
		// because the rest are still 0.
		count = count_1 + count_2 + count_3 + count_4 + count_5 + count_6 + count_7 + count_8;
		tv_score.setText( count + "");
	}

}
