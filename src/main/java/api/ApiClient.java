/*
 * Builds absolute URLs for the app's API, web-API, resource and CDN hosts, and sends HTTP requests
 * through OkHttp, parsing each response into a caller-given Type. The requestGet, requestPost and
 * three-argument-map requestWithParam overloads all reach execute. execute merges caller params
 * with default params, stacks headers, builds the request and passes the response to
 * handleResponse; sendRequest instead hands the RequestParam to RequestExecutor with a
 * SignInterceptor. For ResponseModel result types, buildSignModel reads a sign cached on disk for
 * the same URL and params and sends it as "sign". handleResponse then either swaps a 304 reply for
 * the cached data or saves fresh data and its sign as a pair. Screen size and package name are
 * cached in static fields after the first read, while the http/https scheme is looked up on every
 * URL build.
 */
package api;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;

import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.FileUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.HttpUtil;
import com.core.sdk.utils.MD5Util;
import com.core.sdk.utils.OKHttpUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.base.SupperApplication;
import com.pelverix.exception.ServerException;
import com.pelverix.exception.UserNotReallyValid;
import com.pelverix.http.resp.DefaultHandler;
import com.pelverix.http.resp.HttpResponseHandler;
import com.pelverix.http.resp.HttpSignModel;
import com.pelverix.model.AppContast;
import com.pelverix.model.RequestParam;
import com.pelverix.model.RequestParamImpl;
import com.pelverix.model.RequestParamImplC;
import com.pelverix.model.RequestParamImplU;
import com.pelverix.model.RequestParamImplW;
import com.pelverix.model.ResponseModel;
import com.pelverix.service.SettingService;
import com.pelverix.util.PathUtil;
import com.pelverix.util.UserUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import http.RequestCallback;
import http.RequestExecutor;
import http.SignInterceptor;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import upload.ProgressRequestBody;
import upload.UploadListener;

/**
 * Every request entry point is static; checkResponse, validateResponse and uploadFile are the only
 * members that need an instance.
 */
public class ApiClient {
    
    
    public static final String USER_AGENT_HEADER = "User-Agent";

    /**客户端版本号***/
    static final String CLIENT_VERSION = "5.2";


    /**
     * Sent as the appID value in every map built by getCommonParams.
     */
    public static final String APP_ID = "YOUR_APP_ID";

    protected static final String TAG = ApiClient.class.getSimpleName();

    public static final String MSG_RESP_EMPTY = "respStr is empty";

    public static final String MSG_CONVERT_ERROR = "data convert exception";

    /**
     * Message of the ServerException thrown by validateResponse when a status other than 200, 201,
     * 202 or 304 arrives with null data.
     */
    public static final String MSG_DATA_EMPTY = "data empty";

    public static final String MSG_STATUS_INVALID = "status invalid";

   public static final String UID_KEY = "___uid__";

    /**
     * buildHeaders puts this first, so a caller header with the same key replaces it.
     */
    private static final String USER_AGENT_VALUE = "books by PageStream";

    final String responseErrorMsg = "Response Exception";
    final String otherErrorMsg = "Other Exception";
    final String emptyResultMsg = "No error occurred, but the result is empty";

    /**
     * Zero means not yet read; getDeviceParams reloads both sizes when either one is still zero.
     */
    private static volatile int screenWidth = 0;

    private static volatile int screenHeight = 0;

    /**
     * Empty until getCommonParams first reads the package name from the application instance.
     */
    private static String cachedPackageName = "";

    //接口级别验证,正常返回不抛出异常,不正常的抛出异常
    protected void checkResponse(ResponseModel response, RequestParam rp)
            throws Exception {
        String method=getLastPathSegment(rp.getUrl());
        validateResponse(response,method);
    }

