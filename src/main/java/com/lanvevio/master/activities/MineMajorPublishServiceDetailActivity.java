/*
 * Edits an existing service or creates a new one, depending on the "type" extra. In add mode a
 * blank working copy with id "0" is used; otherwise the id comes from the "model" extra and the
 * form is pre-filled from it. The category picker and validateInput copy form values into the
 * shared service object. saveService then sends that object through AccountManager. A single
 * handler receives two kinds of reply: ACCOUNT_MODIFY_SERVICE ends the screen, and
 * SERVICE_CATEGORY caches the parsed categories and opens the picker.
 */
package com.lanvevio.master.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.lanvevio.master.R;
import com.lanvevio.master.common.HandlerManager;
import com.lanvevio.master.common.MyAppCompatActivity;
import com.lanvevio.master.controls.WrappedLinearLayout;
import com.lanvevio.master.models.Result;
import com.lanvevio.master.models.account.SOrderCategoryModel;
import com.lanvevio.master.models.account.WokerServiceModel;

import java.util.List;

import api.AccountManager;

import ui.MessageAlert;

import util.DateTextUtils;
import util.ToastUtils;

public class MineMajorPublishServiceDetailActivity  extends MyAppCompatActivity {

	public ViewGroup aboutLayout;
    public ViewGroup aboutDetailLayout;
    public ViewGroup depositLayout;
    public ViewGroup classifyLayout;
    public ImageButton backButton;
    public Button saveButton;
    public ImageView aboutArrow;
    public TextView deleteText;
    public TextView titleText;
    public TextView classifyText;

    public EditText nameEdit;
    public EditText descEdit;
    public EditText depositEdit;
    public EditText priceEdit;

    /**
     * Overwritten in onCreate by the "type" extra; only "add" is checked explicitly, so any other
     * value takes the edit path.
     */
    public String mode = "edit"; // 编辑或新增

    /**
     * Model passed in by the caller in edit mode; stays null in add mode. validateInput uses its
     * category as a fallback, and the save button compares against it to skip unchanged edits.
     */
    public WokerServiceModel originalService;
    /**
     * Working copy that is sent to the server. The category dialog sets its category and deposit,
     * and validateInput fills the rest from the form just before saving.
     */
    public WokerServiceModel service;

    //服务分类列表
    public List<SOrderCategoryModel> categories;

    /**
     * Starts false, matching the about details being hidden in onCreate; flipped on each tap of
     * aboutLayout.
     */
    public boolean aboutExpanded;

    public Handler handler; // 消息处理


	@Override
	public void finish() {
		super.finish();
		// Only the field is cleared, after super.finish; a later requestCategories or saveService
		// call on this instance would hand AccountManager a null handler.
		this.handler = null;
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_major_publish_service_detail);

        initViews();

        // 初始化
        Intent intent = this.getIntent();
        this.mode = intent.getStringExtra("type");

        this.service = new WokerServiceModel();

        if (this.mode.equals("add")) {
            this.titleText.setText(R.string.publish_service_add);
            this.deleteText.setVisibility(View.GONE);

            // New services carry id "0"; saveService issues the same modifyService call in both
            // modes.
            this.service.setId("0");
        } else {
            this.titleText.setText(R.string.publish_service_edit);

            // If the extra is missing, the form keeps the "0" amounts from initViews and the
            // working copy gets no id.
            this.originalService = (WokerServiceModel)intent.getSerializableExtra("model");

            if (this.originalService != null) {
                this.service.setId(this.originalService.getId());

                this.fillForm();
            }
        }

