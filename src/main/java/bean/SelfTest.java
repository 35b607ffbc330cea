/*
 * Builds the text, colours, images and related-test links for one self-assessment (CAT, COPD, mMRC
 * or six-minute walk), either as a guide page or as a result page, and turns answers into result
 * text. The constructor fills fields once through initGuide or initResult, and one of the
 * set...Result methods then overwrites the title, subtitle and description fields. Views read
 * these public fields directly, usually through setText. The same testType also picks the news
 * label, the test page and the history page.
 */
package bean;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import custom.wbr.com.funclibselftesting.R;
import custom.wbr.com.funclibselftesting.SelfTestCATActivity;
import custom.wbr.com.funclibselftesting.SelfTestCOPDActivity;
import custom.wbr.com.funclibselftesting.SelfTestMMRCActivity;
import custom.wbr.com.funclibselftesting.SelfTestPublicHistoryActivity;
import custom.wbr.com.libdb.BrzDb6mwt;
import custom.wbr.com.libdb.BrzDbNews;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

import wbr.com.libbase.SpfUser;
import wbr.com.libbase.TimeUtils;
import wbr.com.libbase.okhttps.BaseResult;
import wbr.com.libbase.okhttps.OkNet;
import wbr.com.libbase.utils.DpSpPxUtils;
import wbr.com.libbase.utils.UserUtils;

public class SelfTest implements Serializable{

	/**
	 * The type codes are matched in every switch below. Only CAT, COPD, mMRC and 6MWT have their
	 * own content; FEV1, OXYGEN and any other value take each switch's default branch.
	 */
	public static final int TYPE_CAT = 10;
	public static final int TYPE_COPD = 20;
	public static final int TYPE_FEV1 = 30;
	public static final int TYPE_mMRC = 40;
	public static final int TYPE_6MWT = 60;
	public static final int TYPE_OXYGEN = 50;

	/**
	 * This is the only value fixed at construction. Every other field is a plain public field that
	 * the init and result methods overwrite in place.
	 */
	public final int testType;
	/**
	 * Only guide mode sets this colour; startBackground is set only in result mode. The colour for
	 * the other mode stays 0.
	 */
	public int startAndHistoryColor;

	public int ivBanner;
	public int ivTitle;
	public String tvTitle;
	public String tvContentTitle;
	public String tvContentSubTitle;//摘要
	public String tvContentSubTitle2;//摘要
	public int tvContentTitleColor;
	public String tvContentDesc;
	public int tvContentDescColor;
	public int ivStart;
	public int ivDesc;


	public int startBackground;//开始测试的按钮颜色

	public ArrayList<SelfTestItem> testItemList=new ArrayList<>();

	/**
	 * 打开这个测试的页面的类名（旧版自测页面写入，随结果一起带到结果页）
	 */
	public String clzName;


	/**
	 * isResult picks which field set is filled. A result instance still needs a set...Result call
	 * before its title and subtitle hold anything.
	 */
	public SelfTest(int testType,boolean isResult) {
		this.testType = testType;

		//初始化赋值
		if(isResult){
			initResult();
		}else{
			initGuide();
		}
	}

	/**
	 * 旧版自测页面用的构造：内容不再取自 context
	 */
	public SelfTest(Context context,int testType,boolean isResult) {
		this(testType,isResult);
	}

	/**
	 * Returns a new solid rectangle in the given colour whose 5dp corner radius is converted to
	 * pixels for the device. Each call allocates a fresh drawable.
	 */
	public Drawable getBtnDrawable(Context context,int color){
		GradientDrawable gradientDrawable=new GradientDrawable();
		gradientDrawable.setColor(color);
		gradientDrawable.setCornerRadius(DpSpPxUtils.dip2px(context,5.0F));
		return gradientDrawable;
	}


	/**
	 * Supplies the label sent to the news query. FEV1, OXYGEN and unknown codes share the generic
	 * default label.
	 */
	public String getLabel(){
		switch (testType){
			case TYPE_CAT:
				return "CAT";
			case TYPE_COPD:
				return "COPD";
			case TYPE_mMRC:
				return "mMRC";
			case TYPE_6MWT:
				return "6MWT";
			default:
				return "慢阻肺";
		}
	}

