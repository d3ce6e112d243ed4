/*
 * Holds the eight strings of a signed-in user, set once in the constructor and read back unchanged
 * through one getter each. No argument is checked, so any field may be null if passed null. One of
 * the values is the access token.
 */
package common.core.auth.api.model;

/** The signed-in user's data, as the sign-in service returns it. */
public class SelectionListener {
    private final String userId;
    private final String accessToken;
    private final String firstName;
    private final String lastName;
    private final String email;
    private final String avatarUrl;
    private final String username;
    private final String userType;

    /**
     * Every parameter is a String, so arguments given in the wrong order still compile. They must
     * follow the declared order.
     */
    public SelectionListener(String userId, String accessToken, String firstName, String lastName,
                             String email, String avatarUrl, String username, String userType) {
        this.userId = userId;
        this.accessToken = accessToken;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.avatarUrl = avatarUrl;
        this.username = username;
        this.userType = userType;
    }

    public String getUserId() {
        return userId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getUsername() {
        return username;
    }

    public String getUserType() {
        return userType;
    }
}
