// Stand-in for the app's sign-in account record from its Umeng login helper (login.UMLoginInfo):
// the account fields NetHelper.loginWithOAuth sends to the server's OAuth login.
package login;

public class UMLoginInfo {
    /** The platform of the account; the value is the number the app's User.Type gives it. */
    public enum Type {
        QQ(1), SINA(2), DEVICE(3), WEIXIN(4);

        private final int value;

        Type(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum Gender {
        UNKNOWN(0);

        private final int value;

        Gender(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private final Type type;
    private final String openId;
    private final String token;
    private final String expiresIn;
    private final String nickname;

    public UMLoginInfo(Type type, String openId, String token, String expiresIn, String nickname) {
        this.type = type;
        this.openId = openId;
        this.token = token;
        this.expiresIn = expiresIn;
        this.nickname = nickname;
    }

    public Type getType() {
        return type;
    }

    public String getOpenId() {
        return openId;
    }

    public String getToken() {
        return token;
    }

    public String getExpiresIn() {
        return expiresIn;
    }

    public String getNickname() {
        return nickname;
    }

    /**
     * Always empty here, like the signature, and the gender is always UNKNOWN: no profile is read
     * from the platform.
     */
    public String getAvatar() {
        return "";
    }

    public Gender getGender() {
        return Gender.UNKNOWN;
    }

    public String getSignature() {
        return "";
    }
}
