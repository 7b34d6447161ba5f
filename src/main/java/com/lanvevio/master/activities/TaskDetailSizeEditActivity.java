/*
 * Runs a screen that creates or edits one size record: a name, a province, city and region area, a
 * detail address, notes, floor, siding, other text, and a list of numeric parameters shown in
 * millimetres. onCreate either builds a new TaskSizeModel with default measurements or asks
 * TaskRequest for an existing one. Every network and location result comes back through the single
 * Handler, which branches on msg.what for loading, saving, city lists and GPS addresses. The area
 * is picked in a bottom dialog that walks down city levels tracked by cityLevel, or is filled from
 * the current location. Saving checks the form, copies it into sizeModel, asks for confirmation,
 * then sends the model for verification.
 */
package com.lanvevio.master.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.lanvevio.master.R;
import com.lanvevio.master.adapters.childViewAdapter.CityAdapter;
import com.lanvevio.master.common.HandlerManager;
import com.lanvevio.master.common.MyAppCompatActivity;
import com.lanvevio.master.models.Result;
import com.lanvevio.master.models.account.AddressModel;
import com.lanvevio.master.models.account.CityModel;
import com.lanvevio.master.models.account.GPSAddressModel;
import com.lanvevio.master.models.task.ParameterModel;
import com.lanvevio.master.models.task.TaskSizeModel;

import java.util.List;

import api.AccountManager;
import api.TaskRequest;
import app.config.FlagStore;
import ui.MessageAlert;
import util.DateTextUtils;
import util.LocationHelper;

@SuppressLint("HandlerLeak")
public class TaskDetailSizeEditActivity extends MyAppCompatActivity {

    /**
     * Same list object that is set into sizeModel; rows in parameterContainer are added in list
     * order, and readParameterValues pairs child j with list index j.
     */
    public List<ParameterModel> parameters;

    /**
     * Flipped on each tap of dropLayout and passed to updateDropDown.
     */
    public boolean expanded = false;
    /**
     * Comes from the "doorSave" intent extra, defaulting to true when absent; it enables the form
     * fields, the value inputs and the add-parameter button, and shows or hides the save button.
     */
    public boolean editable = false;
    /**
     * Set by readParameterValues when any parameter reads as 0; it picks which confirmation text
     * the save dialog shows.
     */
    public boolean hasZeroValue = false;

    public ImageView backButton, dropDownIcon;
    public ViewGroup dropLayout;
    public RecyclerView areaList;
    public CityAdapter cityAdapter;
    /**
     * Level of the city list currently requested (1 to 3); it is handed to cityAdapter with each
     * result and raised by onCityPicked.
     */
    public int cityLevel;
    public TextView titleView, provinceView, cityView, regionView,
            firstCityView, secondCityView, thirdCityView;
    public EditText holeNameEdit, detailAddrEdit, floorEdit, noteEdit, otherEdit, sidingEdit;
    public LinearLayout addParameterLayout;
    public ViewGroup addSizeLayout, parameterContainer, areaLayout;
    public LinearLayout editLayout;
    public Button saveButton;
    /**
     * Built once in onCreate by createAreaDialog and reused for every area pick.
     */
    public Dialog areaDialog;
    /**
     * Model being edited; it is loaded or created in onCreate, filled from the form by
     * collectFormData and sent on save.
     */
    public TaskSizeModel sizeModel;
    /**
     * Created in onCreate only if still null, given to every request helper and LocationHelper,
     * and cleared in onDestroy.
     */
    public Handler handler;

    /**
     * The result is expected as a GPS_ADDRESS message on handler, which fills the three area views
     * and closes the dialog.
     */
    public final void startLocation() {
        LocationHelper location = LocationHelper.getInstance(TaskDetailSizeEditActivity.this);
        location.setHandler(handler);
        location.startLocation(true);
    }

    /**
     * Clears the container and rebuilds one row per list entry; null entries get no row. The list
     * index becomes each row's id.
     */
    public final void fillParameterRows() {
        if (parameters != null) {
            parameterContainer.removeAllViews();
            for (int i = 0; i < parameters.size(); i++) {
                if (parameters.get(i) != null) {
                    addParameterRow(parameters.get(i), i);
                }
            }
        }
    }

