/*
 * Stand-in for the request signer of the cloud face-verification service, which cannot be had:
 * it only serialises the parameters into the JSON body that the stand-in RequestUtil reads.
 */
package app.data.request;

import org.json.JSONObject;

import java.util.Map;

public class RequestEncoder {

    public String encode(Map<String, String> params) {
        JSONObject body = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                body.put(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return body.toString();
    }
}
