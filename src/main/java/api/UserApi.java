/*
 * Client-side calls to the reading app's backend for accounts, phone verification, payments and
 * orders, reading-progress and note sync, sign-in rewards, profile pages, chapter discussions and
 * remote configuration, built on request helpers inherited from ApiClient. Most older methods put
 * string parameters in a map, send them with requestPost or requestGet to a URL from getApiUrl,
 * getServerUrl or a fixed address, and parse the text body with Gson into a Result envelope. They
 * turn a failed transport, an empty body, a parse failure or an unexpected status into an
 * exception, usually a ServerException tagged with the URL's last path segment. Newer methods take
 * a RequestParam from RequestParamManager, call requestWithParam for a typed ResponseModel and
 * pass it to checkResponse before reading its data. Apart from the cached Result<User> type, the
 * class holds no state; a few calls read or write app-wide state through UserUtil, SettingService
 * and BookStatusUtil.
 */
package api;

import android.graphics.Bitmap;

import com.ckdroid.lz77.LZ77;
import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.MD5Util;
import com.core.sdk.utils.PhoneNumberUtil;
import com.core.sdk.utils.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.pelverix.base.SupperApplication;
import com.pelverix.enums.ACTION_TYPE;
import com.pelverix.enums.FirstRechargeStatus;
import com.pelverix.enums.UserType;
import com.pelverix.exception.ServerException;
import com.pelverix.exception.UserTelRepeatException;
import com.pelverix.exception.YZMErrorException;
import com.pelverix.http.resp.RespConfigDetail;
import com.pelverix.http.resp.RespHuoDongModel;
import com.pelverix.http.resp.RespIrcGeneralInfo;
import com.pelverix.http.resp.RespMsgItem;
import com.pelverix.http.resp.RespReadFontItem;
import com.pelverix.http.resp.RespScreenInfo;
import com.pelverix.http.resp.RespShareUrl;
import com.pelverix.http.resp.RespTemp;
import com.pelverix.model.AppContast;
import com.pelverix.model.AppInfo;
import com.pelverix.model.Book;
import com.pelverix.model.BookItemResult;
import com.pelverix.model.ChapterDiscussData;
import com.pelverix.model.ChapterReply;
import com.pelverix.model.Coupon;
import com.pelverix.model.ExperienceCategoryInfo;
import com.pelverix.model.ExperienceInfo;
import com.pelverix.model.ExperienceReadTimeInfo;
import com.pelverix.model.HuoDongModel;
import com.pelverix.model.InstallAppItem;
import com.pelverix.model.InstallAppResult;
import com.pelverix.model.MsgItem;
import com.pelverix.model.PatchModel;
import com.pelverix.model.PersonHomePageListResult;
import com.pelverix.model.PersonHomePageResult;
import com.pelverix.model.PersonHomePageUserInfo;
import com.pelverix.model.Prize;
import com.pelverix.model.PunchPrize;
import com.pelverix.model.PunchWeek;
import com.pelverix.model.ReadFontItem;
import com.pelverix.model.RecommendBook;
import com.pelverix.model.RequestParam;
import com.pelverix.model.RequestParamManager;
import com.pelverix.model.ResponseModel;
import com.pelverix.model.Result;
import com.pelverix.model.ScreenInfo;
import com.pelverix.model.UpdateProgressParam;
import com.pelverix.model.UpdateUserNotesInfo;
import com.pelverix.model.UploadListSaveInfo;
import com.pelverix.model.User;
import com.pelverix.model.UserExtraInfo;
import com.pelverix.model.UserNotesALLBookInfo;
import com.pelverix.model.UserBalance;
import com.pelverix.model.UserWeekReadTimeResult;
import com.pelverix.model.VerifyResult;
import com.pelverix.model.VipInfo;
import com.pelverix.model.VouchersDetailInfo;
import com.pelverix.model.recharge.DataRecConfig;
import com.pelverix.model.recharge.RecBanner;
import com.pelverix.model.resp.AppWidgetDataInfo;
import com.pelverix.model.resp.ExchangeResult;
import com.pelverix.model.resp.LstFoundConfig;
import com.pelverix.model.resp.LstRecommendBook;
import com.pelverix.model.resp.UserCloudCategoryResult;
import com.pelverix.model.temp.TempUser;
import com.pelverix.model.temp.TempUserData;
import com.pelverix.service.SettingService;
import com.pelverix.task.BindTelVerificationCodeToBindTask.Operate_Type;
import com.pelverix.util.BookStatusUtil;
import com.pelverix.util.PickGoldConfig;
import com.pelverix.util.UserUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Every method builds its own parameter map and local result, so one instance can serve many
 * calls; the only field is an immutable parse type.
 */
public class UserApi extends ApiClient{

    /**
     * The anonymous TypeToken subclass keeps the full generic type Result<User> at runtime, which
     * Gson needs to build User objects inside the envelope instead of raw maps; loginThirdParty
     * reuses it on every call.
     */
    private final Type userResultType = new TypeToken<Result<User>>() {}.getType();

    /**
     * 获取图片验证码
     */
    public Bitmap getCaptchaImage()throws Exception{
        // The captcha lives under the API host root rather than a getApiUrl path, and the
        // inherited requestGet is asked for a Bitmap instead of a String, so image decoding
        // happens in the base client.
        String url = getApiHost() + "/JpegImage.aspx";
        return requestGet(url, Bitmap.class);
    }

    /**
     * 注册
     * @param uid 用户ID
     * @param pwd 密码
     * @param email 邮箱
     * @param nickName 昵称
     * @param vcode 验证码
     * @return 注册成功返回true
     * @throws Exception
     */
    public boolean register(String uid,String pwd,String email,String nickName,String vcode)throws Exception{
        // The form keys are lower-case names the registration page expects; vcode is the captcha
        // text the user read from getCaptchaImage.
        Map<String,String> params=new HashMap<String, String>();
        params.put("username",uid);
        params.put("password",pwd);
        params.put("nickname",nickName);
        params.put("email",email);
        params.put("yzm",vcode);
        String url=getApiHost()+"/CN/RegisterForAjax.aspx";
        String respStr=requestPost(url,params,String.class);
        // The body is plain text, not JSON: a trimmed, case-insensitive "success" is the only
        // outcome that returns true.
        if(respStr!=null&&respStr.trim().equalsIgnoreCase("success")){
            return true;
        }
        // Checked before the "yzm error" branch, but that text starts with "yzm", so it still
        // reaches its own branch. For example, " Error: name taken " lowercases and trims to a
        // string starting with "error" and is thrown with its original spacing.
        if(respStr!=null&&StringUtil.toLowerCase(respStr.trim()).startsWith("error")){
            throw new Exception(respStr);
        }else if(respStr!=null&&respStr.trim().equalsIgnoreCase("yzm error")){
            throw new YZMErrorException("验证码输入错误，请重新输入!");
        }else if(respStr!=null&&respStr.trim().length()>0){
            throw new Exception(respStr.trim());
        }
        throw new Exception("服务器繁忙，请稍后再试!");
    }

    /**
     * 登录,获取用户信息
     * @param uid
     * @param pwd
     * @throws Exception
     */
    public User login(String uid,String pwd,String loginSource,String wxUniqueId) throws Exception{
        // The login endpoint and its method come from RequestParamManager, and the parameters
        // below are merged into that request by requestWithParam.
        RequestParam rp=RequestParamManager.USER_LOGIN();
        rp.getUrl();
        Map<String,Object> params=new HashMap<String, Object>();
        params.put(UID_KEY,uid);
        params.put("PassWord",pwd);
        params.put("AppID", "com.example.bookreader");
        // Sandbox flag is 1 when the app runs in debug model and 2 otherwise; source is 1 only for
        // the fixed store literal and 2 for every other value, null included.
        params.put("IsSanbox", AppContast.isDebugModel()?1:2);
        // The unique id is added only when non-empty, so a password login sends no such key at
        // all.
        if(StringUtil.isNotEmpty(wxUniqueId)){
            params.put("wxUniqueId",wxUniqueId);
        }
        params.put("source", "officialstore".equals(loginSource)?1:2);
        ResponseModel<TempUserData> rm=null;
        try{
            rm=requestWithParam(rp,params,new TypeToken<ResponseModel<TempUserData>>(){}.getType());
        }catch (Exception e){
            throw e;
        }
        // The response model is read right after this call with no null test of its own, so a
        // missing or failed model has to surface as an exception from checkResponse or from the
        // getData dereference.
        checkResponse(rm,rp);
        TempUserData tud=rm.getData();
        // resultType 1 means success, and 2, 3 and 4 map to a generic failure, an unknown user
        // name and a wrong password respectively.
        if(tud.getResultType()==1){
            TempUser tmpUser=tud.getUser();
            // The user's big tag becomes the app's preference id only on a login with a user id, a
            // positive tag and no id stored yet. The isPerfIdSet flag then stops later logins from
            // overwriting it: for example, tag 3 is saved once and a later login with tag 5
            // changes nothing.
            if(StringUtil.isNotEmpty(uid)&&tmpUser!=null&&tmpUser.getBigTagType()>0&&!UserUtil.isPerfIdSet()){
                UserUtil.setPerfIdSet(true,"UserService");
                UserUtil.setPerfId(tmpUser.getBigTagType());
            }
            if(tmpUser!=null){
                return tmpUser.toUser();
            }
        }else if(tud.getResultType()==2){
            throw new Exception("登录失败");
        }else if(tud.getResultType()==3){
            throw new Exception("无效的用户名");
        }else if(tud.getResultType()==4){
            throw new Exception("密码错误");
        }
        // Also reached when resultType is 1 but the user is null, in which case the message reads
        // "unknown resultType:1".
        throw new Exception("unknown resultType:"+tud.getResultType());
    }



    /**
     * 用第三方账号注册,返回服务器创建的用户ID
     * @param openID 第三方OpenID
     * @param nick 昵称
     * @param iconUrl 头像URL
     * @return 服务器创建的用户id
     * @throws Exception
     */
    public String registerOpenId(String openID,String nick,String iconUrl) throws Exception{
        // The third-party OpenID is registered as the user name, and the device id and current
        // preference id go along so the new account starts with them.
        Map<String,String> params=new HashMap<String,String>();
        params.put("username",openID);
        params.put("nickname",nick);
        params.put("iconurl",iconUrl);
        params.put("idfa", SettingService.getAppDeviceId());
        params.put("perfID", String.valueOf(UserUtil.getPerfId()));

        String url=getApiUrl("RegisterForOpenID");
        // The raw response body is returned as the new user id without parsing or status checks,
        // so callers receive whatever text the server wrote.
        return requestPost(url,params,String.class);
    }


    /**
     * 第三方账号登录
     * @param systemUserId 用户ID
     * @param nickname 作为密码提交
     * @param unionId 可为空
     * @return 用户
     * @throws Exception
     */
    public User loginThirdParty(String systemUserId,String nickname,String unionId) throws Exception{
        Map<String,String> params=new HashMap<String,String>();
        // The nickname travels in the password field, and isOpenID "1" marks the login as
        // third-party; the device id is sent twice, as idfa and as UTDID.
        params.put("BookStore_uID",systemUserId);
        params.put("BookStore_pWD",nickname);
        params.put("isOpenID","1");
        params.put("idfa", SettingService.getAppDeviceId());
        params.put("perfID", String.valueOf(UserUtil.getPerfId()));
        params.put("UTDID",SettingService.getAppDeviceId());

        if (StringUtil.isNotEmpty(unionId)) {
            params.put("unionid",unionId);
        }

        String url=getApiUrl("ValidateUser");
        LogUtil.i(TAG,"登录[第三方],uid="+systemUserId);

        // apiName is the text after the last slash, for example "ValidateUser" from
        // ".../ValidateUser"; with no slash, lastIndexOf gives -1 and the whole URL is used.
        String apiName= url.substring(url.lastIndexOf("/")+1);
        String respStr=null;
        try{
            respStr=requestPost(url,params,String.class);
        }catch (Exception e){
            throw new ServerException(apiName,e);
        }
        if(StringUtil.isEmpty(respStr)){
            throw new ServerException(apiName,"respStr is empty");
        }
        Result<User> rs=null;
        // Parse errors are swallowed here and reported through the null check below as "data
        // convert exception", so a non-JSON body and a JSON null look the same to callers.
        try{
            rs=GsonUtil.getGson().fromJson(respStr,userResultType);
        }catch (Exception e){
        }
        if(rs==null)
            throw new ServerException(apiName,"data convert exception");
        User user=rs.getReturnJSON();
        if(user==null)
            throw new ServerException(apiName,"data empty");
        // The login and success flags sit on the envelope rather than inside ReturnJSON, so they
        // are copied onto the User before it is handed back.
        user.setIsLogin(rs.getIsLogin());
        user.setIsSuccess(rs.getIsSuccess());
        // Per-user book status is initialised for the id the caller passed, not the id in the
        // response, and only after a user object was obtained.
        BookStatusUtil.initForUser(SupperApplication.getInstance(),systemUserId);
        return user;
    }

    /**
     * 提交阅读列表到服务器进行同步
     * @return
     */
    public boolean syncCloudBooks(List<UpdateProgressParam> bookList) throws Exception {
        // The whole progress list is sent as one JSON string under BookData; an empty list is
        // serialised as "[]" and is still sent.
        RequestParam rp=RequestParamManager.SYNC_CLOUD_BOOKS();

        Map<String,Object> params=new HashMap<String, Object>();
        params.put("BookData", GsonUtil.getGson().toJson(bookList));
        params.put("AppId", "com.example.bookreader");
        ResponseModel rm = null;
        try{
            rm=requestWithParam(rp, params, new TypeToken<ResponseModel>() {}.getType());
        }catch (Exception e){
            throw e;
        }
        checkResponse(rm, rp);
        // true is returned whenever checkResponse lets the call through; the response data itself
        // is not inspected.
        return true;
    }

