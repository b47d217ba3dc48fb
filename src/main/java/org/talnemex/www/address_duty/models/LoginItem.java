package org.talnemex.www.address_duty.models;

/**
 * The answer of login.php: "login_ok" on success, anything else on failure.
 */
public class LoginItem {
    String login;

    public LoginItem(String login) {
        this.login = login;
    }

    public String getLogin() {
        return login;
    }
}
