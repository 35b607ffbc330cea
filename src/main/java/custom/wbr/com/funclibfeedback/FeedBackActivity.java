/*
 * Collects a feedback text of up to 120 characters, a category from the two-tab TabLayout and up
 * to three pictures, then sends them with addsug. Without pictures, the submit button builds the
 * request at once. With pictures, it sets the shared type field to 2, and uploadMulti compresses
 * and uploads them off the main thread through FileManagerApi. Upload results arrive as
 * UploadImageResult events on the main thread, and onMessageEvent uses type to pick the step: 2
 * runs the upload again with type set to 1, and 1 turns the returned image map into imgRelates and
 * calls addsug. The activity registers with EventBus in onCreate and unregisters in onDestroy.
 */
package custom.wbr.com.funclibfeedback;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bean.ImgRelatesBean;

import com.google.android.material.tabs.TabLayout;
import com.umeng.analytics.MobclickAgent;

import wbr.com.libbase.utils.DpSpPxUtils;
import custom.wbr.com.libcommonview.GridImageAdapter;
import custom.wbr.com.libcommonview.GridItemDecoration;
import custom.wbr.com.libcommonview.LoadingUtils;
import custom.wbr.com.libcommonview.OnItemClickListener;
import wbr.com.libbase.utils.ToastUtils;
import custom.wbr.com.libnewwork.BaseData;
import custom.wbr.com.libnewwork.FileManagerApi;
import custom.wbr.com.libnewwork.HttpUtils;
import custom.wbr.com.libnewwork.UploadImageResult;

import http.FeedBackIHttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import wbr.com.libbase.ActivityJump;
import wbr.com.libbase.ArchTaskExecutor;
import wbr.com.libbase.LoaderFactory;
import wbr.com.libbase.SpfUser;
import wbr.com.libbase.TelCheck;
import wbr.com.libbase.base.pick.OnPickResult;
import wbr.com.libbase.base.pick.PictureOptions;
import wbr.com.libbase.base.pick.PictureProcessor;

