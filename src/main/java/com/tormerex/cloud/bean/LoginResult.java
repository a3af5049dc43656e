package com.tormerex.cloud.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Login response: the user, plus the reglist of login checks.
 */
public class LoginResult implements Serializable {
	
	public LoginInfo user;
	
	public ArrayList<LoginCheck> reglist;
	
}
