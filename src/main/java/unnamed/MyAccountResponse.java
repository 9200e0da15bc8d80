/*
 * Gson model of an account response. On top of the success flag and error inherited from
 * ResponseBase, it carries a user with an id, an email and a list of memberships, and each
 * membership wraps one account with an id. Every getter is marked nullable because any of these
 * fields may be missing from the JSON.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import javax.annotation.Nullable;

public class MyAccountResponse extends ResponseBase {

    @SerializedName("user")
    private User user;

    @Nullable
    public User getUser() {
        return user;
    }

    public static class Account {

        @SerializedName("id")
        private String id;

        @Nullable
        public String getId() {
            return id;
        }
    }

    public static class AccountData {

        /**
         * Stays null when a membership has no account object.
         */
        @SerializedName("account")
        private Account account = null;

        @Nullable
        public Account getAccount() {
            return account;
        }
    }

    public static class User {

        @SerializedName("id")
        private String id;

        @SerializedName("email")
        private String email;

        @SerializedName("memberships")
        private List<AccountData> memberships;

        @Nullable
        public String getId() {
            return id;
        }

        @Nullable
        public String getEmail() {
            return email;
        }

        @Nullable
        public List<AccountData> getMemberships() {
            return memberships;
        }
    }
}
