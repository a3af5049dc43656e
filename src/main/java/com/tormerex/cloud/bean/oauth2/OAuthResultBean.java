/*
 * Holds the metadata an OpenID Connect provider publishes for discovery: the issuer, its
 * authorization, token, userinfo, introspection, revocation, device, end-session and JWKS
 * addresses, lists of supported scopes, claims, grant and response types, signing algorithms and
 * client auth methods, and flags for session and logout features. Private snake_case fields with
 * public getters and setters give it a JavaBean shape, so a mapper binding by field or property
 * name lines up with the discovery JSON keys. It carries data only; no method derives one field
 * from another, and the accessors can be called in any order.
 */
package com.tormerex.cloud.bean.oauth2;

import java.util.List;

/**
 * Object's equals and hashCode are not overridden, so two beans with identical contents are
 * unequal unless they are the same instance.
 */
public class OAuthResultBean {

	/**
	 * Address fields hold strings exactly as set and stay null when never assigned; no method here
	 * checks their form.
	 */
	private String					authorization_endpoint;


	/**
	 * Boolean flags are primitives, so a flag never set and one set to false both read as false.
	 */
	private boolean					backchannel_logout_session_supported;


	private boolean					backchannel_logout_supported;

	private String					check_session_iframe;

	/**
	 * List fields stay null, not empty, until set, so callers must check for null before
	 * iterating.
	 */
	private List<String>			claims_supported;


	private List<String>			code_challenge_methods_supported;


	private String					device_authorization_endpoint;


	private String					end_session_endpoint;


	private boolean					frontchannel_logout_session_supported;

	private boolean					frontchannel_logout_supported;


	private List<String>			grant_types_supported;


	private List<String>			id_token_signing_alg_values_supported;


	private String					introspection_endpoint;


	private String					issuer;


	private String					jwks_uri;


	private boolean					request_parameter_supported;


	private List<String>			response_modes_supported;


	private List<String>			response_types_supported;


	private String					revocation_endpoint;

	private List<String>			scopes_supported;


	private List<String>			subject_types_supported;


	private String					token_endpoint;


	private List<String>			token_endpoint_auth_methods_supported;


	private String					userinfo_endpoint;


	/**
	 * Each getter returns its field directly; for the list properties that is the stored
	 * reference, so a caller that modifies the returned list changes this bean.
	 */
	public String getAuthorization_endpoint() {
		return authorization_endpoint;
	}


	public String getCheck_session_iframe() {
		return check_session_iframe;
	}


	public List<String> getClaims_supported() {
		return claims_supported;
	}


	public List<String> getCode_challenge_methods_supported() {
		return code_challenge_methods_supported;
	}


	public String getDevice_authorization_endpoint() {
		return device_authorization_endpoint;
	}


	public String getEnd_session_endpoint() {
		return end_session_endpoint;
	}


	public List<String> getGrant_types_supported() {
		return grant_types_supported;
	}


	public List<String> getId_token_signing_alg_values_supported() {
		return id_token_signing_alg_values_supported;
	}


	public String getIntrospection_endpoint() {
		return introspection_endpoint;
	}


	public String getIssuer() {
		return issuer;
	}


	public String getJwks_uri() {
		return jwks_uri;
	}


	public List<String> getResponse_modes_supported() {
		return response_modes_supported;
	}


	public List<String> getResponse_types_supported() {
		return response_types_supported;
	}


	public String getRevocation_endpoint() {
		return revocation_endpoint;
	}


	public List<String> getScopes_supported() {
		return scopes_supported;
	}


	public List<String> getSubject_types_supported() {
		return subject_types_supported;
	}


	public String getToken_endpoint() {
		return token_endpoint;
	}


	public List<String> getToken_endpoint_auth_methods_supported() {
		return token_endpoint_auth_methods_supported;
	}


	public String getUserinfo_endpoint() {
		return userinfo_endpoint;
	}


	/**
	 * Boolean getters use the is prefix, so under JavaBean naming their property names match the
	 * field names just as the get-prefixed ones do.
	 */
	public boolean isBackchannel_logout_session_supported() {
		return backchannel_logout_session_supported;
	}


