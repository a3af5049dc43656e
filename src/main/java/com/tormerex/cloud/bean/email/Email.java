/*
 * Serializable mail message: header text, read, reply and attachment flags, a folder type code,
 * the nodes of its mail chain in children, and lists of people, attachments and images.
 */
package com.tormerex.cloud.bean.email;

import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.bean.Image;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("serial")
public class Email implements Serializable {
	/**邮件ID*/
	public String id;
	/**邮件标题*/
	public String title;
	/**邮件内容*/
	public String content;
	/**收件人字符串*/
	public String addresseesString;
	/**邮件发送时间*/
	public String date;
	/**邮件是否阅读过*/
	public boolean flagRead;
	/**邮件是否回复过*/
	public boolean flagReply;
	/**邮件是否是带附件的*/
	public boolean flagAttachment;
	/**邮件类型，0：收件箱，1：发件箱，2：草稿箱，3：垃圾箱*/
	public int emailType;
	/**得到邮件链上的节点*/
	public List<Email> children;
	
	/**发件人*/
	public EmailUser sender;
	/**收件人*/
	public List<EmailUser> addressees;
	/**抄送人*/
	public List<EmailUser> ccs;
	/**附件列表*/
	public List<CloudFile> attachments;
	/**图片列表*/
	public List<Image> images;
	
	@Override
	public boolean equals(Object o) {
		// Equality rests on id alone and needs a non-null id on this side, so an Email whose id is
		// null equals nothing, not even itself.
		if (o != null && o instanceof Email) {
			return (id != null && id.equals(((Email) o).id));
		}
		return false;
	}
	
}
