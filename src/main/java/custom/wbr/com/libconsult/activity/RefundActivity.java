/*
 * Collects a refund request for one consultation order and submits it. The caller builds the
 * launch Intent with jumpIntent, and onCreate shows the account and amount from those extras. The
 * user picks one of three reasons, writes a description of 1 to 200 characters and may attach up
 * to three images. Without images the request is sent at once from onClick. With images, the
 * compressed files are uploaded on a disk thread and the request is only built once the
 * UploadImageResult event arrives. The refund outcome comes back as a ResponseRefundBean event,
 * and both handlers run on the main thread through the EventBus registration made in onCreate.
 */
package custom.wbr.com.libconsult.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import custom.wbr.com.libcommonview.GridImageAdapter;
import custom.wbr.com.libcommonview.GridItemDecoration;
import custom.wbr.com.libcommonview.LoadingUtils;
import custom.wbr.com.libconsult.R;
import custom.wbr.com.libconsult.bean.RequestRefundBean;
import custom.wbr.com.libconsult.bean.ResponseRefundBean;
import custom.wbr.com.libnewwork.UploadImageResult;
import custom.wbr.com.libconsult.http.OrderManagerApi;
import custom.wbr.com.libnewwork.FileManagerApi;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import wbr.com.libbase.ArchTaskExecutor;
import wbr.com.libbase.LoaderFactory;
import wbr.com.libbase.base.pick.OnPickResult;
import wbr.com.libbase.base.pick.PictureOptions;
import wbr.com.libbase.event.EventManager;
import wbr.com.libbase.utils.ToastUtils;

/**
 * Doubles as the click listener for the three reason rows and the add and submit buttons, all
 * routed through one onClick by view id.
 */
