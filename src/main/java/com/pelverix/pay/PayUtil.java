package com.pelverix.pay;

import android.util.Base64;


import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Builds and signs an Alipay mobile payment order (service mobile.securitypay.pay): the order is
 * the parameters as key="value" joined with '&', signed with the merchant's RSA key (SHA1withRSA).
 */
public class PayUtil {

    /** Placeholders for the merchant's Alipay partner id and seller account. */
    private static final String PARTNER = "YOUR_ALIPAY_PARTNER_ID";

    private static final String SELLER = "YOUR_ALIPAY_SELLER_ID";

    /**
     * A trade number unique enough for one device: the time to the second and 4 random digits.
     */
    public static String createOutTradeNo() {
        String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
        return time + String.format(Locale.US, "%04d", new SecureRandom().nextInt(10000));
    }

    /**
     * The order's parameters in the order Alipay signs them. body travels back to the server with
     * Alipay's notification; price is in yuan.
     */
    public static Map<String, String> buildPayParams(String subject, String body, String price, String outTradeNo) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("partner", PARTNER);
        params.put("seller_id", SELLER);
        params.put("out_trade_no", outTradeNo);
        params.put("subject", subject);
        params.put("body", body);
        params.put("total_fee", price);
        params.put("service", "mobile.securitypay.pay");
        params.put("payment_type", "1");
        params.put("_input_charset", "utf-8");
        params.put("it_b_pay", "30m");
        return params;
    }

    /**
     * key="value" pairs joined with '&', in the map's order.
     */
    public static String buildSignContent(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append("=\"").append(entry.getValue()).append('"');
        }
        return sb.toString();
    }

    /** The merchant's RSA private key (PKCS#8, Base64); a placeholder, so orders cannot be signed here. */
    private static final String RSA_PRIVATE = "YOUR_ALIPAY_RSA_PRIVATE_KEY";

    /**
     * The Base64 SHA1withRSA signature of content with the merchant's private key (PKCS#8,
     * Base64). Throws when the key is not usable, as the placeholder key is not.
     */
    public static String signWithRsa(String content) throws Exception {
        try {
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(RSA_PRIVATE, Base64.DEFAULT));
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initSign(key);
            signature.update(content.getBytes("UTF-8"));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new Exception("订单签名失败", e);
        }
    }
}