    /**
     * 获取用户的验证码
     * @param phoneNum
     */
    public boolean sendVerifyCode(String phoneNum) throws Exception {
        RequestParam rp=RequestParamManager.GET_VERIFY_CODE();
        String url=rp.getUrl();
        String apiName= url.substring(url.lastIndexOf("/")+1);
        Map<String,Object> params=new HashMap<String, Object>();
        params.put("tel", phoneNum);
        ResponseModel<VerifyResult> rm=null;
        try{
            // Transport failures are wrapped with the endpoint name so callers can tell network
            // errors apart from the business errors thrown below.
            rm=requestWithParam(rp, params,new TypeToken<ResponseModel<VerifyResult>>(){}.getType());
        }catch (Exception e){
            throw new ServerException(apiName, e);
        }
        if (rm == null)
            throw new ServerException(apiName, "data convert exception");

        int status=rm.getStatus();
        VerifyResult result=rm.getData();
        // Both the HTTP-style status 200 and a non-null result are required; either failing yields
        // the message carrying the status code.
        if(status!=200||result==null){
            throw new Exception("获取验证码失败，错误码："+status);
        }
        if(result==null){
            throw new Exception("验证码发送失败，稍后再试");
        }

        // resultType 0 is success, and 1 to 4 name the reason: bad number, send limit reached,
        // resend interval not yet passed, send failure. Any other code is echoed, so resultType 7
        // gives the generic message ending in 7.
        int ec=result.getResultType();
        switch (ec){
            case 0:
                return true;
            case 1:
                throw new Exception("非法的电话号码");
            case 2:
                throw new Exception("超出发送次数上限");
            case 3:
                throw new Exception("未超过发送时间间隔");
            case 4:
                throw new Exception("验证码发送失败");
            default:
                throw new Exception("获取验证码失败，错误码："+ec);
        }

    }

    /**
     * 发送手机验证码
     * @param uid 手机IMEI号 deviceId
     * @param pwd 手机号
     * @return
     */
    public boolean sendValidCode(String uid,String pwd)throws Exception{
        String url=getApiUrl("SendValidCode");
        // nVal takes part in the signature only; it is never added to the request parameters.
        String nVal=LZ77.k3();
        String channelId=SupperApplication.getChannel();
        String appId= "com.example.bookreader";
        String passId="YOUR_PASS_ID";
        String idAndVer = "com.example.reader|" + SettingService.getOsVersion();
        //签名: tel_passID_idAndVer_deviceID_deviceType_appID_channelID_idfa_nVal
        String sign=MD5Util.toMd5(String.format("%s_%s_%s_%s_%s_%s_%s_%s_%s",pwd,passId,idAndVer,uid,"Android",appId,channelId,uid,nVal));
        Map<String,String> params=new HashMap<String, String>();
        Map<String,String> params4log=new HashMap<String, String>();
        params4log.put("phone_num", PhoneNumberUtil.getAnonymousPhoneNum(pwd));
        // Despite the parameter names, pwd is sent as tel and uid as both deviceID and idfa, so
        // the values posted match those inside the signature.
        params.put("tel", pwd);
        params.put("passID", passId);
        params.put("idAndVer", idAndVer);
        params.put("deviceID",uid);
        params.put("deviceType","Android");
        params.put("appID",appId);
        params.put("channelID",channelId);
        params.put("idfa",uid);
        params.put("sign",sign);
        String apiName= url.substring(url.lastIndexOf("/")+1);
        String respStr=null;
        try{
            // This endpoint is called with GET, so every parameter, including the signature, goes
            // into the query string.
            respStr=requestGet(url,params,String.class);
        }catch (Exception e){
            throw new ServerException(apiName,e);
        }
        if(StringUtil.isEmpty(respStr))
            throw new ServerException(apiName,"respStr is empty");

        Type type=new TypeToken<Result<HashMap<String, String>>>(){}.getType();
        Result<HashMap<String, String>> rs=null;
        try{
            rs=GsonUtil.getGson().fromJson(respStr,type);
        }catch (Exception e){
        }
        if(rs==null)
            throw new ServerException(apiName,"data convert exception");

        // Success needs a non-empty ReturnJSON map whose "msg" is "success" after trimming,
        // ignoring case; any other msg, or none, becomes the ServerException message.
        HashMap<String,String> data=rs.getReturnJSON();
        if(data==null||data.size()==0)
            throw new ServerException(apiName,"data empty");
        String msg=data.get("msg");
        if(msg==null||!msg.trim().equalsIgnoreCase("success"))
            throw new ServerException(apiName,msg);
        return true;
    }


    /**
     * 通过手机号注册
     * @param phoneNum 手机号
     * @param pwd 密码
     * @param vcode 验证码
     * @return
     */
    public boolean registerByTel(String phoneNum,String pwd,String vcode)throws Exception{
        String url=getApiUrl("RegisterByTel");
        Map<String,String> params=new HashMap<String, String>();
        params.put("tel",phoneNum);
        params.put("password",pwd);
        params.put("yzm",vcode);
        Map<String,String> params4log=new HashMap<String, String>();
        params4log.put("phone_num", PhoneNumberUtil.getAnonymousPhoneNum(phoneNum));

        String apiName=url.substring(url.lastIndexOf("/")+1);
        String str=null;
        try{
            // Failures of the request itself are wrapped, while a reply that comes back is judged
            // by its text below.
            str=requestPost(url, params,  String.class);
        }catch (Exception e){
            throw new ServerException(apiName,e);
        }
        if(str!=null&&str.trim().equalsIgnoreCase("success"))
            return true;
        // Spaces are removed and the text lowercased before the prefix test, so "Tel Exists" and
        // "TELEXISTS:123" both count as an already registered number.
        if(str!=null&&StringUtil.toLowerCase(str.trim().replace(" ", "")).startsWith("telexists")){
            throw new Exception("该手机已注册");
        }
        if(str!=null&&str.trim().equalsIgnoreCase("yzm error")){
            throw new YZMErrorException("验证码输入错误，请重新获取!");
        }
        // Anything unrecognised, including a null body, ends up here with the raw text after "err
        // =" for diagnosis.
        throw new ServerException(apiName,"err ="+str);
    }


    /**上报任务成功
     * @param userId
     * @return
     * @throws Exception
     */
    public Map<String,Integer> reportTaskSuccess(String userId, String taskType) throws Exception {

        // Unlike the getApiUrl calls, this path is resolved with getServerUrl; Source carries the
        // task type string unchanged.
        String url=getServerUrl("/User/TaskSuccess");

        Map<String,String> params=new HashMap<String, String>();
        params.put("userID",userId);
        params.put("Source",taskType);
        String apiName= url.substring(url.lastIndexOf("/")+1);

        String str=null;
        try{
            str=requestPost(url, params, String.class);
        }catch(Exception e){
            throw new ServerException(apiName,e);
        }
        if(StringUtil.isEmpty(str))
            throw new ServerException(apiName,"respStr is empty");

        Type type=new TypeToken<Result<Map<String,Integer>>>(){}.getType();
        Result<Map<String,Integer>> rs=null;
        try{
            rs=GsonUtil.getGson().fromJson(str,type);
        }catch (Exception e){
        }
        if(rs==null)
            throw new ServerException(apiName,"data convert exception");
        // The status is normalised with replaceTrim_R_N before comparing, so a status carrying
        // stray whitespace or line breaks around "1" still counts as success.
        if(!"1".equals(StringUtil.replaceTrim_R_N(rs.getStatus()))){
            throw new ServerException(apiName,rs.getMessage());
        }
        // The returned map may be null if the server sent no ReturnJSON; no emptiness check is
        // made here.
        return rs.getReturnJSON();
    }


    /**
     * 校验验证码
     * @param code
     */
    public Result<String> validateCodeByDaHan(String code,String phone,String isValid) throws Exception {
        // The parsed Result is handed back whole and its status is not checked here, so the caller
        // decides what success means; isValid is passed through as the caller's string.
        String url = getApiUrl("ValidCodeByDaHan");
        Map<String, String> params = new HashMap();
        params.put("code", code);

        params.put("phone", phone);
        params.put("isValid", isValid);

        Type type = new TypeToken<Result<String>>(){}.getType();
        return requestPost(url,params,type);
    }

    /**
     * 修改密码,设置新密码,绑定手机
     * @param uId 用户ID
     * @param newPwd 新密码
     * @param operateType 操作类型
     * @param phone 手机号
     * @return
     * @throws Exception
     */
    public boolean changePassword(String uId,String newPwd,Operate_Type operateType,String phone) throws Exception {
        String url = getApiUrl("ChangePwd");
        Map<String,String> params = new HashMap<String,String>();
        params.put("userID",uId);
        params.put("newPwd",newPwd);
        // The operation type is sent as the enum constant name, and oldPwd is always posted empty,
        // so this call sets a new password without knowing the old one.
        params.put("type",operateType.name());
        params.put("oldPwd","");
        params.put("phone",phone);
        String str = requestPost(url,params,String.class);
        // A null, blank or "0" reply is a failure whose message depends on the operation: Set,
        // Bind and Register each have a fixed text, and any other type is named in the message.
        if(str==null||str.trim().length()==0||str.trim().equalsIgnoreCase("0")){
            if(operateType== Operate_Type.Set){
                throw new Exception("找回密码失败");
            }else if(operateType== Operate_Type.Bind){
                throw new Exception("绑定手机失败");
            }else if(operateType== Operate_Type.Register){
                throw new Exception("注册失败");
            }else{
                throw new Exception("操作失败,type="+operateType);
            }
        }
        else if(str.trim().equalsIgnoreCase("1")){
            return true;
        }else{

            // Only Bind translates the two duplicate replies; "phone exists" throws
            // UserTelRepeatException so callers can catch that case by type, while other replies
            // are rethrown as their trimmed text.
            if(operateType== Operate_Type.Bind){
                if(str.trim().equalsIgnoreCase("phone exists")){
                    throw new UserTelRepeatException("该手机号已经被使用");
                }
                else if(str.trim().equalsIgnoreCase("user exists")){
                    throw new Exception("该用户已经绑定手机");
                }
            }

            throw new Exception(str.trim());
        }
    }

    /***
     * 获取充值状态
     * @param orderId 订单号
     * @return 订单信息列表
     * @throws Exception
     */
    public List<Map<String,String>> getRechargeStatus(String orderId) throws Exception{
        String url=getApiUrl("GetRechargeStatusByOrderID");
        Map<String,String> params=new HashMap<String, String>();
        params.put("orderIDStr",orderId);
        Type type=new TypeToken<Result<List<Map<String,String>>>>(){}.getType();
        // The typed requestPost overload parses the envelope directly, so a parse problem surfaces
        // from that call rather than as a null here.
        Result<List<Map<String,String>>> rs=requestPost(url,params,type);
        if(rs==null)
            throw new Exception("获取订单状态失败");
        // The list is returned as sent and may be null or empty; only a missing envelope is
        // treated as an error.
        List<Map<String,String>> items=rs.getReturnJSON();
        return items;
    }
    /**
     * 修改用户昵称
     * @param uId 用户ID
     * @param nickName  用户昵称
     * @return
     * @throws Exception
     */
    public boolean modifyNickName(String uId,String nickName) throws Exception {
        String url=getApiUrl("ModifyUser");
        Map<String,String> params=new HashMap<String,String>();
        params.put("userID",uId);
        params.put("nickName",nickName);
        String str = requestPost(url,params,String.class);
        // The plain-text reply uses "1" for success and "0" or nothing for failure; any other text
        // is thrown as the error message.
        if(str==null||str.trim().length()==0||str.trim().equalsIgnoreCase("0")){
            throw new Exception("修改用户名失败");
        }else if(str.trim().equalsIgnoreCase("1")){
            return true;
        }else{
            throw new Exception(str.trim());
        }
    }

    /**
     * 开通vip
     * @param userId
     * @param payNum
     * @param userType
     * @return
     * @throws Exception
     */
    public VipInfo payVip(String userId,int payNum,UserType userType) throws Exception {
        // A full path is passed to getApiUrl here instead of a bare action name; gold is the
        // amount as a decimal string and userType the enum constant name.
        String url=getApiUrl("/Api/User/PayVip");
        Map<String,String> params=new HashMap<String,String>();
        params.put("userId", userId);
        params.put("gold", String.valueOf(payNum));
        params.put("idfa", SettingService.getAppDeviceId());
        params.put("userType", userType.name());

        String apiName= url.substring(url.lastIndexOf("/")+1);

        String str=null;
        try{
            str=requestPost(url,params,String.class);
        }catch (Exception e){
            throw new ServerException(apiName,e);
        }

        Type type=new TypeToken<Result<VipInfo>>(){}.getType();
        Result<VipInfo> rs=null;
        try{
            rs=GsonUtil.getGson().fromJson(str,type);
        }catch (Exception e){
        }
        if(rs==null)
            throw new ServerException(apiName,"data convert exception");

        // Status must equal "1" ignoring case; appending "" turns a null message into the text
        // "null" rather than a null exception message.
        if(!"1".equalsIgnoreCase(rs.getStatus())){
            throw new Exception(rs.getMessage()+"");
        }

        VipInfo vipInfo=rs.getReturnJSON();
        if(vipInfo==null)
            throw new ServerException(apiName,"data empty");
        // The requested user id is stamped onto the returned VipInfo, so callers can rely on it
        // holding the id they asked for.
        vipInfo.setUserID(userId);

        return vipInfo;
    }

