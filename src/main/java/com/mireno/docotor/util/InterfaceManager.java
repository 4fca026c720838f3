/*
 * Central table of the backend endpoints and request tags, plus two helpers that sign and send
 * requests. Every INTERFACE_ URL and KNOWLEDGE_DETAIL_URL is INTERFACE_ADDRESS followed by a fixed
 * path. These values are computed once, when the class is initialised. makePostRequest and
 * makeGetRequest run the same three steps in order. First, when params is non-null, they log the
 * URL and each parameter name through Logger. Next, the TXSignUtil singleton signs the request
 * with APP_SECRET and the method name. Last, the URL, the same params object and a tag go to the
 * TXHttpUtil singleton. The class holds no mutable state.
 */
package com.mireno.docotor.util;

import com.loopj.android.http.RequestParams;
import com.mireno.android.utils.TXHttpUtil;
import com.mireno.android.utils.TXSignUtil;

import org.apache.http.message.BasicNameValuePair;

import java.util.List;

/**
 *
 * 接口管理类。
 *
 */

public class InterfaceManager {

    public static final boolean DEBUG = false;

    /**
     * Secret that both request helpers pass to makeSign, so changing it alters every signature the
     * app produces.
     */
    public static final String APP_SECRET = "YOUR_APP_SECRET";

    public static final String XXTEA_KEY = "YOUR_XXTEA_KEY";

    /**
     * Tag strings of the kind the request helpers take as their last argument and forward to
     * TXHttpUtil. All 63 values are distinct, which any code comparing tags to tell requests apart
     * relies on, so keep new ones unique. A value does not always echo its constant's name.
     */
    public static final String REQUEST_TAG_IMG_CODE = "img_code";
    public static final String REQUEST_TAG_SEND_CODE = "send_code";
    public static final String REQUEST_TAG_REGISTER = "register";
    public static final String REQUEST_TAG_LOGIN = "login";
    public static final String REQUEST_TAG_RESET_PWD = "reset_pwd";
    public static final String REQUEST_TAG_VER_CODE = "ver_code";
    public static final String REQUEST_TAG_HOME_DATA = "home_data";
    public static final String REQUEST_TAG_SESSION_ID = "session_id";
    public static final String REQUEST_TAG_PATIENT_LIST = "patient_list";
    public static final String REQUEST_TAG_ADD_PATIENT = "add_patient";
    public static final String REQUEST_TAG_UPLOAD_AVATAR = "upload_avatar";
    public static final String REQUEST_TAG_UPLOAD_IMAGE = "upload_image";
    /**
     * The value is "upload_nickname", not an update_ form; code that matches on the string must
     * use this exact text.
     */
    public static final String REQUEST_TAG_UPDATE_NICKNAME = "upload_nickname";
    public static final String REQUEST_TAG_UPDATE_USERINFO = "update_userinfo";
    public static final String REQUEST_TAG_GET_USERINFO = "get_user_info";
    public static final String REQUEST_TAG_FIND_DEPARTMENT = "find_department";
    public static final String REQUEST_TAG_FIND_HOSPITAL = "find_hospital";
    public static final String REQUEST_TAG_FOLLOW_DOCOTOR = "follow_docotor";
    public static final String REQUEST_TAG_UNFOLLOW_DOCOTOR = "unfollow_docotor";
    public static final String REQUEST_TAG_DOCOTOR_LIST = "docotor_list";
    public static final String REQUEST_TAG_DOCOTOR_DETAIL = "docotor_detail";
    public static final String REQUEST_TAG_MY_DOCOTOR = "my_docotor";
    public static final String REQUEST_TAG_SELECT_PATIENT = "select_patient";
    public static final String REQUEST_TAG_SELECT_PAT = "select_pat";
    public static final String REQUEST_TAG_FIND_DOCOTOR = "find_docotor";
    public static final String REQUEST_TAG_IMAGE_CONSULT = "image_consult";
    public static final String REQUEST_TAG_CHECK_PHONE_ASK = "check_phone_ask";
    public static final String REQUEST_TAG_BIND_PATIENT = "bind_patient";
    public static final String REQUEST_TAG_DELETE_PATIENT = "delete_patient";
    public static final String REQUEST_TAG_EDIT_PATIENT = "edit_patient";
    public static final String REQUEST_TAG_FEED_BACK = "feed_back";
    public static final String REQUEST_TAG_ORDER_LIST = "order_list";
    public static final String REQUEST_TAG_CONSULT_LIST = "consult_list";
    public static final String REQUEST_TAG_CONSULT_DETAIL = "consult_detail";
    public static final String REQUEST_TAG_FIND_DISEASE = "find_disease";
    public static final String REQUEST_TAG_USER_ATTENTION = "user_attention";
    public static final String REQUEST_TAG_USER_COMMENTS = "user_comments";
    public static final String REQUEST_TAG_BALANCE_SURPLUS = "balance_surplus";
    public static final String REQUEST_TAG_BALANCE_LIST = "balance_list";
    public static final String REQUEST_TAG_BALANCE_DETAIL = "balance_detail";
    public static final String REQUEST_TAG_WITHDRAW_CASH = "withdraw_cash";
    public static final String REQUEST_TAG_ADD_BANK_CARD = "add_bank_card";
    public static final String REQUEST_TAG_DEL_BANK_CARD = "del_bank_card";
    public static final String REQUEST_TAG_ORDER_DETAIL = "order_detail";
    public static final String REQUEST_TAG_BIND_CARD_VCODE = "bind_card_vcode";
    public static final String REQUEST_TAG_CANCEL_ORDER = "cancel_order";
    public static final String REQUEST_TAG_MY_ORDER_LIST = "my_order_list";
    public static final String REQUEST_TAG_GOTO_PAYMENT = "goto_payment";
    public static final String REQUEST_TAG_MESSAGE_LIST = "message_list";
    public static final String REQUEST_TAG_MESSAGE_UNREAD = "message_unread";
    public static final String REQUEST_TAG_APPRAISE_LIST = "appraise_list";
    public static final String REQUEST_TAG_CHECK_PAYPWD = "check_pay_pwd";
    public static final String REQUEST_TAG_EDIT_PAYPWD = "edit_pay_pwd";
    public static final String REQUEST_TAG_VERIFY_PAYPWD = "verify_pay_pwd";
    public static final String REQUEST_TAG_ADD_CONSULT = "add_consult";
    public static final String REQUEST_TAG_ADD_COMMENT = "add_comment";
    public static final String REQUEST_TAG_CARD_LIST = "card_list";
    /**
     * The value is only "push_id"; match on this literal, not on the constant's name.
     */
    public static final String REQUEST_TAG_UPDATE_PUSHID = "push_id";
    public static final String REQUEST_TAG_CONTINUE_ASK = "continue_ask";
    public static final String REQUEST_TAG_MESSAGE_DETAIL = "message_detail";
    /**
     * The value keeps the trailing underscore: "search_".
     */
    public static final String REQUEST_TAG_SEARCH_ = "search_";
    public static final String REQUEST_TAG_HOSPITAL_DETAIL = "hospital_detail";
    public static final String REQUEST_TAG_UPDATE_SEX = "update_sex";