	/**
	 * Never returns null: on a failed request, or when "informationList" does not convert, the
	 * list is simply empty. The result comes back directly rather than through a callback, so the
	 * caller waits for the request to finish. The current time is sent as the "date" parameter.
	 */
	public List<BrzDbNews> getNews(){
		List<BrzDbNews> arrayList=new ArrayList<>();
		BaseResult result = OkNet.post().url(SpfUser.getBaseUrl()+"information/getSimilar")
				.params("label", getLabel())
				.params("date", TimeUtils.stamp2Time(System.currentTimeMillis(),"yyyy-MM-dd HH:mm:ss"))
				.build()
				.executeBaseResult();
		if(result.isSuccess()){
			List<BrzDbNews> temp = (List<BrzDbNews>) result.convert("informationList", new TypeToken<List<BrzDbNews>>() {
			}.getType());
			if(temp!=null){
				arrayList.addAll(temp);
			}
		}
		return arrayList;
	}


	/**
	 * Scores are split into four bands: 0–10, 11–20, 21–30 and 31–40. For example, 15 fails the
	 * first test and passes 10<15<=20, so it gets the second band's title and advice. A score
	 * below 0 or above 40 matches no band and leaves the title and subtitle as they were. The
	 * description is set in every case.
	 */
	public void setCATResult(int score){
		if(score>=0&&score<=10){
			tvContentTitle=score+"分："+"“轻微影响”"+"；";
			tvContentSubTitle="建议："
					+"\n\t\t1.戒烟"
					+"\n\t\t2.每年接种流感疫苗"
					+"\n\t\t3.减少暴露于急性加重危险因素"
					+"\n\t\t4.通过进一步临床评价，来保障所采取的治疗措施。";

		}else if(score>10&&score<=20){
			tvContentTitle=score+"分："+"“中等影响”"+"；"+" 您有一定的改善空间。";
			tvContentSubTitle="建议："
					+"\n\t\t1.戒烟"
					+"\n\t\t2.重新评估目前的维持治疗方案-是否最优？"
					+"\n\t\t3.转诊至肺康复治疗部门"
					+"\n\t\t4.确保采用最佳治疗方案以减少急性加重至最少化和治疗急性加重";

		}else if(score>20&&score<=30){
			tvContentTitle=score+"分："+"“严重影响”"+"；"+"您有很大的改善空间。";
			tvContentSubTitle="建议："
					+"\n\t\t1.戒烟"
					+"\n\t\t2.转诊至专家医疗部门"
					+"\n\t\t3.添加药物治疗"
					+"\n\t\t4.转诊至肺康复治疗部门"
					+"\n\t\t5.确保采用最佳治疗方案以减少急性加重至最少化和治疗急性加重";

		}else if(score>30&&score<=40){
			tvContentTitle=score+"分："+"“非常严重影响”"+"。 "+"您还有很大的改善空间。";
			tvContentSubTitle="建议："
					+"\n\t\t1.转诊至专家医疗部门"
					+"\n\t\t2.添加药物治疗"
					+"\n\t\t3.转诊至肺康复治疗部门"
					+"\n\t\t4.确保采用最佳治疗方案以减少急性加重至最少化和治疗急性加重";
		}

		tvContentDesc="患者CAT评估2次测试时间的差异≥2分，即可提示疾病加重或者症状改变，这个改变具有临床意义。";
	}

	/**
	 * 旧版 CAT 页面连同8个题目的得分一起传入；结果页只按总分显示
	 */
	public void setCATResult(int score,int cat1,int cat2,int cat3,int cat4,int cat5,int cat6,int cat7,int cat8){
		// The eight item scores are accepted but ignored; only the total reaches the display.
		setCATResult(score);
	}

	public void setCOPDResult(String stage,String group){
		tvContentTitle="GOLD   "+stage+"级   "+group+"组:";
		tvContentSubTitle="评估结果将帮助您的主治医生为您制定个体化治疗方案，而且也有助于您的主治医生对您" +
				"进行治疗策略的升级或降级指导。";
		tvContentSubTitle2="详细的评估结果解读，请咨询您的主治医生~~";
		// Setting this to null makes setText hide the description view on a COPD result.
		tvContentDesc=null;

	}