    /**
     * 获取用户Vip
     * @param userId
     * @param userType
     * @return
     * @throws Exception
     */
    public UserExtraInfo getUserVip(String userId,UserType userType) throws Exception {
        String url=getApiUrl("/Api/User/GetUserVip");
        Map<String,String> params=new HashMap<String,String>();
        params.put("userId",userId);
        params.put("idfa", SettingService.getAppDeviceId());
        params.put("userType", userType.name());
        // Besides the user id, several device identifiers and the install channel are sent, all
        // read from SettingService and the application at call time.
        params.put("imei", SettingService.getImei());
        params.put("macAddress", SettingService.getLocalMac());
        params.put("channelId", SupperApplication.getChannel());


        String apiName= url.substring(url.lastIndexOf("/")+1);

        String str=null;
        try{
            str=requestPost(url,params,String.class);
        }catch (Exception e){
            throw new ServerException(apiName,e);
        }

        Type type=new TypeToken<Result<UserExtraInfo>>(){}.getType();
        Result<UserExtraInfo> rs=null;
        try{
            rs=GsonUtil.getGson().fromJson(str,type);
        }catch (Exception e){
        }
        if(rs==null)
            throw new ServerException(apiName,"data convert exception");

        if(!"1".equalsIgnoreCase(rs.getStatus())){
            // The status is appended to the message so a failure shows both the server text and
            // its code, for example "expired,status=0".
            throw new Exception(rs.getMessage()+",status="+rs.getStatus());
        }

        UserExtraInfo extraInfo=rs.getReturnJSON();
        // Unlike payVip, a missing ReturnJSON is returned as null instead of failing; when nested
        // VIP data is present it gets the requested user id.
        if(extraInfo!=null){
            VipInfo vipInfo=extraInfo.getVipInfo();
            if(vipInfo!=null)
                vipInfo.setUserID(userId);
        }

        return extraInfo;
    }



    /***
     * 提交Paypal订单
     * @param paymentID Paypal支付结果中取出来的ID
     * @param userID 用户ID
     * @param payMoney 支付金额
     * @param goldNum 购买的金币数量
     * @return 订单状态
     */
    public String payWithPaypal(String paymentID,String userID,float payMoney,int goldNum)throws Exception{
        String url=getBaseUrl()+"/PayPal/PaypalHandler.aspx";

        Map<String,String> params=new HashMap<String, String>();
        params.put("paymentID",paymentID);
        params.put("userID",userID);
        // The float is turned into text by string concatenation, so 6f becomes "6.0" and 0.99f
        // becomes "0.99".
        params.put("paymoney",payMoney+"");
        params.put("goldnum",goldNum+"");
        return queryOrderStatus(url,params);
    }


    /**
     * Shared by payment handlers: posts the order data, parses a Result<String> and returns the
     * "orderstatus" value from its extend info rather than from ReturnJSON.
     */
    private String queryOrderStatus(String url,Map<String,String> params)throws Exception{
        String apiName=url.substring(url.lastIndexOf("/")+1);
        String str=null;
        new HashMap<String,String>(params);
        try{
            str=requestPost(url, params,  String.class);
        }catch(Exception e){
            throw new ServerException(apiName,e);
        }
        Type type=new TypeToken<Result<String>>(){}.getType();
        Result<String> rs=null;
        try{
            rs=GsonUtil.getGson().fromJson(str,type);
        }catch (Exception e){
        }
        if(rs==null)
            throw new ServerException(apiName,"data convert exception");
        Map<String,String> extensInfo = rs.getExtendInfo();
        // Both an empty extend map and a blank orderstatus count as "data empty"; for extend info
        // {"orderstatus":"2"} the method returns "2" untrimmed.
        if(extensInfo==null||extensInfo.size()==0)
            throw new ServerException(apiName,"data empty");

        String orderState = rs.getExtendInfo().get("orderstatus");

        if(orderState==null||orderState.trim().length()==0)
            throw new ServerException(apiName,"data empty");
        return orderState;
    }

    /**
     * 验证分享码
     * @param zone
     * @param tel
     * @param code
     * @return
     * @throws Exception
     */
    public  Result<String>  validateShareSdkCode(String zone,String tel,String code,String isValid) throws Exception {
        String url = getApiUrl("ValidateCodeByShareSDK");

        Map<String,String> params=new HashMap<String,String>();
        // The verification service key is sent with every request alongside the caller's zone,
        // phone and code.
        params.put("appkey","YOUR_SHARESDK_APP_KEY");
        params.put("zone",zone);
        params.put("phone",tel);
        params.put("code",code);
        params.put("isValid",isValid);

        String apiName=url.substring(url.lastIndexOf("/")+1);
        String str = null;
        try{
            str=requestPost(url,params,String.class);
        }catch(Exception e){
            throw new ServerException(apiName,e);
        }

        Type type=new TypeToken<Result<String>>(){}.getType();
        Result<String> ret=null;
        try{
            ret = GsonUtil.getGson().fromJson(str, type);
        }catch (Exception e){

        }
        if (ret==null){
            throw new ServerException(apiName,"data convert exception");
        }
        // Only transport and parse failures throw; a Result with a failing status is returned for
        // the caller to inspect.
        return ret;
    }

    /**
     * Page-view counter for a tag; returns true when the status equals "1" ignoring case, false
     * for any other status, and throws only on transport or parse failure.
     */
    public Boolean addTagPageView(String userId,String tagId) throws Exception {
        String url = getApiUrl("/Api/Statistics/AddTagPageView");
        Map<String,String> params = new HashMap();
        params.put("userId",userId);
        params.put("tagId",tagId);

        String apiName=url.substring(url.lastIndexOf("/")+1);
        String str =null;
        try{
            str=requestPost(url,params,String.class);
        }catch(Exception e){
            throw new ServerException(apiName,e);
        }



        Type type=new TypeToken<Result<String>>(){}.getType();
        Result<String> ret=null;
        try{
            ret = GsonUtil.getGson().fromJson(str,type);
        }catch (Exception e){

        }
        if (ret==null){
            throw new ServerException(apiName,"data convert exception");
        }
        // The status is compared untrimmed here, unlike methods that normalise it with
        // replaceTrim_R_N first.
        return "1".equalsIgnoreCase(ret.getStatus());
    }

    /**
     * Same counting call as addTagPageView but keyed by book id, with the same true/false mapping
     * of status "1".
     */
    public Boolean addBookPageView(String userId,String bookId) throws Exception {
        String url = getApiUrl("/Api/Statistics/AddBookPageView");
        Map<String,String> params = new HashMap();
        params.put("userId",userId);
        params.put("bookId",bookId);

        String apiName=url.substring(url.lastIndexOf("/")+1);
        String str =null;
        try{
            str=requestPost(url,params,String.class);
        }catch(Exception e){
            throw new ServerException(apiName,e);
        }



        Type type=new TypeToken<Result<String>>(){}.getType();
        Result<String> ret=null;
        try{
            ret = GsonUtil.getGson().fromJson(str,type);
        }catch (Exception e){

        }
        if (ret==null){
            throw new ServerException(apiName,"data convert exception");
        }
        return "1".equalsIgnoreCase(ret.getStatus());
    }

    /**
     * Declares no checked exceptions: a failed request leaves str as "", which fails the JSON
     * test, so callers receive null rather than an error.
     */
    public List<User> getUsersByIdfa(){
        String url = getApiUrl("getUsersByIdfa");
        Map<String,String> params = new HashMap<String, String>();
        params.put("idfa", SettingService.getAppDeviceId());
        List<User> users = null;
        String str = "";
        try{
            str=requestPost(url,params,String.class);
        }catch (Exception e){

        }
        if(!StringUtil.isValidJsonStr(str)){
            return null;
        }

        Type type=new TypeToken<Result<List<User>>>(){}.getType();
        Result<List<User>> ret=null;
        try{
            ret = GsonUtil.getGson().fromJson(str,type);
        }catch (Exception e){

        }
        // Null is also returned when parsing fails, so null covers every failure and callers
        // cannot tell them apart.
        if (ret==null){
            users = null;
        }else {
            users = ret.getReturnJSON();
        }
        return users;
    }

    public PickGoldConfig getPickGoldConfig()throws Exception {
        String url = getApiUrl("GetPickGoldNumConfig");
        // The request is sent with a null parameter map; a blank or "0" body means the config is
        // unavailable.
        String str=requestPost(url,null,String.class);
        if(str==null||str.trim().length()==0||str.trim().equalsIgnoreCase("0")){
            throw new Exception("获取捡金币参数失败");
        }

        Type type = new TypeToken<Result<PickGoldConfig>>(){}.getType();
        Result<PickGoldConfig> ret = null;
        try{
            ret = GsonUtil.getGson().fromJson(str, type);
        }catch (Exception e) {

        }

        // Parse failures here give null instead of an exception, unlike most methods in this
        // class.
        return ret==null?null:ret.getReturnJSON();
    }



    /**
     * 获取安装应用列表
     * @return
     */
    public List<InstallAppItem> getInstallApps() throws Exception {
        // This request goes to a separate ad network endpoint, not the app's API host, and its
        // body is parsed as InstallAppResult directly rather than a Result envelope.
        String url="http://ad.adnetwork.example/android/YOUR_AD_APP_ID/YOUR_AD_APP_KEY";
        String str="";
        try{
            str=requestGet(url,null,String.class);
        }catch (Exception e){
            throw e;
        }

        // isValidJsonStr screens out empty and non-JSON bodies before Gson runs, giving a clearer
        // message than a parse failure.
        if(!StringUtil.isValidJsonStr(str)){
            throw new Exception("数据格式异常!");
        }

        Type type = new TypeToken<InstallAppResult>(){}.getType();
        InstallAppResult result=null;
        try{
            result = GsonUtil.getGson().fromJson(str, type);
        }catch (Exception e) {

        }

        if(result==null){
            throw new Exception("获取应用信息失败");
        }

        // The item list is returned as parsed and may be null if the response had none.
        return result.getItems();
    }

    public String clickAd(int appId,String idfa,String userId) throws Exception{
        String url="http://ad.adnetwork.example/click/YOUR_AD_APP_ID/YOUR_AD_APP_KEY";
        // Starts from the inherited common parameters and adds ad fields on top; the device id
        // fills uuid and idfa2 while the caller's idfa goes into idfa.
        Map<String,String> params=this.getCommonParams();
        params.put("userId",userId);
        params.put("appid",String.valueOf(appId));
        params.put("uuid", SettingService.getAppDeviceId());
        params.put("idfa",idfa);
        params.put("idfa2", SettingService.getAppDeviceId());
        params.put("osversion", SettingService.getOsVersion());

        try{
            return requestGet(url,params,String.class);
        }catch (Exception e){
            // Any failure is replaced by one generic busy message, so the original cause is not
            // passed on.
            throw new Exception("服务器错误,请稍候再试!");
        }
    }

    public List<String> searchBookName(String words)throws Exception{
        String url = getApiUrl("/Api/Search/SearchBookName");
        Map<String,String> params = new HashMap();
        params.put("keyword",words);

        String apiName=url.substring(url.lastIndexOf("/")+1);
        String str =null;
        try{
            str=requestPost(url,params,String.class);
        }catch(Exception e){
            throw new ServerException(apiName,e);
        }

        if(StringUtil.isEmpty(str))
            throw new ServerException(apiName,"respStr is empty");


        Type type=new TypeToken<Result<List<String>>>(){}.getType();
        Result<List<String>> ret=null;
        try{
            ret = GsonUtil.getGson().fromJson(str,type);
        }catch (Exception e){

        }

        // A parse failure and a status other than "1" are both reported as "data empty", so the
        // message does not tell them apart.
        if(ret==null||!"1".equals(StringUtil.replaceTrim_R_N(ret.getStatus())))
            throw new ServerException(apiName,"data empty");


        return ret.getReturnJSON();
    }

    /**
     * 更新用户个人资料
     * @param userIconFile 上传的头像文件,为空或长度为0时不上传
     * @throws Exception
     */
    public boolean updateUserDetail(
            String userId, String name,
            String sex, String siginature,
            File userIconFile) throws Exception {

        // Profile fields go as form parameters, and the avatar is attached only when the file
        // exists with non-zero length; otherwise fileMap stays null and the inherited uploadFiles
        // gets no file part.
        String url=getApiUrl("/Api/User/UpdateUserDetail");
        Map<String,String> params = new HashMap();
        params.put("userId",userId);
        params.put("NickName",name);

        params.put("Gender",sex);
        params.put("Intro",siginature);

        Map<String, File> fileMap = null;
        if(userIconFile!=null&&userIconFile.length()>0){
            fileMap = new HashMap<>();
            fileMap.put("userIconFile", userIconFile);
        }

        String apiName=url.substring(url.lastIndexOf("/")+1);

        String str=null;
        try{
            str=uploadFiles(fileMap,url,params,String.class);
        }catch (Exception e){
            throw new ServerException(apiName,e);
        }if(StringUtil.isEmpty(str))
            throw new ServerException(apiName,"respStr is empty");


        Type type=new TypeToken<Result<String>>(){}.getType();
        Result<String> ret=null;
        try{
            ret = GsonUtil.getGson().fromJson(str,type);
        }catch (Exception e){

        }
        if (ret==null){
            throw new ServerException(apiName,"data convert exception");
        }
        // A status other than "1" throws the server message; on success the response body carries
        // nothing further that is used.
        if (!"1".equals(StringUtil.replaceTrim_R_N(ret.getStatus()))){
            throw new ServerException(apiName,ret.getMessage());
        }
        return true;
    }


    /**
     * 获取体验书籍信息
     * @param uid
     * @return
     * @throws Exception
     */
    public ExperienceInfo findUserExperience(String uid) throws Exception {
        // GET request to a getServerUrl path; the usual checks apply, and the ReturnJSON returned
        // after a "1" status may still be null.
        String url=getServerUrl("/User/FindUserExperience");
        Map<String,String> params=new HashMap<String, String>();
        params.put("UserId",uid);
        String apiName=url.substring(url.lastIndexOf("/")+1);
        String str=null;
        try{
            str=requestGet(url,params,String.class);
        }catch (Exception e){
            throw new ServerException(apiName,e);
        }
        if(StringUtil.isEmpty(str))
            throw new ServerException(apiName,"respStr is empty");

        Type type=new TypeToken<Result<ExperienceInfo>>(){}.getType();
        Result<ExperienceInfo> ret=null;
        try{
            ret = GsonUtil.getGson().fromJson(str,type);
        }catch (Exception e){

        }
        if (ret==null){
            throw new ServerException(apiName,"data convert exception");
        }
        if (!"1".equals(StringUtil.replaceTrim_R_N(ret.getStatus()))){
            throw new ServerException(apiName,ret.getMessage());
        }
        return ret.getReturnJSON();
    }

