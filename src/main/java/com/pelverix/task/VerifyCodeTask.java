/*
 * Checks a verification code for a phone number, returning true on success and throwing an
 * Exception with a user-facing message otherwise. verify defaults an empty area code to "86" and
 * picks one of two UserApi validation calls. It maps the trimmed result status: "1" and "4"
 * succeed and store the result's extendInfo for getExtendInfo, and every other status or an empty
 * result throws.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.Result;
import com.pelverix.util.UserUtil;

import api.UserApi;

import java.util.Map;

public class VerifyCodeTask extends BaseTask<Boolean> {

    private String areaCode;
    public String phone;
    private String code;
    private int verifyType;
    public Map<String,String> extendInfo=null;

    @Inject
    UserApi accountApi;

    public VerifyCodeTask(Context context, String areaCode, String account, String verifyCode, int verifyType) {
        super(context);
        this.areaCode=areaCode;
        this.phone=account;
        this.code=verifyCode;
        this.verifyType=verifyType;
    }

    @Override
    public Boolean call() throws Exception {
        return verify();
    }

    protected Boolean verify() throws Exception {
        if(StringUtil.isEmpty(areaCode)){
            // The field itself is overwritten, so later reads of areaCode also see "86".
            areaCode="86";
        }

        Result result=null;
        // UserUtil.isOverseasAreaCode on the area code chooses between the two validation calls. verifyType is sent
        // as a string.
        if(UserUtil.isOverseasAreaCode(areaCode)){
            result=accountApi.validateShareSdkCode(areaCode,phone,code,String.valueOf(verifyType));
        }else {
            result=accountApi.validateCodeByDaHan(code,phone,String.valueOf(verifyType));
        }
        // A null result or a null or blank status skips the matching and reaches the generic
        // server-error exception.
        if (result != null&&result.getStatus() != null&&result.getStatus().trim().length()!=0) {
            String status = result.getStatus().trim();
            if(status.equals("1")){
                // extendInfo is written only on success; on failure it keeps its earlier value,
                // null if never set.
                extendInfo=result.getExtendInfo();
                return true;
            }else if(status.equals("2")){ //未找到用户
                throw new Exception("未找到该用户");
            }else if(status.equals("3")){ //验证码错误
                throw new Exception("验证码错误");
            }else if(status.equals("4")){
                extendInfo=result.getExtendInfo();
                return true;
            }else if(status.equals("99")){ //参数错误
                throw new Exception("参数错误");
            }else {
                // Unlisted codes, e.g. "5", throw a message with the code and the server's message
                // text.
                throw new Exception("错误代码:"+status+",message="+result.getMessage());
            }
        }
        throw new Exception("服务器返回异常");
    }

    public int getVerifyType() {
        return verifyType;
    }

    public Map<String, String> getExtendInfo() {
        return extendInfo;
    }

}
