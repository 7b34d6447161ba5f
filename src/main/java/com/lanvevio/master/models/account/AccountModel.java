/*
 * Holds one account's profile as a mutable bean: personal details, group membership, service
 * details, ratings, message lists, a position, a wallet and a token. Each field sits behind a
 * plain getter and setter with no checks or side effects. Nested objects (LocationModel,
 * ThirdAccountModel, WalletMinModel and the MsgUQueryModel lists) are kept by reference, so the
 * bean shares them with whoever supplied them. The only logic is toLocal, which copies just the
 * token into a LocalAccountModel.
 */
package com.lanvevio.master.models.account;

import com.lanvevio.master.models.message.MsgUQueryModel;

import java.util.List;

/**
 * Unlike BaiduPushRequestModel, CityModel and MasterCertModel beside it, this class does not
 * implement Serializable.
 */
public class AccountModel {
    private String addr;// 地址
    private int age;// 年龄
    /**
     * authed and authored are separate flags with near-identical names, and each has its own
     * accessor pair, so setting one leaves the other as it was.
     */
    private boolean authed;// 是否认证
    private boolean authored;
    private String birth;// 生日
    private String createTime;// 创建时间
    private String desc;
    private String email;
    private String groupId;
    private String groupname;
    private String grouplevel;
    private boolean groupAdmin;
    private String icon;// 头像
    private String id;// 用户id
    private String imgs;
    private String inTime;
    /**
     * integral is a long while the counters ordercount and times are ints, so only integral can
     * hold values beyond the int range.
     */
    private long integral;// 积分
    private String level;// 等级
    private String locationcode;//行政城市代码
    private String msgUser;
    private String name;// 名字
    private String nick;// 昵称
    private int ordercount;// 处理订单量
    private String personality;
    private LocationModel position;// 坐标点
    /**
     * queryFMsg and queryUMsg are separate lists that start null rather than empty, so callers
     * must check for null before iterating.
     */
    private List<MsgUQueryModel> queryFMsg;
    private List<MsgUQueryModel> queryUMsg;
    private String realName;// 真实名字
    private String searchKeyW;
    private String serviceAddr;// 服务区域
    private String serviceIntroduce;// 服务介绍
    private boolean stared;// 是否已经收藏
    private int sex;// 性别
    private String skills;
    private String status;// 状态
    private String tel;
    private ThirdAccountModel thirdAccount;
    private int times;
    /**
     * token is the only field that toLocal carries over, and getToken returns it as stored, with
     * no masking.
     */
    private String token;
    private String type;
    private WalletMinModel wallet;// 我的钱包
    private String workYears;//工作年限
    private String workerComment;
    /**
     * eR, oR and sR default to 0.0 when never set, and their accessors geteR/seteR, getoR/setoR
     * and getsR/setsR keep the field names' casing exactly.
     */
    private double eR;
    private double oR;
    private double sR;
    private boolean onService;
    private boolean unamed;

    /**
     * Every field keeps its Java default (null, 0, 0.0 or false) until a setter runs, so an unset
     * age or sex reads as 0 and an unset flag reads as false.
     */
    public AccountModel() {
    }

    public String getAddr() {
        return addr;
    }

    public int getAge() {
        return age;
    }