    /**
     * Same GET, status and error pattern as findUserExperience, returning the user's favourite
     * categories as a list that may be null or empty.
     */
    public List<ExperienceCategoryInfo> findUserFavoriteCategories(String uid) throws Exception {
        String url=getServerUrl("/User/FindUserFavoriteCategories");
        Map<String,String> params=new HashMap<String, String>();
        params.put("UserId",uid);
        String apiName=url.substring(url.lastIndexOf("/")+1);
        String str=null;
        try{
            str=requestGet(url,params,String.class);
        }catch (Exception e){
            throw new ServerException(apiName,e);
        }
        if(StringUtil.isEmpty(str))
            throw new ServerException(apiName,"respStr is empty");

        Type type=new TypeToken<Result<List<ExperienceCategoryInfo>>>(){}.getType();
        Result<List<ExperienceCategoryInfo>> ret=null;
        try{
            ret = GsonUtil.getGson().fromJson(str,type);
        }catch (Exception e){

        }
        if (ret==null){
            throw new ServerException(apiName,"data convert exception");
        }
        if (!"1".equals(StringUtil.replaceTrim_R_N(ret.getStatus()))){
            throw new ServerException(apiName,ret.getMessage());
        }
        return ret.getReturnJSON();
    }

    /**
     * Same GET pattern again for per-user read times; any status but "1" throws the server's
     * message.
     */
    public List<ExperienceReadTimeInfo> findUserReadTimes(String uid) throws Exception {
        String url=getServerUrl("/User/FindUserReadTimes");
        Map<String,String> params=new HashMap<String, String>();
        params.put("UserId",uid);
        String apiName=url.substring(url.lastIndexOf("/")+1);
        String str=null;
        try{
            str=requestGet(url,params,String.class);
        }catch (Exception e){
            throw new ServerException(apiName,e);
        }
        if(StringUtil.isEmpty(str))
            throw new ServerException(apiName,"respStr is empty");

        Type type=new TypeToken<Result<List<ExperienceReadTimeInfo>>>(){}.getType();
        Result<List<ExperienceReadTimeInfo>> ret=null;
        try{
            ret = GsonUtil.getGson().fromJson(str,type);
        }catch (Exception e){

        }
        if (ret==null){
            throw new ServerException(apiName,"data convert exception");
        }
        if (!"1".equals(StringUtil.replaceTrim_R_N(ret.getStatus()))){
            throw new ServerException(apiName,ret.getMessage());
        }
        return ret.getReturnJSON();
    }

    /**
     * 获取充值选项信息
     */
    public DataRecConfig getRechargeConfig(String useId)throws Exception{
        RequestParam rp= RequestParamManager.GET_RECHARGE_CONFIG();
        rp.getUrl();
        Map<String,Object> params=new HashMap<String, Object>();
        params.put("userID",useId);
        ResponseModel<DataRecConfig> rm=null;
        try{
            // The typed ResponseModel comes straight from requestWithParam, so there is no
            // separate string parse step as in the older methods.
            rm=requestWithParam(rp,params,new TypeToken<ResponseModel<DataRecConfig>>(){}.getType());
        }catch (Exception e){
            throw e;
        }
        checkResponse(rm,rp);
        // Data is returned as given after checkResponse; a null data field reaches the caller as
        // null.
        return rm.getData();
    }

    /**
     * 获取充值页面Banner图
     * @param userId 用户id
     * @return
     * @throws Exception
     */
    public RecBanner getRechargeBanner(String userId)throws Exception{
        // Recharge page banner, fetched with the same RequestParam flow as getRechargeConfig and
        // keyed by user id.
        RequestParam rp= RequestParamManager.GET_RECHARGE_BANNER();
        Map<String,Object> params=new HashMap<String, Object>();
        params.put("userID",userId);
        ResponseModel<RecBanner> rm=null;
        try{
            rm=requestWithParam(rp,params,new TypeToken<ResponseModel<RecBanner>>(){}.getType());
        }catch (Exception e){
            throw e;
        }
        checkResponse(rm,rp);
        return rm.getData();
    }

    /**
     * 请求sms支付
     *  @param userID    用户唯一标识
     *  @param payMoney 支付金额
     *  @param goldNum    金币数
     *  @param rechargeID   充值配置ID
     *  @param phoneNum       用户手机号
     *  @param packageName     包名
     *  @return 扩展信息
     */
    public Map<String,String> requestSmsPay(String userID,int payMoney,
                                             int goldNum,String rechargeID,String phoneNum,String packageName)throws Exception{
        Map<String,String> params=new HashMap<String, String>();
        params.put("userID",userID);//用户唯一标识
        params.put("payMoney",payMoney+"");//金额
        params.put("goldNum",goldNum+"");//金币数
        params.put("type",rechargeID);//充值id
        params.put("mobile",phoneNum);//手机号
        // The SIM subscriber id, app version code and install channel are read at call time and
        // sent with the order details.
        params.put("imsi", SettingService.getSubscriberId());
        params.put("packageName",packageName);
        params.put("versionCode", SettingService.getVersionCode()+"");
        params.put("channelName",SupperApplication.getChannel());
        String url="https://bookstore.example/SmsForBaiDu/payRequestByZW.aspx";
        String apiName=url.substring(url.lastIndexOf("/")+1);
        String str=null;
        try{
            str=requestPost(url,params,String.class);
        }catch (Exception e){
            throw new ServerException(apiName,e);
        }
        if(StringUtil.isEmpty(str))
            throw new ServerException(apiName,"respStr is empty");
        Type type=new TypeToken<Result<String>>(){}.getType();
        Result<String> ret=null;
        try{
            ret = GsonUtil.getGson().fromJson(str,type);
        }catch (Exception e){

        }
        if (ret==null){
            throw new ServerException(apiName,"data convert exception");
        }

        // This endpoint marks success with status "0", not "1", so the usual check is reversed
        // here.
        if (!"0".equals(ret.getStatus())){
            throw new ServerException(apiName,ret.getMessage());
        }
        Map<String,String> extensInfo = ret.getExtendInfo();
        if(extensInfo==null||extensInfo.size()==0)
            throw new ServerException(apiName,"data empty");

        // The extend map is returned as a whole; on success it has at least one entry, which is
        // the reason it is checked for emptiness.
        return extensInfo;
    }

    /**
     * 验证码提交
     *  @param orderID 请求SMS支付后返回的订单ID
     *  @param code 用户输入的验证码
     *  @return 成功返回true
     */
    public boolean validateSmsPayCode(String orderID,String code)throws Exception{
        Map<String,String> params=new HashMap<String, String>();
        params.put("orderID",orderID);
        params.put("code",code);
        String url="https://bookstore.example/SmsForBaiDu/ValidateCodeByZW.aspx";

        Result<String> ret = requestPost(url,params,new TypeToken<Result<String>>(){}.getType());
        if(ret==null)
            throw new Exception("验证码提交失败,result is null");
        // A missing status gets its own message before the value test, so a null status never
        // reaches trim.
        if(ret.getStatus()==null||ret.getStatus().trim().length()==0)
            throw new Exception("验证码提交失败,status is empty");

        // Success is status "0" after trimming; any other value reports the server message.
        if(!"0".equals(ret.getStatus().trim())){
            throw new Exception("验证码提交失败,msg="+ret.getMessage());
        }
        return true;
    }

    /**
     * 获取Apps for channel
     * @param isWifi 是否wifi
     * @return
     */
    public List<AppInfo> getAppsForChannel(boolean isWifi) throws Exception {
        String url=getApiUrl("GetAppsForChannelID");
        Map<String,String> params=new HashMap<String, String>();
        params.put("appVersion", ""+SettingService.getVersionCode());
        params.put("channelID", SupperApplication.getChannel());
        // Wi-Fi state is sent as "1" or "0", and the current version code as text, so the server
        // can filter the app list.
        params.put("IsWifi", isWifi?"1":"0");

        String apiName=url.substring(url.lastIndexOf("/")+1);
        String str=null;
        try{
            str=requestPost(url,params, String.class);
        }catch (Exception e){
            throw new ServerException(apiName,e);
        }
        if(StringUtil.isEmpty(str))
            throw new ServerException(apiName,"respStr is empty");

        Type type=new TypeToken<Result<List<AppInfo>>>(){}.getType();
        Result<List<AppInfo>> ret=null;
        try{
            ret = GsonUtil.getGson().fromJson(str,type);
        }catch (Exception e){

        }
        if (ret==null){
            throw new ServerException(apiName,"data convert exception");
        }
        if (!"1".equals(StringUtil.replaceTrim_R_N(ret.getStatus()))){
            throw new ServerException(apiName,ret.getMessage());
        }
        return ret.getReturnJSON();
    }

    /**
     * 依赖Cookie的请求
     * @param url
     * @param param
     * @param sessionId
     * @return
     * @throws Exception
     */
    public boolean submitWithSession(String url,String param,String sessionId)throws Exception{
        Map<String,String> params=new HashMap<String, String>();
        params.put("param",param);

        Map<String,String> headers=new HashMap<String, String>();
        // The caller's session id is sent as an ASP.NET session cookie, for example "abc" becomes
        // "ASP.NET_SessionId=abc", and the caller chooses the full URL.
        headers.put("Cookie","ASP.NET_SessionId="+sessionId);
        String apiName=url.substring(url.lastIndexOf("/")+1);
        String str=null;
        try{
            str=requestPost(url,params,String.class,headers);
        }catch(Exception e){
            throw new ServerException(apiName,e);
        }
        if(StringUtil.isEmpty(str))
            throw new ServerException(apiName,"respStr is empty");
        Result<String> ret = null;
        try{
            ret = GsonUtil.getGson().fromJson(str, new TypeToken<Result<String>>(){}.getType());
        }catch (Exception e){
            e.printStackTrace();
        }
        if (ret == null){
            throw new ServerException(apiName,"data convert exception");
        }
        // Only status "0" counts as failure here; any other status, such as "2", returns true.
        if (ret.getStatus().equals("0"))
            throw new Exception(ret.getMessage());
        return true;
    }

    public String getSearchHotKeys() throws Exception {
        String url = getApiUrl("Searchhotkeys");
        String apiName=url.substring(url.lastIndexOf("/")+1);
        String str=null;
        try{
            // The hot-search reply is returned as raw text without parsing, so its format is left
            // to the caller.
            str=requestGet(url,String.class);
        }catch (Exception e){
            throw new ServerException(apiName,e);
        }
        if(StringUtil.isEmpty(str))
            throw new ServerException(apiName,"respStr is empty");
        return str;
    }

    /**
     * 绑定手机/替换绑定的手机
     *
     * @param oldPhone 老手机号
     * @param newPhone 新手机号
     * @return
     * @throws Exception
     */
    public boolean changeTel(String oldPhone,String newPhone,String code)throws Exception{
        String url = getApiUrl("ChangeTel");
        Map<String,String> params = new HashMap<String,String>();
        params.put("oldphone",oldPhone);
        params.put("newphone",newPhone);
        params.put("code",code);

        String apiName=url.substring(url.lastIndexOf("/")+1);
        String str=null;
        try{
            str=requestPost(url,params,String.class);
        }catch (Exception e){
            throw new ServerException(apiName,e);
        }
        if(StringUtil.isEmpty(str))
            throw new ServerException(apiName,"respStr is empty");

        Type type=new TypeToken<Result<String[]>>(){}.getType();
        Result<String[]> ret=null;
        try{
            ret = GsonUtil.getGson().fromJson(str,type);
        }catch (Exception e){

        }
        if (ret==null){
            throw new ServerException(apiName,"data convert exception");
        }

        // Status codes map to fixed messages: "0" server error, "2" user already exists, "3" wrong
        // code, "99" bad parameters. "1" is success, and any other status throws the server
        // message, so status "3" produces the wrong-code text.
        if (ret.getStatus().equals("0")){
            throw new Exception("服务器异常!");
        }else if (ret.getStatus().equals("2")){
            throw new Exception("用户已经存在!");
        }else if (ret.getStatus().equals("3")){
            throw new Exception("验证码错误!");
        }else if (ret.getStatus().equals("99")){
            throw new Exception("params is Exception!");
        }else if (!ret.getStatus().equals("1")){
            throw new ServerException(apiName,ret.getMessage());
        }
        return true;
    }

    /**
     * 获取用户的云收藏分类列表
     * @return
     * @throws Exception
     */
    public UserCloudCategoryResult getCategory() throws Exception {
        // No parameters are passed, so identifying the user is left to the RequestParam and the
        // base client.
        RequestParam rp= RequestParamManager.GET_CATEGORY();
        ResponseModel<UserCloudCategoryResult> rm=null;
        try{
            rm=requestWithParam(rp,null,new TypeToken<ResponseModel<UserCloudCategoryResult>>(){}.getType());
        }catch (Exception e){
            throw e;
        }
        checkResponse(rm,rp);
        return rm.getData();
    }