    /**
     * The backend's address, read from the system property "interface.address" so that a run can
     * point the app at another server; ends with "/".
     */
    public static final String INTERFACE_ADDRESS = System.getProperty("interface.address", "https://api.clinic.example/");
    /**
     * Derived constants are concatenated once during class initialisation, so INTERFACE_ADDRESS
     * must end with "/". A base ending in a slash plus Api/Account/login yields
     * .../Api/Account/login; a base without it would fuse the path onto its last segment. Setting
     * interface.address after this class has loaded changes none of these values. This page URL
     * ends in an open kid= parameter, so an id is appended as-is: 42 gives a string ending in
     * kid=42.
     */
    public static final String KNOWLEDGE_DETAIL_URL = INTERFACE_ADDRESS + "wechat/#/k-detail?platform=app&kid=";
    /**
     * Ends with session_id=, so the caller appends the session id string directly and the result
     * is already a full URL.
     */
    public static final String INTERFACE_IMG_CODE = INTERFACE_ADDRESS + "Api/Account/verify?session_id="; // 获得图形验证码。
    public static final String INTERFACE_SEND_CODE = INTERFACE_ADDRESS + "Api/Account/send_code"; // 获得短信验证码。
    public static final String INTERFACE_REGISTER = INTERFACE_ADDRESS + "Api/Account/register"; // 注册。
    public static final String INTERFACE_LOGIN = INTERFACE_ADDRESS + "Api/Account/login"; // 登录
    public static final String INTERFACE_RESET_PWD = INTERFACE_ADDRESS + "Api/Account/reset_password"; // 重置密码。
    public static final String INTERFACE_VER_CODE = INTERFACE_ADDRESS + "Api/Account/regcode";//注册时获取短信验证码。
    public static final String INTERFACE_HOME_DATA = INTERFACE_ADDRESS + "Api/Index/homepage";//获取首页数据
    public static final String INTERFACE_SESSION_ID = INTERFACE_ADDRESS + "Api/Account/setCode";//获取session id
    public static final String INTERFACE_PATIENT_LIST = INTERFACE_ADDRESS + "Api/Patient/lists";//获取patient信息
    public static final String INTERFACE_ADD_PATIENT = INTERFACE_ADDRESS + "Api/Patient/add";//添加就诊人
    public static final String INTERFACE_UPLOAD_AVATAR = INTERFACE_ADDRESS + "Api/User/updatehead";//上传头像
    public static final String INTERFACE_UPLOAD_IMAGE = INTERFACE_ADDRESS + "Api/Ask/upFiles";//上传图片
    public static final String INTERFACE_UPDATE_USERINFO = INTERFACE_ADDRESS + "Api/User/update";//上传用户信息
    public static final String INTERFACE_GET_USREINFO = INTERFACE_ADDRESS + "Api/User/info";//获取用户信息
    public static final String INTERFACE_FIND_DEPARTMENT = INTERFACE_ADDRESS + "Api/GetData/getData";//查找科室
    public static final String INTERFACE_FIND_HOSPITAL = INTERFACE_ADDRESS + "Api/FindDoctor/hospital";//查找医院
    public static final String INTERFACE_HOSPITAL_DETAIL = INTERFACE_ADDRESS + "Api/FindDoctor/hospitalDetail";//医院详情
    public static final String INTERFACE_FOLLOW_DOCOTOR = INTERFACE_ADDRESS + "Api/User/followDr";//加关注
    public static final String INTERFACE_UNFOLLOW_DOCOTOR = INTERFACE_ADDRESS + "Api/User/unfollow";//取消关注
    public static final String INTERFACE_DOCOTOR_LIST = INTERFACE_ADDRESS + "Api/FindDoctor/find";//查找医生
    public static final String INTERFACE_DOCOTOR_DETAIL = INTERFACE_ADDRESS + "Api/FindDoctor/doctorDetail";//医生详情
    public static final String INTERFACE_MY_DOCOTOR = INTERFACE_ADDRESS + "Api/Ask/myDoctor";//我的医生
    public static final String INTERFACE_SELECT_PATIENT = INTERFACE_ADDRESS + "Api/Ask/selectPat";//选择就诊人
    public static final String INTERFACE_FIND_DOCOTOR = INTERFACE_ADDRESS + "Api/FindDoctor/index";//发现医生
    public static final String INTERFACE_IMAGE_CONSULT = INTERFACE_ADDRESS + "Api/Ask/index";//图文咨询
    public static final String INTERFACE_CHECK_PHONE_ASK = INTERFACE_ADDRESS + "Api/Orders/sendMobile";//发送手机号
    public static final String INTERFACE_BIND_PATIENT = INTERFACE_ADDRESS + "Api/Ask/bind";//绑定账户
    public static final String INTERFACE_DELETE_PATIENT = INTERFACE_ADDRESS + "Api/Patient/detPat";//删除家庭成员
    public static final String INTERFACE_EDIT_PATIENT = INTERFACE_ADDRESS + "Api/Patient/editPat";//编辑家庭成员
    public static final String INTERFACE_FEED_BACK = INTERFACE_ADDRESS + "Api/Feedback/insert";//意见反馈
    public static final String INTERFACE_ORDER_LIST = INTERFACE_ADDRESS + "Api/index/inquiryList";
    public static final String INTERFACE_CONSULT_LIST = INTERFACE_ADDRESS + "Api/Interrogation/interrogationList";
    public static final String INTERFACE_CONSULT_DETAIL = INTERFACE_ADDRESS + "Api/Interrogation/interrogationDetail";
    public static final String INTERFACE_FIND_DISEASE = INTERFACE_ADDRESS + "Api/FindDoctor/disease";//搜索疾病
    public static final String INTERFACE_USER_ATTENTION = INTERFACE_ADDRESS + "Api/User/getUserFollow";//用户关注
    public static final String INTERFACE_USER_COMMENTS = INTERFACE_ADDRESS + "Api/User/getUserComments";//用户评价
    public static final String INTERFACE_BALANCE_SURPLUS = INTERFACE_ADDRESS + "Api/Withdrawals/balance";//获取余额
    public static final String INTERFACE_BALANCE_LIST = INTERFACE_ADDRESS + "Api/PurchaseRecord/getAmountDetail";//获取记录
    public static final String INTERFACE_BALANCE_DETAIL = INTERFACE_ADDRESS + "Api/PurchaseRecord/detail";//获取单个
    public static final String INTERFACE_WITHDRAW_CASH = INTERFACE_ADDRESS + "Api/Withdrawals/record";//提现
    public static final String INTERFACE_ADD_BAND_CARD = INTERFACE_ADDRESS + "Api/BankCard/inscar";//添加银行卡
    public static final String INTERFACE_ORDER_DETIAL = INTERFACE_ADDRESS + "Api/Orders/detail";//订单详情
    public static final String INTERFACE_DEL_BANK_CARD = INTERFACE_ADDRESS + "Api/BankCard/Relieve";//删除银行卡
    public static final String INTERFACE_BIND_CARD_VCODE = INTERFACE_ADDRESS + "Api/BankCard/carcode";//绑定银行卡验证码
    public static final String INTERFACE_CANCEL_ORDER = INTERFACE_ADDRESS + "Api/Orders/cancel";//取消订单
    public static final String INTERFACE_MY_ORDER_LIST = INTERFACE_ADDRESS + "Api/Orders/myOrdersLists";//我的订单
    public static final String INTERFACE_GOTO_PAYMENT = INTERFACE_ADDRESS + "Api/Orders/getOrderPayParams";//支付
    /**
     * Unlike its neighbours, this URL has no matching REQUEST_TAG_ constant in this class.
     */
    public static final String INTERFACE_ALIPAY_WAY = INTERFACE_ADDRESS + "Api/Orders/alipay";//支付宝获得支付参数
    public static final String INTERFACE_MESSAGE_LIST = INTERFACE_ADDRESS + "Api/Message/lists";//消息列表
    public static final String INTERFACE_MESSAGE_UNREAD = INTERFACE_ADDRESS + "Api/Message/unread";//未读消息
    public static final String INTERFACE_APPRAISE_LIST = INTERFACE_ADDRESS + "Api/Evaluate/index";//评论
    public static final String INTERFACE_ADD_COMMENT = INTERFACE_ADDRESS + "Api/User/addComments";//添加评论
    public static final String INTERFACE_CHECK_PAYPWD = INTERFACE_ADDRESS + "Api/User/checkPaypassword";//验证支付密码
    public static final String INTERFACE_EDIT_PAYPWD = INTERFACE_ADDRESS + "Api/User/edit_pay_password";//修改支付密码
    public static final String INTERFACE_VERIFY_PAYPWD = INTERFACE_ADDRESS + "Api/BankCard/repassword";//验证银行卡支付密码
    public static final String INTERFACE_CARD_LIST = INTERFACE_ADDRESS + "Api/BankCard/carlist";//获取银行卡列表
    public static final String INTERFACE_MESSAGE_DETAIL = INTERFACE_ADDRESS + "Api/Message/user_detail";//消息详情
    public static final String INTERFACE_SEARCH_ANY = INTERFACE_ADDRESS + "Api/Index/search_lists";//模糊查询
    public static final String INTERFACE_UPDATE_PUSHID = INTERFACE_ADDRESS + "Api/User/setPushId";//更新推送id
    public static final String INTERFACE_ADD_CONSULT = INTERFACE_ADDRESS + "Api/Orders/add";//图文咨询提交订单
    public static final String INTERFACE_CONTINUE_ASK = INTERFACE_ADDRESS + "Api/Ask/continueAsk";//继续咨询

