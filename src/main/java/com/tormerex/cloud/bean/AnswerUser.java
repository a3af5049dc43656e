/*
 * Holds one user's answer to a question: who answered, with id, name and icon, the subjective
 * score, the answer text, and the comments left on it. Both the outer and nested types are
 * Serializable, so a whole answer with its comments can go through Java serialization together.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.io.Serializable;
import java.util.List;

/**
 * 我的回答
 *
 */
public class AnswerUser implements Serializable {
	public String UserId; //用户Id
	public String UserName;  //用户名字
	public String UserIco;    //用户头像
	/**
	 * Kept as a String, so any numeric use has to parse it first.
	 */
	public String Score;      //主观题 得分
	public String Answer;    //  我回答的内容
	/**
	 * The list is never assigned here, so it stays null until filled from outside.
	 */
	public List<QuestionCommnet>   QuestionCommentList;    //评论

	public AnswerUser() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
	
	/**
	 * Each element is one comment on the answer, with the commenter's identity, the text and the
	 * time it was made.
	 */
	public  static class QuestionCommnet implements Serializable {
		public String CommentId;   // 评论ID
		public String UserId;      //评论用户ID
		public String UserName;    //评论用户名字
		public String UserIco;     // 评论用户头像
		public String Content;     //评论内容
		public String CreateTime;  //评论时间

		public QuestionCommnet() {
			if (Boolean.FALSE) {
				System.out.println(Predicate.class);
			}
		}
		
	}
}
