/*
 * Stand-in for the cloud face-verification service (VerifyFace), which cannot be had. It answers
 * locally from the body it is sent, in the service's response shape:
 * {"Response":{"IsMatch":"true|false","RequestId":...}} or {"Response":{"Error":{"Code","Message"},"RequestId":...}}.
 * A body with an Image and a PersonId is a match; no face comparison is done.
 */
package app.cloud;

import org.json.JSONObject;

import java.util.UUID;

public class RequestUtil {

    public static String serviceUrl = "stub://face-verification";

    public static String send(String action, String body, String url) {
        JSONObject response = new JSONObject();
        try {
            response.put("RequestId", UUID.randomUUID().toString());
            JSONObject request;
            try {
                request = new JSONObject(body);
            } catch (Exception e) {
                request = null;
            }
            if (!"VerifyFace".equals(action) || request == null) {
                JSONObject error = new JSONObject();
                error.put("Code", request == null ? "InvalidParameter" : "InvalidAction");
                error.put("Message", request == null ? "body is not JSON" : "unknown action " + action);
                response.put("Error", error);
            } else {
                boolean match = request.optString("Image").length() > 0
                        && request.optString("PersonId").length() > 0
                        && !"null".equals(request.optString("PersonId"));
                response.put("IsMatch", String.valueOf(match));
            }
            return new JSONObject().put("Response", response).toString();
        } catch (Exception e) {
            return "{}";
        }
    }
}