    /**
     * Checks run in a fixed order: a null response raises ServerException, and code 3001 raises
     * UserNotReallyValid. Status 200 or 304 then passes. Status 201 throws the server message, and
     * 202 throws a fixed text. Any other status throws ServerException when data is null, or else
     * an Exception whose message is the status, e.g. status 500 with data gives "500".
     */
    protected void validateResponse(ResponseModel response, String method) throws Exception {
        if (response == null) {
            throw new ServerException(method, method + " : result is empty");
        }

        //    无效用户
        if(response.getCode() == 3001){
            throw new UserNotReallyValid();
        }
        // 304 counts as valid because handleResponse may replace such a reply with locally cached
        // data.
        if (response.getStatus() != 200 && response.getStatus() != 304) {
            if(response.getStatus()==201){
                throw new Exception(response.getMsg());
            }
            if(response.getStatus()==202){
                throw new Exception("["+response.getStatus()+"] 服务器打盹了");
            }

            if (response.getData() == null) {
                throw new ServerException(method, MSG_DATA_EMPTY);
            } else {
                throw new Exception(""+response.getStatus()) ;
            }
        }
    }

    /**
     * Unlike getApiHost, this ignores the test-URL flag and always names the production host.
     */
    public static String getBaseUrl() {
        return getScheme() + "www.pagestream.example";
    }
    
    /**
     * An empty input returns "" and an absolute URL is returned trimmed. A path starting with "/"
     * is appended to the API host. Any other value is taken as a service name, e.g. "GetList"
     * becomes host + "/GoodBooks/iOSServices/GetList.aspx".
     */
    public static String getApiUrl(String url){
        String returnStr="";
        if(StringUtil.isEmpty(url)){
            return returnStr;
        }else{
            returnStr=url.trim();
        }
        if(!isAbsoluteUrl(StringUtil.toLowerCase(returnStr))){
            if(returnStr.startsWith("/")){
                returnStr=getApiHost()+returnStr;
            }else{
                returnStr=getApiHost()+"/GoodBooks/iOSServices/"+returnStr+".aspx";
            }
        }
        return returnStr;
    }
    
    
    /**
     * 获取接口路径
     */
    public static String getServerUrl(String url){
        String returnStr="";
        if(StringUtil.isEmpty(url)){
            return returnStr;
        }else{
            returnStr=url.trim();
        }
        if(!isAbsoluteUrl(StringUtil.toLowerCase(returnStr))){
            if(returnStr.startsWith("/")){
                returnStr=getWebApiHost()+returnStr;
            }else{
                returnStr=getWebApiHost()+"/GoodBooks/iOSServices/"+returnStr+".aspx";
            }
        }
        return returnStr;
    }

    /**
     * 获取资源路径
     */
    public static String getResourceUrl(String url) {
        // A relative path is joined to the WebResource base with exactly one slash, e.g.
        // "img/a.png" and "/img/a.png" both give scheme +
        // "d.pagestream.example/WebResource/img/a.png".
        String returnStr = "";
        if (StringUtil.isEmpty(url)) {
            return returnStr;
        } else {
            returnStr = url.trim();
        }
        if (!isAbsoluteUrl(StringUtil.toLowerCase(returnStr))) {
            String baseUrl = getScheme() + "d.pagestream.example/WebResource";
            if (returnStr.startsWith("/")) {
                returnStr = baseUrl + returnStr;
            } else {
                returnStr = baseUrl + "/" + returnStr;
            }

        }
        return returnStr;
    }

    /**
     * AppContast.isIsTestUrl is read on each call, so switching the flag changes the host of URLs
     * built afterwards.
     */
    static String getApiHost() {
        String defaultUrl = getScheme() + "www.pagestream.example";
        String testUrl = getScheme() + "test.pagestream.example";
        return AppContast.isIsTestUrl() ? testUrl : defaultUrl;
    }

    private static String getWebApiHost() {
        return getScheme() + "www.pagestream.example/WebApi";
    }

    /**
     * The scheme follows UserUtil.isHttpsEnabled at call time, so URLs built earlier keep their
     * old scheme.
     */
    public static String getScheme() {
        String url = "http://";
        if (UserUtil.isHttpsEnabled()) {
            url = "https://";
        }
        return url;
    }