public class FeedBackActivity extends AppCompatActivity {
    private RecyclerView mRecyclerView;
    private GridImageAdapter mImageAdapter;
    /**
     * Step marker shared by the submit handler and onMessageEvent: 0 before any upload, 2 after
     * submitting with pictures, and 1 once the first upload result has been handled. The submit
     * handler writes it on a background thread, and onMessageEvent reads it on the main thread.
     */
    private int type = 0;
    private EditText edt_content;
    private Button btn_submit;
    private TextView tv_count;
    /**
     * Text captured on submit and again in uploadMulti; onMessageEvent sends this stored value,
     * not whatever the EditText holds when the event arrives.
     */
    private String feedContent;
    private LoadingUtils mLoadingUtils;
    /**
     * Holds the first half of the values from the upload result handled while type is 2.
     */
    private List<String> lst_upthumb;
    private TabLayout mTabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        bindViews();
        mLoadingUtils = new LoadingUtils(this);
        //订阅EventBus
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name comes from a string resource, and onPause must end the page with the same
        // resource for the start and end calls to match.
        MobclickAgent.onPageStart(getString(R.string.FeedBackActivity));
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.FeedBackActivity));
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //取消订阅EventBus
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread for each UploadImageResult posted. Code 1 is success, 2 sends the
     * user to login, and any other code shows the event message. The loading dialog is dismissed
     * here for 2 and other codes; on success it stays until addsug gets an answer.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UploadImageResult event) {
        if(event != null){
            switch (event.getCode()) {
                case 1:
                    if (type == 1) {
                        // This local String shadows the int field type for the rest of the block.
                        // Tab position 0 maps to sugType "01" and any other tab maps to "02", the
                        // same as the submit button's no-picture path.
                        String type = "";
                        if (mTabLayout.getSelectedTabPosition() == 0) {
                            type = "01";
                        }
                        else {
                            type = "02";
                        }
                        Map<String, Object> paramUser = new HashMap<>();
                        paramUser.put("token", SpfUser.getInstance().getCurrUserToken());
                        // sugId is the current time in milliseconds, as a string.
                        paramUser.put("sugId", "" + System.currentTimeMillis());
                        paramUser.put("sysId", "brz002");
                        paramUser.put("sugType", type);
                        paramUser.put("sugContent", feedContent);
                        paramUser.put("sugTel", SpfUser.getInstance().getCurrUserPhone());
                        paramUser.put("createTime", TelCheck.timeFormat("" + System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
                        paramUser.put("updateTime", TelCheck.timeFormat("" + System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
                        List<ImgRelatesBean> imgRelatesBeans = new ArrayList<>();
                        int imgSize = event.getData().size();
                        // The result map uses keys "0" to "n-1". The first half feeds imgStr and
                        // the second half feeds imgUrl at the same index. With 4 entries, image 0
                        // pairs keys "0" and "2", and image 1 pairs keys "1" and "3". An empty or
                        // odd-sized map leaves imgRelates empty.
                        if (imgSize > 0 && imgSize % 2 == 0) {
                            for (int i = 0; i < imgSize / 2; i++) {
                                ImgRelatesBean model = new ImgRelatesBean();
                                model.setCreateTime(TelCheck.timeFormat("" + System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
                                model.setUpdateTime(TelCheck.timeFormat("" + System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
                                model.setImgStr(event.getData().get("" + i));
                                model.setImgUrl(event.getData().get("" + (i + imgSize / 2)));
                                // Same source code "2004" that uploadImage passes to uploadimgs.
                                model.setImgSource("2004");
                                model.setImgNo(i);
                                imgRelatesBeans.add(model);
                            }
                        }
                        paramUser.put("imgRelates", imgRelatesBeans);
                        addsug(paramUser);
                    } else if (type == 2) {
                        //更换头像
                        lst_upthumb = new ArrayList<>();
                        // Reads only keys "0" to size/2-1; with 6 entries that is "0", "1" and
                        // "2".
                        for (int i = 0; i < event.getData().size() / 2; i++) {
                            lst_upthumb.add(event.getData().get("" + i));
                        }
                        // Setting type to 1 before uploading again sends the next success event to
                        // the feedback branch above instead of back into this one.
                        type = 1;
                        uploadMulti();
                    }
                    break;
                case 2:
                    mLoadingUtils.dismissAll();
                    ActivityJump.jumpUserLoginActivity(this);
                    break;
                default:
                    mLoadingUtils.dismissAll();
                    ToastUtils.showLength(FeedBackActivity.this, event.getMsg());
                    break;
            }

        }
    }

    /**
     * Posts the map as the request body. On code 1 it shows the server message and closes the
     * screen; on any other code it shows the message and stays. A network failure only dismisses
     * the loading dialog, with no message. A null body makes getCode throw inside the try, and the
     * exception is only printed.
     */
    private void addsug(Map<String, Object> map) {
        HttpUtils.getRetrofit(this).create(FeedBackIHttpRequest.class).addsug(HttpUtils.getRequestBody(map)).enqueue(new Callback<BaseData<String>>() {

            @Override
            public void onFailure(Call<BaseData<String>> call, Throwable t) {
                mLoadingUtils.dismissAll();
            }

            @Override
            public void onResponse(Call<BaseData<String>> call, Response<BaseData<String>> response) {
                mLoadingUtils.dismissAll();
                try {
                    BaseData<String> baseData = response.body();
                    if (1 == baseData.getCode()) {
                        ToastUtils.showLength(FeedBackActivity.this, baseData.getMsg());
                        finish();
                    } else {
                        ToastUtils.showLength(FeedBackActivity.this, baseData.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void bindViews() {
        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv_title=(TextView)findViewById(R.id.tv_title);
        tv_title.setText("意见反馈");
        TextView titleRight = (TextView) findViewById(R.id.title_right);
        edt_content = (EditText) findViewById(R.id.edt_content);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        tv_count = (TextView) findViewById(R.id.tv_count);
        mTabLayout = findViewById(R.id.tab_layout);
        // 提供一个圆角的
        GradientDrawable indicator = new GradientDrawable();
        indicator.setCornerRadius(DpSpPxUtils.dip2px(this, 2));
        indicator.setColor(ContextCompat.getColor(this, R.color.color_text_accent));
        mTabLayout.setSelectedTabIndicator(indicator);

        edt_content.requestFocus();
        titleRight.setVisibility(View.VISIBLE);
        Drawable drawableRight = getResources().getDrawable(R.drawable.ui_wo_doctor_history);
        // setCompoundDrawables uses the drawable's own bounds, so the icon is sized to 22dp square
        // before it is attached.
        drawableRight.setBounds(0, 0, DpSpPxUtils.dip2px(this, 22), DpSpPxUtils.dip2px(this, 22));
        titleRight.setCompoundDrawables(null, null, drawableRight, null);

        mImageAdapter = new GridImageAdapter(this);
        mImageAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                //预览图片
                PictureProcessor pictureProcessor = LoaderFactory.getInstance().getPicture();
                pictureProcessor.startPreview(FeedBackActivity.this,position,mImageAdapter.getData());
            }
        });
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // Adds the spacing decoration only when none is present, so the grid gaps are not doubled
        // on a RecyclerView that already has one.
        if (mRecyclerView.getItemDecorationCount() == 0) {
            mRecyclerView.addItemDecoration(new GridItemDecoration(10));
        }
        mRecyclerView.setAdapter(mImageAdapter);
        findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //添加图片
                int maxSelectNum = 3 - mImageAdapter.getData().size();
                // maxSelectNum is the room left under the limit of three. With one picture already
                // chosen, the picker allows two more; with three chosen, it is 0 and only the
                // toast shows.
                if (maxSelectNum >= 1) {
                    photoPickerListener(maxSelectNum);
                } else {
                    ToastUtils.showLength(FeedBackActivity.this, "最多只能添加3张图片");
                }
            }
        });

        findViewById(R.id.title_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到反馈列表
                Intent intent = new Intent(FeedBackActivity.this, FeedBackListActivity.class);
                startActivity(intent);
            }
        });
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The text is checked before the loading dialog appears. Empty input, or input
                    // over 120 characters, stops here with a toast, the same limit the counter
                    // colours red in the text watcher.
                    feedContent = edt_content.getText().toString();
                    if (TextUtils.isEmpty(feedContent)) {
                        ToastUtils.showLength(FeedBackActivity.this, "请填写反馈意见");
                        return;
                    }
                    if (feedContent.length() > 120) {
                        ToastUtils.showLength(FeedBackActivity.this, "反馈意见不能超过120个字符,请核对");
                        return;
                    }
                    // The dialog stays up until addsug answers or an upload event with a
                    // non-success code arrives.
                    mLoadingUtils.showLoading(FeedBackActivity.this, "加载中");
                    if (mImageAdapter.getData().size() >= 1) {
                        // With at least one picture, the request waits for the upload results.
                        // type is set on this background task before uploadMulti runs, and
                        // uploadMulti schedules the compression on a further disk-IO task.
                        ArchTaskExecutor.getInstance().executeOnDiskIO(new Runnable() {
                            @Override
                            public void run() {
                                type = 2;
                                uploadMulti();
                            }
                        });

                    }
                    else {
                        String type = "";
                        if (mTabLayout.getSelectedTabPosition() == 0) {
                            type = "01";
                        }
                        else {
                            type = "02";
                        }
                        Map<String, Object> paramUser = new HashMap<>();
                        paramUser.put("token", SpfUser.getInstance().getCurrUserToken());
                        paramUser.put("sugId", "" + System.currentTimeMillis());
                        paramUser.put("sysId", "brz002");
                        paramUser.put("sugType", type);
                        paramUser.put("sugContent", feedContent);
                        paramUser.put("sugTel", SpfUser.getInstance().getCurrUserPhone());
                        paramUser.put("createTime", TelCheck.timeFormat("" + System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
                        paramUser.put("updateTime", TelCheck.timeFormat("" + System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
                        // Without pictures, imgRelates is still sent, as an empty list.
                        List<ImgRelatesBean> imgRelatesBeans = new ArrayList<>();
                        paramUser.put("imgRelates", imgRelatesBeans);
                        addsug(paramUser);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        edt_content.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts the whole current text rather than using the change arguments. For
                // example, 121 characters shows "121/120" in the over-limit colour.
                tv_count.setText(String.format("%d/120", edt_content.getText().length()));
                if (edt_content.getText().toString().length() > 120) {
                    tv_count.setTextColor(getResources().getColor(R.color.color_25500));
                } else {
                    tv_count.setTextColor(getResources().getColor(R.color.color_153153153));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    private void photoPickerListener(int maxSelectNum) {
        LoaderFactory.getInstance().getPicture().select(this, PictureOptions.Builder.aPictureOptions()
                .withIsSingle(false)
                .withMultiNum(maxSelectNum)
                .withIsCrop(true)
                .withIsSquareCrop(false)
                .withShowCamera(false)
                .withIsCamera(false)
                .build(), new OnPickResult() {
            @Override
            public void onResult(List<String> pickPath) {
                // The picked list is copied before reversing so the list handed back by the picker
                // keeps its order; only the reversed copy goes to setList.
                List<String> newPickPath = new ArrayList<>(pickPath);
                Collections.reverse(newPickPath);
                mImageAdapter.setList(newPickPath);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void uploadImage(List<File> files) {
        FileManagerApi api = new FileManagerApi();
        // Passes index 0 and source "2004" with the compressed files. Nothing is returned here; in
        // this class, upload results are received only through onMessageEvent.
        api.uploadimgs(files, 0, "2004");
    }

    private void uploadMulti() {
        try {
            // Refreshes feedContent so the text sent after the upload is the one present when the
            // upload starts.
            feedContent = edt_content.getText().toString();
            ArchTaskExecutor.getInstance().executeOnDiskIO(() -> {
                // Compression and upload both run on the disk-IO executor, off the main thread,
                // using the adapter's current picture paths.
                List<File> files = LoaderFactory.getInstance().getCompress().compressSmallAndLarge(FeedBackActivity.this, mImageAdapter.getData());
                uploadImage(files);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
