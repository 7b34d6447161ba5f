/*
 * Shows one worker's profile, fetched by the workerId intent extra, and can hand that worker back
 * to WorkerOrderAddSearchSelectActivity. onCreate binds the views, builds a Handler, then asks
 * AccountManager for the detail and the cert list. Each reply comes back as a Message whose what
 * code picks a branch. The detail branch parses a WorkerModel into the worker field and calls
 * showWorker, which fills the views and, only when the worker has imgs, starts a third request
 * whose reply feeds showMediaImgs. The select button reads the same worker field, so it sends
 * whatever detail has arrived by the time it is pressed.
 */
package com.lanvevio.master.activities;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.lanvevio.master.R;
import com.lanvevio.master.adapters.childViewAdapter.MasterDetailCertListAdapter;
import com.lanvevio.master.adapters.mediaViewAdapter.MasterDetailImageShowAdapter;
import com.lanvevio.master.common.HandlerManager;
import com.lanvevio.master.common.MyAppCompatActivity;
import com.lanvevio.master.controls.WrappedLinearLayout;
import com.lanvevio.master.models.Result;
import com.lanvevio.master.models.media.MediaCenterModel;
import com.lanvevio.master.models.workerOrder.WorkerCertModel;
import com.lanvevio.master.models.workerOrder.WorkerModel;
import com.lanvevio.master.views.ImageViewEx;

import java.util.List;

import api.AccountManager;
import app.config.ApiUrls;
import ui.MessageAlert;
import util.DateTextUtils;

/**
 * 大师详情界面
 */
public class MasterDetailActivity extends MyAppCompatActivity {

    private ImageViewEx masterIconView;
    private TextView nickText;
    private TextView levelText;
    private TextView telText;
    private TextView groupNameText;
    private ImageViewEx authorIconView;
    private TextView authorText;
    private TextView serviceIntroText;
    private TextView realNameText;
    private TextView ageText;
    private TextView serviceAddrText;
    private TextView inTimeText;
    private TextView focusNumberText;
    private TextView workYearsText;
    private TextView commentText;
    private TextView titleImgText;
    private TextView attitudeText;
    private RatingBar attitudeBar;
    private TextView speedText;
    private RatingBar speedBar;
    private TextView effText;
    private RatingBar effBar;

    private ImageView backButton;
    private Button selectButton;

    /**
     * Set only by the MASTER_DETAIL reply; showWorker reads it and the select button serializes
     * it.
     */
    private WorkerModel worker;

    /**
     * Receives every AccountManager reply for this page; onDestroy drops its queued messages and
     * clears the field.
     */
    private Handler handler;

    private RecyclerView certList;
    private RecyclerView workerImgsList;
    private MasterDetailCertListAdapter certListAdapter;
    /**
     * Created on the first non-empty image reply and reused for any later one.
     */
    private MasterDetailImageShowAdapter imageShowAdapter;