    /**
     * 获取cdn地址, 未配置cdn前缀时使用d1
     */
    public static String getCdnUrl(String url) {
        // An empty configured prefix falls back to "d1", e.g. "book/1.jpg" becomes scheme +
        // "d1.pagestream.example/GoodBooks/book/1.jpg".
        String cdnPre = UserUtil.getUmengAllConfig().getCdnPre();
        if (StringUtil.isEmpty(cdnPre)) {
            cdnPre = "d1";
        }
        return buildCdnUrl(url, cdnPre);
    }

    /**
     * 按cdn前缀拼接地址, 完整地址原样返回
     */
    private static String buildCdnUrl(String url, String cdnName) {
        String returnStr = "";
        // Null, empty or whitespace-only input returns "".
        if (url == null || url.trim().length() == 0) {
            return returnStr;
        } else {
            returnStr = url.trim();
        }

        if (!isAbsoluteUrl(StringUtil.toLowerCase(returnStr))) {
            // The scheme is joined into the format string first, then %s is replaced by the CDN
            // name.
            String baseUrl = String.format(getScheme() + "%s.pagestream.example/GoodBooks", cdnName);
            if (returnStr.startsWith("/")) {
                returnStr = baseUrl + returnStr.trim();
            } else {
                returnStr = baseUrl + "/" + returnStr.trim();
            }
        }
        return returnStr;
    }

    /**
     * Example: ("a/b", "img", "pagestream.example") gives scheme +
     * "img.pagestream.example/GoodBooks/a/b". The slash test runs on the untrimmed url, so a
     * leading space sends it to the "/"-joining branch.
     */
    public static String buildSubdomainUrl(String url, String subdomain, String domain) {
        if (!isAbsoluteUrl(StringUtil.toLowerCase(url))) {
            StringBuilder sb = new StringBuilder(getScheme() + subdomain + "." + domain);
            sb.append("/GoodBooks");
            if (url.startsWith("/")) {
                url = sb.toString() + url.trim();
            } else {
                url = sb.toString() + "/" + url.trim();
            }
        }
        return url;
    }
    
    /**
     * Only the http: and https: prefixes count as absolute; any other scheme is treated as a
     * relative path.
     */
    private static boolean isAbsoluteUrl(String url){
        String lowerFullUrl = StringUtil.toLowerCase(url);
        return lowerFullUrl.startsWith("http:")||lowerFullUrl.startsWith("https:");
    }

    public static <T> T requestGet(String url, Type resultType)throws Exception {
        return requestGet(url,null,resultType,null);
    }
    
    public static <T> T requestGet(String url,Map<String,String> params,Type resultType)throws Exception {
        return requestGet(url,params,resultType,null);
    }
    
    public static <T> T requestGet(String url,Map<String,String> params,Type resultType,Map<String,String> headers)throws Exception {
        return requestGet(url,params,resultType,headers,null);
    }

    /**
     * String values pass through normalizeParams unchanged. With no RequestParam, execute adds the
     * common params for any key the caller did not set.
     */
    public static <T> T requestGet(String url,Map<String,String> params,Type resultType,Map<String,String> headers,HttpResponseHandler handler)throws Exception {
        Map<String, Object> params_=normalizeParams(params);
        HttpUtil.Method method=HttpUtil.Method.GET;
        return execute(url,params_,resultType,headers,handler,method,null);
    }

    public static <T> T requestPost(String url, Map<String, String> params,Type resultType) throws Exception {
        return requestPost(url,params,resultType,null);
    }
    
    public static <T> T requestPost(String url, Map<String, String> params,Type resultType,Map<String,String> headers) throws Exception {
        return requestPost(url,params,resultType,headers,null);
    }
    
    /**
     * With a null RequestParam the body is built by OKHttpUtil.buildRequest, not by this class's
     * JSON-body buildRequest.
     */
    public static <T> T requestPost(String url, Map<String, String> params,Type resultType,Map<String,String> headers,HttpResponseHandler handler) throws Exception {
        Map<String, Object> params_=normalizeParams(params);
        HttpUtil.Method method=HttpUtil.Method.POST;
        return execute(url,params_,resultType,headers,handler,method,null);
    }
    
