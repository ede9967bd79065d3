package com.welvevia.manager;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the vendor's sign-in service, which cannot be had here. Nobody is signed in:
 * isLogin() and isVIP() are false and getTagValue() is 0 until a test's own call to setLoginUser
 * signs a user in. Nothing in the app calls setLoginUser.
 */
public class LoginUserManager {

    public static class LoginUser {
        private final boolean vip;
        private final String rules;
        private final String webToken;
        public final Map<String, Integer> tags = new HashMap<>();

        public LoginUser(boolean vip, String rules, String webToken) {
            this.vip = vip;
            this.rules = rules;
            this.webToken = webToken;
        }

        //用web token加密的权限规则
        public String getRules() { return rules; }

        public String getWebToken() { return webToken; }
    }

    private static LoginUser loginUser;

    public static void setLoginUser(LoginUser user) {
        loginUser = user;
    }

    public static boolean isLogin() {
        return loginUser != null;
    }

    public static boolean isVIP() {
        return loginUser != null && loginUser.vip;
    }

    public static LoginUser getLogingUser() {
        return loginUser;
    }

    public static int getTagValue(String tag) {
        Integer value = loginUser == null ? null : loginUser.tags.get(tag);
        return value == null ? 0 : value;
    }
}