    /**
     * Builds one editable row, tags it with its ParameterModel so readParameterValues can write
     * back into that model, and appends it to parameterContainer.
     */
    public final void addParameterRow(ParameterModel parameter, int idx) {
        ViewGroup item = (ViewGroup) View.inflate(TaskDetailSizeEditActivity.this
                , R.layout.view_task_detail_size_edit_list_item, null);
        item.setTag(parameter);
        item.setId(idx);
        EditText name = item.findViewById(R.id.editName);
        EditText value = item.findViewById(R.id.editValue);
        value.setInputType(InputType.TYPE_CLASS_NUMBER);
        ImageView delete = item.findViewById(R.id.delete);

        //默认可以修理自定义字段名称
        boolean canEditName = true;
        // Keys containing "key" are rows added with the add button ("key" plus an index), so only
        // these get a delete icon and an editable name; other parameters keep a fixed name.
        if (parameter.getKey().contains("key")) {
            delete.setVisibility(View.VISIBLE);
            canEditName = true;
        } else {
            delete.setVisibility(View.GONE);
            canEditName = false;
        }
        name.setEnabled(canEditName);
        value.setSelectAllOnFocus(true);

        //不是修改，坑位信息已核定测量情况下不能修改
        if (sizeModel != null
                && sizeModel.isVerifyStatus()
                && !editable) {
            // Once the record is verified and the screen is not in edit mode, values are locked
            // and no focus listener is attached.
            value.setEnabled(false);
        } else {
            // Values follow editable, and the listener swaps the unit in and out: leaving the
            // field turns "1200" into "1200mm", entering it strips back to "1200" so only digits
            // are typed.
            value.setEnabled(editable);
            value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        String nValue = value.getText() + "mm";
                        value.setText(nValue);
                    } else {
                        String val = value.getText().toString();
                        val = val.replace("mm", "").trim();
                        value.setText(val);
                    }
                    value.selectAll();
                }
            });

        }
        name.setText(parameter.getName());
        // Rows always start with the unit shown, e.g. a value of 1200 appears as "1200mm";
        // readParameterValues strips it again.
        value.setText(parameter.getValue() + "mm");
        delete.setId(idx);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only custom rows can be deleted; removing both the view and the list entry keeps
                // the row count equal to parameters.size(), which readParameterValues relies on.
                if (parameter.getKey().contains("key")) {
                    parameterContainer.removeView(item);
                    parameters.remove(parameter);
                }
            }
        });

        parameterContainer.addView(item);
    }

    /**
     * Builds the bottom-sheet area picker and stores its list and three level views in fields, so
     * it must run before areaList is used in onCreate. Tapping a level tab resets cityLevel to
     * that level and reloads its list from the code chosen one level up.
     */
    public final Dialog createAreaDialog() {
        Dialog dialog = new Dialog(TaskDetailSizeEditActivity.this);
        Window window = dialog.getWindow();
        window.setContentView(
                LayoutInflater.from(TaskDetailSizeEditActivity.this)
                        .inflate(R.layout.activity_common_receive_addr_area, null));
        //底部弹窗样式
        window.setGravity(Gravity.BOTTOM);
        window.setBackgroundDrawable(getDrawable(R.drawable.shape_corner_radius_half_top_page));
        window.setWindowAnimations(R.style.bottom_pop_anim);
        //设置宽高
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setLayout(layoutParams.width, layoutParams.height);
        areaList = window.findViewById(R.id.listArea);
        firstCityView = window.findViewById(R.id.tvCity1);
        secondCityView = window.findViewById(R.id.tvCity2);
        thirdCityView = window.findViewById(R.id.tvCity3);
        ViewGroup curLocationView = window.findViewById(R.id.curLocation);
        firstCityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cityLevel = 1;
                // An empty code asks for the top-level list.
                requestCityList("");
            }
        });
        secondCityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cityLevel = 2;
                // The tag holds the CityModel set by onCityPicked at level 1, whose code fetches
                // level 2.
                CityModel city = (CityModel) firstCityView.getTag();
                requestCityList(city.getCode());
            }
        });
        thirdCityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cityLevel = 3;
                CityModel city = (CityModel) secondCityView.getTag();
                requestCityList(city.getCode());
            }
        });
        curLocationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLocation();
            }
        });
        return dialog;
    }

    /**
     * Sends only when an account is loaded; the list arrives as an ACCOUNT_CITY_LIST message and
     * is shown at the current cityLevel.
     */
    public final void requestCityList(String code) {
        if (AccountManager.accountModel != null) {
            AccountManager accountManager = new AccountManager(TaskDetailSizeEditActivity.this);
            accountManager.setHandler(handler);
            accountManager.fetchCityList(code);
        }
    }

    /**
     * Walks the first parameters.size() rows, writes each row's name and parsed value into the
     * ParameterModel in its tag, and flags zero values. It always returns true.
     */
    public final boolean readParameterValues() {
        hasZeroValue = false;
        for (int j = 0; j < parameters.size(); j++) {
            ViewGroup viewGroup = (ViewGroup) parameterContainer.getChildAt(j);
            ParameterModel parameter = (ParameterModel) viewGroup.getTag();
            if (parameter != null) {
                TextView editName = viewGroup.findViewById(R.id.editName);
                EditText editValue = viewGroup.findViewById(R.id.editValue);
                parameter.setName(String.valueOf(editName.getText()));
                // Rows show values with an "mm" suffix when not focused, so the unit is stripped
                // before parsing. For example, "1200mm" becomes 1200; an empty field counts as 0.
                String value = editValue.getText().toString().replace("mm", "").trim();
                parameter.setValue(DateTextUtils.toInt(value));
                // An empty or "0mm" field parses to 0 and marks the record so the save dialog
                // warns about it.
                if (parameter.getValue() == 0) {
                    hasZeroValue = true;
                }
                editValue.requestFocus();
            }
        }
        return true;
    }

    /**
     * Looks up every form view from the layout, so it must follow setContentView.
     */
    public final void initViews() {
        backButton = findViewById(R.id.btnBack);
        saveButton = findViewById(R.id.btnSave);
        titleView = findViewById(R.id.tvTitle);
        provinceView = findViewById(R.id.tvProvince);
        cityView = findViewById(R.id.tvCity);
        regionView = findViewById(R.id.tvRegion);
        dropDownIcon = findViewById(R.id.ivDropDown);
        holeNameEdit = findViewById(R.id.editHoleName);
        detailAddrEdit = findViewById(R.id.editDetailAddr);
        noteEdit = findViewById(R.id.editNote);
        floorEdit = findViewById(R.id.editFloor);
        otherEdit = findViewById(R.id.editOther);
        sidingEdit = findViewById(R.id.editSiding);
        editLayout = findViewById(R.id.layoutEdit);
        dropLayout = findViewById(R.id.layoutDrop);
        addParameterLayout = findViewById(R.id.layoutAddParameter);
        parameterContainer = findViewById(R.id.layoutAdd);
        addSizeLayout = findViewById(R.id.layoutAddSize);
        areaLayout = findViewById(R.id.layoutArea);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_detail_size_edit);

        initViews();
        cityAdapter = new CityAdapter(this);
        // createAreaDialog assigns areaList, so the adapter can only be set after this call.
        areaDialog = createAreaDialog();
        areaList.setAdapter(cityAdapter);
        Intent intent = getIntent();
        String id = intent.getStringExtra("id");
        String orderId = intent.getStringExtra("orderId");
        String orderDetailId = intent.getStringExtra("orderDetailId");
        // Missing extra means the screen opens editable.
        editable = intent.getBooleanExtra("doorSave", true);

        //返回按钮
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskDetailSizeEditActivity.this.finish();
            }
        });

        //展开收起
        dropLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expanded = !expanded;
                updateDropDown(expanded);
            }
        });

        //增加参数按钮
        addParameterLayout.setEnabled(editable);
        // New rows get key "key" plus the current size, e.g. with three parameters the key is
        // "key3" and the row id is 3; that prefix is what makes the row deletable with an editable
        // name.
        addParameterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int idx = parameters.size();
                ParameterModel parameterModel = new ParameterModel("key" + idx, "");
                parameters.add(parameterModel);
                addParameterRow(parameterModel, idx);
            }
        });

        //选择区域
        areaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the picker always restarts at the top level with an empty code.
                cityLevel = 1;
                requestCityList("");
                areaDialog.show();
            }
        });
        //保存
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: name first, then area, which fails only when province, city
                // and region are all blank, then the detail address; the first failure shows its
                // message for 2000 ms.
                if (DateTextUtils
                        .isNullOrEmpty(holeNameEdit.getText().toString())) {
                    MessageAlert.showResourceMessage(TaskDetailSizeEditActivity.this, R.string.enter_size_name, 2000);
                } else if (DateTextUtils.isNullOrEmpty(provinceView.getText().toString())
                        && DateTextUtils.isNullOrEmpty(cityView.getText().toString())
                        && DateTextUtils.isNullOrEmpty(regionView.getText().toString())) {
                    MessageAlert.showResourceMessage(TaskDetailSizeEditActivity.this, R.string.enter_size_addr, 2000);
                } else if (DateTextUtils
                        .isNullOrEmpty(detailAddrEdit.getText().toString())) {
                    MessageAlert.showResourceMessage(TaskDetailSizeEditActivity.this, R.string.enter_size_addr_detail, 2000);
                } else {
                    //提交服务器
                    //1校验数据
                    if (collectFormData()) {
                        //2提交数据
                        SweetAlertDialog alertDialog = new SweetAlertDialog(TaskDetailSizeEditActivity.this);
                        // Parameters are set on the model again just before sending; the reply
                        // comes back as TASK_SIZE_VERIFY.
                        alertDialog.setConfirmButton("继续", new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sizeModel.setParameter(parameters);
                                if (AccountManager.accountModel != null) {
                                    TaskRequest request = new TaskRequest(TaskDetailSizeEditActivity.this);
                                    request.setHandler(handler);
                                    request.verifyTaskSize(sizeModel);
                                }
                            }
                        });
                        alertDialog.setCancelText(getString(R.string.cancel));
                        alertDialog.setTitleText("小提示！");
                        // A zero value picks the alternative confirmation text.
                        if (hasZeroValue) {
                            alertDialog.setContentText(getString(R.string.size_confirm_now));
                        } else {
                            alertDialog.setContentText(getString(R.string.size_confirm));
                        }
                        alertDialog.show();
                    }
                }
            }
        });
        if (handler == null) {
            handler = new Handler() {
                @Override
                public void handleMessage(@NonNull Message msg) {
                    super.handleMessage(msg);
                    // On a successful verify, a "REFRESH" flag is stored under
                    // TaskWaitCompleteDetailActivity's canonical name and this screen closes; any
                    // failure, including a null result, only shows a message.
                    if (msg.what == HandlerManager.getMsgWhatCode(
                            HandlerManager.MsgWhat.TASK_SIZE_VERIFY)) {
                        Result result = (Result) msg.obj;
                        if (result == null || result.getStatus() != 1) {
                            MessageAlert.showMessageFor(TaskDetailSizeEditActivity.this
                                    , "获取洞口列表错误", 800);
                        } else {
                            FlagStore.put(TaskWaitCompleteDetailActivity.class.getCanonicalName(), "REFRESH");
                            finish();
                        }
                    } else if (msg.what == HandlerManager.getMsgWhatCode(
                            HandlerManager.MsgWhat.TASK_SIZE)) {
                        Result result = (Result) msg.obj;
                        if (result == null || result.getStatus() != 1) {
                            MessageAlert.showMessageFor(TaskDetailSizeEditActivity.this, "获取洞口详情错误", 800);
                        } else {
                            // The loaded model gets its order ids from this screen's intent, and a
                            // null parameter list is replaced by the defaults, so parameters is
                            // non-null before fillForm.
                            sizeModel = JSON.parseObject(result.getData(), TaskSizeModel.class);
                            if (sizeModel != null) {
                                sizeModel.setOrderDetailId(orderDetailId);
                                sizeModel.setOrderId(orderId);
                                if (sizeModel.getParameter() == null) {
                                    parameters = TaskSizeModel.defaultMeasurements();
                                    sizeModel.setParameter(parameters);
                                } else {
                                    parameters = sizeModel.getParameter();
                                }
                                fillForm();
                            }
                        }
                    } else if (msg.what == HandlerManager.getMsgWhatCode(
                            HandlerManager.MsgWhat.ACCOUNT_CITY_LIST)) {
                        Result result = (Result) msg.obj;
                        if (result == null || result.getStatus() != 1) {
                            // A failed city request shows the server message only when a result
                            // object exists.
                            if (result != null) MessageAlert.showMessageFor(TaskDetailSizeEditActivity.this, result.getMessage(), 2000);
                        } else {
                            List<CityModel> cityList = JSON.parseArray(result.getData(), CityModel.class);
                            cityAdapter.setCities(cityList, cityLevel);
                            cityAdapter.notifyDataSetChanged();
                            // An empty list means the previous pick had no children, so the picked
                            // levels are copied into the form and the dialog closes.
                            if (cityList == null || cityList.size() == 0) {// 没有数据说明选的是区级别了
                                applySelectedArea();
                            }
                        }
                    } else if (msg.what == HandlerManager.getMsgWhatCode(
                            HandlerManager.MsgWhat.GPS_ADDRESS)) {
                        Result result = (Result) msg.obj;
                        if (result == null || result.getStatus() != 1) {
                            if (result != null) MessageAlert.showMessageFor(TaskDetailSizeEditActivity.this, result.getMessage(), 2000);
                        } else {
                            // The province, city and district from the location lookup go straight
                            // into the three area views.
                            GPSAddressModel gpsAddress = JSON.parseObject(result.getData(), GPSAddressModel.class);
                            provinceView.setText(gpsAddress.getProvince());
                            cityView.setText(gpsAddress.getCity());
                            regionView.setText(gpsAddress.getDistrict());
                            areaDialog.dismiss();
                        }
                    }
                }
            };
        }

        // A missing, empty or "0" id means a new record built locally with default measurements;
        // any other id is loaded from the server as a TASK_SIZE message.
        if (DateTextUtils.isNullOrEmpty(id) || id.equals("0")) {
            sizeModel = new TaskSizeModel();
            sizeModel.setOrderDetailId(orderDetailId);
            sizeModel.setOrderId(orderId);
            parameters = TaskSizeModel.defaultMeasurements();
            sizeModel.setParameter(parameters);
            fillForm();
        } else {
            // Without a loaded account no request is sent and fillForm is not called, so the form
            // keeps its layout defaults.
            if (AccountManager.accountModel != null) {
                TaskRequest request = new TaskRequest(this);
                request.setHandler(handler);
                request.getTaskSize(id);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued messages so none are handled after the screen is destroyed.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    /**
     * Copies sizeModel into the form, turning blank values into empty text, then applies editable
     * to each field and the save button, and rebuilds the parameter rows last.
     */
    public void fillForm() {
        if (sizeModel != null) {
            //坑位名称
            holeNameEdit.setText((DateTextUtils.isBlank(sizeModel.getTitle())) ? "" : sizeModel.getTitle());
            //坑位地址
            if (sizeModel.getAddress() != null) {
                provinceView.setText((DateTextUtils.isBlank(sizeModel.getAddress().getProvince()))
                        ? "" : sizeModel.getAddress().getProvince());
                cityView.setText((DateTextUtils.isBlank(sizeModel.getAddress().getCity()))
                        ? "" : sizeModel.getAddress().getCity());
                regionView.setText((DateTextUtils.isBlank(sizeModel.getAddress().getRegion()))
                        ? "" : sizeModel.getAddress().getRegion());
                detailAddrEdit.setText((DateTextUtils.isBlank(sizeModel.getAddress().getDetailAddress()))
                        ? "" : sizeModel.getAddress().getDetailAddress());
            }

            /** 坑位备注 */
            noteEdit.setText((DateTextUtils.isBlank(sizeModel.getNote()))
                    ? "" : sizeModel.getNote());

            /** 位置，左侧，右侧 */
            sidingEdit.setText((DateTextUtils.isBlank(sizeModel.getSiding()))
                    ? "" : sizeModel.getSiding());

            /** 楼层 */
            floorEdit.setText((DateTextUtils.isBlank(sizeModel.getFloor()))
                    ? "" : sizeModel.getFloor());

            /** 其他信息 */
            otherEdit.setText((DateTextUtils.isBlank(sizeModel.getOther()))
                    ? "" : sizeModel.getOther());

            holeNameEdit.setEnabled(editable);
            provinceView.setEnabled(editable);
            cityView.setEnabled(editable);
            regionView.setEnabled(editable);
            detailAddrEdit.setEnabled(editable);
            noteEdit.setEnabled(editable);
            sidingEdit.setEnabled(editable);
            floorEdit.setEnabled(editable);
            otherEdit.setEnabled(editable);
            if (!editable) {
                saveButton.setVisibility(View.GONE);
            } else {
                saveButton.setVisibility(View.VISIBLE);
            }
            //参数
            fillParameterRows();
        }
    }

    public final void applySelectedArea() {
        // A blank third level means only two levels were picked, so the first name fills both
        // province and city and the second fills region; e.g. picks "A" then "B" give province A,
        // city A, region B.
        if (DateTextUtils.isBlank(thirdCityView.getText().toString())) {
            provinceView.setText(firstCityView.getText().toString());
            cityView.setText(firstCityView.getText().toString());
            regionView.setText(secondCityView.getText().toString());
        } else {
            provinceView.setText(firstCityView.getText().toString());
            cityView.setText(secondCityView.getText().toString());
            regionView.setText(thirdCityView.getText().toString());
        }
        areaDialog.dismiss();
    }

    /**
     * True hides the edit section and shows the down arrow; false shows it with the up arrow.
     */
    public final void updateDropDown(boolean expandable) {
        if (expandable) {
            editLayout.setVisibility(View.GONE);
            dropDownIcon.setImageDrawable(getDrawable(R.drawable.vector_arrow_down_24dp));
        } else {
            editLayout.setVisibility(View.VISIBLE);
            dropDownIcon.setImageDrawable(getDrawable(R.drawable.vector_arrow_up_24dp));
        }
    }

    /**
     * Reads every form field into sizeModel, replacing its address with a new AddressModel at
     * index 0, then reads the parameter rows. sizeModel must be non-null.
     */
    public final boolean collectFormData() {
        String name = holeNameEdit.getText().toString();
        String province = provinceView.getText().toString();
        String city = cityView.getText().toString();
        String region = regionView.getText().toString();
        String address = detailAddrEdit.getText().toString();
        String note = noteEdit.getText().toString();
        String other = otherEdit.getText().toString();
        String siding = sidingEdit.getText().toString();
        String floor = floorEdit.getText().toString();
        sizeModel.setTitle(name);
        AddressModel addressModel = new AddressModel();
        addressModel.setIndex(0);
        addressModel.setProvince(province);
        addressModel.setCity(city);
        addressModel.setRegion(region);
        addressModel.setDetailAddress(address);
        sizeModel.setAddress(addressModel);
        sizeModel.setNote(note);
        sizeModel.setFloor(floor);
        sizeModel.setOther(other);
        sizeModel.setSiding(siding);
        return readParameterValues();
    }

    /**
     * Records a city picked at level index in that level's view and tag and clears every lower
     * level, so a changed province cannot keep an old city. A null pick is ignored.
     */
    public void onCityPicked(int index, CityModel cityModel) {
        if (cityModel == null)
            return;
        switch (index) {
            case 1: {
                firstCityView.setText(cityModel.getCity());
                firstCityView.setTag(cityModel);
                secondCityView.setText("");
                secondCityView.setTag("");
                thirdCityView.setText("");
                thirdCityView.setTag("");
            }
            break;
            case 2: {
                secondCityView.setText(cityModel.getCity());
                secondCityView.setTag(cityModel);
                thirdCityView.setText("");
                thirdCityView.setTag("");
            }
            break;
            case 3: {
                thirdCityView.setText(cityModel.getCity());
                thirdCityView.setTag(cityModel);
                // A third-level pick is final, so the area is applied and the dialog closes
                // without another request.
                applySelectedArea();
            }
            break;
        }
        // Picking at level 1 or 2 advances cityLevel and requests the children of that code; e.g.
        // a level-1 pick sets cityLevel to 2, and if that list comes back empty the handler
        // applies the area.
        if (index > 0 && index < 3) {// 表示不是选的最后一级
            cityLevel++;
            requestCityList(cityModel.getCode()); // 请求下级数据
        }
    }
}
