/*
 * Result variant holding a required access token and an optional refresh token, with value
 * equality over both.
 */
package unnamed;

public final class AuthSuccess implements AuthResult {
    public final String accessToken;
    public final String refreshToken;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AuthSuccess)) {
            return false;
        }

        if (!ObjectUtils.areEqual(this.accessToken, ((AuthSuccess) obj).accessToken)) {
            return false;
        }
        if (!ObjectUtils.areEqual(this.refreshToken, ((AuthSuccess) obj).refreshToken)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // The access token is never null, because the constructor rejects null, so only the
        // refresh token needs a guard. A null refresh token adds 0, leaving accessToken.hashCode()
        // * 31.
        int result = this.accessToken.hashCode();
        String str = this.refreshToken;
        return result * 31 + (str == null ? 0 : str.hashCode());
    }

    @Override
    public String toString() {
        return FormatHelper.concat("Success(accessToken=", this.accessToken, ", refreshToken=", this.refreshToken, ")");
    }

    public AuthSuccess(String accessToken, String refreshToken) {
        // getClass on a null accessToken throws NullPointerException, so an instance cannot be
        // built without one.
        accessToken.getClass();
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }
}
