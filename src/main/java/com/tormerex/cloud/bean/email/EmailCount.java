package com.tormerex.cloud.bean.email;

/**
 * Per-folder totals, each set directly and not derived from the others.
 */
public class EmailCount {
	/**收件箱邮件总数*/
	public int inboxCount;
	/**收件箱未读邮件总数*/
	public int inboxUnreadCount;
	/**草稿箱*/
	public int draftsCount;
	/**发件箱邮件总数*/
	public int outboxCount;
	/**垃圾箱邮件总数*/
	public int deletedCount;
}