	public void setMMRCResult(int score){
		// Grades 0 to 4 are keys in a map built on each call. SparseArray.get returns null for any
		// other score, so the title becomes null and setText would hide it.
		SparseArray<String> arrayList=new SparseArray<>();
		arrayList.put(0,"mMRC 0级：\n您的状况很好，继续保持！");
		arrayList.put(1,"mMRC 1级：\n您的呼吸状况一般，可以依据自己的情况选择合适的运动来增强呼吸能力。");
		arrayList.put(2,"mMRC 2级：\n您的呼吸状况不好，不适随诊，可以依据自身情况，通过散步、太极拳、广播操等轻、慢运动来改善呼吸能力。");
		arrayList.put(3,"mMRC 3级：\n您的呼吸情况很不好，坚持用药，不适随诊，视自身情况选择有唇缩呼吸、腹式呼吸运动等常见的呼吸康复操来改善呼吸能力。");
		arrayList.put(4,"mMRC 4级：\n您的呼吸情况极差，坚持用药，不适随诊，加油！");
		tvContentTitle= arrayList.get(score);
	}


	/**
	 * Hides the view when text is null or empty and shows it otherwise. A null view is skipped.
	 * Returns this so calls can be chained.
	 */
	public SelfTest setText(TextView textView, String text){
		if(textView!=null){
			textView.setVisibility(TextUtils.isEmpty(text)?View.GONE:View.VISIBLE);
			textView.setText(text);
		}
		return this;
	}

	public void startHistory(Activity context){
		context.startActivity(SelfTestPublicHistoryActivity.jumpIntent(context,testType));
	}
	