    /**
     * 获取用户阅读进度
     * @return
     * @throws Exception
     */
    public List<UpdateProgressParam> getProgressBooks(String userID,String pwd)throws Exception{
        String url=getApiUrl("GetProgressBookByUserID");
        Map<String,String> params=new HashMap<String, String>();
        // The user's password is sent along with the id on this progress call.
        params.put("userid",userID);
        params.put("password",pwd);

        String apiName=url.substring(url.lastIndexOf("/")+1);
        String str=null;
        try{
            str=requestPost(url,params,String.class);
        }catch (Exception e){
            throw new ServerException(apiName,e);
        }
        if(StringUtil.isEmpty(str))
            throw new ServerException(apiName,"respStr is empty");

        Type type=new TypeToken<Result<List<UpdateProgressParam>>>(){}.getType();
        Result<List<UpdateProgressParam>> ret=null;
        try{
            ret = GsonUtil.getGson().fromJson(str,type);
        }catch (Exception e){

        }
        if (ret==null){
            throw new ServerException(apiName,"data convert exception");
        }
        // A null ReturnJSON is an error, but an empty list is accepted; the envelope status is not
        // checked.
        if (ret.getReturnJSON()==null){
            throw new ServerException(apiName,"data empty");
        }
        return ret.getReturnJSON();
    }

    public List<UpdateProgressParam> getProgressBooksByCategory(String userID,String pwd,String categoryID,String pageNum)throws Exception{
        String url = getApiUrl("getProgrossBookByCategoryID");
        Map<String,String> params=new HashMap<String, String>();
        params.put("userid",userID);
        params.put("password",pwd);
        // Page number and category id are passed as strings exactly as the caller gave them.
        params.put("pageNumber",pageNum);
        params.put("categoryID",categoryID);

        String apiName=url.substring(url.lastIndexOf("/")+1);
        String str=null;
        try{
            str=requestPost(url,params,String.class);
        }catch (Exception e){
            throw new ServerException(apiName,e);
        }
        if(StringUtil.isEmpty(str))
            throw new ServerException(apiName,"respStr is empty");

        Type type=new TypeToken<Result<List<UpdateProgressParam>>>(){}.getType();
        Result<List<UpdateProgressParam>> ret=null;
        try{
            ret = GsonUtil.getGson().fromJson(str,type);
        }catch (Exception e){

        }
        if (ret==null){
            throw new ServerException(apiName,"data convert exception");
        }
        if (ret.getReturnJSON()==null){
            throw new ServerException(apiName,"data empty");
        }
        return ret.getReturnJSON();
    }

    public boolean deleteBookProgress(String userID,String bookID) throws Exception {
        String url=getApiUrl("DeleteBookProgressByID");
        Map<String,String> params=new HashMap<String, String>();
        params.put("userID",userID);
        params.put("bookID",bookID);

        String apiName=url.substring(url.lastIndexOf("/")+1);
        String str=null;
        try{
            str=requestPost(url,params,String.class);
        }catch (Exception e){
            throw new ServerException(apiName,e);
        }
        if(StringUtil.isEmpty(str))
            throw new ServerException(apiName,"respStr is empty");

        Type type=new TypeToken<Result<String[]>>(){}.getType();
        Result<String[]> ret=null;
        try{
            ret = GsonUtil.getGson().fromJson(str,type);
        }catch (Exception e){

        }
        if (ret==null){
            throw new ServerException(apiName,"data convert exception");
        }
        // The status must equal "1" exactly, with no trimming or case folding.
        if (!ret.getStatus().equals("1")){
            throw new ServerException(apiName,ret.getMessage());
        }
        return true;
    }


    public List<UpdateProgressParam> searchProgressBooks(String userID,String keywords)throws Exception{
        String url=getApiUrl("GetProgrossBooksByKeyWords");
        Map<String,String> params=new HashMap<String, String>();
        params.put("userID",userID);
        // Progress entries are matched against the keywords on the server; the same null-list rule
        // as getProgressBooks applies.
        params.put("keywords",keywords);

        String apiName=url.substring(url.lastIndexOf("/")+1);
        String str=null;
        try{
            str=requestPost(url,params,String.class);
        }catch(Exception e){
            throw new ServerException(apiName,e);
        }
        if(StringUtil.isEmpty(str))
            throw new ServerException(apiName,"respStr is empty");

        Type type=new TypeToken<Result<List<UpdateProgressParam>>>(){}.getType();
        Result<List<UpdateProgressParam>> ret=null;
        try{
            ret = GsonUtil.getGson().fromJson(str, type);
        }catch (Exception e){

        }
        if (ret==null){
            throw new ServerException(apiName,"data convert exception");
        }
        if (ret.getReturnJSON()==null){
            throw new ServerException(apiName,"data empty");
        }
        return ret.getReturnJSON();
    }

    //region 笔记功能

    /**
     * 上传阅读笔记数据
     */
    public boolean updateNoteProgress(String userId,String jsonData)throws Exception{
        String url = getApiUrl("UpdateUserNoteProgress");
        Map<String,String> params = new HashMap<String,String>();
        params.put("userID",userId);
        params.put("platFormType","android");
        // jsonData must already be serialised by the caller; the platform is fixed as "android".
        params.put("jsonData",jsonData);

        String apiName=url.substring(url.lastIndexOf("/")+1);
        String str = null;
        try{
            str = requestPost(url,params,String.class);
        }catch (Exception e){
            throw new ServerException(apiName,e);
        }

        if(StringUtil.isEmpty(str))
            throw new ServerException(apiName,"respStr is empty");

        Type type=new TypeToken<Result<String[]>>(){}.getType();
        Result<String[]> ret=null;
        try{
            ret = GsonUtil.getGson().fromJson(str,type);
        }catch (Exception e){

        }
        if (ret==null){
            throw new ServerException(apiName,"data convert exception");
        }

        // A status other than "1" returns false rather than throwing, so callers must check the
        // result.
        return ret.getStatus().equals("1");
    }

    public List<UserNotesALLBookInfo> getUserNoteBookIds(String userId)throws Exception{
        String url = getApiUrl("getUserNoteBookIDForUserID");
        Map<String,String> params = new HashMap<String,String>();
        params.put("userID",userId);
        params.put("platFormType","android");

        String apiName=url.substring(url.lastIndexOf("/")+1);
        String str = null;
        try{
            str = requestPost(url,params,String.class);
        }catch (Exception e){
            throw new ServerException(apiName,e);
        }
        if(StringUtil.isEmpty(str))
            throw new ServerException(apiName,"respStr is empty");
        Type type=new TypeToken<Result<List<UserNotesALLBookInfo>>>(){}.getType();
        Result<List<UserNotesALLBookInfo>> ret=null;
        try{
            ret = GsonUtil.getGson().fromJson(str, type);
        }catch (Exception e){

        }
        if (ret==null){
            throw new ServerException(apiName,"data convert exception");
        }
        // A null list is an error, while an empty list is returned normally.
        if (ret.getReturnJSON()==null){
            throw new ServerException(apiName,"data empty");
        }
        return ret.getReturnJSON();
    }

    public List<UpdateUserNotesInfo> getUserNoteProgress(String userId,String bookID)throws Exception{
        String url = getApiUrl("getUserNoteProgressByBookID");
        Map<String,String> params = new HashMap<String,String>();
        params.put("userID",userId);
        params.put("bookID",bookID);
        params.put("platFormType","android");

        String apiName=url.substring(url.lastIndexOf("/")+1);
        String str = null;
        try{
            str = requestPost(url,params,String.class);
        }catch (Exception e){
            throw new ServerException(apiName,e);
        }
        if(StringUtil.isEmpty(str))
            throw new ServerException(apiName,"respStr is empty");

        Type type=new TypeToken<Result<List<UpdateUserNotesInfo>>>(){}.getType();
        Result<List<UpdateUserNotesInfo>> ret=null;
        try{
            ret = GsonUtil.getGson().fromJson(str, type);
        }catch (Exception e){

        }
        if (ret==null){
            throw new ServerException(apiName,"data convert exception");
        }
        // Unlike getUserNoteBookIds, an empty list is also treated as "data empty" here, so a book
        // with no notes throws.
        if (ret.getReturnJSON()==null||ret.getReturnJSON().size()==0){
            throw new ServerException(apiName,"data empty");
        }
        return ret.getReturnJSON();
    }

    //endregion 笔记功能

    /**
     * 获取签到抽奖的详细
     * @return
     */
    public List<Prize> getSignLuckyDetails() throws Exception {
        String url = getApiUrl("getSignLuckyDetails");

        String apiName=url.substring(url.lastIndexOf("/")+1);
        String str = null;
        try{
            // Only the inherited common parameters are sent, and the status is not checked, so the
            // returned prize list may be null.
            str = requestPost(url, this.getCommonParams(), String.class);
        }catch (Exception e){
            throw new ServerException(apiName,e);
        }
        if(StringUtil.isEmpty(str))
            throw new ServerException(apiName,"respStr is empty");

        Type type = new TypeToken<Result<List<Prize>>>(){}.getType();
        Result<List<Prize>> ret = null;
        try{
            ret = GsonUtil.getGson().fromJson(str,type);
        }catch (Exception e){

        }
        if (ret == null){
            throw new ServerException(apiName,"data convert exception");
        }


        return ret.getReturnJSON();
    }

    /**
     * 获取用户首充状态
     * @param cu
     * @return
     */
    public String getFirstRechargeState(String cu) throws Exception {
        String url = getApiUrl("CheckUserFirstRecharge");
        Map<String,String> params = new HashMap<String, String>();
        params.put("userID",cu);

        String apiName=url.substring(url.lastIndexOf("/")+1);
        String str = null;
        try{
            str = requestPost(url, params, String.class);
        }catch (Exception e){
            throw new ServerException(apiName,e);
        }
        if(StringUtil.isEmpty(str))
            throw new ServerException(apiName,"respStr is empty");

        Type type = new TypeToken<Result<String[]>>(){}.getType();
        Result<String[]> ret = null;
        try{
            ret = GsonUtil.getGson().fromJson(str,type);
        }catch (Exception e){

        }
        if (ret==null){
            throw new ServerException(apiName,"data convert exception");
        }
        // Only status "0" is treated as failure; the raw "rechargestatus" string is returned, and
        // it is null if the key is missing.
        if (ret.getStatus().equals("0")){
            throw new ServerException(apiName,ret.getMessage());
        }
        if (ret.getExtendInfo()==null||ret.getExtendInfo().size()==0){
            throw new ServerException(apiName,"data empty");
        }

        return ret.getExtendInfo().get("rechargestatus");
    }

    /**
     * 获取用户首冲奖励领取状态
     * @param userId
     * @return
     */
    public FirstRechargeStatus getFirstRechargeStatus(String userId) throws Exception {
        String url = getApiUrl("CheckUserFirstRecharge");
        Map<String,String> params = new HashMap<String, String>();
        params.put("userID",userId);

        FirstRechargeStatus status = null;

        String apiName=url.substring(url.lastIndexOf("/")+1);
        String str = null;
        try{
            str = requestPost(url, params, String.class);
        }catch (Exception e){
            throw new ServerException(apiName,e);
        }
        if(StringUtil.isEmpty(str))
            throw new ServerException(apiName,"respStr is empty");

        Type type = new TypeToken<Result<String[]>>(){}.getType();
        Result<String[]> ret = null;
        try{
            ret = GsonUtil.getGson().fromJson(str,type);
        }catch (Exception e){

        }
        if (ret==null){
            throw new ServerException(apiName,"data convert exception");
        }

        String code = ret.getStatus();
        // A blank status or "0" is a failure, whereas getFirstRechargeState accepts a blank one.
        if (StringUtil.isEmpty(code)||code.equals("0")){
            throw new ServerException(apiName,ret.getMessage());
        }

        Map<String,String> ext = ret.getExtendInfo();
        if (ext == null||ext.size()==0){
            throw new ServerException(apiName,"data empty");
        }

        // The trimmed value maps "0" to un_completed, "1" to un_receive and "2" to
        // already_receive; for example " 1 " gives un_receive. Blank or any other value throws.
        String rechargestatus = ext.get("rechargestatus");
        if (StringUtil.isEmpty(rechargestatus)){
            throw new ServerException(apiName,"data convert exception");
        }else if (rechargestatus.trim().equals("0")){
            status = FirstRechargeStatus.un_completed;
        }else if (rechargestatus.trim().equals("1")){
            status = FirstRechargeStatus.un_receive;
        }else if (rechargestatus.trim().equals("2")){
            status = FirstRechargeStatus.already_receive;
        }else {
            throw new ServerException(apiName,"data convert exception");
        }

        return status;
    }

    //region 我的个人主页的接口

    /**
     * 获取用户详情信息
     * @param otherId 用户uid
     * @return
     * @throws Exception
     */
    public PersonHomePageUserInfo getUserDetail(String otherId)throws Exception{
        // Profile details are fetched with GET for any user id, not only the signed-in user;
        // status must be "1".
        String url = getApiUrl("/Api/User/UserDetail");
        Map<String,String> params=new HashMap<String, String>();
        params.put("userId",otherId);
        String apiName=url.substring(url.lastIndexOf("/")+1);
        String str=null;
        try{
            str=requestGet(url,params,String.class);
        }catch (Exception e){
            throw new ServerException(apiName,e);
        }

        if(StringUtil.isEmpty(str))
            throw new ServerException(apiName,"respStr is empty");

        Type type=new TypeToken<Result<PersonHomePageUserInfo>>(){}.getType();
        Result<PersonHomePageUserInfo> ret=null;
        try{
            ret = GsonUtil.getGson().fromJson(str, type);
        }catch (Exception e){

        }
        if (ret==null){
            throw new ServerException(apiName,"data convert exception");
        }
        if (!"1".equals(StringUtil.replaceTrim_R_N(ret.getStatus()))){
            throw new ServerException(apiName,ret.getMessage());
        }
        return ret.getReturnJSON();
    }