    /**
     * Caller params override common params with the same key. Files that are null, missing or
     * zero-length are skipped. Each kept file becomes an octet-stream part named by its map key,
     * and the text parts follow. No sign lookup or caching is done.
     */
    public static<T> T uploadFiles(Map<String, File> files, String url, Map<String,String> params,Type resultType) throws Exception{
      Map<String,String> params_=getCommonParams();
      if(params!=null&&params.size()>0){
          params_.putAll(params);
      }
      MultipartBody.Builder builder=new MultipartBody.Builder().setType(MultipartBody.FORM);
      if(files!=null&&files.size()>0){
          for(String key:files.keySet()){
              File file=files.get(key);
              if(file != null && file.exists() && file.length() > 0L){//过滤不存在或为空的文件
                  RequestBody fileBody=RequestBody.create(MediaType.parse("application/octet-stream"), file);
                  builder.addFormDataPart(key, file.getName(),fileBody);
              }
          }
      }
      for(String key:params_.keySet()){
          builder.addFormDataPart(key, params_.get(key));
      }
      // The url is used as given; it is not passed through getApiUrl.
      Request.Builder requestBuilder=new Request.Builder().url(url).post(builder.build());
      Map<String, String> headers=buildHeaders(null);
      for(String key:headers.keySet()){
          requestBuilder.addHeader(key, headers.get(key));
      }
      Response response=(Response)OKHttpUtil.execute(requestBuilder.build(),null);
      HttpResponseHandler handler=DefaultHandler.getDefaultInstance();
      return handler.handResposne(response,resultType);
    }
    
    public static<T> T requestWithParam(RequestParam rp,Map<String,Object> params_,Type resultType)throws Exception {
        return requestWithParam(rp, params_, resultType, null);
    }
    
    public static<T> T requestWithParam(RequestParam rp,Map<String,Object> params_,Type resultType,Map<String,String> headers)throws Exception {
        return requestWithParam(rp, params_, resultType, headers, null);
    }
    
    /**
     * URL and method come from rp. The params map is passed without normalizeParams, so its values
     * are sent with their own types.
     */
    public static<T> T requestWithParam(RequestParam rp,Map<String,Object> params_,Type resultType,Map<String,String> headers,HttpResponseHandler handler)throws Exception {
        String url=rp.getUrl();
        HttpUtil.Method method=rp.getMethod();
        return execute(url, params_, resultType, headers, handler, method,rp);
    }

    /**
     * Returns a new map each time, with User-Agent first and caller headers written over it. Null
     * or empty headers yield only the User-Agent entry.
     */
    public static Map<String,String> buildHeaders(Map<String,String> headers){
        Map<String,String> result=new HashMap<>();
        //UserAgent
        result.put(USER_AGENT_HEADER, USER_AGENT_VALUE);
        if(headers!=null&&headers.size()>0){
            result.putAll(headers);
        }
        return result;
    }
    
