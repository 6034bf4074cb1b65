package unnamed;

/** The account form's modes (LoginView.LoginForm). */
public class AccountForm {

    public enum Mode {
        /** Phone and SMS code; an unknown phone is registered on the way. */
        REGISTER_LOGIN,
        /** Phone and password. */
        LOGIN,
        /** Set a password. */
        SET_PWD,
        /** Bind a phone to the account. */
        BIND
    }
}