public class RefundActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView imgv_left, img_one, img_two, img_three;
    private TextView tv_title, tv_account, tv_money, tv_count;
    private Button btn_add, btn_submit;
    private RecyclerView mRecyclerView;
    private EditText edt_content;
    private LinearLayout linear_one, linear_two, linear_three;
    /**
     * Holds the paths of the picked images; its data size is both the limit check for adding
     * images and the switch between the direct and the upload-first submit paths.
     */
    GridImageAdapter imageAdapter;
    /**
     * Shown only before an image upload and hidden in both event handlers.
     */
    private LoadingUtils brzProgressDialog;


    /**
     * The extra keys written here are the ones read back in onCreate and when submitting, so a
     * rename must change both places.
     */
    public static Intent jumpIntent(Activity activity, long orderId, String account, double money) {
        Intent intent = new Intent(activity, RefundActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("account", account);
        intent.putExtra("money", money);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund);
        bindView();
        EventManager.register(this);
        // Built after bindView and registration so the event handlers always find a dialog to
        // hide.
        brzProgressDialog = LoadingUtils.newBuilder()
                .withCancelable(true)
                .withContext(this)
                .build();
        tv_account.setText(getIntent().getExtras().getString("account"));
        // Produces text such as "￥ 12.5元" from Double concatenation, with no fixed decimal places.
        tv_money.setText("￥ " + getIntent().getExtras().getDouble("money") + "元");
        //照片选择
        imageAdapter = new GridImageAdapter(this);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        // Guards against stacking a second spacing decoration if the same RecyclerView already
        // carries one.
        if (mRecyclerView.getItemDecorationCount() == 0) {
            mRecyclerView.addItemDecoration(new GridItemDecoration(10));
        }
        mRecyclerView.setAdapter(imageAdapter);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register in onCreate so a destroyed activity no longer receives refund or
        // upload events.
        EventManager.unregister(this);
    }

    @Override
    public void onClick(View view) {
        // Each reason row first hides all three marks, so its own mark tests as not visible and is
        // then shown; clicking a row always leaves exactly that row's mark visible.
        int id = view.getId();
        if (id == R.id.linear_one) {
            img_one.setVisibility(View.INVISIBLE);
            img_two.setVisibility(View.INVISIBLE);
            img_three.setVisibility(View.INVISIBLE);
            if (img_one.getVisibility() == View.VISIBLE) {
                img_one.setVisibility(View.INVISIBLE);
            } else {
                img_one.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.linear_two) {
            img_one.setVisibility(View.INVISIBLE);
            img_two.setVisibility(View.INVISIBLE);
            img_three.setVisibility(View.INVISIBLE);
            if (img_two.getVisibility() == View.VISIBLE) {
                img_two.setVisibility(View.INVISIBLE);
            } else {
                img_two.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.linear_three) {
            img_one.setVisibility(View.INVISIBLE);
            img_two.setVisibility(View.INVISIBLE);
            img_three.setVisibility(View.INVISIBLE);
            if (img_three.getVisibility() == View.VISIBLE) {
                img_three.setVisibility(View.INVISIBLE);
            } else {
                img_three.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.btn_add) {
            // Remaining slots out of three, for example two images already picked gives number 1,
            // so the picker allows one more; zero remaining shows the limit toast instead.
            int number = 3 - imageAdapter.getData().size();
            if (number >= 1)
                photoPickerListener(number);
            else
                ToastUtils.showToast(this, "最多只能添加3张图片");
        } else if (id == R.id.btn_submit) {
            // Image submissions defer all reason and text checks until the upload result arrives
            // in onMessageEvent(UploadImageResult).
            if (imageAdapter.getData().size() >= 1) {
                brzProgressDialog.show();
                ArchTaskExecutor.getInstance().executeOnDiskIO(new Runnable() {
                    @Override
                    public void run() {
                        FileManagerApi fileManagerApi = new FileManagerApi();
                        ArrayList<String> files = imageAdapter.getData();
                        // Compression and upload run off the main thread; the result is not
                        // returned here but delivered later as an UploadImageResult event, and
                        // "2006" is the same source tag stored on each image entry.
                        fileManagerApi.uploadimgs(LoaderFactory.getInstance().getCompress().compressSmallAndLarge(RefundActivity.this, files), 0, "2006");
                    }
                });
            } else {
                //没有图片直接调用提交
                OrderManagerApi orderManagerApi = new OrderManagerApi();
                // The selected reason is read back from which mark is visible, so the row clicks
                // are the only state behind the reason.
                RequestRefundBean requestRefundBean = new RequestRefundBean();
                if (img_one.getVisibility() == View.VISIBLE) {
                    requestRefundBean.setApplyData("医生没有回复有效消息");
                }
                if (img_two.getVisibility() == View.VISIBLE) {
                    requestRefundBean.setApplyData("医生态度不好");
                }
                if (img_three.getVisibility() == View.VISIBLE) {
                    requestRefundBean.setApplyData("本人没有问题就关闭了");
                }
                // An empty reason means no row was clicked yet, and the request is not sent.
                if (TextUtils.isEmpty(requestRefundBean.getApplyData())) {
                    ToastUtils.showToast(this, "请选择退款原因");
                    return;
                }
                // Length is checked on the untrimmed text, so 201 characters are rejected and 1 to
                // 200 pass, while the stored remark is the trimmed text.
                if (edt_content.getText().toString().length() < 1 || edt_content.getText().length() > 200) {
                    ToastUtils.showToast(this, "退款描述字数不能为空或超过200个字符");
                    return;
                }
                // Reads the order id written by jumpIntent.
                requestRefundBean.setOrderId(getIntent().getExtras().getLong("orderId"));
                requestRefundBean.setRemark(edt_content.getText().toString().trim());
                orderManagerApi.orderRefund(this, requestRefundBean);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResponseRefundBean bean) {
        // Runs for both submit paths, including the one that never showed the dialog.
        brzProgressDialog.hide();
        if (bean != null) {
            if (bean.getCode() != 1) {
                ToastUtils.showToast(this, bean.getMsg());
            } else {
                ToastUtils.showToast(this, bean.getMsg());
                try {
                    // The next screen is looked up by class name at run time rather than
                    // referenced directly.
                    Class cls = Class.forName("com.dranotra.dell.brz002.activity.WoOrderActivity");
                    startActivity(new Intent(this, cls));
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                // Reached even when the class lookup fails, so a successful refund always closes
                // this screen.
                finish();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UploadImageResult bean) {
        // Hidden before any checks, so the dialog also disappears when validation below rejects
        // the request.
        brzProgressDialog.hide();
        if (bean != null) {
            if (bean.getCode() != 1) {
                ToastUtils.showToast(this, bean.getMsg());
            } else {
                bean.getData();
                List<RequestRefundBean.ImgRelatesBean> imgRelatesBeans = new ArrayList<>();
                int size = bean.getData().size();
                // The result map holds each image twice over: the first half of the keys are image
                // strings and the second half their URLs, so an odd or zero size yields no image
                // entries.
                if (size > 0 && size % 2 == 0) {
                    for (int i = 0; i < size / 2; i++) {
                        RequestRefundBean.ImgRelatesBean imgRelatesBean = new RequestRefundBean.ImgRelatesBean();
                        // String keys pair up by offset, for example size 6 gives pairs 0 with 3,
                        // 1 with 4 and 2 with 5, each with imgNo equal to i.
                        imgRelatesBean.setImgStr(bean.getData().get("" + i));
                        imgRelatesBean.setImgSource("2006");
                        imgRelatesBean.setImgUrl(bean.getData().get("" + (size / 2 + i)));
                        imgRelatesBean.setImgNo(i);
                        imgRelatesBeans.add(imgRelatesBean);
                    }
                }
                OrderManagerApi orderManagerApi = new OrderManagerApi();
                RequestRefundBean requestRefundBean = new RequestRefundBean();
                if (img_one.getVisibility() == View.VISIBLE) {
                    requestRefundBean.setApplyData("医生没有回复有效消息");
                }
                if (img_two.getVisibility() == View.VISIBLE) {
                    requestRefundBean.setApplyData("医生态度不好");
                }
                if (img_three.getVisibility() == View.VISIBLE) {
                    requestRefundBean.setApplyData("本人没有问题就关闭了");
                }
                // Same reason and length checks as the direct path; failing them here leaves the
                // uploaded images unused and needs another submit, which uploads again.
                if (TextUtils.isEmpty(requestRefundBean.getApplyData())) {
                    ToastUtils.showToast(this, "请选择退款原因");
                    return;
                }
                if (edt_content.getText().toString().length() < 1 || edt_content.getText().length() > 200) {
                    ToastUtils.showToast(this, "退款描述字数不能为空或超过200个字符");
                    return;
                }
                requestRefundBean.setOrderId(getIntent().getExtras().getLong("orderId"));
                requestRefundBean.setRemark(edt_content.getText().toString().trim());
                // The image list is attached after validation, and may be empty if the result map
                // failed the pairing check.
                requestRefundBean.setImgRelates(imgRelatesBeans);
                orderManagerApi.orderRefund(this, requestRefundBean);
            }
        }
    }

    private void bindView() {
        tv_title = findViewById(R.id.tv_title);
        imgv_left = findViewById(R.id.title_left);
        img_one = findViewById(R.id.imgv_one);
        img_two = findViewById(R.id.imgv_two);
        img_three = findViewById(R.id.imgv_three);
        linear_one = findViewById(R.id.linear_one);
        linear_two = findViewById(R.id.linear_two);
        linear_three = findViewById(R.id.linear_three);
        mRecyclerView = findViewById(R.id.recycler);
        btn_add = findViewById(R.id.btn_add);
        btn_submit = findViewById(R.id.btn_submit);
        edt_content = findViewById(R.id.edt_content);
        tv_count = findViewById(R.id.tv_count);
        tv_title.setText("退款申请");
        // The title bar back icon simply closes the screen without sending anything.
        imgv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_account = findViewById(R.id.tv_account);
        tv_money = findViewById(R.id.tv_money);
        linear_one.setOnClickListener(this);
        linear_two.setOnClickListener(this);
        linear_three.setOnClickListener(this);
        btn_add.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        edt_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Counts the whole current text, so the label can go past 200, for example
                // "205/200", and switches to the warning color only above the limit.
                int count = edt_content.getText().toString().length();
                tv_count.setText(count + "/200");
                if (count > 200) {
                    tv_count.setTextColor(getResources().getColor(R.color.color_25544));
                } else {
                    tv_count.setTextColor(getResources().getColor(R.color.color_153153153));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void photoPickerListener(int num) {
        // Opens a multi-select gallery picker without camera or cropping, capped at the remaining
        // slot count passed in.
        LoaderFactory.getInstance().getPicture().select(this, PictureOptions.Builder.aPictureOptions()
                .withIsSingle(false)
                .withMultiNum(num)
                .withIsCamera(false)
                .withIsCrop(false)
                .withIsSquareCrop(false)
                .build(), new OnPickResult() {
            @Override
            public void onResult(List<String> imageList) {
                // Hands the picked paths to the adapter, whose data then drives both the
                // three-image limit and the submit path choice.
                imageAdapter.setList(imageList);
            }

            @Override
            public void onCancel() {
            }
        });

    }
}