    /**
     * A fresh map is built per call so callers can add to it. The version name is sent under both
     * ver_client_code and ver.
     */
    public static Map<String,String> getCommonParams(){
        String versionName=SettingService.getVersionName();
        
        Map<String,String> params=new HashMap<>();
        params.put("appID", APP_ID);
        params.put("passID","books by PageStream_1234567890");
        params.put("deviceID",SettingService.getAppDeviceId());
        params.put("deviceType","Android");
        params.put("ver_client_code", versionName);
        params.put("channelID", SupperApplication.getChannel());
        params.put("ver", versionName);
        try {
            // The package name is read once and then reused. If reading fails, the error is
            // printed, appPackageName is left out and the other params are still returned.
            if (cachedPackageName == null || cachedPackageName.length() == 0) {
                cachedPackageName = SupperApplication.getInstance().getPackageName();
            }
            params.put("appPackageName", cachedPackageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("clientVersion", CLIENT_VERSION);
        return params;
    }

    /**
     * 获取设备相关的默认接口参数
     * ov:系统版本   av:应用版本   did:设备id
     */
    public static Map<String, Object> getDeviceParams() {
        // The device id is sent as both did and idfa, and at, width and height are added as
        // Integer values.
        Map<String, Object> params = new HashMap<>();
        // Both sizes are re-read when either is zero, so a zero size reported by the application
        // is retried on the next call.
        if (screenWidth == 0 || screenHeight == 0) {
            screenWidth = SupperApplication.getScreenWidth();
            screenHeight = SupperApplication.getScreenHeight();
        }
        String av = SettingService.getVersionName();
        String did = SettingService.getAppDeviceId();
        String macAddr = SettingService.getLocalMac();
        int appTheme = SettingService.getChannelType();
        String lang = SettingService.getLanguage();
        String dtp = SettingService.getDeviceType();
        params.put("ov", Build.VERSION.RELEASE);
        params.put("av", av);
        params.put("did", did);
        params.put("idfa", did);
        params.put("mac", macAddr);
        params.put("chn", SupperApplication.getChannel());
        params.put("at", appTheme);
        params.put("lang", lang);
        params.put("dtp", dtp);
        params.put("dmd", Build.MODEL);
        params.put("width", screenWidth);
        params.put("height", screenHeight);


        return params;
    }

    /**
     * The device id fills deviceID, idfa and idfv. channelID comes from getChannelName(context),
     * while channelName is the application's channel.
     */
    public static Map<String, String> getUserParams(String userId) {

        Context context = SupperApplication.getInstance();

        Map<String, String> AFParams = new HashMap<>();

        AFParams.put("userID", userId);

        AFParams.put("channelID", ApiClient.getChannelName(context));

        AFParams.put("packageName", context.getPackageName());

        AFParams.put("versionCode", SettingService.getVersionCode() + "");

        AFParams.put("channelName", SupperApplication.getChannel());

        String deviceID = SettingService.getAppDeviceId();

        AFParams.put("deviceID", deviceID);

        AFParams.put("deviceType", "Android");
        AFParams.put("idfa", deviceID);
        AFParams.put("idfv", deviceID);
        return AFParams;
    }

    /**
     * 获取当前APP渠道名称
     */
    public static String getChannelName(Context context) {
        // A null context falls back to the application instance's package. "com.pelverix.b2" maps
        // to "60bu", "com.pelverix.m3" to "top100", and every other package to "sxyj".
        String currentPkg = context != null ? context.getPackageName() : SupperApplication.getInstance().getPackageName();
        String currentChannel = "sxyj";
        if ("com.pelverix".equals(currentPkg)) {
            currentChannel = "sxyj";
        } else if ("com.pelverix.b2".equals(currentPkg)) {
            currentChannel = "60bu";
        } else if ("com.pelverix.m3".equals(currentPkg)) {
            currentChannel = "top100";
        } else {
            currentChannel = "sxyj";
        }
        return currentChannel;
    }


    /**
     * Sends one file under the part name "fileData" with common and caller params as text parts.
     * The multipart body is wrapped in ProgressRequestBody so the callback receives upload
     * progress. Unlike uploadFiles, the file is not checked for existence or size.
     */
    public <T> T uploadFile(File file, String url, Map<String,String> params,Type resultType,UploadListener callback) throws Exception{
        Map<String,String> params_=getCommonParams();
        if(params!=null&&params.size()>0) {
            params_.putAll(params);
        }
        RequestBody fileBody=RequestBody.create(MediaType.parse("application/octet-stream"), file);
        MultipartBody.Builder builder=new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("fileData",file.getName(),fileBody);
        for(String key:params_.keySet()){
            builder.addFormDataPart(key, params_.get(key));
        }
        Request.Builder requestBuilder=new Request.Builder().url(url).post(new ProgressRequestBody(builder.build(),callback,file));
        Map<String, String> headers=buildHeaders(null);
        for(String key:headers.keySet()){
          requestBuilder.addHeader(key, headers.get(key));
        }
        Response response=(Response)OKHttpUtil.execute(requestBuilder.build(),null);
        HttpResponseHandler handler= DefaultHandler.getDefaultInstance();
        return handler.handResposne(response,resultType);
    }

    /**
     * The default handler is used when none is given. Sign handling runs only when a sign model
     * exists and the parsed result is a ResponseModel. Errors in that step are printed and the
     * handler's own result is returned.
     */
    @Nullable
    private static <T> T handleResponse(Type type,HttpResponseHandler handler,HttpSignModel signModel,Response response) throws Exception {
        if(handler==null){
            handler=DefaultHandler.getDefaultInstance();
        }
        Object t=handler.handResposne(response,type);
        if(null!=signModel){
            if(null!=t&&t instanceof ResponseModel){
                try{
                    ResponseModel<T> result=(ResponseModel<T>)t;
                    String sign=result.getSign();
                    // A local sign value exists only when a sign was sent with this request. A 304
                    // then means the cached data is still current, so it is parsed with the same
                    // Type and returned instead.
                    if(StringUtil.isNotEmpty(signModel.getSignValue())&&result.getStatus()==304){//使用本地数据
                        t=GsonUtil.getGson().fromJson(signModel.getSignData(),type);
                    }else if(StringUtil.isNotEmpty(sign)){//保存到本地:只存带sign的数据,数据和sign成对保存
                        String jsonStr=GsonUtil.getGson().toJson(result);
                        FileUtil.saveTextToFilePath(signModel.getSignDataPath(),jsonStr);
                        FileUtil.saveTextToFilePath(signModel.getSignValuePath(),sign);
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }
        return (T)t;
    }

    private static HttpSignModel buildSignModel(Type type,String url,Map<String,Object> params){
        // The test matches the type's string form, so a generic such as ResponseModel<List<X>>
        // qualifies, and so does any type that names ResponseModel inside its type arguments.
        boolean isResponseModel=null!=type&&type.toString().contains(ResponseModel.class.getName());//为ResponseModel才去读取和缓存sign
        if(isResponseModel){
            try{
                // The cache key is the md5 of the URL with params appended, taken before "sign" is
                // added. Repeated identical requests therefore map to the same pair of files.
                String md5=MD5Util.toMd5(OKHttpUtil.appendParams(url,params));
                String filePathValue=PathUtil.getRootPath()+"sign_data/"+md5+".val";
                String filePathData=PathUtil.getRootPath()+"sign_data/"+md5+".data";
                String data_=FileUtil.getTextByFilePath(filePathData);
                String sign_=null;
                // A stored sign is read only when the cached data has more than 10 characters, so
                // with little or no data no sign is sent and the server must return full data.
                if(StringUtil.isNotEmpty(data_)&&data_.length()>10){
                    sign_=FileUtil.getTextByFilePath(filePathValue);
                }
                if(StringUtil.isNotEmpty(sign_)){
                    // This puts "sign" into the caller's map, which execute and sendRequest then
                    // use as the body or query of the request.
                    params.put("sign",sign_);
                }
                // A model is returned even when no sign was found, so handleResponse can still
                // save a fresh pair. An exception here yields null, which turns caching off for
                // this call.
                return new HttpSignModel(md5,sign_,filePathValue,data_,filePathData,url);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * The params are copied into an insertion-ordered map, so the merge below does not change the
     * caller's map. rp still receives the original map.
     */
    private static<T> T execute(String url,Map<String,Object> params,Type resultType,Map<String,String> headers,HttpResponseHandler handler,HttpUtil.Method method,RequestParam rp)throws Exception{
        Map<String,Object> params_=new LinkedHashMap<>();
        if(params!=null&&params.size()>0){
            params_.putAll(params);
        }
        // For a URL containing ":4430" with no RequestParam, one is chosen by path: "/w/" is
        // checked first, then "/u/", then "/c/", else the default. A URL containing both "/w/" and
        // "/u/" therefore gets the W variant.
        boolean isGlscUrl=url.contains(":4430");
        if(isGlscUrl&&rp==null){
            if(url.contains("/w/")){
                rp=new RequestParamImplW("NORMAL");
            }else if(url.contains("/u/")){
                rp=new RequestParamImplU("NORMAL");
            }else if(url.contains("/c/")){
                rp=new RequestParamImplC("NORMAL");
            }else{
                rp=new RequestParamImpl("NORMAL");
            }
        }
        if(rp!=null){
            rp.setApiParamMap(params);
        }
       // Default params come from rp's CSI map when rp is set, otherwise from the common params
       // after normalizeParams.
       Map<String,Object> params2=new HashMap<>();
        if(params2.size()==0){
            if(rp!=null){
                Map<String,Object> csiParams=rp.getCSIParamMap();
                params2.putAll(csiParams);
            }else{
                Map<String,String> stringMaps=getCommonParams();
                Map<String,Object> objectMaps=normalizeParams(stringMaps);
                params2.putAll(objectMaps);
            }
        }

        // Defaults only fill keys the caller left unset, so a caller's "ver"="1" stays "1".
        if(params2.size() > 0) {
            Set<String> keys = params2.keySet();
            for (String key : keys) {
                if (!params_.containsKey(key)) {
                    params_.put(key, params2.get(key));
                }
            }
        }
        // Header precedence rises in this order: User-Agent, caller headers, rp's header map, rp's
        // verify map. Each later putAll overwrites the earlier entries.
        Map<String,String> headers_=buildHeaders(headers);
        if(rp!=null){
            Map<String,String> headerMap=rp.getHeaderMap();
            if(headerMap != null && headerMap.size() > 0) {
                headers_.putAll(headerMap);
            }
            Map<String,String> verifyMap=rp.getVerifyMap();
            if(verifyMap != null && verifyMap.size() > 0) {
                headers_.putAll(verifyMap);
            }
        }
        // The merged params_ is sent only when rp is null; with rp the request carries
        // rp.getSendMap(). Encrypted requests use this class's buildRequest, which puts a JSON
        // body on POST.
        boolean secret=rp!=null&&rp.needEncryption();
        Request request=null;
        HttpSignModel signModel=null;
        if(secret){
            Map<String,Object> signMap=rp.getSendMap();
            // buildSignModel runs before the request is built so that a cached "sign" it adds is
            // included in what is sent.
            signModel=buildSignModel(resultType,url,signMap);//使用带sign的
            request=buildRequest(url, method, signMap, headers_);
        }else{
            if(rp!=null){
                Map<String,Object> signMap=rp.getSendMap();
                signModel=buildSignModel(resultType,url,signMap);//使用带sign的
                request=OKHttpUtil.buildRequest(url, method, signMap, headers_);
            }else{
                signModel=buildSignModel(resultType,url,params_);//使用带sign的
                request=OKHttpUtil.buildRequest(url, method, params_, headers_);
            }
        }
        // For GET the logged URL includes the appended query params.
        HttpUrl url_=request.url();
        if(url_!=null){
            LogUtil.d(TAG,method.name()+",url="+url_.toString());
        }
        Response response=(Response)OKHttpUtil.execute(request, null);
        return handleResponse(resultType,handler,signModel,response);
    }

    public static String getLastPathSegment(String path)
    {
        if(!StringUtil.isEmpty(path)){
            try{
                int starIndex=path.lastIndexOf("/")+1;
                if(starIndex<1){

                }else if(path.contains("?")){
                    int endIndex=path.indexOf("?");
                    path=path.substring(starIndex,endIndex);
                }else{
                    path=path.substring(starIndex);
                }
            }catch (Exception e){
            }
        }
        return path;
    }
    /**
     * Accepts any 2xx plus 302; 304 is not a success here, unlike in isOkOrNotModified.
     */
    public static boolean isSuccessCode(int code){
        return code == 200 || code==302 || (code>=200 && code < 300);
    }
    
    public static boolean isNotSuccessCode(int code){
        return !isSuccessCode(code);
    }

    /**
     * 状态码为200或304
     **/
     public static boolean isOkOrNotModified(int code)
     {
         // Only 200 and 304 pass, so 201 fails here although isSuccessCode accepts it.
         return code == 200 || code == 304;
     }
    /**
     * 状态码既不是200也不是304
     * **/
     public static boolean isNotOkOrNotModified(int code)
     {
         return !isOkOrNotModified(code);
     }
    
    
    /**
     * POST serialises the params to JSON with Gson and sends the UTF-8 bytes as an octet-stream
     * body. GET appends the params to the query string. Any other method throws.
     */
    public static Request buildRequest(String path,HttpUtil.Method method, Map<String, Object> params,Map<String,String> headers)throws Exception{
        Request result=null;
        if(method==HttpUtil.Method.POST){
            String paramsJson=GsonUtil.getGson().toJson(params);
            byte[] content_=paramsJson.getBytes("UTF-8");
            Request.Builder builder=new Request.Builder().url(path);
            if(headers!=null&&headers.size()>0){
                for(String key:headers.keySet()){
                    builder.addHeader(key, headers.get(key));
                }
            }
            result=builder.post(RequestBody.create(MediaType.parse("application/octet-stream"), content_)).build();
        }else if(method==HttpUtil.Method.GET){
            path = OKHttpUtil.appendParams(path,params);
            Request.Builder builder=new Request.Builder().url(path);
            if(headers!=null&&headers.size()>0){
                for(String key:headers.keySet()){
                    builder.addHeader(key, headers.get(key));
                }
            }
            result=builder.get().build();
        }else{
            throw new Exception("unSupport Method:"+method.name());
        }
        return result;
    }
    
    /**
     * Null values are dropped and String values are kept as they are, even all-digit ones. Other
     * values whose toString is all digits become Long, e.g. Integer 5 gives 5L. A digit string
     * beyond Long's range makes Long.parseLong throw NumberFormatException. A negative number does
     * not match \d+ and is kept unchanged.
     */
    public static <T>Map<String,Object> normalizeParams(Map<String,T> params){
        Map<String,Object> params_=new HashMap<>();
        if(params==null||params.size()==0){
            return params_;
        }
        for(String key:params.keySet()){
            T param= params.get(key);
            if(param==null){
                continue;
            }
            if(param instanceof String){
                params_.put(key, param);
                continue;
            }
            String val=param.toString();
            if(val.matches("\\d+")){
                params_.put(key, Long.parseLong(val));
                continue;
            }
            params_.put(key, param);
        }
        return params_;
    }

    public static <T> T requestWithParam(RequestParam rp, Type resultType)throws Exception {
        return requestWithParam(rp,resultType,null);
    }

    /**
     * Sends through sendRequest with no extra headers.
     */
    public static <T> T requestWithParam(RequestParam rp, Type resultType,Map<String, Object> params)throws Exception {
        return sendRequest(rp,resultType,params,null);
    }

    /**
     * Result type and params are set on rp before its header, verify and send maps are read.
     * Header precedence matches execute. Unlike execute, no default params are merged and no
     * ":4430" handling is done. The sign model, which may add "sign" to the send map, goes to a
     * SignInterceptor used by the RequestExecutor singleton.
     */
    public static <T> T sendRequest(RequestParam rp, Type resultType,Map<String, Object> params,Map<String,String> headers)throws Exception {
        rp.setResultType(resultType);
        rp.setApiParamMap(params);
        Map<String,String> headers_=buildHeaders(headers);
        Map<String,String> headers2=rp.getHeaderMap();
        if(headers2 != null && headers2.size() > 0) {
            headers_.putAll(headers2);
        }
        Map<String,String> verifyMap=rp.getVerifyMap();
        if(verifyMap != null && verifyMap.size() > 0) {
            headers_.putAll(verifyMap);
        }
        Map<String,Object> signMap=rp.getSendMap();
        HttpSignModel signModel=buildSignModel(resultType,rp.getUrl(),signMap);
        SignInterceptor signInterceptor=new SignInterceptor(signModel);
        return RequestExecutor.getInstance().setCallback(new RequestCallback()).setSignInterceptor(signInterceptor).execute(rp,signMap,headers_);
    }

}
