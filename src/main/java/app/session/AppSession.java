package app.session;

/**
 * 会话信息：令牌、用户ID与服务地址
 */
public class AppSession {

    private static AppSession instance;

    public String token;
    public String userId;
    public String data;
    public String serverUrl;

    public static synchronized AppSession getInstance() {
        if (instance == null) {
            instance = new AppSession();
        }
        return instance;
    }
}
