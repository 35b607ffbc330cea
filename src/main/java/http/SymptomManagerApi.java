package http;

import android.content.Context;

import bean.ResponseSymptomDataBean;
import bean.SymptomModel;
import bean.UpdateSymptomBean;

import custom.wbr.com.libdb.BrzDbSymptom;
import custom.wbr.com.libdb.DBUser;
import custom.wbr.com.libnewwork.HttpUtils;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 症状日记的上传和下载. 结果不返回, 都 post 到默认的 EventBus;
 * 请求失败时 post 一个 code 为 -1, msg 为异常信息的同类型 bean
 */
public class SymptomManagerApi {

    /**
     * 上传一天的症状, 结果为 UpdateSymptomBean
     */
    public void addsymp(Context context, Map<String, Object> map) {
        HttpUtils.getRetrofit(context).create(IHttpRequest.class)
                .addsymp(HttpUtils.getRequestBody(map))
                .enqueue(new Callback<UpdateSymptomBean>() {
                    @Override
                    public void onResponse(Call<UpdateSymptomBean> call, Response<UpdateSymptomBean> response) {
                        UpdateSymptomBean bean = response.body();
                        if (bean == null) {
                            bean = new UpdateSymptomBean();
                            bean.setCode(-1);
                            bean.setMsg(response.message());
                        }
                        EventBus.getDefault().post(bean);
                    }

                    @Override
                    public void onFailure(Call<UpdateSymptomBean> call, Throwable t) {
                        UpdateSymptomBean bean = new UpdateSymptomBean();
                        bean.setCode(-1);
                        bean.setMsg(t.getMessage());
                        EventBus.getDefault().post(bean);
                    }
                });
    }

    /**
     * 增量下载症状日记: 收到的记录写进本地, 有记录列表时保存服务器给的 lastSync,
     * 然后 post ResponseSymptomDataBean
     */
    public void downloadsymp(final Context context, Map<String, Object> map) {
        HttpUtils.getRetrofit(context).create(IHttpRequest.class)
                .downloadsymp(HttpUtils.getRequestBody(map))
                .enqueue(new Callback<ResponseSymptomDataBean>() {
                    @Override
                    public void onResponse(Call<ResponseSymptomDataBean> call, Response<ResponseSymptomDataBean> response) {
                        ResponseSymptomDataBean bean = response.body();
                        if (bean == null) {
                            bean = new ResponseSymptomDataBean();
                            bean.setCode(-1);
                            bean.setMsg(response.message());
                        }
                        SymptomModel data = bean.getData();
                        if (bean.getCode() == 1 && data != null && data.getSympList() != null) {
                            for (BrzDbSymptom symptom : data.getSympList()) {
                                symptom.netOperation(context);
                            }
                            DBUser.getInstance().getCurrentUserPref().setLastSyncDailySymptom(data.getLastSync());
                        }
                        EventBus.getDefault().post(bean);
                    }

                    @Override
                    public void onFailure(Call<ResponseSymptomDataBean> call, Throwable t) {
                        ResponseSymptomDataBean bean = new ResponseSymptomDataBean();
                        bean.setCode(-1);
                        bean.setMsg(t.getMessage());
                        EventBus.getDefault().post(bean);
                    }
                });
    }
}
