/*
 * A Serializable e-mail record. It holds attachment, read and reply flags, the sender and
 * recipient users, nested child e-mails, attachments and images, and its equality is by id alone.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.io.Serializable;
import java.util.List;

public class Email implements Serializable {
    public boolean flagAttachment;

    public boolean flagRead;

    public boolean flagReply;

    public String id;

    public String date;
    /// <summary>
    /// E-mail type
    /// </summary>
    public int emailType;

    public String title;

    public EmailUser sender;

    public List<EmailUser> addressees;

    public List<EmailUser> ccs;

    public String content;

    /// <summary>
    /// Subordinate E-mail
    /// </summary>
    public List<Email> children;

    public List<CloudFile> attachments;

    public List<Image> images;

    public Email() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    @Override
    public boolean equals(Object o) {
        // A null argument or another type gives false. A null id gives false even against the same
        // object; otherwise the ids are compared.
        if(o!=null&&o instanceof Email){
            Email o1 = (Email) o;
            return id!=null&&id.equals(o1.id);
        }
        return false;
    }
}