    /**
     * 获取用户阅读进度列表接口
     * /webapi/User/FindBookProgressList
     * @param otherId
     * @param page  页号
     * @return
     */
    public List<Book> getBookProgressList(String otherId,String page)throws Exception{
        // One page of the given user's book progress; page is passed as text and the list may be
        // null after a "1" status.
        String url = getApiUrl("/WebApi/User/FindBookProgressList");
        Map<String,String> params = new HashMap<String, String>();
        params.put("userId",otherId);
        params.put("page",page);

        String apiName=url.substring(url.lastIndexOf("/")+1);
        String str=null;
        try{
            str=requestGet(url,params,String.class);
        }catch (Exception e){
            throw new ServerException(apiName,e);
        }

        if(StringUtil.isEmpty(str))
            throw new ServerException(apiName,"respStr is empty");

        Type type=new TypeToken<Result<List<Book>>>(){}.getType();
        Result<List<Book>> ret=null;
        try{
            ret = GsonUtil.getGson().fromJson(str, type);
        }catch (Exception e){

        }
        if (ret==null){
            throw new ServerException(apiName,"data convert exception");
        }
        if (!"1".equals(StringUtil.replaceTrim_R_N(ret.getStatus()))){
            throw new ServerException(apiName,ret.getMessage());
        }
        return ret.getReturnJSON();
    }


    /**
     * 获取用户分类标签
     * /webapi/User/FindUserCategories
     * @param otherId
     * @return
     * @throws Exception
     */
    public List<String> getUserCategories(String otherId)throws Exception{

        // Category tags for a user, following the same GET and status "1" pattern.
        String url = getApiUrl("/WebApi/User/FindUserCategories");
        Map<String,String> params = new HashMap<String, String>();
        params.put("userId",otherId);

        String apiName=url.substring(url.lastIndexOf("/")+1);
        String str=null;
        try{
            str=requestGet(url,params,String.class);
        }catch (Exception e){
            throw new ServerException(apiName,e);
        }

        if(StringUtil.isEmpty(str))
            throw new ServerException(apiName,"respStr is empty");
        Type type=new TypeToken<Result<List<String>>>(){}.getType();
        Result<List<String>> ret=null;

        try{
            ret = GsonUtil.getGson().fromJson(str, type);
        }catch (Exception e){

        }

        if (ret==null){
            throw new ServerException(apiName,"data convert exception");
        }

        if (!"1".equals(StringUtil.replaceTrim_R_N(ret.getStatus()))){
            throw new ServerException(apiName,ret.getMessage());
        }
        return ret.getReturnJSON();
    }

    /**
     * 用户分类保存
     * /webapi/User/SaveUserCategory
     * @param otherId
     * @param categoryIds
     * @return
     * @throws Exception
     */
    public boolean saveUserCategories(String otherId,String categoryIds)throws Exception{
        String url = getApiUrl("/WebApi/User/SaveUserCategory");
        Map<String,String> params = new HashMap<String, String>();
        params.put("userId",otherId);
        params.put("CategoryIds",categoryIds);

        String apiName=url.substring(url.lastIndexOf("/")+1);
        String str=null;
        try{
            str=requestPost(url,params,String.class);
        }catch (Exception e){
            throw new ServerException(apiName,e);
        }

        if(StringUtil.isEmpty(str))
            throw new ServerException(apiName,"respStr is empty");

        // This reply is read with org.json instead of the Result envelope, and only its isSuccess
        // flag matters.
        JSONObject object = null;
        try {
            object = new JSONObject(str);
        }catch (Exception e){}
        if (object==null){
            throw new ServerException(apiName,"respStr is empty");
        }
        try {
            // getBoolean accepts a JSON boolean or the strings "true"/"false"; a missing key or
            // other value throws and is reported with the same message as an unparsable body.
            return object.getBoolean("isSuccess");
        }catch (Exception e){
            throw new ServerException(apiName,"respStr is empty");
        }
    }

    /**
     * 获取用户分类图书
     * /webapi/User/FindUserCategoryBooks
     * @param otherId
     * @return
     * @throws Exception
     */
    public List<Book> getUserCategoryBooks(String otherId)throws Exception{
        // Books grouped by the user's categories, using the same GET and status "1" pattern.
        String url = getApiUrl("/WebApi/User/FindUserCategoryBooks");
        Map<String,String> params = new HashMap<String, String>();
        params.put("userId",otherId);

        String apiName=url.substring(url.lastIndexOf("/")+1);
        String str=null;
        try{
            str=requestGet(url,params,String.class);
        }catch (Exception e){
            throw new ServerException(apiName,e);
        }

        if(StringUtil.isEmpty(str))
            throw new ServerException(apiName,"respStr is empty");

        Type type=new TypeToken<Result<List<Book>>>(){}.getType();
        Result<List<Book>> ret=null;
        try{
            ret = GsonUtil.getGson().fromJson(str, type);
        }catch (Exception e){

        }
        if (ret==null){
            throw new ServerException(apiName,"data convert exception");
        }
        if (!"1".equals(StringUtil.replaceTrim_R_N(ret.getStatus()))){
            throw new ServerException(apiName,ret.getMessage());
        }
        return ret.getReturnJSON();
    }
    //endregion 我的个人主页的接口

    /**
     * 获取已经上传的文件列表
     * @param userId 用户ID
     * @return
     */
    public List<UploadListSaveInfo> getMd5List(String userId)throws Exception{
        // Lists files already uploaded for the user, with the same POST and status "1" pattern.
        String url = getApiUrl("GetMD5ByUserID");
        Map<String,String> params = new HashMap<String, String>();
        params.put("userId",userId);

        String apiName=url.substring(url.lastIndexOf("/")+1);
        String str=null;
        try{
            str=requestPost(url,params,String.class);
        }catch (Exception e){
            throw new ServerException(apiName,e);
        }

        if(StringUtil.isEmpty(str))
            throw new ServerException(apiName,"respStr is empty");

        Type type=new TypeToken<Result<List<UploadListSaveInfo>>>(){}.getType();
        Result<List<UploadListSaveInfo>> ret=null;
        try{
            ret = GsonUtil.getGson().fromJson(str, type);
        }catch (Exception e){

        }
        if (ret==null){
            throw new ServerException(apiName,"data convert exception");
        }
        if (!"1".equals(StringUtil.replaceTrim_R_N(ret.getStatus()))){
            throw new ServerException(apiName,ret.getMessage());
        }
        return ret.getReturnJSON();
    }

    /**
     * 获取发现页面的相关内容
     */
    public LstFoundConfig getFoundConfig() throws Exception {
        RequestParam requestParam = RequestParamManager.GET_FOUND_CONFIGS();
        requestParam.getUrl();
        ResponseModel<LstFoundConfig> responseModel = null;
        try{
            // Device parameters from the inherited getDeviceParams make up the whole request here,
            // with no user id added.
            responseModel = requestWithParam(
                    requestParam,
                    this.getDeviceParams(),
                    new TypeToken<ResponseModel<LstFoundConfig>>(){}.getType());
        }catch (Exception e){
            throw e;
        }
        checkResponse(responseModel,requestParam);
        return responseModel.getData();
    }

    /**
     * 检查热修复补丁,有适用于当前版本的新补丁时返回补丁信息,否则返回null
     */
    public PatchModel checkHotRepair(int appVer,int patchVer) throws Exception {
        PatchModel patchModel = null;

        String url = getApiUrl("GetHotRepair");
        Map<String,String> params = new HashMap<String,String>();
        params.put("appType","android");
        params.put("appVer",appVer+"");
        params.put("patchVer",patchVer+"");
        String apiName=url.substring(url.lastIndexOf("/")+1);
        String str=null;
        try{
            str=requestPost(url,params,String.class);
        }catch (Exception e){
            throw new ServerException(apiName,e);
        }

        if(StringUtil.isEmpty(str))
            throw new ServerException(apiName,"respStr is empty");

        Type type=new TypeToken<Result<Map<String,String>>>(){}.getType();
        Result<Map<String,String>> ret=null;
        try{
            ret = GsonUtil.getGson().fromJson(str, type);
        }catch (Exception e){

        }
        if (ret==null){
            throw new ServerException(apiName,"data convert exception");
        }
        if (!"1".equals(StringUtil.replaceTrim_R_N(ret.getStatus()))){
            throw new ServerException(apiName,ret.getMessage());
        }

        Map<String,String> ext = ret.getExtendInfo();
        // A patch is built only when extend info says haveNew is "true" ignoring case, ReturnJSON
        // has both versions, the server app version equals appVer and its patch version is higher.
        // Otherwise null is returned.
        if (ext!=null&&ext.containsKey("haveNew")&&"true".equalsIgnoreCase(ext.get("haveNew"))){
            Map<String,String> returnJSON =  ret.getReturnJSON();
            if (returnJSON!=null&&returnJSON.size()!=0){
                String pv = returnJSON.get("patchVer");
                if (!StringUtil.isEmpty(pv)){
                    String v = returnJSON.get("appVer");
                    if (!StringUtil.isEmpty(v)){
                        // Integer.parseInt throws NumberFormatException on non-numeric versions,
                        // and that propagates out. For example, appVer 120 and patchVer 3 against
                        // server "120" and "5" yield PatchModel(5, patchUrl, 120); server "3"
                        // yields null.
                        int vi = Integer.parseInt(v);
                        int pvi = Integer.parseInt(pv);
                        if (appVer== vi&&pvi>patchVer){
                            String url4Model = returnJSON.get("patchUrl");
                            patchModel = new PatchModel(pvi,url4Model,appVer);
                        }
                    }
                }
            }
        }
        return patchModel;
    }

    public Map<String,String> createAlipayOrder(Map<String,String> params,String rechargePlanValue) throws Exception {
        String url = getServerUrl("/Order/CreateAlipayOrder");
        Map<String,String> result = null;
        try{
            // The plan id is written into the caller's own map, so the caller sees
            // RechargeConfigId after the call.
            params.put("RechargeConfigId",rechargePlanValue);
            String str = requestPost(url,params,String.class);
            // The raw order reply is logged at error level before parsing.
            LogUtil.e(TAG,"createAlipayPayOrder(),resultStr="+str);
            Type type = new TypeToken<Result<Map<String,String>>>(){}.getType();

            Result<Map<String,String>> re = GsonUtil.getGson().fromJson(str,type);
            result = re!=null?re.getReturnJSON():null;
        }catch (Exception e){
            throw new Exception("支付宝订单创建失败");
        }
        if (result==null||result.size()==0){
            throw new Exception("支付宝订单创建失败");
        }
        return result;
    }

    /**
     * Same shape as the previous order method for this channel, but the typed requestPost does the
     * parsing and nothing is logged.
     */
    public Map<String,String> createWechatOrder(Map<String,String> params,String rechargePlanValue) throws Exception {
        String url = getServerUrl("/Order/CreateWechatOrder");
        Map<String,String> result = null;
        try{
            params.put("RechargeConfigId",rechargePlanValue);
            Result<Map<String,String>> ret = requestPost(url,params,new TypeToken<Result<Map<String,String>>>(){}.getType());
            result = ret!=null?ret.getReturnJSON():null;
        }catch (Exception e){
            throw new Exception("微信订单创建失败");
        }
        if (result==null||result.size()==0){
            throw new Exception("微信订单创建失败");
        }
        return result;
    }

    /**
     * Same order-creation shape for this wallet channel; the caller's map gains RechargeConfigId.
     */
    public Map<String,String> createTenPayOrder(Map<String,String> params,String rechargePlanValue) throws Exception {
        String url = getServerUrl("/Order/CreateTenPayOrder");
        Map<String,String> result = null;
        try{
            params.put("RechargeConfigId",rechargePlanValue);
            Result<Map<String,String>> ret = requestPost(url,params,new TypeToken<Result<Map<String,String>>>(){}.getType());
            result = ret!=null?ret.getReturnJSON():null;
        }catch (Exception e){
            throw new Exception("QQ钱包订单创建失败");
        }
        if (result==null||result.size()==0){
            throw new Exception("QQ钱包订单创建失败");
        }
        return result;
    }

    /**
     * Same order-creation shape for the bank card channel; any failure or empty result gives its
     * fixed message.
     */
    public Map<String,String> createUnionPayOrder(Map<String,String> params,String rechargePlanValue) throws Exception {
        String url = getServerUrl("/Order/CreateUnionPayOrder");
        Map<String,String> result = null;
        try{
            params.put("RechargeConfigId",rechargePlanValue);
            Result<Map<String,String>> ret = requestPost(url,params,new TypeToken<Result<Map<String,String>>>(){}.getType());
            result = ret!=null?ret.getReturnJSON():null;
        }catch (Exception e){
            throw new Exception("银联订单创建失败");
        }
        if (result==null||result.size()==0){
            throw new Exception("银联订单创建失败");
        }
        return result;
    }

    /**
     * 获取账户余额
     * @return
     * @throws Exception
     */
    public UserBalance getBalance() throws Exception {
        RequestParam reqParam = RequestParamManager.GET_BALANCE();
        ResponseModel<UserBalance> result = null;
        try{
            // The balance call passes null parameters, so identifying the user is left to the
            // RequestParam setup.
            result = requestWithParam(reqParam,null,new TypeToken<ResponseModel<UserBalance>>(){}.getType());
        }catch (Exception e){
            throw e;
        }
        checkResponse(result,reqParam);
        return result.getData();
    }

    public String getCouponList(String UserId) throws Exception {
        String url = getServerUrl("/User/FindCouponList");
        Map<String,String> params = new HashMap();
        params.put("UserId",UserId);

        String apiName=url.substring(url.lastIndexOf("/")+1);
        String str=null;
        try{
            // Coupon list reply is returned as raw text after the emptiness check; parsing is left
            // to the caller.
            str=requestPost(url,params,String.class);
        }catch (Exception e){
            throw new ServerException(apiName,e);
        }
        if(StringUtil.isEmpty(str)){
            throw new ServerException(apiName,"respStr is empty");
        }

        return str;
    }