	/**
	 * Returns null for types without a test page, such as FEV1 or OXYGEN, so callers must check.
	 * The 6MWT page is looked up by class name at run time. If that class cannot be loaded, the
	 * stack trace is printed and null is returned.
	 */
	public Intent startTestIntent(Activity content){
		if(testType== TYPE_COPD){
			return SelfTestCOPDActivity.jumpIntent(content);
		}else if(testType== TYPE_mMRC){
			return SelfTestMMRCActivity.jumpIntent(content);
		}else if(testType== TYPE_CAT){
			return SelfTestCATActivity.jumpIntent(content);
		}else if(testType== TYPE_6MWT){
			try {
				return new Intent(content,Class.forName("custom.wbr.com.funclibselftesting.SelfTest6mwtPreNoticeActivity"));
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			return null;
		}
		return null;
	}


	public void set6mwtResult(BrzDb6mwt dbBean){

		// Distance thresholds are checked in ascending order, so each branch covers a half-open
		// range. For example, 400 m fails <300 and <375 but passes <450, giving grade 3. Anything
		// at or above 450 m is grade 4.
		if(dbBean.distance<300){
			tvContentSubTitle="您本次的测试结果为1级，说明心肺功能不好。可以考虑呼吸疗法、睡眠疗法、散步、打太极拳等强度不大的项目，适当的增加呼吸肌肉力量，增加血液中的含氧量，逐步改善心肺功能。日常生活注意规律作息，不要熬夜，戒烟戒酒。";
			tvContentTitle="1级 <300m:";

		}else if(dbBean.distance<375){
			tvContentSubTitle="您本次的测试结果为2级，说明心肺功能较差。可以考虑呼吸疗法、睡眠疗法、散步、打太极拳等强度不大的项目，适当的增加呼吸肌肉力量，增加血液中的含氧量，逐步改善心肺功能。日常生活注意规律作息，不要熬夜，戒烟戒酒。";
			tvContentTitle="2级 <375m:";
		}else if(dbBean.distance<450){
			tvContentTitle="3级 <450m:";
			tvContentSubTitle="您本次的测试结果为3级，说明心肺功能一般。可以考虑练习深呼吸、散步、打太极拳、吹气球等强度不大的项目，增加呼吸肌肉力量，改善心肺功能。如果感觉行有余力，也可以进行慢跑或者快走的训练。";
		}else{
			tvContentTitle="4级 >=450m:";
			tvContentSubTitle="您本次的测试结果为4级，说明心肺功能正常。可以考虑进行慢跑或者快走等训练，持续改善心肺功能。";
		}

		// Finds the current user's previous test: the newest record with localStatus >= 0 whose
		// recordTime is strictly earlier than this one. The strict comparison excludes the record
		// being shown.
		BrzDb6mwt preData= DataSupport.where("localUserId = ? and localStatus >= 0 and recordTime < ?", Long.toString(SpfUser.getInstance().getCurrUserId()),dbBean.recordTime).order("recordTime desc").findFirst(BrzDb6mwt.class);
		// With no earlier record, tvContentSubTitle2 is not cleared and keeps any earlier value.
		if(preData!=null){
			tvContentSubTitle2="您上次的测试距离为"+ UserUtils.convertValueStr(preData.distance,1)
					+"米\n您本次的测试距离为"+ UserUtils.convertValueStr(dbBean.distance,1)+"米";
		}
		tvContentDesc="步行距离对个体患者治疗后提高70米以上才有显著意义。六分钟步行距离短无特异性和诊断意义，而其下降则应全面查找功能损害的原因。\n以上信息，仅供参考！";
	}



	/**
	 * The shared colours are set first so that a case can override them. Only the 6MWT case does,
	 * replacing the description colour.
	 */
	private void initGuide(){
		startAndHistoryColor=Color.parseColor("#6a96ff");
		tvContentDescColor =Color.parseColor("#333333");
		tvContentTitleColor=Color.parseColor("#5b8cff");
		switch (testType){
			case TYPE_CAT:

				ivBanner=R.drawable.s_r_750_201019;
				ivTitle=R.drawable.s_r_532_201017;
				tvContentTitle="CAT就是 慢性阻塞性肺病评估测试(COPD Assessment\u2002Test，CAT)";
				tvContentSubTitle="CAT评估量表是目前国际上公认的COPD评估量表，可以帮助您了解COPD对您的健康和生活质量的影响。" +
						"\nCAT问卷共包括8个问题，可通过评估咳嗽、咳痰、胸闷、睡眠、精力、情绪和活动能力，来观察慢阻肺对患者的影响。" +
						"患者根据自身情况，对每个项目做出相应评分（0-5），CAT分值范围是0-40。" +
						"\nCAT评分有助于医生评估慢阻肺对您健康和日常生活的影响，医生可通过您的答案、测试分数来更好地管理您的慢阻肺，并帮助您从治疗中获益。";
				tvContentSubTitle2=null;
				tvContentDesc="就诊时，提供不少于2次的近期CAT问卷评分，有助于医生评估您的疾病进展情况。";
				tvTitle="CAT说明";
				ivStart=R.drawable.s_r_750_201018;
				ivDesc=R.drawable.pic_cat;

				break;
			case TYPE_COPD:

				ivBanner=R.drawable.s_r_750_201022;
				ivTitle=R.drawable.s_r_551_201021;
				tvContentTitle="慢阻肺评估的目标是明确疾病的严重程度，包括气流受限程度、疾病对患者健康状况的影响以及未来事件（如急性加重、住院或死亡）的发生风险，以指导治疗。";
				tvContentSubTitle="新的COPD综合评估方案可能使个体化治疗方案的制定更加简便，而且也有助于对具体患者进行治疗策略的升级或降级指导。";
				tvContentSubTitle2="最新的评估系统，患者应进行肺功能检查以明确气流受限的严重程度（即肺功能分级）。随后需要用mMRC对呼吸困难进行评估，或者用CAT对症状进行评估。最后，需要记录他们的中重度急性加重（包括既往住院史）的病史。";
				tvContentDesc=null;
				tvTitle="COPD说明";
				ivStart=R.drawable.s_r_750_201016;
				ivDesc=R.drawable.pic_copd;
				break;
			// This default sits before the 6MWT case, but case order in a switch does not change
			// matching. mMRC, FEV1, OXYGEN and unknown codes get the mMRC guide text.
			default:
				ivBanner=R.drawable.s_r_750_201015;
				ivTitle=R.drawable.s_r_551_201013;
				tvContentTitle="mMRC就是改良版英国医学研究委员会（Modified British Medical Research Council，mMRC）呼吸困难量表";
				tvContentSubTitle="慢阻肺被认为是一种以呼吸困难为主要特征的疾病。" +
						"因为改良版英国医学研究委员会量表与其他健康状况测试相关性良好，并可预测未来死亡风险。" +
						" 所以用mMRC等简单量表对患者的呼吸困" +
						" 难进行评价就已足够。";
				tvContentSubTitle2=null;
				tvContentDesc="mMRC仅反应呼吸困难评分，0~1分为症状少，2分以上为症状多。";
				tvTitle="mMRC说明";
				ivStart=R.drawable.s_r_750_201016;
				ivDesc=R.drawable.pic_mmrc;

				break;
			// This case leaves ivTitle, ivStart, ivDesc and tvContentSubTitle2 at their default
			// values of 0 or null.
			case TYPE_6MWT:
				ivBanner=R.drawable.s_r_702_201035;
				tvTitle="6MWT说明";
				tvContentTitle="六分钟步行试验（6MWT，six minutes walk test）是一种对中、重度心肺疾病患者功能状态的运动试验。";
				tvContentSubTitle="六分钟步行试验（6MWT）主要用于评价中、重度心肺疾病患者对治疗干预的疗效，测量患者的功能状态，" +
						"可作为临床试验的重点观察指标之一，也是患者生存率的预测指标之一。";
				tvContentDesc="禁忌证：\n" +
						"1.绝对禁忌证 近1个月内出现的不稳定性心绞痛或心肌梗死；\n" +
						"2.相对禁忌证 静息心率>120/min，收缩压>180mmHg和舒张压>100mmHg。";
				tvContentDescColor =Color.parseColor("#ff4934");
				break;
		}

	}

	/**
	 * Each case adds two entries to testItemList that link to other tests, never to the test's own
	 * type. For example, COPD links to CAT and mMRC, and 6MWT links to mMRC and COPD. The list
	 * starts empty, so each instance holds exactly two entries.
	 */
	private void initResult(){
		startBackground=Color.parseColor("#6a96ff");
		tvContentTitleColor=Color.parseColor("#333333");
		switch (testType){
			case TYPE_CAT:
				ivBanner=R.drawable.s_r_750_201019;
				ivTitle=R.drawable.s_r_750_201020;
				tvTitle ="CAT结果评估";
				
				ivDesc=R.drawable.pic_cat;

				testItemList.add(getMMRCTestItem());
				testItemList.add(getCOPDTestItem());
				break;
			case TYPE_COPD:

				ivBanner=R.drawable.s_r_750_201022;
				ivTitle=R.drawable.s_r_551_201014;
				tvTitle="COPD结果评估";

				testItemList.add(getCATTestItem());
				testItemList.add(getMMRCTestItem());

				break;
			default:
				ivBanner=R.drawable.s_r_750_201015;
				ivTitle=R.drawable.s_r_551_201014;
				tvTitle="mMRC结果评估";

				testItemList.add(getCATTestItem());
				testItemList.add(getCOPDTestItem());
				break;
			case TYPE_6MWT:
				ivBanner=R.drawable.s_r_702_201035;
				ivTitle=R.drawable.s_r_551_201014;
				tvTitle="6MWT结果评估";

				testItemList.add(getMMRCTestItem());
				testItemList.add(getCOPDTestItem());
				break;
		}

	}

	/**
	 * Each of these three helpers builds a fresh entry whose testKey is the matching TYPE_
	 * constant. The key tells the caller which test the entry opens.
	 */
	private SelfTestItem getCATTestItem(){
		SelfTestItem selfTestItem=new SelfTestItem();
		selfTestItem.icon=R.drawable.ui_edit;
		selfTestItem.title ="CAT评分";
		selfTestItem.desc ="有效简易的自评";
		selfTestItem.testKey =TYPE_CAT;
		return selfTestItem;
	}

	private SelfTestItem getCOPDTestItem(){
		SelfTestItem selfTestItem=new SelfTestItem();
		selfTestItem.icon=R.drawable.ui_copd;
		selfTestItem.title ="COPD综合评估";
		selfTestItem.desc ="综合评估分组";
		selfTestItem.testKey =TYPE_COPD;
		return selfTestItem;
	}

	private SelfTestItem getMMRCTestItem(){
		SelfTestItem selfTestItem=new SelfTestItem();
		selfTestItem.icon=R.drawable.ui_huxikunnan;
		selfTestItem.title ="mMRC";
		selfTestItem.desc ="呼吸困难程度评估";
		selfTestItem.testKey =TYPE_mMRC;
		return selfTestItem;
	}

}
