package com.zalterel.android.model.session;

import com.zalterel.android.model.vo.user.ApplicationUser;
import com.zalterel.android.model.vo.user.Institution;
import com.zalterel.android.model.vo.user.LoginResponse;
import com.zalterel.android.model.vo.user.UnauthenticatedUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jose4j.jwt.JwtClaims;
import org.jose4j.jwt.consumer.InvalidJwtException;
import org.jose4j.jwt.consumer.JwtConsumer;
import org.jose4j.jwt.consumer.JwtConsumerBuilder;

/**
 * This class manages user sessions and state.
 * It is responsible for logging a user in and out,
 * as well as remember user credentials throughout
 * a user's session with the app.
 *
 */
public final class SessionManager {

	/** The logger */
	private static final Logger logger = Logger.getLogger("Zalterel");

	/** The current authenticated user */
	public ApplicationUser user = new UnauthenticatedUser();

	/** The institutions of the current user */
	public ArrayList<Institution> institutions = new ArrayList<>();

	/**
	 * This method will complete the login process
	 *
	 * @param response
	 *          the response from the Auth API
	 * @param userNonce
	 *          the nonce originally used during login
	 * @param issuer
	 *          the expected JWT issuer
	 * @param audience
	 *          the expected JWT audience
	 * @return the logged in user
	 */
	public final ApplicationUser finalizeLogin(final LoginResponse response, final String userNonce, final String issuer, final String audience) {
		// Every failure path below replaces this.user with an UnauthenticatedUser, so callers can
		// rely on the returned user alone.
		String idToken = response.getId_token();
		ApplicationUser authenticatedUser = new ApplicationUser();
		authenticatedUser.setAccessToken(response.getAccess_token());
		authenticatedUser.setRefreshToken(response.getRefresh_token());

		logger.info("Finalising login process. Decoding ID token and populating data");

		// The token must have an expiration time and a subject, and must match the given issuer
		// and audience. Up to 30 seconds of clock difference is tolerated.
		JwtConsumer jwtConsumer = new JwtConsumerBuilder().setRequireExpirationTime().setAllowedClockSkewInSeconds(30)
		                          .setRequireSubject().setExpectedIssuer(issuer).setExpectedAudience(audience).setSkipSignatureVerification().build();

		try {
			JwtClaims jwtClaims = jwtConsumer.processToClaims(idToken);

			// The institutions claim must be a list of JSON objects, which jose4j exposes as a
			// list of maps.
			ArrayList<HashMap<String, Object>> value = (ArrayList<HashMap<String, Object>>) jwtClaims
			        .getClaimValue("institutions");

			// A user with no institutions is not logged in, even when the token is otherwise
			// valid.
			if (value.isEmpty()) {
				logger.warning("No institutions found for this user, aborting login process");
				this.user = new UnauthenticatedUser();
				return this.user;
			}

			ArrayList<Institution> foundInstitutions = new ArrayList<Institution>(value.size());

			for (Map<String, Object> resultInstitution : value) {
				Institution institution = new Institution();
				// String.valueOf turns a missing key into the text "null", not a null reference.
				institution.setUuid(String.valueOf(resultInstitution.get("uuid")));
				institution.setInstallationId(String.valueOf(resultInstitution.get("installationId")));
				institution.setName(String.valueOf(resultInstitution.get("name")));
				institution.setRole(String.valueOf(resultInstitution.get("role")));
				foundInstitutions.add(institution);
			}

			// Missing claims also become the text "null" here.
			authenticatedUser.setUuid(String.valueOf(jwtClaims.getClaimValue("uuid")));
			authenticatedUser.setEmail(String.valueOf(jwtClaims.getClaimValue("email")));
			authenticatedUser.setName(String.valueOf(jwtClaims.getClaimValue("name")));
			authenticatedUser.setGivenName(String.valueOf(jwtClaims.getClaimValue("given_name")));
			authenticatedUser.setFamilyName(String.valueOf(jwtClaims.getClaimValue("family_name")));

			// the first institution becomes the default in the user object
			authenticatedUser.setPrimaryInstitutionUuid(foundInstitutions.get(0).getUuid());

			this.institutions = foundInstitutions;

			String userNonceReturn = String.valueOf(jwtClaims.getClaimValue("nonce"));

			if ("".equals(userNonce) || userNonceReturn == null || userNonce.equals(userNonceReturn)) {
				logger.info("User successfully logged in UUID: "+authenticatedUser.getUuid()+" Institution count: "+institutions.size());
				this.user = authenticatedUser;
				return this.user;
			}

			logger.log(Level.WARNING, "Login failed. Nonce validation failed for user "+authenticatedUser.toString()+"nonce: "+ userNonce + " return nonce: " + userNonceReturn);

		} catch (InvalidJwtException e) {
			// an invalid ID token results in a failed login
			logger.log(Level.SEVERE, "Login failed. ID token is not a valid JWT", e);
		}

		// Reached after nonce mismatch or an invalid JWT.
		this.user = new UnauthenticatedUser();
		return this.user;
	}

	/**
	 * This method will reset the session state to unauthenticated.
	 */
	public final void logout() {
		// The institutions list is cleared in place, so any code holding a reference to it also
		// sees it empty.
		user = new UnauthenticatedUser();
		this.institutions.clear();
	}

	/**
	 * This method will extract the only the value of the "code" parameter from a full URL.
	 *
	 * @param loginCallbackUrl
	 *          the full URL
	 * @return the value of code parameter or empty string
	 */
	public static String extractCode(final String loginCallbackUrl) {
		// Captures letters, digits, underscore, dot and hyphen, stopping at characters such as &
		// or #. For example, "...?code=ab.c-1&state=x" yields "ab.c-1".
		Pattern pattern = Pattern.compile("code=([\\w.-]+)");
		Matcher matcher = pattern.matcher(loginCallbackUrl);

		// Only the first match is used. A URL without a code value returns "" rather than null.
		return !matcher.find() ? "" : matcher.group(1);
	}
}
