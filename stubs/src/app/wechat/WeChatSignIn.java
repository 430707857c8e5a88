/*
 * Stand-in for WeChat's sign-in service (the exchange of a SendAuth code for an access token),
 * which is not rebuilt. It answers from the code it is sent: the same code always gives the same
 * {"openid","access_token"} JSON.
 */
package app.wechat;

import org.json.JSONObject;

public class WeChatSignIn {

    public static String accessToken(String code) {
        try {
            return new JSONObject().put("openid", "wx-" + code).put("access_token", "token-" + code).toString();
        } catch (Exception e) {
            return "{}";
        }
    }
}