        // 设置默认状态
        this.aboutDetailLayout.setVisibility(View.GONE);

        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });

        this.aboutLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                aboutExpanded = !aboutExpanded;

                updateAboutView(aboutExpanded);
            }
        });


        this.classifyLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The layout is disabled and re-enabled inside this one callback, so a second tap
                // is blocked only while this synchronous code runs.
                classifyLayout.setEnabled(false);

                // With a cached list the picker opens at once. Otherwise a fetch is sent, and the
                // handler's SERVICE_CATEGORY branch caches the parsed list and opens the picker
                // when the reply arrives.
                if(MineMajorPublishServiceDetailActivity.this.categories != null && MineMajorPublishServiceDetailActivity.this.categories.size() > 0 )
                {
                    MineMajorPublishServiceDetailActivity.this.showClassifyDialog(MineMajorPublishServiceDetailActivity.this.categories);
                }
                else
                {
                    MineMajorPublishServiceDetailActivity.this.requestCategories();
                }

                classifyLayout.setEnabled(true);
            }
        });


        // Only reachable in edit mode, since add mode hides deleteText; the id comes from the
        // model the caller passed in.
        this.deleteText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                final SweetAlertDialog dlg = new SweetAlertDialog(MineMajorPublishServiceDetailActivity.this, SweetAlertDialog.WARNING_TYPE);
                dlg.setContentText(MineMajorPublishServiceDetailActivity.this.getString(R.string.if_delete))
                        .setConfirmText(MineMajorPublishServiceDetailActivity.this.getString(R.string.confirm))
                        .setCancelText(MineMajorPublishServiceDetailActivity.this.getString(R.string.cancel))
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                AccountManager accountManager = new AccountManager(MineMajorPublishServiceDetailActivity.this);
                                accountManager.setHandler(MineMajorPublishServiceDetailActivity.this.handler);

                                accountManager.removeService(MineMajorPublishServiceDetailActivity.this.originalService.getId());

                                dlg.dismiss();
                            }
                        });
                dlg.show();
            }
        });

        this.saveButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // validateInput both checks the form and copies its values into service, so the
                // comparison below sees the edited values.
                if(validateInput())
                {
                    // Adding always saves. Editing saves only when the working copy differs from
                    // the original by WokerServiceModel.equals; an unchanged edit does nothing.
                    if(mode.equals("add") || (mode.equals("edit") && !service.equals(originalService)))
                    {
                        // A zero deposit, e.g. a deposit field left at "0", needs confirmation
                        // first: confirming saves, while cancelling leaves the screen open without
                        // sending anything.
                        if(service.getDeposit() == 0)
                        {
                            final SweetAlertDialog pDialog = new SweetAlertDialog(MineMajorPublishServiceDetailActivity.this);
                            pDialog.setContentText(MineMajorPublishServiceDetailActivity.this.getString(R.string.no_service_deposit));
                            pDialog.setCancelText(MineMajorPublishServiceDetailActivity.this.getString(R.string.cancel))
                                   .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener(){

                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        saveService();
                                    }
                                });

                            pDialog.show();
                        }
                        else
                            saveService();
                    }
                }
            }
        });

        // The click listeners above read this.handler when tapped, so creating it after they are
        // registered still gives every request a handler. The no-argument Handler binds to the
        // thread running onCreate, so replies are handled on the UI thread.
        if (this.handler == null) {
            this.handler = new Handler() {
                @SuppressLint("HandlerLeak")
                @Override
                public void handleMessage(@NonNull Message msg) {
                    super.handleMessage(msg);

                    // Any failure closes the screen without setting a result.
                    if (msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCOUNT_MODIFY_SERVICE)) {
                        Result result = (Result)msg.obj;

                        // Only status 1 counts as success. A null result closes the screen with no
                        // toast; a failed one shows its message for 3000 ms first.
                        if(result == null || result.getStatus() != 1)
                        {
                            if (result != null) ToastUtils.showToastWithDuration(MineMajorPublishServiceDetailActivity.this,result.getMessage(),3000);
                            MineMajorPublishServiceDetailActivity.this.finish();
                            return;
                        }

                        // The Result is returned as the data extra. The list screen refreshes only
                        // when it gets RESULT_OK with non-null data, which this branch alone
                        // provides.
                        Intent intent = new Intent();
                        intent.putExtra("result",result);

                        MineMajorPublishServiceDetailActivity.this.setResult(Activity.RESULT_OK,intent);
                        MineMajorPublishServiceDetailActivity.this.finish();
                    } else if (msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.SERVICE_CATEGORY)) {
                        Result result = (Result)msg.obj;

                        if(result != null && result.getStatus() == 1)
                        {
                            try {
                                // The data string is parsed as a JSON array and cached in
                                // categories, so later taps on classifyLayout skip the request. A
                                // parse failure leaves the cache unchanged and shows an error
                                // dialog instead of the picker.
                                categories = JSON.parseArray(result.getData(), SOrderCategoryModel.class);

                                MineMajorPublishServiceDetailActivity.this.showClassifyDialog(MineMajorPublishServiceDetailActivity.this.categories);
                            } catch (Exception ex){
                                final SweetAlertDialog pDialog = new SweetAlertDialog(MineMajorPublishServiceDetailActivity.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setContentText("服务分类信息" + ":" + MineMajorPublishServiceDetailActivity.this.getResources().getString(R.string.request_error)).show();
                            }
                        }
                        else
                        {
                            // A null result falls back to a fixed no-message text, shown for 800
                            // ms.
                            MessageAlert.showMessageFor(MineMajorPublishServiceDetailActivity.this, "服务分类信息请求失败：" + (result != null ? result.getMessage():  "无错误信息返回！"),800L);
                        }
                    }
                }
            };
        }
    }

    /**
     * Does nothing when AccountManager.accountModel is null, so the tap then produces no picker
     * and no message. The handler is passed at call time rather than through setHandler.
     */
    public final void requestCategories(){
        if (AccountManager.accountModel != null) {
            AccountManager accountManager = new AccountManager(this);

            accountManager.fetchServiceCategory(this.handler);
        }
    }

    public final void initViews(){
        this.aboutLayout = this.findViewById(R.id.layoutAbout);
        this.aboutDetailLayout = this.findViewById(R.id.layoutAboutDetail);
        this.depositLayout = this.findViewById(R.id.layoutDeposit);
        this.classifyLayout = this.findViewById(R.id.layoutClassify);

        this.backButton = this.findViewById(R.id.btnBack);
        this.saveButton = this.findViewById(R.id.btnSave);

        this.aboutArrow = this.findViewById(R.id.ivAbout);

        this.titleText = this.findViewById(R.id.tvTitle);
        this.deleteText = this.findViewById(R.id.tvDel);
        this.classifyText = this.findViewById(R.id.tvClassify);

        this.nameEdit = this.findViewById(R.id.editServiceName);
        this.descEdit = this.findViewById(R.id.editServiceDesc);
        this.depositEdit = this.findViewById(R.id.editServiceDeposit);
        this.priceEdit = this.findViewById(R.id.editServicePrice);

        // Amount fields start at "0", which add mode keeps; fillForm runs after this and
        // overwrites them in edit mode.
        this.depositEdit.setText("0");
        this.priceEdit.setText("0");
    }

    /**
     * Silently skipped when AccountManager.accountModel is null. Otherwise the reply is expected
     * as ACCOUNT_MODIFY_SERVICE on the handler, whose branch for it finishes the screen.
     */
    public final void saveService() {
        if (AccountManager.accountModel != null) {
            AccountManager accountManager = new AccountManager(this);
            accountManager.setHandler(this.handler);

            accountManager.modifyService(this.service);
        }
    }

    public final void fillForm() {
        if (this.originalService != null) {

            // A blank name or description is shown as an empty field.
            this.nameEdit.setText(!DateTextUtils.isBlank(this.originalService.getName()) ? this.originalService.getName() : "");
            this.descEdit.setText(!DateTextUtils.isBlank(this.originalService.getDesc()) ? this.originalService.getDesc() : "");
            // Amounts are stored in hundredths and shown with two decimals, e.g. a deposit of 1250
            // becomes 1250 / 100 = "12.50".
            this.depositEdit.setText("" + String.format("%.2f", (float) this.originalService.getDeposit() / 100));
            this.priceEdit.setText("" + String.format("%.2f", (float) this.originalService.getPrice() / 100));

            this.classifyText.setText(this.originalService.getCategory().getName());
        }
    }

    public final void updateAboutView(boolean isExpanded) {
        if (isExpanded) {
            this.aboutDetailLayout.setVisibility(View.VISIBLE);
            this.aboutArrow.setImageDrawable(getDrawable(R.drawable.vector_baseline_arrow_drop_up_24dp));
        } else {
            this.aboutDetailLayout.setVisibility(View.GONE);
            this.aboutArrow.setImageDrawable(getDrawable(R.drawable.vector_baseline_arrow_drop_down_24dp));
        }
    }

    /**
     * Checks run in this order: category, name, description, price. The first failure shows its
     * message for 2000 ms and returns false before service is touched. On success the form values
     * overwrite the working copy, including any deposit the category picker set.
     */
    public final boolean validateInput(){
        if (DateTextUtils.isNullOrEmpty(this.classifyText.getText().toString())) {
            MessageAlert.showResourceMessage(this,R.string.please_service_classify,2000L);
            return false;
        }

        String serviceName = this.nameEdit.getText().toString();
        if (DateTextUtils.isNullOrEmpty(serviceName)) {
            MessageAlert.showResourceMessage(this,R.string.please_service_name,2000L);
            return false;
        }

        String serviceDesc = this.descEdit.getText().toString();
        if (DateTextUtils.isNullOrEmpty(serviceDesc)) {
            MessageAlert.showResourceMessage(this,R.string.please_service_desc,2000L);
            return false;
        }

        // Amounts typed in the main unit become hundredths, e.g. "12.50" gives 12.50 * 100 = 1250;
        // the deposit goes through float and the price through double. A zero deposit passes here
        // and is handled by the save button's confirmation.
        long deposit = DateTextUtils.floatToLong(DateTextUtils.toFloat(this.depositEdit.getText().toString()) * 100);
        long price = DateTextUtils.doubleToLong(DateTextUtils.toDouble(this.priceEdit.getText().toString()) * 100);

        // A price of 0, such as the default "0" text, is rejected, so every saved service has a
        // positive price.
        if (price  <= 0) {
            MessageAlert.showResourceMessage(this,R.string.no_service_price,2000L);
            return false;
        }

        this.service.setName(serviceName);
        this.service.setDesc(serviceDesc);
        this.service.setDeposit(deposit);
        this.service.setPrice(price);
        this.service.setIcon("");

        // A category picked in the dialog wins; otherwise the original service's category is kept,
        // which covers edits where the picker was never opened.
        if(this.service.getCategory() == null)
            this.service.setCategory(this.originalService.getCategory());

        return true;
    }


    /**
     * Builds a bottom-anchored, full-width dialog with one tappable label per category; a null or
     * empty list still shows the dialog with no labels. Any exception while building it is
     * reported as an 800 ms message instead of a dialog.
     */
    public final void showClassifyDialog(List<SOrderCategoryModel> categories) {
        try {
            final Dialog dialog = new Dialog(this);

            Window window = dialog.getWindow();
            LayoutInflater inflater = LayoutInflater.from(this);
            View rootView = inflater.inflate(R.layout.view_mine_major_publish_service_classify_parent_label_item, null);
            window.setContentView(rootView);

            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawableResource(R.color.white);
            window.setWindowAnimations(R.style.bottom_pop_anim);

            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

            WrappedLinearLayout childLayout = window.findViewById(R.id.layoutLabel);

            // Clears any views the inflated layout already holds so only the category labels
            // appear.
            childLayout.removeAllViews();

            if(categories != null && categories.size() > 0)
            {
                for (int i = 0; i < categories.size(); i++) {
                    final SOrderCategoryModel category = categories.get(i);

                    View labelLayout =  View.inflate(this,R.layout.view_mine_major_publish_service_classify_child_label_item,null);

                    TextView nameText = labelLayout.findViewById(R.id.tvLabel);
                    nameText.setText(category.getName());

                    labelLayout.setTag(category);

                    ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(
                            ViewGroup.MarginLayoutParams.WRAP_CONTENT,
                            ViewGroup.MarginLayoutParams.WRAP_CONTENT);
                    // Right and bottom margins of fab_margin keep gaps between labels as
                    // WrappedLinearLayout arranges them.
                    layoutParams.setMargins(0, 0, this.getResources().getDimensionPixelSize(R.dimen.fab_margin), this.getResources().getDimensionPixelSize(R.dimen.fab_margin));

                    labelLayout.setLayoutParams(layoutParams);

                    labelLayout.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View view) {
                            // Picking a category loads its default deposit and price, held in
                            // hundredths, into the form as two-decimal text, e.g. 500 becomes
                            // "5.00". The user can still change them before saving.
                            depositEdit.setText(String.format("%.2f",(float)category.getDeposit() / 100));
                            priceEdit.setText(String.format("%.2f",(float)category.getPrice() / 100));

                            // Only name and sysCode are copied into the service's category. The
                            // price is not stored on service here; validateInput reads it from
                            // priceEdit.
                            WokerServiceModel.SOrderCategoryCNModel cn = new WokerServiceModel.SOrderCategoryCNModel();
                            cn.setName(category.getName());
                            cn.setSysCode(category.getSysCode());

                            service.setCategory(cn);
                            service.setDeposit(category.getDeposit());

                            MineMajorPublishServiceDetailActivity.this.classifyText.setText(cn.getName());

                            dialog.dismiss();
                        }
                    });

                    childLayout.addView(labelLayout);
                }
            }

            dialog.show();
        }catch(Exception ex){
            MessageAlert.showMessageFor(this,"服务分类信息:" + ex.getMessage(),800L);
        }
    }
}