    /**
     * Holds one TextView per skill, added by addSkillTag.
     */
    private WrappedLinearLayout skillLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master_detail);

        // Views must be bound first, since the lines below set visibility and listeners on them.
        bindViews();

        Intent intent = getIntent();
        String workerId = intent.getStringExtra("workerId");

        String name = intent.getStringExtra("name");
        // 从团队进入时不显示选择按钮
        if (name != null && name.equals("team")) {
            selectButton.setVisibility(View.GONE);
        } else {
            // Any other value, or no name extra at all, shows the button.
            selectButton.setVisibility(View.VISIBLE);
        }

        // The cert adapter is attached before any data arrives, so the list starts empty and the
        // reply only needs setCerts plus notifyDataSetChanged.
        certListAdapter = new MasterDetailCertListAdapter(MasterDetailActivity.this);
        certList.setAdapter(certListAdapter);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 选择当前的大师，返回到上一页
                Result result = new Result();
                Message resultMsg = Message.obtain();
                // Status 1 is the same success value this page checks on its own replies; the
                // receiver gets the worker as a JSON string in data, not as the object.
                result.setStatus(1);
                result.setData(JSON.toJSONString(worker));

                resultMsg.what = HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.WORKER_SELECT);
                resultMsg.obj = result;
                // The choice reaches the selecting page through its static handler rather than
                // through an activity result, and this page then closes.
                WorkerOrderAddSearchSelectActivity.getStaticHandler().sendMessage(resultMsg);

                finish();
            }
        });

        // The handler must exist before the fetch calls below, because each AccountManager is
        // given it and posts its reply to it.
        if (handler == null) {
            handler = new Handler() {
                @Override
                public void handleMessage(@NonNull Message msg) {
                    super.handleMessage(msg);

                    if (msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.MASTER_DETAIL)) {
                        Result result = (Result)msg.obj;
                        // Any status other than 1 counts as failure: the server message is shown
                        // for 2000 ms when a result exists, and a null result is dropped silently.
                        if (result == null || result.getStatus() != 1) {
                            if (result != null) MessageAlert.showMessageFor(MasterDetailActivity.this, result.getMessage(), 2000);
                            return ;
                        }

                        // 获取bean
                        worker = JSON.parseObject(result.getData(), WorkerModel.class);
                        showWorker();
                    } else if (msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.MASTER_CERT_LIST)) {
                        Result result = (Result)msg.obj;
                        // Cert failures are dropped without a message, and a null or empty list
                        // leaves the adapter unchanged.
                        if (result == null || result.getStatus() != 1) {
                            return ;
                        }

                        List<WorkerCertModel> certs = JSON.parseArray(result.getData(), WorkerCertModel.class);
                        if (certs != null && certs.size() > 0) {
                            certListAdapter.setCerts(certs);
                            certListAdapter.notifyDataSetChanged();
                        }
                    } else if (msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.MASTER_MEDIA_IMGS)) {
                        Result result = (Result)msg.obj;
                        if (result == null || result.getStatus() != 1) {
                            if (result != null) MessageAlert.showMessageFor(MasterDetailActivity.this, result.getMessage(), 2000);
                            return ;
                        }

                        // Only the imgs2 list of the parsed MediaUrl is used, in showMediaImgs.
                        MediaCenterModel.MediaUrl mediaUrl = JSON.parseObject(result.getData(), MediaCenterModel.MediaUrl.class);
                        if (mediaUrl != null) {
                            showMediaImgs(mediaUrl);
                        }
                    }
                }
            };
        }

        // Nothing is fetched without an account model, and the views then keep their layout
        // defaults.
        if (AccountManager.accountModel != null) {
            AccountManager accountManager = new AccountManager(MasterDetailActivity.this);
            accountManager.setHandler(handler);

            // 获取大师的信息
            accountManager.fetchDetail(workerId);
            // Detail and certs are requested together; each reply branch updates its own views, so
            // neither depends on the other.
            accountManager.fetchCertList(workerId);

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Passing null removes every pending callback and message, so queued replies are not
            // handled once the page is gone.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Appends one tag to skillLayout: a blank skill gives a plain unstyled 无 label, anything else
     * a chip in colorPrimary with content_in_space padding on both sides and margins on the left,
     * right and bottom that space the chips apart.
     */
    private void addSkillTag(String skill) {
        if (DateTextUtils.isBlank(skill)) {
            TextView textView = new TextView(MasterDetailActivity.this);
            textView.setText("无");
            skillLayout.addView(textView);
        } else {
            TextView textView = new TextView(MasterDetailActivity.this);
            textView.setText(skill);
            textView.setTextColor(getResources().getColor(R.color.colorPrimary));
            textView.setBackgroundResource(R.drawable.shape_mine_major_master_skills_primary_btn);

            textView.setPadding(getResources().getDimensionPixelSize(R.dimen.content_in_space), 0,
                    getResources().getDimensionPixelOffset(R.dimen.content_in_space), 0);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(getResources().getDimensionPixelSize(R.dimen.content_in_space), 0,
                    getResources().getDimensionPixelSize(R.dimen.content_in_space),
                    getResources().getDimensionPixelSize(R.dimen.content_in_space));
            textView.setLayoutParams(layoutParams);
            skillLayout.addView(textView);
        }
    }

    private void bindViews() {
        backButton = findViewById(R.id.btnBack);
        selectButton = findViewById(R.id.btnSelect);
        nickText = findViewById(R.id.tvNick);
        levelText = findViewById(R.id.tvLevel);
        telText = findViewById(R.id.tvTel);
        groupNameText = findViewById(R.id.tvGroupName);
        authorText = findViewById(R.id.tvAuthor);
        serviceIntroText = findViewById(R.id.tvServiceIntroduce);
        realNameText = findViewById(R.id.tvRealName);
        ageText = findViewById(R.id.tvInfoAge);
        serviceAddrText = findViewById(R.id.tvServiceAddr);
        inTimeText = findViewById(R.id.tvInfoInTime);
        focusNumberText = findViewById(R.id.tvFocusNumber);
        workYearsText = findViewById(R.id.tvWorkYears);
        commentText = findViewById(R.id.tvInfoComment);
        titleImgText = findViewById(R.id.tvTitleImg);
        attitudeBar = findViewById(R.id.rgbAttitude);
        speedBar = findViewById(R.id.rgbSpeed);
        effBar = findViewById(R.id.rgbEff);
        attitudeText = findViewById(R.id.tvAttitude);
        speedText = findViewById(R.id.tvSpeed);
        effText = findViewById(R.id.tvEff);

        masterIconView = findViewById(R.id.ivMasterIcon);
        authorIconView = findViewById(R.id.ivAuthor);

        workerImgsList = findViewById(R.id.listWorkerImgs);
        certList = findViewById(R.id.listCert);
        skillLayout = findViewById(R.id.layoutSkill);

    }

    /**
     * Fills the profile views from worker and returns at once while it is null.
     */
    private void showWorker() {
        if (worker == null) return ;

        // 展示数据
        masterIconView.loadImage(
                ApiUrls.buildFullUrl("anjia", worker.getIcon(), "!user_head"), "", R.drawable.ic_common_default_head_128px);

        nickText.setText(worker.getNick());
        // Level is shown as plain number text; below, the tel keeps characters 0 to 2 and
        // everything from index 7, e.g. 12345678901 becomes 123****8901.
        levelText.setText(worker.getLevel() + "");
        // 手机号中间四位隐藏
        telText.setText(worker.getTel().substring(0, 3) + "****" + worker.getTel().substring(7));
        // The group name is shown only when a group id is set; otherwise the fixed text 暂无团队
        // replaces it.
        if (!DateTextUtils.isBlank(worker.getGroupId()))
            groupNameText.setText(worker.getGroupName());
        else {
            groupNameText.setText("暂无团队");
        }

        setAuthored(worker.isAuthored());
        // A blank introduction falls back to the lazy_leave_nothing string.
        serviceIntroText.setText(DateTextUtils.isBlank(worker.getServiceIntroduce()) ? getResources().getString(R.string.lazy_leave_nothing) : worker.getServiceIntroduce());
        realNameText.setText(worker.getRealName());
        // Age 0 is treated as unknown and shows nothing; 35 shows as "35 岁".
        ageText.setText(worker.getAge() == 0 ? "" : worker.getAge() + " 岁");
        serviceAddrText.setText(worker.getServiceAddr());
        inTimeText.setText(worker.getInTime());
        workYearsText.setText(worker.getWorkYears());
        commentText.setText(worker.getDesc());

        // All three ratings follow one rule: a nonzero value shows with one decimal and sets the
        // stars, e.g. 4.5 gives "4.5" and setRating(4.5), while 0 shows the none string and empty
        // stars.
        if (worker.getoR() != 0) {
            attitudeText.setText(String.format("%.1f", worker.getoR()));
            attitudeBar.setRating((float) worker.getoR());
        } else {
            attitudeText.setText(getString(R.string.none));
            attitudeBar.setRating(0.0f);
        }

        if (worker.geteR() != 0) {
            speedText.setText(String.format("%.1f", worker.geteR()));
            speedBar.setRating((float) worker.geteR());
        } else {
            speedText.setText(getString(R.string.none));
            speedBar.setRating(0.0f);
        }

        if (worker.getsR() != 0) {
            effText.setText(String.format("%.1f", worker.getsR()));
            effBar.setRating((float) worker.getsR());
        } else {
            effText.setText(getString(R.string.none));
            effBar.setRating(0.0f);
        }


        // 显示skill的标签内容
        // 技能分割成字符串数组
        String[] skills = null;
        // Every @ is removed and the rest split on |, e.g. "@a@|@b@" gives a and b; String.split
        // drops trailing empty pieces.
        if (!DateTextUtils.isBlank(worker.getSkills())) {
            skills = worker.getSkills().replace("@", "").split("\\|");
        }
        // When there are no skills a single 无 tag is added, so the skill row is not left empty.
        if (skills == null || skills.length <= 0) {
            // 添加一个空的
            addSkillTag(null);
        } else {
            for (String skill : skills) {
                addSkillTag(skill);
            }
        }

        // With no imgs the image title and list are hidden and no media request is made; otherwise
        // a new AccountManager posts the media reply to the same handler.
        if (worker.getImgs() == null || worker.getImgs().isEmpty()) {
            titleImgText.setVisibility(View.GONE);
            workerImgsList.setVisibility(View.GONE);

        } else {
            AccountManager accountManager = new AccountManager(MasterDetailActivity.this);
            accountManager.setHandler(handler);
            // 获取大师的图片展示
            accountManager.fetchMediaImgs(worker.getId());
        }
    }

    /**
     * True tints the author icon and text colorPrimary with already_authored; false uses grey9
     * with no_authored.
     */
    private void setAuthored(boolean authored) {
        if (authored) {
            authorIconView.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
            authorText.setTextColor(getResources().getColor(R.color.colorPrimary));
            authorText.setText(R.string.already_authored);
        } else {
            authorIconView.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.grey9)));
            authorText.setTextColor(getResources().getColor(R.color.grey9));
            authorText.setText(R.string.no_authored);
        }
    }

    /**
     * Hides the image title and list when imgs2 is null or empty; otherwise shows them and gives
     * the list the imgs2 media.
     */
    private void showMediaImgs(MediaCenterModel.MediaUrl mediaUrl) {
        if (mediaUrl.getImgs2() == null || mediaUrl.getImgs2().size() <= 0) {
            titleImgText.setVisibility(View.GONE);
            workerImgsList.setVisibility(View.GONE);

            return ;
        }

        titleImgText.setVisibility(View.VISIBLE);
        workerImgsList.setVisibility(View.VISIBLE);

        // setAdapter runs on every reply, after setMediaList, so the list binds the new media even
        // when the adapter is reused.
        if (imageShowAdapter == null) {
            imageShowAdapter = new MasterDetailImageShowAdapter(MasterDetailActivity.this);
        }

        imageShowAdapter.setMediaList(mediaUrl.getImgs2());
        workerImgsList.setAdapter(imageShowAdapter);
    }
}