    public List<VouchersDetailInfo> getCouponItems(String UserId, String Date) throws Exception {
        String url = getServerUrl("/User/FindCouponItemList");
        Map<String,String> params = new HashMap();
        params.put("UserId",UserId);
        // The date is passed as the caller's string, unchanged.
        params.put("Date",Date);

        String apiName=url.substring(url.lastIndexOf("/")+1);
        String str=null;
        try{
            str=requestPost(url,params,String.class);
        }catch (Exception e){
            throw new ServerException(apiName,e);
        }
        if(StringUtil.isEmpty(str))
            throw new ServerException(apiName,"respStr is empty");

        Type type = new TypeToken<Result<List<VouchersDetailInfo>>>(){}.getType();
        Result<List<VouchersDetailInfo>> ret=null;
        try{
            ret = GsonUtil.getGson().fromJson(str, type);
        }catch (Exception e){

        }
        if (ret==null){
            throw new ServerException(apiName,"data convert exception");
        }
        if (!"1".equals(StringUtil.replaceTrim_R_N(ret.getStatus()))){
            throw new ServerException(apiName,ret.getMessage());
        }
        return ret.getReturnJSON();
    }

    public List<HuoDongModel> getDialogActivities(String userId, String channelId) throws Exception {
        RequestParam rp=RequestParamManager.GET_DIALOG_ACTIVITY();
        Map<String, Object> params=new HashMap<String, Object>();
        params.put("userId",userId);
        params.put("channelId",channelId);
        // The stored preference id is sent as text under Predilection so activities can match the
        // user's tag.
        params.put("Predilection",""+UserUtil.getPerfId());
        ResponseModel<RespHuoDongModel> rm = null;
        try{
            // A failed request is logged and rm is set to null, so what happens next is decided by
            // checkResponse.
            rm = requestWithParam(rp,params,new TypeToken<ResponseModel<RespHuoDongModel>>(){}.getType());
        }catch (Exception e){
            LogUtil.e(TAG,"Exception:",e);
            rm = null;
        }
        checkResponse(rm,rp);
        // The activity list is logged with its size when present and returned as-is, possibly
        // null.
        List<HuoDongModel> activities = rm.getData().getAcivities();
        if (activities!=null){
            LogUtil.e(TAG,"loadHuoDongModel,lst.size()="+activities.size());
        }
        return activities;
    }

    /**
     * 获取签到详情
     * @param userID
     * @return
     * @throws Exception
     */
    public Result getSignDetails(String userID) throws Exception {
        String url = getServerUrl("/User/FindSignDetails");
        // Starts from the inherited common parameters; the whole Result is returned, so callers
        // read status, message and PunchWeek data together.
        Map<String,String> params = this.getCommonParams();
        params.put("userID",userID);

        String apiName= url.substring(url.lastIndexOf("/")+1);
        String str = null;
        try{
            str = requestPost(url, params,  String.class);
        }catch(Exception e){
            throw new ServerException(apiName,e);
        }
        if (StringUtil.isEmpty(str))
            throw new ServerException(apiName,"respStr is empty");

        Type type = new TypeToken<Result<PunchWeek>>(){}.getType();
        Result<PunchWeek> result = null;
        try{
            result = GsonUtil.getGson().fromJson(str,type);
        }catch (Exception e){

        }
        if (result==null){
            throw new ServerException(apiName,"data convert exception");
        }
        // After normalising, the status must be "1" ignoring case; failure is a plain Exception
        // prefixed with "msg:".
        if (!"1".equalsIgnoreCase(StringUtil.replaceTrim_R_N(result.getStatus()))){
            throw new Exception("msg:"+result.getMessage());
        }
        return result;
    }

    /**
     * 签到
     * @param userID
     * @return
     */
    public Coupon sign(String userID) throws Exception {
        String url = getServerUrl("/User/Sign");
        // Signing in for today; the reward comes back as a Coupon under the same status "1" rule.
        Map<String,String> params = this.getCommonParams();
        params.put("userID",userID);

        String apiName= url.substring(url.lastIndexOf("/")+1);
        String str = null;
        try{
            str = requestPost(url, params,  String.class);
        }catch(Exception e){
            throw new ServerException(apiName,e);
        }
        if (StringUtil.isEmpty(str))
            throw new ServerException(apiName,"respStr is empty");

        Type type = new TypeToken<Result<Coupon>>(){}.getType();
        Result<Coupon> result = null;
        try{
            result = GsonUtil.getGson().fromJson(str,type);
        }catch (Exception e){

        }
        if (result==null){
            throw new ServerException(apiName,"data convert exception");
        }
        if (!"1".equalsIgnoreCase(StringUtil.replaceTrim_R_N(result.getStatus()))){
            throw new Exception("msg:"+result.getMessage());
        }
        return result.getReturnJSON();
    }

    /**
     * 补签
     * @param userID
     * @param repairDate
     * @param isVip
     * @return
     */
    public Coupon repairSign(String userID, String repairDate,boolean isVip) throws Exception {
        String url = getServerUrl("/User/RepairSign");
        Map<String,String> params = this.getCommonParams();
        params.put("userID",userID);
        params.put("RepairDate",repairDate);
        // The VIP flag is sent as "true" or "false" via String.valueOf, and the date to make up is
        // passed as given.
        params.put("isVip",String.valueOf(isVip));

        String apiName= url.substring(url.lastIndexOf("/")+1);
        String str = null;
        try{
            str = requestPost(url, params,  String.class);
        }catch(Exception e){
            throw new ServerException(apiName,e);
        }
        if (StringUtil.isEmpty(str))
            throw new ServerException(apiName,"respStr is empty");

        Type type = new TypeToken<Result<Coupon>>(){}.getType();
        Result<Coupon> result = null;
        try{
            result = GsonUtil.getGson().fromJson(str,type);
        }catch (Exception e){

        }
        if (result==null){
            throw new ServerException(apiName,"data convert exception");
        }
        if (!"1".equalsIgnoreCase(StringUtil.replaceTrim_R_N(result.getStatus()))){
            throw new Exception("msg:"+result.getMessage());
        }
        return result.getReturnJSON();
    }

    /**
     * 签到幸运奖励
     * @param userID
     * @return
     */
    public PunchPrize getSignLuckyDetail(String userID) throws Exception {
        String url = getServerUrl("/User/FindSignLuckyDetail");
        Map<String,String> params = this.getCommonParams();
        params.put("userID",userID);

        // apiName comes from the inherited getLastPathSegment here instead of the inline substring
        // used above.
        String apiName= this.getLastPathSegment(url);
        String str = null;
        try{
            str = requestPost(url, params,  String.class);
        }catch(Exception e){
            throw new ServerException(apiName,e);
        }
        if (StringUtil.isEmpty(str))
            throw new ServerException(apiName,"respStr is empty");

        Type type = new TypeToken<Result<PunchPrize>>(){}.getType();
        Result<PunchPrize> result = null;
        try{
            result = GsonUtil.getGson().fromJson(str,type);
        }catch (Exception e){

        }
        if (result==null){
            throw new ServerException(apiName,"data convert exception");
        }
        if (!"1".equalsIgnoreCase(StringUtil.replaceTrim_R_N(result.getStatus()))){
            throw new Exception("msg:"+result.getMessage());
        }
        return result.getReturnJSON();
    }

    /**
     *获取消息中心的消息列表
     * @param UserID
     * @return
     * @throws Exception
     */
    public List<MsgItem> getMessageList(String UserID)throws Exception{
        RequestParam rp=RequestParamManager.GET_MESSAGE_LIST_C();
        // The URL is read only to name the endpoint in error messages; the request itself goes
        // through the RequestParam.
        String url = rp.getUrl();
        Map<String, Object> params=new HashMap<String, Object>();
        params.put("UserID",UserID);
        String apiName = this.getLastPathSegment(url);
        Type type = new TypeToken<ResponseModel<RespMsgItem>>(){}.getType();
        ResponseModel<RespMsgItem> rm = null;
        try{
            rm = requestWithParam(rp,params,type);
        }catch (Exception e){
            throw e;
        }
        if(rm==null){
            throw new ServerException(apiName,"data convert exception");
        }
        // These checks are done by hand instead of through checkResponse: null model, a status
        // that isNotSuccessCode rejects, then null data, each with its own message.
        if(isNotSuccessCode(rm.getStatus())){
            throw new ServerException(apiName,"status invalid");
        }
        if(rm.getData()==null)
            throw new ServerException(apiName,"data empty");

        return rm.getData().getMsgs();
    }

    public List<MsgItem> getUserMessageList(String UserID)throws Exception{
        RequestParam rp=RequestParamManager.GET_MESSAGE_LIST_U();
        Map<String, Object> params=new HashMap<String, Object>();
        params.put("UserID",UserID);
        ResponseModel<RespMsgItem> rm = null;
        try{
            rm = requestWithParam(rp,params,new TypeToken<ResponseModel<RespMsgItem>>(){}.getType());
        }catch (Exception e){
            throw e;
        }
        // Relies on checkResponse and then reads the message list from the data object directly.
        checkResponse(rm,rp);

        RespMsgItem rmi = rm.getData();
        return rmi.getMsgs();
    }


    /**
     * 获取开屏信息
     * @return
     * @throws Exception
     */
    public List<ScreenInfo> getOpenScreens() throws Exception {
        RequestParam rp=RequestParamManager.GET_OPEN_SCREEN_INFO();
        // An empty map is passed instead of null, so no extra parameters are added to the
        // open-screen request.
        Map<String, Object> params=new HashMap<String, Object>();
        ResponseModel<RespScreenInfo> rm = null;
        try{
            rm = requestWithParam(rp,params,new TypeToken<ResponseModel<RespScreenInfo>>(){}.getType());
        }catch (Exception e){
            throw e;
        }
        checkResponse(rm,rp);
        RespScreenInfo respScreenInfo = rm.getData();
        return respScreenInfo.getScreens();
    }

    public List<ReadFontItem> getFontList() throws Exception {
        RequestParam reqParam = RequestParamManager.GET_FONT_LIST();
        ResponseModel<RespReadFontItem> result = null;
        try{
            result = requestWithParam(reqParam,null,new TypeToken<ResponseModel<RespReadFontItem>>(){}.getType());
        }catch (Exception e){
            throw e;
        }
        checkResponse(result,reqParam);
        List<ReadFontItem> fonts = result.getData().getFonts();
        // An empty or missing font list counts as an error, and the endpoint name is derived only
        // on this path.
        if (fonts==null||fonts.size()==0){
            String apiName = this.getLastPathSegment(reqParam.getUrl());
            throw new ServerException(apiName,"data empty");
        }
        return fonts;
    }

    public Map<String,String> getAppConfigs() throws Exception {
        RequestParam rp=RequestParamManager.GET_APP_CONFIGS();
        // apiName first holds the full URL and is cut to its last segment below, before the
        // request is sent.
        String apiName = rp.getUrl();
        Map<String, Object> params=new HashMap<String, Object>();
        ResponseModel<RespConfigDetail> rm = null;
        apiName = this.getLastPathSegment(apiName);
        try{
            rm = requestWithParam(rp,params,new TypeToken<ResponseModel<RespConfigDetail>>(){}.getType());
        }catch (Exception e){
            throw e;
        }
        checkResponse(rm,rp);
        RespConfigDetail configDetail = rm.getData();
        Map<String,String> cd = configDetail.getConfigDetail();
        // A missing or empty config map is an error, so callers get at least one entry on success.
        if (cd==null||cd.size()==0){
            throw new ServerException(apiName,"data empty");
        }
        return cd;


    }

    //region 评论相关
    public ChapterDiscussData getChapterDiscuss(String chapterId,int pageIndex,int pageSize) throws Exception {
        RequestParam rp=RequestParamManager.GET_CHAPTER_DISCUSS();
        Map<String, Object> params=new HashMap<String, Object>();
        params.put("ChapterId",chapterId);
        // Page index and size go in as boxed Integers in the Object map, not as strings.
        params.put("PageIndex",pageIndex);
        params.put("PageSize",pageSize);
        ResponseModel<ChapterDiscussData> rm = null;
        Type t = new TypeToken<ResponseModel<ChapterDiscussData>>(){}.getType();
        try{
            rm = requestWithParam(rp,params,t);
        }catch (Exception e){
            throw e;
        }
        checkResponse(rm,rp);
        return rm.getData();
    }
    public ChapterReply getChapterDiscussReply(String id,int pageIndex,int pageSize) throws Exception {
        RequestParam rp=RequestParamManager.GET_CHAPTER_DISCUSS_REPLY();
        Map<String, Object> params=new HashMap<String, Object>();
        // Replies to one discussion, paged by the caller's index and size.
        params.put("Id",id);
        params.put("PageIndex",pageIndex);
        params.put("PageSize",pageSize);
        ResponseModel<ChapterReply> rm = null;
        Type t = new TypeToken<ResponseModel<ChapterReply>>(){}.getType();
        try{
            rm = requestWithParam(rp,params,t);
        }catch (Exception e){
            throw e;
        }
        checkResponse(rm,rp);
        return rm.getData();
    }

    public boolean createDiscuss(String chapterId,String content) throws Exception {
        RequestParam rp=RequestParamManager.CREATE_DISCUSS();
        Map<String, Object> params=new HashMap<String, Object>();
        params.put("ChapterId",chapterId);
        params.put("Content",content);
        ResponseModel rm = null;
        // The raw ResponseModel type is enough here because only the status matters; true means
        // checkResponse passed.
        Type t = new TypeToken<ResponseModel>(){}.getType();
        try{
            rm = requestWithParam(rp,params,t);
        }catch (Exception e){
            throw e;
        }
        checkResponse(rm,rp);
        return true;
    }

    public boolean praiseDiscuss(String discussId) throws Exception {
        RequestParam rp=RequestParamManager.PRAISE_DISCUSS();
        Map<String, Object> params=new HashMap<String, Object>();
        // Praising a discussion only needs its id; success is checkResponse passing.
        params.put("DiscussId",discussId);
        ResponseModel rm = null;
        Type t = new TypeToken<ResponseModel>(){}.getType();
        try{
            rm = requestWithParam(rp,params,t);
        }catch (Exception e){
            throw e;
        }
        checkResponse(rm,rp);
        return true;
    }

