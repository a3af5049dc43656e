/*
 * Serializable description of a template's approval flow: an expression with its parameters,
 * position type and display text, and the list of nodes it passes through.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.io.Serializable;
import java.util.List;

public class TemplateFlow implements Serializable {
	public String Id;
	public String TemplateId;
	public String Expression;
	public String ExpressionParams;
	public String ExpressionPositionType;
	public String ExpressionText;
	public List<TemplateNode> Nodes;

	public TemplateFlow() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
}