    public String getBirth() {
        return birth;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getDesc() {
        return desc;
    }

    public String getEmail() {
        return email;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGrouplevel() {
        return grouplevel;
    }

    public String getGroupname() {
        return groupname;
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public String getImgs() {
        return imgs;
    }

    public String getInTime() {
        return inTime;
    }

    public long getIntegral() {
        return integral;
    }

    public String getLevel() {
        return level;
    }

    public String getLocationcode() {
        return locationcode;
    }

    public String getMsgUser() {
        return msgUser;
    }

    public String getName() {
        return name;
    }

    public String getNick() {
        return nick;
    }

    public int getOrdercount() {
        return ordercount;
    }

    public String getPersonality() {
        return personality;
    }

    public LocationModel getPosition() {
        return position;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that adds or removes entries changes
     * this account's data.
     */
    public List<MsgUQueryModel> getQueryFMsg() {
        return queryFMsg;
    }

    public List<MsgUQueryModel> getQueryUMsg() {
        return queryUMsg;
    }

    public String getRealName() {
        return realName;
    }

    public String getSearchKeyW() {
        return searchKeyW;
    }

    public String getServiceAddr() {
        return serviceAddr;
    }

    public String getServiceIntroduce() {
        return serviceIntroduce;
    }

    public int getSex() {
        return sex;
    }

    public String getSkills() {
        return skills;
    }

    public String getStatus() {
        return status;
    }

    public String getTel() {
        return tel;
    }

    public ThirdAccountModel getThirdAccount() {
        return thirdAccount;
    }

    public int getTimes() {
        return times;
    }

    public String getToken() {
        return token;
    }

    public String getType() {
        return type;
    }

    public WalletMinModel getWallet() {
        return wallet;
    }

    public String getWorkYears() {
        return workYears;
    }

    public String getWorkerComment() {
        return workerComment;
    }

    public double geteR() {
        return eR;
    }

    public double getoR() {
        return oR;
    }

    public double getsR() {
        return sR;
    }

    /**
     * Boolean properties use the is prefix, so bean tools see the property names authed, authored,
     * groupAdmin, onService, personalize, stared and unamed.
     */
    public boolean isAuthed() {
        return authed;
    }

    public boolean isAuthored() {
        return authored;
    }

    public boolean isGroupAdmin() {
        return groupAdmin;
    }

    public boolean isOnService() {
        return onService;
    }

    /**
     * Reads the personalize field declared near the end of the class, which Java allows because
     * instance fields are visible to every method.
     */
    public boolean isPersonalize() {
        return personalize;
    }

    public boolean isStared() {
        return stared;
    }

    public boolean isUnamed() {
        return unamed;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setAuthed(boolean authed) {
        this.authed = authed;
    }

    public void setAuthored(boolean authored) {
        this.authored = authored;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setGroupAdmin(boolean groupAdmin) {
        this.groupAdmin = groupAdmin;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGrouplevel(String grouplevel) {
        this.grouplevel = grouplevel;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImgs(String imgs) {
        this.imgs = imgs;
    }

    public void setInTime(String inTime) {
        this.inTime = inTime;
    }

    public void setIntegral(long integral) {
        this.integral = integral;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setLocationcode(String locationcode) {
        this.locationcode = locationcode;
    }

    public void setMsgUser(String msgUser) {
        this.msgUser = msgUser;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setOnService(boolean onService) {
        this.onService = onService;
    }

    public void setOrdercount(int ordercount) {
        this.ordercount = ordercount;
    }

    public void setPersonality(String personality) {
        this.personality = personality;
    }

    public void setPersonalize(boolean personalize) {
        this.personalize = personalize;
    }

    public void setPosition(LocationModel position) {
        this.position = position;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show through getQueryFMsg,
     * and passing null clears the field.
     */
    public void setQueryFMsg(List<MsgUQueryModel> queryFMsg) {
        this.queryFMsg = queryFMsg;
    }

    public void setQueryUMsg(List<MsgUQueryModel> queryUMsg) {
        this.queryUMsg = queryUMsg;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setSearchKeyW(String searchKeyW) {
        this.searchKeyW = searchKeyW;
    }

    public void setServiceAddr(String serviceAddr) {
        this.serviceAddr = serviceAddr;
    }

    public void setServiceIntroduce(String serviceIntroduce) {
        this.serviceIntroduce = serviceIntroduce;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setSkills(String skills) {
        this.skills = skills;
    }

    public void setStared(boolean stared) {
        this.stared = stared;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setThirdAccount(ThirdAccountModel thirdAccount) {
        this.thirdAccount = thirdAccount;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUnamed(boolean unamed) {
        this.unamed = unamed;
    }

    /**
     * Stores the WalletMinModel reference as given, so edits made through getWallet() alter this
     * account's wallet.
     */
    public void setWallet(WalletMinModel wallet) {
        this.wallet = wallet;
    }

    public void setWorkYears(String workYears) {
        this.workYears = workYears;
    }

    public void setWorkerComment(String workerComment) {
        this.workerComment = workerComment;
    }

    public void seteR(double eR) {
        this.eR = eR;
    }

    public void setoR(double oR) {
        this.oR = oR;
    }

    public void setsR(double sR) {
        this.sR = sR;
    }

    private boolean personalize;

    /**
     * Builds a new LocalAccountModel on every call and sets only its token, dropping every other
     * profile field. For example, an account with token "abc" and nick "Lee" yields a local model
     * whose getToken() is "abc" and which holds nothing else. A null token is passed through
     * unchanged.
     */
    public LocalAccountModel toLocal() {
        LocalAccountModel localAccount = new LocalAccountModel();
        localAccount.setToken(getToken());
        return localAccount;
    }
}