	public boolean isBackchannel_logout_supported() {
		return backchannel_logout_supported;
	}


	public boolean isFrontchannel_logout_session_supported() {
		return frontchannel_logout_session_supported;
	}


	public boolean isFrontchannel_logout_supported() {
		return frontchannel_logout_supported;
	}


	public boolean isRequest_parameter_supported() {
		return request_parameter_supported;
	}


	/**
	 * Setters assign the argument as given, with no validation or copying; passing null clears the
	 * value.
	 */
	public void setAuthorization_endpoint(String authorization_endpoint) {
		this.authorization_endpoint = authorization_endpoint;
	}


	public void setBackchannel_logout_session_supported(boolean backchannel_logout_session_supported) {
		this.backchannel_logout_session_supported = backchannel_logout_session_supported;
	}


	public void setBackchannel_logout_supported(boolean backchannel_logout_supported) {
		this.backchannel_logout_supported = backchannel_logout_supported;
	}


	public void setCheck_session_iframe(String check_session_iframe) {
		this.check_session_iframe = check_session_iframe;
	}


	/**
	 * A list passed in stays shared with the caller: after setClaims_supported(list) and
	 * list.add("x"), getClaims_supported() also contains "x".
	 */
	public void setClaims_supported(List<String> claims_supported) {
		this.claims_supported = claims_supported;
	}


	public void setCode_challenge_methods_supported(List<String> code_challenge_methods_supported) {
		this.code_challenge_methods_supported = code_challenge_methods_supported;
	}


	public void setDevice_authorization_endpoint(String device_authorization_endpoint) {
		this.device_authorization_endpoint = device_authorization_endpoint;
	}


	public void setEnd_session_endpoint(String end_session_endpoint) {
		this.end_session_endpoint = end_session_endpoint;
	}


	public void setFrontchannel_logout_session_supported(boolean frontchannel_logout_session_supported) {
		this.frontchannel_logout_session_supported = frontchannel_logout_session_supported;
	}


	public void setFrontchannel_logout_supported(boolean frontchannel_logout_supported) {
		this.frontchannel_logout_supported = frontchannel_logout_supported;
	}


	public void setGrant_types_supported(List<String> grant_types_supported) {
		this.grant_types_supported = grant_types_supported;
	}


	public void setId_token_signing_alg_values_supported(List<String> id_token_signing_alg_values_supported) {
		this.id_token_signing_alg_values_supported = id_token_signing_alg_values_supported;
	}


	public void setIntrospection_endpoint(String introspection_endpoint) {
		this.introspection_endpoint = introspection_endpoint;
	}


	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}


	public void setJwks_uri(String jwks_uri) {
		this.jwks_uri = jwks_uri;
	}


	public void setRequest_parameter_supported(boolean request_parameter_supported) {
		this.request_parameter_supported = request_parameter_supported;
	}


	public void setResponse_modes_supported(List<String> response_modes_supported) {
		this.response_modes_supported = response_modes_supported;
	}


	public void setResponse_types_supported(List<String> response_types_supported) {
		this.response_types_supported = response_types_supported;
	}


	public void setRevocation_endpoint(String revocation_endpoint) {
		this.revocation_endpoint = revocation_endpoint;
	}


	public void setScopes_supported(List<String> scopes_supported) {
		this.scopes_supported = scopes_supported;
	}


	public void setSubject_types_supported(List<String> subject_types_supported) {
		this.subject_types_supported = subject_types_supported;
	}


	public void setToken_endpoint(String token_endpoint) {
		this.token_endpoint = token_endpoint;
	}


	public void setToken_endpoint_auth_methods_supported(List<String> token_endpoint_auth_methods_supported) {
		this.token_endpoint_auth_methods_supported = token_endpoint_auth_methods_supported;
	}


	public void setUserinfo_endpoint(String userinfo_endpoint) {
		this.userinfo_endpoint = userinfo_endpoint;
	}

}
