/*
 * Serializable result holding complaint and advice counts with the list of letters.
 */
package com.tormerex.cloud.bean.mailbox;

import java.io.Serializable;
import java.util.ArrayList;

public class MailboxResult  implements Serializable{
	public int complaintCount;//  投诉
	public int adviceCount;//建议
	public ArrayList<Mailbox> Data;
}