    /**
	 *  发送带签名的post请求。
	 * */
	public static void makePostRequest(String url, RequestParams params, String tag){
		// Only the logging depends on params being non-null; with null params the signing and
		// sending below still run.
		if(params != null){
            // Passing a fresh Exception built on this line lets Logger read this call site's file,
            // line and method from frame 0 of its stack trace.
            Logger.o(new Exception(), "url : " + url);
			// Parameters are flattened to name/value pairs only so their names can be logged.
			// Values are never written to the log here, and the list is dropped after the loop.
			List<BasicNameValuePair> pairs = TXSignUtil.getParamsList(params);
            for(BasicNameValuePair pair : pairs){
                Logger.o(new Exception(), "key : " + pair.getName());
            }
		}

        // Signing comes before the send and works on the same params object that post() then
        // receives. The "POST" passed here pairs with the post() call below, just as "GET" pairs
        // with get() in makeGetRequest, so change the verb in both places together.
        TXSignUtil.getInstance().makeSign(url, "POST", params, APP_SECRET, true);
		// Hands the URL, the signed params and the tag to the shared TXHttpUtil instance; this
		// method returns nothing, so any result reaches callers only through that class.
		TXHttpUtil.getInstance().post(url, params, tag);
	}

	/**
	 *  发送带签名的get请求。
	 * */
	public static void makeGetRequest(String url, RequestParams params, String tag){
		// Mirrors makePostRequest: the same null rule, the same logging and the same order of
		// signing then sending, differing only in the verb.
		if(params != null){
            Logger.o(new Exception(), "url : " + url);
			List<BasicNameValuePair> pairs = TXSignUtil.getParamsList(params);
			for(BasicNameValuePair pair : pairs){
                Logger.o(new Exception(), "key : " + pair.getName());
			}
		}

        // Signing with "GET" keeps the signature call in step with the get() send below.
        TXSignUtil.getInstance().makeSign(url, "GET", params, APP_SECRET, true);
		TXHttpUtil.getInstance().get(url, params, tag);
	}
}