    public boolean createDiscussReply(String discussId,String replyId,String content) throws Exception {
        RequestParam rp=RequestParamManager.CREATE_DISCUSS_REPLY();
        Map<String,Object> params=new HashMap<String,Object>();
        params.put("DiscussId",discussId);
        // An empty replyId becomes Integer 0, otherwise the string is sent, so for example null
        // gives 0 and "15" gives "15".
        params.put("ReplyId",StringUtil.isEmpty(replyId)?0:replyId);
        params.put("Content",content);
        ResponseModel rm = null;
        Type t = new TypeToken<ResponseModel>(){}.getType();
        try{
            rm = requestWithParam(rp,params,t);
        }catch (Exception e){
            throw e;
        }
        checkResponse(rm,rp);
        return true;
    }
    //endregion 评论相关

    public boolean updateDeviceToken(int favTag,boolean isOn) throws Exception {
        RequestParam rp=RequestParamManager.UPDATE_DEVICE_TOKEN();
        Map<String, Object> params=new HashMap<String, Object>();
        params.put("favTag", favTag);
        // The switch is sent as 1 for on and 0 for off together with the tag number.
        params.put("switch", isOn?1:0);
        ResponseModel rm = null;
        Type t = new TypeToken<ResponseModel>(){}.getType();
        try{
            rm = requestWithParam(rp,params,t);
        }catch (Exception e){
            throw e;
        }
        checkResponse(rm,rp);
        return true;
    }


    public RespIrcGeneralInfo getIrcGeneralInfo() throws Exception {
        // General info with no parameters; data returned after checkResponse.
        RequestParam rp=RequestParamManager.GET_IRC_GENERAL_INFO();
        Map<String, Object> params=new HashMap<String, Object>();
        ResponseModel<RespIrcGeneralInfo> rm = null;
        Type t = new TypeToken<ResponseModel<RespIrcGeneralInfo>>(){}.getType();
        try{
            rm = requestWithParam(rp,params,t);
        }catch (Exception e){
            throw e;
        }
        checkResponse(rm,rp);
        return rm.getData();
    }

    public PersonHomePageResult getUserHomePage(String userId) throws Exception {
        RequestParam rp=RequestParamManager.GET_USER_HOME_PAGE();
        Map<String, Object> params=new HashMap<String, Object>();
        // The home page of the user with this id, returned as given after checkResponse.
        params.put("Id",userId);
        ResponseModel<PersonHomePageResult> rm = null;
        Type t = new TypeToken<ResponseModel<PersonHomePageResult>>(){}.getType();
        try{
            rm = requestWithParam(rp,params,t);
        }catch (Exception e){
            throw e;
        }
        checkResponse(rm,rp);
        return rm.getData();
    }

    public PersonHomePageListResult getUserDynamics(String userId,int pageIndex) throws Exception {
        RequestParam rp=RequestParamManager.GET_USER_DYNAMICS();
        Map<String, Object> params=new HashMap<String, Object>();
        params.put("Id",userId);
        params.put("PageIndex",pageIndex);
        // Page size is fixed at 50 entries per page; only the index comes from the caller.
        params.put("PageSize",50);
        ResponseModel<PersonHomePageListResult> rm = null;
        Type t = new TypeToken<ResponseModel<PersonHomePageListResult>>(){}.getType();
        try{
            rm = requestWithParam(rp,params,t);
        }catch (Exception e){
            throw e;
        }
        checkResponse(rm,rp);
        return rm.getData();
    }

    public UserWeekReadTimeResult getUserWeekReadTimes() throws Exception {
        RequestParam rp=RequestParamManager.GET_USER_WEEK_READ_TIMES();
        ResponseModel<UserWeekReadTimeResult> rm = null;
        Type t = new TypeToken<ResponseModel<UserWeekReadTimeResult>>(){}.getType();
        try{
            // Weekly read times for the current user; no parameters are passed.
            rm = requestWithParam(rp,null,t);
        }catch (Exception e){
            throw e;
        }
        checkResponse(rm,rp);
        return rm.getData();
    }

    /**
     * 查询阅读时长兑换优惠券状态
     */
    public Boolean checkTimeExchangeCoupon() throws Exception {
        RequestParam rp=RequestParamManager.GET_TIME_EXCHANGE_COUPON();
        String url = rp.getUrl();
        String apiName =getLastPathSegment(url);
        ResponseModel rm = null;
        Type t = new TypeToken<ResponseModel>(){}.getType();
        try{
            rm = requestWithParam(rp,null,t);
        }catch (Exception e){
            throw e;
        }
        if (rm==null)
            throw new ServerException(apiName,"data convert exception");
        // A status that isNotSuccessCode rejects throws first; among the rest,
        // isNotOkOrNotModified decides between false and true.
        if(isNotSuccessCode(rm.getStatus()))
            throw new ServerException(apiName,"status invalid");
        if (isNotOkOrNotModified(rm.getStatus())){
            return false;
        }else {
            return true;
        }

    }

    public BookItemResult getOtherUserBooks(String otherId,int pageIndex) throws Exception {
        RequestParam rp=RequestParamManager.GET_BOOK_PROGRESS_LIST();
        String apiName=getLastPathSegment(rp.getUrl());
        Map<String, Object> params=new HashMap<String, Object>();
        params.put("OtherUserId",otherId);
        params.put("PageIndex",pageIndex);
        // Page size is fixed at 15 here, and the model, status and data are checked by hand rather
        // than by checkResponse.
        params.put("PageSize",15);
        Type type=new TypeToken<ResponseModel<BookItemResult>>(){}.getType();
        ResponseModel<BookItemResult> rm=null;
        try{
            rm=requestWithParam(rp, params, type);
        }catch(Exception e){
            throw e;
        }
        if(rm==null)
            throw new ServerException(apiName,"data convert exception");
        if(isNotSuccessCode(rm.getStatus()))
            throw new ServerException(apiName,"status invalid");

        BookItemResult result=rm.getData();
        if(result==null)
            throw new ServerException(apiName,"data empty");
        return result;
    }

    public String  getShareUrl(String pageUrl) throws Exception {
        RequestParam rp=RequestParamManager.SHARE_URL();
        String url = rp.getUrl();
        Map<String, Object> params=new HashMap<String, Object>();
        // The page address is sent for conversion, and the returned share URL is read from the
        // data object after three explicit checks.
        params.put("url",pageUrl);
        String apiName=getLastPathSegment(url);
        ResponseModel<RespShareUrl> rm = null;
        Type t = new TypeToken<ResponseModel<RespShareUrl>>(){}.getType();
        try{
            rm = requestWithParam(rp,params,t);
        }catch (Exception e){
            throw e;
        }
        if(rm==null)
            throw new ServerException(apiName,"data convert exception");
        if(isNotSuccessCode(rm.getStatus()))
            throw new ServerException(apiName,"status invalid");
        if(rm.getData()==null)
            throw new ServerException(apiName,"data empty");
        return rm.getData().getUrl();
    }

    public void uploadDgMessage(String imei,String bookId,ACTION_TYPE actionType,int num,String actionDetail) throws Exception {
        RequestParam rp=RequestParamManager.UPLOAD_DG_MESSAGE();
        Map<String, Object> params=new HashMap<String, Object>();
        params.put("Imei",imei);
        params.put("ItemId",bookId);
        // The enum's value field, not its name, is sent as Type.
        params.put("Type",actionType.value);
        params.put("Num",num);
        params.put("ActionDetail",actionDetail);
        Type t = new TypeToken<ResponseModel<Void>>(){}.getType();
        try{
             // Fire-and-forget: any exception from the request is swallowed, so callers never see
             // a failure despite the throws clause.
             requestWithParam(rp,params,t);
        }catch (Exception e){

        }
    }

    public ExchangeResult exchange(String code) throws Exception {
        RequestParam rp=RequestParamManager.EXCHANGE();
        Map<String, Object> params=new HashMap<String, Object>();
        // Redeems a code and returns the exchange result after checkResponse.
        params.put("Code",code);
        ResponseModel<ExchangeResult> rm = null;
        Type t = new TypeToken<ResponseModel<ExchangeResult>>(){}.getType();
        try{
            rm = requestWithParam(rp,params,t);
        }catch (Exception e){
            throw e;
        }
        checkResponse(rm,rp);
        return rm.getData();
    }

    public AppWidgetDataInfo getAppWidgetConfig() throws Exception {
        // The stored preference id selects the widget configuration through tagId.
        int bigTag = UserUtil.getPerfId();
        RequestParam rp=RequestParamManager.GET_APP_WIDGET_CONFIG_INFO();
        Map<String, Object> params=new HashMap<String, Object>();
        params.put("tagId",bigTag);
        ResponseModel<AppWidgetDataInfo> rm = null;
        Type t = new TypeToken<ResponseModel<AppWidgetDataInfo>>(){}.getType();
        try{
            rm = requestWithParam(rp,params,t);
        }catch (Exception e){
            throw e;
        }
        checkResponse(rm,rp);
        return rm.getData();
    }

    public static UserApi create(){
        // Factory returning a fresh instance each time; no instance is cached.
        return new UserApi();
    }

    /**
     * 读取微信公众号领取状态
     * @return
     * @throws Exception
     */
    public boolean hasTakenWechatPublic() throws Exception {
        RequestParam rp=RequestParamManager.GET_WECHAT_PUBLIC();
        ResponseModel<Map<String,Object>> rm = null;
        Type t = new TypeToken<ResponseModel<Map<String,Object>>>(){}.getType();
        try{
            rm = requestWithParam(rp,null,t);
        }catch (Exception e){
            throw e;
        }
        checkResponse(rm,rp);
        // The flag is unboxed from the map, so a missing "hasTaked" key throws
        // NullPointerException and a non-boolean value throws ClassCastException.
        return (Boolean)(rm.getData().get("hasTaked"));
    }




    public String getBookJs(String bookId)throws Exception{
        RequestParam rp=RequestParamManager.GET_BOOK_JS();
        Map<String, Object> params=new HashMap<String, Object>();
        params.put("BookId",bookId);
        ResponseModel<Map<String,Object>> rm = null;
        Type t = new TypeToken<ResponseModel<Map<String,Object>>>(){}.getType();
        try{
            rm = requestWithParam(rp,params,t);
        }catch (Exception e){
            throw e;
        }
        checkResponse(rm,rp);
        // toString is called on the "url" entry, so a missing key throws NullPointerException.
        return rm.getData().get("url").toString();
    }

    public int getMonthPrefer() throws Exception {
        RequestParam rp=RequestParamManager.GET_MONTH_PERFER();
        String apiName=this.getLastPathSegment(rp.getUrl());
        Map<String, Object> params=new HashMap<String, Object>();
        ResponseModel<RespTemp> result = null;
        Type type=new TypeToken<ResponseModel<RespTemp>>(){}.getType();
        try{
            result = requestWithParam(rp, params, type);
        }catch(Exception e){
            throw e;
        }
        // validateResponse checks the model against the endpoint name here instead of
        // checkResponse; the month's preference is then read from bigTagType.
        validateResponse(result, apiName);
        return result.getData().getBigTagType();
    }

    public List<RecommendBook> getRecommendBooks() throws Exception {
        RequestParam rp=RequestParamManager.GET_RECOMMEND_CONTENT();
        ResponseModel<LstRecommendBook> rm = null;
        Type t = new TypeToken<ResponseModel<LstRecommendBook>>(){}.getType();
        try{
            rm = requestWithParam(rp,null,t);
        }catch (Exception e){
            throw e;
        }
        checkResponse(rm,rp);
        // Recommended books from the data object, with no parameters sent.
        return rm.getData().getBooks();
    }

    public void updatePerfId(String uId,int perfId) throws Exception {
        RequestParam rp=RequestParamManager.UPDATE_PERF_ID();
        Map<String, Object> params=new HashMap<String, Object>();
        params.put("PerfId",perfId);
        params.put("UserId",uId);
        // ResponseModel<Void> is used because no data is expected; the call succeeds when
        // checkResponse passes.
        ResponseModel<Void> rm = null;
        Type t = new TypeToken<ResponseModel<Void>>(){}.getType();
        try{
            rm = requestWithParam(rp,params,t);
        }catch (Exception e){
            throw e;
        }
        checkResponse(rm,rp);
    }


    /**
     * 发起微信网页支付,返回data字段
     * @throws Exception
     */
    public String payByWechatWeb(Map<String,String> params) throws Exception{
        String url = "https://tbook.bookstore.example/webapi/order/OtherPayByWechat";

        String apiName=url.substring(url.lastIndexOf("/")+1);

        String str=null;
        try{
            str=requestPost(url, params, String.class);
        }catch (Exception e){
            // Only the message of the failure is kept, and the endpoint name is prefixed with a
            // fixed error label.
            throw new ServerException("微信网页支付发生错误"+apiName,e.getMessage());
        }
        if(StringUtil.isEmpty(str)){
            throw new ServerException("微信网页支付发生错误"+apiName,"respStr is empty,respStr=["+str+"]");
        }

        JSONObject rst = null;
        // Parse errors from JSONObject are not wrapped and propagate as they are.
        rst = new JSONObject(str);
        // status must be 1; getInt also accepts a numeric string, so "1" passes as well.
        int status = rst.getInt("status");
        if (status!=1){
            throw new ServerException("微信网页支付发生错误"+apiName,"错误码:"+status);
        }
        // The data field is returned as a string for the caller to launch payment; an empty value
        // is rejected with the value shown in brackets.
        String data  = rst.getString("data");
        if (StringUtil.isEmpty(data)){
            throw new ServerException("微信网页支付发生错误"+apiName,"data is empty,data=["+data+"]");
        }

        return data;
    }
}
